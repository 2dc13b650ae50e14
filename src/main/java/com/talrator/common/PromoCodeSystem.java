/*
 * Lets a player enter a promo code, checks it first against codes already used on this device and
 * then with a server, and reports the outcome as a PromoCodeResult to a PromoCodeCallback.
 * showDefaultDialog opens an input dialog whose OK button calls checkPromoCode. Local rejections
 * are answered at once; otherwise PromoCodeCheckSender posts the request in the background, and
 * onPostExecute or onCancelled delivers the result. setPromoCodeUsed records a code in memory and
 * in an app-private file, then sends an activation request. The fields callback and
 * useDefaultDialog are shared across these steps, and every delivered result resets
 * useDefaultDialog to false. Static Unity entry points wrap all of this and send the result JSON
 * to a Unity object.
 */
package com.talrator.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class PromoCodeSystem {

    /*==============================================================================================
     *	Attributes
     *=============================================================================================*/

    private Activity mAct;
    /**
     * In-memory cache of the codes this instance has marked as used. The file is what carries the
     * record across instances, since each Unity call builds a fresh PromoCodeSystem.
     */
    private ArrayList<String> usedCodes;
    /**
     * File in the app's files directory where used codes are stored, separated by ';'.
     */
    private final String usedCodesFileName = "usedpromocodes";

    /**
     * Set by showDefaultDialog or checkPromoCode and called by PromoCodeCheckSender once the
     * server answers or the task is cancelled.
     */
    private PromoCodeCallback callback;
    /**
     * When true, each outcome is also shown to the user in a message dialog.
     */
    private boolean useDefaultDialog = false;

    /**
     * These tags travel in PromoCodeResult.error_message, and getLocalisedText maps them to
     * display text. An error_message supplied by the server goes through the same mapping.
     */
    public static String ERROR_TAG_EMPTY_CODE 		= "empty";
    public static String ERROR_TAG_INVALID 			= "invalid";
    public static String ERROR_TAG_ALREADY_USED 	= "used";
    public static String ERROR_TAG_PROMO_OVER 		= "over";
    public static String ERROR_TAG_MAX_USES_REACHED = "maxreached";
    public static String ERROR_TAG_LOCAL_CHECK_FAIL = "localfail";
    public static String ERROR_TAG_CHECK_FAIL 		= "fail";
    public static String ERROR_TAG_CANCELLED        = "cancel";

    /*==============================================================================================
     *	Setup
     *=============================================================================================*/

    public PromoCodeSystem() {
        // Only switches the message dialogs on; the Activity constructor is the one that sets mAct
        // and the used-code cache.
        useDefaultDialog = true;
    }

    public PromoCodeSystem(Activity act) {
        mAct = act;

        // Starts empty; isCodeUsedLocally falls back to the file for any code not found here.
        usedCodes = new ArrayList<String>();
    }

    /*==============================================================================================
     *	Methods
     *=============================================================================================*/

    public void showDefaultDialog(PromoCodeCallback callback) {
        // Both fields are set before the dialog opens so that the OK handler passes this callback
        // on and messages are shown.
        this.callback = callback;
        useDefaultDialog = true;
        showTextInputDialog();
    }

    public static void showDefaultDialogUnity(Context context, final String gameObject, final String unityCallback) {
        Log.i("MySDK Common Java", "PromoCodeSystem.showDefaultDialogUnity() called.");
        final Activity act = (Activity) context;
        // When this branch is taken, a fixed JSON with the error bad_activity and no rewards is
        // sent straight to Unity.
        if(act == null) {
            Log.e("MySDK Common Java", "PromoCodeSystem.showDefaultDialogUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
            UnityPlayer.UnitySendMessage(gameObject, unityCallback, "{\"promo_code\":\"null\",\"error_message\":\"bad_activity\",\"rewards\":[]}");
        } else {
            PromoCodeCallback callback = new PromoCodeCallback() {
                @Override
                public void onResultReceived(final PromoCodeResult result) {
                    if(act != null) {
                        // Each result is posted to the UI thread before it is sent to Unity as
                        // result.toJSON().
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON());
                            }
                        });
                    } else {
                        UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON());
                    }
                }
            };
            // A new instance is built per call, so its cache starts empty and only the file marks
            // earlier codes as used.
            PromoCodeSystem system = new PromoCodeSystem(act);
            Log.i("MySDK Common Java", "Opening Promo Code dialog from Unity specific method.");
            system.showDefaultDialog(callback);
        }

    }

    public static void setPromoCodeUsedUnity(Context context, String promoCode) {
        Activity act = (Activity) context;
        if(act == null) {
            Log.e("MySDK Common Java", "PromoCodeSystem.setPromoCodeUsedUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
        } else {
            // A fresh instance whose setPromoCodeUsed appends the code to the file and sends the
            // activation request.
            PromoCodeSystem system = new PromoCodeSystem(act);
            system.setPromoCodeUsed(promoCode);
        }
    }

    public void checkPromoCode(String promoCode, PromoCodeCallback callback) {
        Log.i("MySDK Common Java", "Checking promo code: " + promoCode);
        this.callback = callback;
        // Null or empty codes are rejected before any file or network access.
        if(promoCode == null || promoCode == "" || promoCode.length() == 0) {
            PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_EMPTY_CODE);
            if(useDefaultDialog) {
                showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
            }
            // Delivered synchronously on the calling thread, unlike the server path, which
            // delivers from the AsyncTask.
            callback.onResultReceived(result);
            // Reset after every outcome, so message dialogs appear only for a check started from
            // showDefaultDialog.
            useDefaultDialog = false;
            return;
        }
        try {
            // Any failure reading the file is rethrown by isCodeUsedLocally and reported by the
            // catch below with the localfail tag.
            boolean usedLocally = isCodeUsedLocally(promoCode);
            if(usedLocally) {
                PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_ALREADY_USED);
                if(useDefaultDialog) {
                    showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
                }
                callback.onResultReceived(result);
                useDefaultDialog = false;
                return;
            }
        } catch(Exception e) {
            PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_LOCAL_CHECK_FAIL);
            if(useDefaultDialog) {
                showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
            }
            callback.onResultReceived(result);
            useDefaultDialog = false;
            return;
        }
        // doInBackground reads index 0 as the JSON body and index 1 as the URL. setPromoCodeUsed
        // calls the same JSON builder with true instead of false.
        new PromoCodeCheckSender().execute(Settings.Instance.getPromoCodeJSON(promoCode, false), Settings.Instance.getPromoCodeURL());
    }



    public void setPromoCodeUsed(String promoCode) {
        // The code is added to the cache even if the file write below fails, so this instance
        // still treats it as used.
        usedCodes.add(promoCode);
        Log.i("MySDK Common Java", "PROMOCODE TO SAVE TO FILE: " + promoCode);
        try {
            // The file is created if missing and then appended to, with each code followed by ';'.
            // For example, after ABC and then XYZ the file holds ABC;XYZ;.
            File usedCodes = new File(mAct.getFilesDir() + "/" + usedCodesFileName);
            if (!usedCodes.exists())
                usedCodes.createNewFile();

            try (FileOutputStream fos = mAct.openFileOutput(usedCodesFileName, Context.MODE_APPEND)) {
                fos.write((promoCode + ";").getBytes());
            }
        } catch(Exception ex) {
            // Write errors are only printed; the activation request below is sent either way.
            ex.printStackTrace();
        }

        new PromoCodeActivationSender().execute(Settings.Instance.getPromoCodeJSON(promoCode, true), Settings.Instance.getPromoCodeURL());
    }

    public String getLocalisedText(String key) {
        HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
        // Error tags map to their text keys, with localfail and fail sharing the checkfail text.
        // "success" maps to the success text. Any other key, such as dialog_ok, is looked up
        // directly and gives null if the map lacks it.
        return key.equals(ERROR_TAG_EMPTY_CODE) ? texts.get("promocode_dialog_error_empty_text") :
                key.equals(ERROR_TAG_INVALID) ? texts.get("promocode_dialog_error_invalid_text") :
                        key.equals(ERROR_TAG_ALREADY_USED) ? texts.get("promocode_dialog_error_used_text") :
                                key.equals(ERROR_TAG_PROMO_OVER) ? texts.get("promocode_dialog_error_promoover_text") :
                                        key.equals(ERROR_TAG_MAX_USES_REACHED) ? texts.get("promocode_dialog_error_maxreached_text") :
                                                key.equals(ERROR_TAG_LOCAL_CHECK_FAIL) ? texts.get("promocode_dialog_error_checkfail_text") :
                                                        key.equals(ERROR_TAG_CHECK_FAIL) ? texts.get("promocode_dialog_error_checkfail_text") :
                                                                key.equals(ERROR_TAG_CANCELLED) ? texts.get("promocode_dialog_cancel_text") :
                                                                        key.equals("success") ? texts.get("promocode_dialog_success_text") : texts.get(key);
    }

    /*==============================================================================================
     *	Helpers
     *=============================================================================================*/

    private void showTextInputDialog() {
        // The dialog is built on the calling thread but created and shown on the UI thread below.
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
        builder.setTitle(texts.get("promocode_dialog_title"));
        final EditText input = new EditText(mAct);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(input);
        builder.setPositiveButton(texts.get("dialog_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the UI thread and passes on the callback field that showDefaultDialog
                // set.
                checkPromoCode(input.getText().toString(), callback);
            }
        });
        builder.setNegativeButton(texts.get("dialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; no callback is made for it.
                dialog.cancel();
            }
        });

        mAct.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    private boolean isCodeUsedLocally(String promoCode) throws Exception {
        // A cache hit skips reading the file.
        if(usedCodes.contains(promoCode)) {
            return true;
        } else {
            try {
                List<String> codesFromFile = readUsedCodeFile();
                Log.i("MySDK Common Java", "Printing all codes from file...");
                for (String s : codesFromFile) {
                    Log.i("MySDK Common Java", "'" + s + "'");
                }
                Log.i("MySDK Common Java", "Does codes from file contain code '" + promoCode+ "'? " + codesFromFile.contains(promoCode));
                // Exact string match against the split file contents. For example, ABC;XYZ; splits
                // to [ABC, XYZ] because split drops trailing empty strings, so XYZ matches and XY
                // does not.
                return codesFromFile.contains(promoCode);
            } catch(Exception ex) {
                ex.printStackTrace();
                // Wrapped and rethrown so that checkPromoCode reports the localfail tag.
                throw new Exception(ex);
            }
        }
    }

    private List<String> readUsedCodeFile() throws Exception {
        String input = "";
        try {
            File usedCodes = new File(mAct.getFilesDir() + "/" + usedCodesFileName);
            Log.i("MySDK Common Java", usedCodes.getAbsolutePath());
            // Creating the file first means an empty read on a device with no codes yet; that
            // splits into a single empty string.
            if (!usedCodes.exists())
                usedCodes.createNewFile();

            try (FileInputStream fis = mAct.openFileInput(usedCodesFileName)) {
                int data;
                // Reads one byte at a time and casts it to char, so each byte becomes one
                // character.
                data = fis.read();
                while (data  != -1) {
                    char code = (char) data;
                    input = input + code;
                    data = fis.read();
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
        Log.i("MySDK Common Java", "Codes in the used code file: " + input);
        // Arrays.asList returns a fixed-size list; it is only searched with contains.
        return Arrays.asList(input.split(";"));
    }

    private void showMessage(final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(title);

        final TextView text = new TextView(mAct);
        text.setText(message);
        text.setGravity(Gravity.CENTER_HORIZONTAL);

        builder.setView(text);
        builder.setPositiveButton(getLocalisedText("dialog_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Shown immediately on the calling thread, unlike showTextInputDialog, which posts to the
        // UI thread.
        builder.show();
    }

    /**
     * Gson fills rewards, error_message and promo_code from JSON keys of the same names. Results
     * built locally leave promo_code null, so their toJSON writes the text null.
     */
    public class PromoCodeResult {

        /*==========================================================================================
         *	Attributes
         *==========================================================================================*/

        Reward [] rewards = null;
        String error_message;
        String promo_code;

        public PromoCodeResult(Reward[] rewards, String error_message) {
            this.rewards = rewards;
            this.error_message = error_message;
        }

        /*==========================================================================================
         *	Getters and setters
         *==========================================================================================*/

        public Reward[] getRewards() {
            // Missing rewards, for example absent from the server JSON, read as an empty array, so
            // the length check in onPostExecute and the loops here need no null test.
            if(rewards == null)
                return new Reward[0];
            return rewards;
        }

        public void setRewards(Reward [] rewards) {
            this.rewards = rewards;
        }

        public String getError_message() {
            return error_message;
        }

        public void setError_message(String error_message) {
            this.error_message = error_message;
        }

        public String getPromo_code() {
            return promo_code;
        }

        public void setPromo_code(String promo_code) {
            this.promo_code = promo_code;
        }

        /*==========================================================================================
         *	Helper methods
         *==========================================================================================*/

        @Override
        public String toString() {
            // Example output: "Promo code: null Rewards: [gold, 5,] error_message: used".
            String str = "Promo code: " + promo_code + " ";
            str += "Rewards: [";
            for(Reward r : getRewards()) {
                str += r.toString() + ",";
            }
            str += "] ";
            str += "error_message: ";
            str += error_message;
            return str;
        }

        /**
         * A null promo_code is written as the text null, e.g.
         * {"promo_code":"null","error_message":"","rewards":[]}. Both strings are JSON-escaped.
         */
        public String toJSON(){
            String returnString = "{";
            returnString += "\"promo_code\":";
            // String.valueOf turns null into the text null, and JsonPrimitive renders the value as
            // a quoted, escaped JSON string.
            returnString += new JsonPrimitive(String.valueOf(promo_code));
            returnString += ",\"error_message\":";
            returnString += new JsonPrimitive(error_message != null ? error_message : "");
            returnString += ",\"rewards\":[";
            returnString += getRewardUnityString();
            returnString += "]}";
            return returnString;
        }

        public String getRewardUnityString(){
            // A comma goes only between entries; for example, two rewards give {...},{...}.
            StringBuffer buffer = new StringBuffer();
            Reward[] rewards = getRewards();
            for(Reward reward : rewards){
                if(buffer.length() > 0)
                    buffer.append(",");
                buffer.append(reward.toJSON());
            }
            return buffer.toString();
        }

        /**
         * type and amount are kept as the strings received; getAmount converts the amount on
         * demand.
         */
        public class Reward {
            String type;
            String amount;

            public Reward(String type, String amount) {
                this.type = type;
                this.amount = amount;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getAmount() {
                // Missing or non-numeric amounts read as 0; for example, "5" gives 5 and "five"
                // gives 0.
                int i = 0;
                try{
                    i = Integer.parseInt(amount);
                } catch(Exception e) {

                }
                return i;
            }

            public void setAmount(int amount) {
                this.amount = amount + "";
            }

            @Override
            public String toString(){
                return type + ", " + amount;
            }

            public String toJSON(){
                // The amount is written under the key value, both as quoted strings, for example
                // {"type":"gold", "value":"5"}.
                return "{\"type\":\"" + type + "\", \"value\":\"" + amount + "\"}";
            }
        }
    }


    /**
     * Sends the check request off the UI thread. In the default-dialog flow, onPreExecute shows a
     * progress dialog whose Cancel button cancels the task. The result is then delivered by
     * onPostExecute, or by onCancelled after a cancel.
     */
    private class PromoCodeCheckSender extends AsyncTask<String, Void, PromoCodeResult> {
        private Exception exception = null;
        private AlertDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only in the default-dialog flow; otherwise
            // progressDialog stays null, hence the null checks below.
            if(useDefaultDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                builder.setTitle(getLocalisedText("promocode_dialog_activating_title"));
                ProgressBar mProgress = new ProgressBar(mAct);
                mProgress.setIndeterminate(true);
                builder.setView(mProgress);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(true) may interrupt the background thread, and AsyncTask then
                        // calls onCancelled instead of onPostExecute.
                        cancel(true);
                    }
                });
                progressDialog = builder.show();
            }
        }

        @Override
        protected PromoCodeResult doInBackground(String... parameters) {
            // Returned unchanged when the task is cancelled or when the request or parsing throws.
            // A cancelled task reports the cancel tag, and a thrown exception the "fail" tag.
            PromoCodeResult presult = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED);
            try {
                String jsonStr = parameters[0];
                String uri = parameters[1];
                Log.i("MySDK Common Java", "Promo Code json: " + jsonStr);
                Log.i("MySDK Common Java", "Promo Code uri: " + uri);
                HttpResponse result = HttpCaller.makeRequest(uri, jsonStr);
                // Cancellation is checked once the request returns and before the body is read.
                if(isCancelled()) {
                    return presult;
                }
                String line = "";
                StringBuilder builder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(result.getEntity().getContent(), "UTF-8"))) {
                    while((line = reader.readLine()) != null) {
                        // Lines are rejoined with newlines, which Gson treats as whitespace.
                        builder.append(line).append("\n");
                    }
                }
                Log.i("MySDK Common Java", "Promo Code JSON received from server: " + builder.toString());
                // Gson maps the server JSON onto PromoCodeResult. An empty body gives null, which
                // onPostExecute turns into the fail tag.
                presult = new Gson().fromJson(builder.toString(), PromoCodeResult.class);
            } catch (Exception e) {
                // Recorded so that onPostExecute replaces whatever presult holds with a fail
                // result.
                exception = e;
                Log.e("MySDK Common Java", "FAILURE receiving Promo Code JSON!");
                ExceptionHandler.HandleException(PromoCodeCheckSender.class.getName(), "doInBackground", e, true);
            }
            return presult;
        }

        @Override
        protected void onCancelled() {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // A fresh result carrying the cancel tag, shown under the dialog title rather than the
            // error title.
            PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED);
            if(useDefaultDialog) {
                showMessage(getLocalisedText("promocode_dialog_title"), getLocalisedText(result.getError_message()));
            }
            callback.onResultReceived(result);
            useDefaultDialog = false;
        }

        @Override
        protected void onCancelled(PromoCodeResult result) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // Overwrites any server message but keeps any rewards that were already parsed.
            result.setError_message("cancel");
            if(useDefaultDialog) {
                showMessage(getLocalisedText("promocode_dialog_title"), getLocalisedText(result.getError_message()));
            }
            callback.onResultReceived(result);
            useDefaultDialog = false;
        }

        @Override
        protected void onPostExecute(PromoCodeResult result) {
            super.onPostExecute(result);
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // A null result or a recorded exception both become a result with the fail tag.
            if(result == null || exception != null)
                result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CHECK_FAIL);
            // Counts as success when there is no error message or when at least one reward came
            // back. For example, {"error_message":"used","rewards":[{...}]} is still a success.
            boolean success = result.getError_message() == null || result.getError_message().isEmpty() || result.getRewards().length > 0;
            if(useDefaultDialog) {
                showMessage(success ? getLocalisedText("promocode_dialog_success_title") : getLocalisedText("promocode_dialog_error_title"),
                        success ? getLocalisedText("success") : getLocalisedText(result.getError_message()));
            }
            callback.onResultReceived(result);
            useDefaultDialog = false;
        }
    }

    /**
     * Sends the activation request without reading the response; failures are only logged and
     * passed to ExceptionHandler.
     */
    public class PromoCodeActivationSender extends AsyncTask<String, Void, Void> {
        private Exception exception = null;

        @Override
        protected Void doInBackground(String... parameters) {
            try {
                String jsonStr = parameters[0];
                String uri = parameters[1];
                Log.i("MySDK Common Java", "Promo Code json: " + jsonStr);
                Log.i("MySDK Common Java", "Promo Code uri: " + uri);
                HttpCaller.makeRequest(uri, jsonStr);
            } catch (Exception e) {
                exception = e;
                Log.e("MySDK Common Java", "FAILURE sending Promo Code activation JSON!");
                ExceptionHandler.HandleException(PromoCodeActivationSender.class.getName(), "doInBackground", e, true);
            }
            return null;
        }
    }

    /*==============================================================================================
     *	Interface
     *=============================================================================================*/

    public interface PromoCodeCallback {
        /**
         * Called at most once per checkPromoCode, either synchronously for local rejections or
         * from PromoCodeCheckSender for the server path.
         */
        public abstract void onResultReceived(PromoCodeResult result);
    }
}
