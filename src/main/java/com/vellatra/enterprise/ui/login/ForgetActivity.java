/*
 * Resets a password by phone number in two server calls: first a verification code is requested,
 * then the code is sent with the new password typed twice. One TextWatcher on all four fields
 * keeps the get-code link and the submit button enabled only when the input allows it. The isCode
 * flag and the time countdown gate the steps: submit is refused until a code request has returned
 * success, and the get-code link stays locked while a countdown runs. Both calls go through
 * toForget, whose subscriptions live in a CompositeDisposable that is cleared in onDestroy
 * together with the timer.
 */
package com.vellatra.enterprise.ui.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.Constants;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.utils.Des2;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.RegularUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etCode, etPassword, etAgain;
    private TextView tvCode;
    private Button btnForget;
    /**
     * Set true only when a SendCode reply has ret equal to "1", and reset to false each time a new
     * code is requested, so a failed or still pending request blocks submit.
     */
    private boolean isCode = false;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Non-null while a countdown runs; TimeCount.onFinish sets it back to null, and the watcher
     * re-enables the get-code link only when it is null.
     */
    private CountDownTimer time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_forget);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Created before init, so any toForget call triggered from the wired views has a container
        // to add its subscription to.
        mCompositeDisposable = new CompositeDisposable();
        init();
    }

    private void init() {
        tvCode = findViewById(R.id.tvForget_code);
        btnForget = findViewById(R.id.btnForget);
        etPhone = findViewById(R.id.etForget_phone);
        etCode = findViewById(R.id.etForget_code);
        etPassword = findViewById(R.id.etForget_password);
        etAgain = findViewById(R.id.etForget_again);
        etPhone.addTextChangedListener(watcher);
        etAgain.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);
        tvCode.setOnClickListener(this);
        btnForget.setOnClickListener(this);
    }

    /**
     * Enables submit only when both passwords match, both have at least six characters and some
     * code is typed. For example, "abc123" twice with code "4" enables it, while "abc12" twice, or
     * "abc123" with "abc124", disables it. Phone validity is not checked here.
     */
    private void setForgetEnabled() {
        if (etAgain.getText().toString().equals(etPassword.getText().toString()) &&
                etCode.length() > 0 && etAgain.length() >= 6 && etPassword.length() >= 6) {
            btnForget.setEnabled(true);
        } else {
            btnForget.setEnabled(false);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForget_code:
                // The 60-second countdown starts right after the request is fired, without waiting
                // for the reply, so the link is locked even if the send fails.
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    isCode = false;
                    toForget(1);
                    time = new TimeCount(60000, 1000).start();
                } else {
                    Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnForget:
                // The button is enabled by setForgetEnabled from field contents alone, so this
                // flag is the check that a code was actually sent successfully.
                if (isCode) {
                    toForget(2);
                } else {
                    Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * type 1 builds the SendCode request and type 2 the ForgetPassword request. Both are posted
     * through the same getDatas call with "GetCompanyInfo" as its first argument and the action
     * named in the parameters. The same type later selects how the reply is handled. The loading
     * indicator is shown first and is closed on error or on completion.
     */
    private void toForget(int type) {
        String mobile = etPhone.getText().toString();
        String userId = Constants.getAndroidId(this);
        showLoading();
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> param = new LinkedHashMap<>();
        switch (type) {
            case 1:
                // The sign is an MD5 over the mobile number, the service name, the device id and
                // the salt, joined in that order; changing the order or any part changes the sign.
                String sign = MD5.stringToMD5(mobile + "天天兼职商家版" + userId + "YOUR_SIGN_SALT");
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("sname", "天天兼职商家版");
                param.put("sign", sign);
                param.put("action", "SendCode");
                break;
            case 2:
                String password = etPassword.getText().toString();
                String password2 = etAgain.getText().toString();
                String encryptedPassword = "111111";
                String encryptedPassword2 = "111111";
                try {
                    // Both passwords are Des2-encrypted before they are signed and sent, so the
                    // sign below covers the encrypted forms.
                    encryptedPassword = Des2.encrypt(password, "YOUR_KEY");
                    encryptedPassword2 = Des2.encrypt(password2, "YOUR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sign covers the code, the mobile number, both encrypted passwords and the
                // salt, in that order.
                String sign1 = MD5.stringToMD5(etCode.getText().toString() + mobile +
                        encryptedPassword + encryptedPassword2 + "YOUR_SIGN_SALT");
                param.put("code", etCode.getText().toString());
                param.put("mobile", mobile);
                param.put("password", encryptedPassword);
                param.put("passwordAgain", encryptedPassword2);
                param.put("sign", sign1);
                param.put("action", "ForgetPassword");
                break;
        }
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The request runs on a new thread and the reply is handled on the main thread, where
        // toasts and finish can be called.
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // A reply that is not valid JSON, or lacks "ret" or "msg", is caught below and
                    // reported with the generic failure toast.
                    $Gson$Preconditions.checkNotNull(s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        switch (type) {
                            case 1:
                                // Only a ret of "1" unlocks submit; the server's msg is shown
                                // whatever the outcome.
                                isCode = jsonObject.getString("ret").equals("1");
                                Toast.makeText(this,
                                        jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(this,
                                        jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The screen closes only on success, so after a failure the user
                                // can correct the input and try again.
                                if (jsonObject.getString("ret").equals("1")) {
                                    finish();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    // RxJava does not call onComplete after onError, so the loading indicator has
                    // to be closed here as well.
                    dismissLoading();
                    Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }, this::dismissLoading));
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes pending requests so no late reply touches the views of a destroyed
        // activity; cancelling the timer stops further ticks.
        mCompositeDisposable.clear();
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An invalid phone number disables the get-code link. A valid one enables it only when
            // no code has been confirmed and no countdown is running, so typing cannot re-enable
            // the link mid-countdown.
            if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                if (!isCode && time == null) {
                    tvCode.setEnabled(true);
                }
            } else {
                tvCode.setEnabled(false);
            }
            setForgetEnabled();
        }
    };

    /**
     * Counts down on the get-code link. onTick shows whole seconds remaining, so 59800 ms left is
     * shown as 59 followed by the seconds suffix. onFinish clears time and re-enables the link
     * with a retry label.
     */
    private class TimeCount extends CountDownTimer {
        //millisInFuture：一共有多少时间
        //countDownInterval：隔多长时间执行一次onTick
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            time = null;
            tvCode.setText("重新获取");
            tvCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on each tick keeps the link locked for the whole countdown.
            tvCode.setEnabled(false);
            tvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
