/*
 * Turns results from both payment SDKs into BillingResult objects and passes them to the inherited
 * launchResultReceived. The China Mobile callback reports directly only for result 1 or codes
 * other than 0, 2 and 3. Those three restart the purchase through
 * BillingWrapperCMCCYSDK.doYSDKBilling with this same object, so the final result then comes from
 * the YSDK listener. The YSDK listener maps its ret, payState and flag values onto 1 success, 2
 * error, 3 cancelled and 0 unknown.
 */
package com.talrator.billing;

import cn.cmgame.billing.api.GameInterface;

import com.talrator.common.Log;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

public class ChinaBillingPayCallback extends AbstractChinaBillingPayCallback {
	public ChinaBillingPayCallback(IChinaBillingListener listener) {
		super(listener);
	}

	@Override
	public GameInterface.IPayCallback getCallBack(final String billingIndex){ 

		return new GameInterface.IPayCallback() {

			// billingIndexCMCC is the string the SDK returns; it becomes the result's code, while
			// billingIndex is the caller's own index.
			public void onResult(int result, final String billingIndexCMCC, Object obj) {
				int resCode = result;
				// Result 1 is kept as success; any code outside 0 to 3 is passed on unchanged as
				// the result code.
				if(result == 1){
					resCode = 1;
				}else if(result == 3){ 
					// 应用宝支付
					BillingWrapperCMCCYSDK.doYSDKBilling(billingIndex, ChinaBillingPayCallback.this);
					return;
				} 
				else if(result == 2) {            // 支付窗替换
					BillingWrapperCMCCYSDK.doYSDKBilling(billingIndex, ChinaBillingPayCallback.this);
					return;
				}
				else if(result == 0){
					BillingWrapperCMCCYSDK.doYSDKBilling(billingIndex, ChinaBillingPayCallback.this);// 应用宝支付
					return;
				}
				BillingResult res = new BillingResult();
				res.setResultCode(resCode);
				res.setBillingIndex(billingIndex);
				res.setReturningObject(obj);
				res.setCode(billingIndexCMCC);
				Log.i("MySDK Billing Java", "CMCC object toString(): "+ obj.toString());
				Log.i("MySDK Billing Java", "CMCC result: "+ res.toJSON());
				launchResultReceived(res);
			}
		};
	}
	public PayListener getYSDKCallBack(final String billingIndex){ 

		return new PayListener() {

			@Override
			public void OnPayNotify(PayRet ret) {
				// Starts at 0, so a payState or flag value not listed below is reported as 0,
				// unknown.
				int resCode = 0;
				// A ret of 0 means the call went through, and payState gives the outcome; any
				// other ret is classified by flag.
				if(ret.ret == 0 ) {
					switch(ret.payState) {
						case 0:// 支付成功
							Log.d("MySDK Billing Java", "YSDK Payment success.");
							resCode = 1;
							break;
						case -1:// 支付结果未知
							Log.d("MySDK Billing Java", "YSDK Payment status unknown.");
							resCode = 0;
							break;
						case 1:// 支付取消
							Log.d("MySDK Billing Java", "YSDK Payment cancelled.");
							resCode = 3;
							break;
						case 2:// 支付异常
							Log.d("MySDK Billing Java", "YSDK Payment error.");
							resCode = 2;
							break;
					}
				}
				else {
					switch(ret.flag) {
						case -1:// !< 失败，原因见msg，一般为未知错误
							Log.d("MySDK Billing Java", "YSDK Payment fail, generic error.");
							resCode = 2;
							break;
						case 4001:// !< 失败，用户操作取消
							Log.d("MySDK Billing Java", "YSDK Payment fail, user cancelled.");
							resCode = 3;
							break;
						case 4002:// !< 失败，参数问题
							Log.d("MySDK Billing Java", "YSDK Payment fail, param error.");
							resCode = 2;
							break;
						case 3100:// !< 失败，token过期需要刷新
							Log.d("MySDK Billing Java", "YSDK Payment fail, login token invalid.");
							resCode = 2;
							break;
					}
				}
				BillingResult res = new BillingResult();
				res.setResultCode(resCode);
				res.setBillingIndex(billingIndex);
				res.setReturningObject(ret);
				// Code is the caller's billing index here, while the China Mobile path uses the
				// SDK's string; desc carries extendInfo.
				res.setCode(billingIndex);
				res.setDesc(ret.extendInfo);
				Log.i("MySDK Billing Java", "Billing result object toString(): "+ ret.toString());
				Log.i("MySDK Billing Java", "Billing result: "+ res.toJSON());
				launchResultReceived(res);
			}
		};
	}

}
