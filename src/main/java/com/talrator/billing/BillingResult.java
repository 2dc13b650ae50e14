/*
 * Holds one purchase outcome as a mutable bean: a result code, the billing index, an SDK object,
 * and an SDK code and description. toJSON writes every field except the returning object.
 */
package com.talrator.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a purchase. Result codes: 1 success, 2 failure, 3 cancelled, 0 unknown.
 */
public class BillingResult {
    private int resultCode;
    private String billingIndex;
    /**
     * toJSON leaves this field out, so it can hold any SDK object, including one with no JSON
     * form.
     */
    private Object returningObject;
    private String code;
    private String desc;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getBillingIndex() {
        return billingIndex;
    }

    public void setBillingIndex(String billingIndex) {
        this.billingIndex = billingIndex;
    }

    public Object getReturningObject() {
        return returningObject;
    }

    public void setReturningObject(Object returningObject) {
        this.returningObject = returningObject;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String toJSON() {
        try {
            // JSONObject.put drops a key whose value is null, so an unset billingIndex, code or
            // desc is left out: a fresh result gives {"resultCode":0}.
            return new JSONObject().put("resultCode", resultCode).put("billingIndex", billingIndex)
                    .put("code", code).put("desc", desc).toString();
        } catch (JSONException ex) {
            // The keys are literals, so this checked exception is not expected here and is
            // rethrown unchecked.
            throw new IllegalStateException(ex);
        }
    }
}
