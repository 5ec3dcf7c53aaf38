/*
 * Collects a real name and national ID number, checks both formats locally, turns away anyone
 * under 12, then posts them with the device id to the "user/card" endpoint. A volatile submitDoing
 * flag stops a second tap from sending while a request is in flight; each rejection, each callback
 * and the catch block clear it. The network callbacks hop back to the UI thread through
 * etRealName.post before they show toasts or dismiss. On acceptance the 8-digit birth date is
 * stored in DataCenter under KEY_BDAY. Both dismiss and cancel hide the soft keyboard first.
 */
package com.valrera.android.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RealNameDialog extends Dialog {

    private static final String NAME_PATTERN = "^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$";
    /**
     * Matches an 18-character layout: a nonzero digit and five more digits, a year starting 18, 19
     * or 2x/3x, month 01-12, a day pattern, three digits and a final digit or X/x. Only the layout
     * is checked here; the server's reply decides acceptance.
     */
    private static final String ID_PATTERN   = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";

    /**
     * The stored value is the yyyyMMdd birth date taken from the ID number.
     */
    public static final String KEY_BDAY = "KEY_BIRTH";
    private EditText etRealName, etRealId;
    /**
     * Volatile because the network callbacks clear it, possibly from a thread other than the UI
     * thread.
     */
    private volatile boolean submitDoing = false;

    public RealNameDialog(Context context) {
        super(context, R.style.CustomDialog);
        setCancelable(false);
        setContentView(R.layout.dialog_realname);
        getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        etRealName = findViewById(R.id.etRealName);
        etRealId = findViewById(R.id.etRealId);
        findViewById(R.id.btSubmit).setOnClickListener(v -> submitRealName());
    }

    private void submitRealName(){
        try {
            // This toast shows before the duplicate check, so a repeat tap during a request still
            // shows it but sends nothing.
            SafeToast.show(ValreRaApplication.mApplication,
                    "正在提交实名信息，请耐心等待。", Toast.LENGTH_SHORT);
            if (submitDoing) return;
            submitDoing = true;
            final String name = etRealName.getText().toString().trim();
            final String idCard = etRealId.getText().toString().trim();
            // Pattern.matches needs the whole trimmed string to match, so extra characters
            // anywhere fail.
            if (!Pattern.matches(NAME_PATTERN, name) ||
                    !Pattern.matches(ID_PATTERN, idCard)) {
                submitDoing = false;
                SafeToast.show(ValreRaApplication.mApplication,
                        "请填写正确的姓名和身份证号", Toast.LENGTH_SHORT);
                return;
            }
            // With the pattern already matched, idCard is 18 characters long, so this substring is
            // always the 8-digit birth date.
            if (checkIsUnderAge(idCard.substring(6, 14))) {
                submitDoing = false;
                SafeToast.show(ValreRaApplication.mApplication,
                        "本产品限定满12岁及以上年龄适用", Toast.LENGTH_SHORT);
                return;
            }
            UnityNative.OnEvent("CHECK_RN");
            JSONObject object = new JSONObject();
            object.put("tdId", UnityNative.getPhoneID());
            object.put("name", name);
            object.put("idCard", idCard);
            // The request body carries tdId, name and idCard as JSON; the response is handled in
            // the callbacks below.
            HttpRequestHelper.post("user/card", object.toString(), new HttpRequestHelper.RequestCallback() {
                @Override
                public void onRequestOk(final String response) {
                    // Cleared on the callback thread before the UI work is queued, so another
                    // submit is allowed as soon as a reply arrives.
                    submitDoing = false;
                    etRealName.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject result = new JSONObject(response);
                                String code = result.optString("code");
                                // Both "0" and "100034" count as success: the birth date is saved
                                // and the dialog closes.
                                if ("0".equals(code) || "100034".equals(code)) {
                                    DataCenter.putString(KEY_BDAY, idCard.substring(6, 14));
                                    dismiss();
                                    return;
                                } else {
                                    String msg = result.optString("msg");
                                    // A non-empty server msg is shown as is; an empty msg or a
                                    // parse failure falls through to the generic failure toast
                                    // below.
                                    if (!TextUtils.isEmpty(msg)){
                                        SafeToast.show(ValreRaApplication.mApplication, msg,
                                                Toast.LENGTH_SHORT);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            SafeToast.show(ValreRaApplication.mApplication,
                                    "实名信息验证失败，请重试。", Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onRequestError() {
                    submitDoing = false;
                    etRealName.post(new Runnable() {
                        @Override
                        public void run() {
                            SafeToast.show(ValreRaApplication.mApplication,
                                    "实名信息提交失败，请检查您的网络环境。", Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }catch (Exception e){
            // A failure while building the request, such as a JSONException from put, resets the
            // flag with no message.
            submitDoing = false;
        }
    }

    /**
     * Adds 12 years to the parsed birth date at local midnight and compares the current time with
     * it. Example: "20150601" becomes 2027-06-01, so any time before that counts as under age. An
     * unparseable string returns false. SimpleDateFormat is lenient by default, so a day past the
     * month's end rolls over into the next month.
     */
    public static boolean checkIsUnderAge(String birth) {
        try {
            Date date = new SimpleDateFormat("yyyyMMdd").parse(birth);
            Calendar birthday = Calendar.getInstance();
            birthday.setTime(date);
            birthday.add(Calendar.YEAR, 12);
            return XSSdk.getCurrentTime() < birthday.getTimeInMillis();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Uses the passed view's window token to close the keyboard opened for this dialog's fields.
     */
    private void hideSoftInput(View editText) {
        InputMethodManager manager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    /**
     * Both dismiss paths are overridden so the keyboard closes whichever way the dialog ends,
     * including the dismiss after a successful submit.
     */
    @Override
    public void dismiss() {
        hideSoftInput(etRealName);
        super.dismiss();
    }

    @Override
    public void cancel() {
        hideSoftInput(etRealName);
        super.cancel();
    }
}
