/*
 * Registers a company account by phone, then fetches and stores that account. Tapping the code
 * link sends a code request and starts a 60-second TimeCount that relabels and locks the link.
 * Only a reply with ret "1" sets isCode, which the register button needs along with the field
 * checks in onClick. toRegister builds a signed parameter map for the chosen type, posts it on a
 * new thread and handles the JSON reply on the main thread. A successful registration calls
 * toRegister(3), whose reply is saved through CompanyLocalDataSource before the login screen and
 * this one close.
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

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.ActivityManager;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.Constants;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.utils.Des2;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.RegularUtils;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCode;
    private Button btnRegister;
    private EditText etName, etPhone, etCode, etPassword, etAgain, etCompany;

    private CompositeDisposable mCompositeDisposable;
    /**
     * The running countdown for the code link, or null when none runs. onFinish sets it back to
     * null, and the watcher reads that to decide whether it may re-enable the link.
     */
    private CountDownTimer time;
    /**
     * True only after a code request got ret "1". It is cleared when a new code is requested and
     * when a code request fails, and it is checked before registering.
     */
    private boolean isCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21+ the layout draws behind a white status bar. From API 23 the stable-layout
        // flag is swapped for the light-status-bar flag, so the bar's icons are dark on the white
        // set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        // Must exist before toRegister runs, because every request is added to it; onDestroy
        // clears it.
        this.mCompositeDisposable = new CompositeDisposable();
        init();
    }

    private void init() {
        tvCode = findViewById(R.id.tvRegister_code);
        btnRegister = findViewById(R.id.btnRegister);
        etName = findViewById(R.id.etRegister_name);
        etPhone = findViewById(R.id.etRegister_mobile);
        etCode = findViewById(R.id.etRegister_code);
        etPassword = findViewById(R.id.etRegister_password);
        etAgain = findViewById(R.id.etRegister_again);
        etCompany = findViewById(R.id.etRegister_company_name);
        Toolbar mToolBar = findViewById(R.id.toolbar_register);

        setSupportActionBar(mToolBar);
        // The toolbar's navigation icon closes the screen without registering.
        mToolBar.setNavigationOnClickListener(vg -> finish());
        // Only the phone field is watched, so the code link's state follows the number as it is
        // typed.
        etPhone.addTextChangedListener(watcher);
        tvCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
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
            // A valid number enables the register button, but an invalid one only disables the
            // code link and leaves the button as it was. That is why onClick re-checks every field
            // itself.
            if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                // The link is re-enabled only when no code is confirmed and no countdown runs, so
                // editing the number cannot cut the 60-second wait short.
                if (!isCode && time == null) tvCode.setEnabled(true);
                btnRegister.setEnabled(true);
            } else {
                tvCode.setEnabled(false);
            }
        }
    };

    private void setRegisterEnabled() {
        if (etAgain.getText().toString().equals(etPassword.getText().toString())
                && etCode.length() > 0
                && etName.length() >= 2
                && etCompany.length() >= 2
                && etAgain.length() >= 6
                && etPassword.length() >= 6) {
            btnRegister.setEnabled(true);
        } else {
            btnRegister.setEnabled(false);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister: {
                // Checks run in a fixed order, and the first one to fail shows its own toast. The
                // order is: code confirmed, mobile format, name via isUsername, company of at
                // least 2 chars, repeat and main password of at least 6 chars (length > 5), then
                // the two passwords equal.
                if (isCode) {
                    if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                        if (RegularUtils.isUsername(etName.getText().toString())) {
                            if (etCompany.length() >= 2) {
                                if (etAgain.length() > 5) {
                                    if (etPassword.length() > 5) {
                                        if (etAgain.getText().toString().equals(etPassword.getText().toString())) {
                                            toRegister(2);
                                        } else {
                                            Toast.makeText(this, "请您两次输入的密码一致", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.tvRegister_code: {
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    // isCode is cleared before the request, so a code confirmed earlier cannot
                    // carry over until this reply succeeds. The countdown starts at once, before
                    // any reply, and keeps running even if the request fails.
                    isCode = false;
                    toRegister(1);
                    // 60000 ms with 1000 ms ticks counts the label down one second at a time from
                    // about 60. The timer is kept in time so the watcher, onFinish and onDestroy
                    // can see it.
                    time = new TimeCount(60000, 1000).start();
                } else {
                    Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Sends one of three signed requests picked by type: 1 asks for a verification code, 2
     * registers the company, 3 fetches the registered company's data. Each sign is the MD5 of that
     * request's values joined in a fixed order plus a trailing salt, built from the same values
     * that go into param.
     */
    private void toRegister(int type) {
        String mobile = etPhone.getText().toString();
        String name = etName.getText().toString();
        // The device's Android ID is sent as userId in types 1 and 2 and is part of their signs.
        String userId = Constants.getAndroidId(this);

        showLoading();
        // LinkedHashMap keeps the entries in the order they are put.
        Map<String, String> param = new LinkedHashMap<>();
        switch (type) {
            case 1: {
                String sign = MD5.stringToMD5(mobile + "天天兼职商家版" + userId + "YOUR_SIGN_SALT");
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("sname", "天天兼职商家版");
                param.put("sign", sign);
                param.put("action", "SendCode");
            }
            break;
            case 2: {
                String plainPassword = etPassword.getText().toString();
                String password = "111111";
                try {
                    // The password goes out Des2-encrypted, and the encrypted form, not the plain
                    // text, is what the sign covers.
                    password = Des2.encrypt(plainPassword, "YOUR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sign order for registration is code, company, device, mobile, name, encrypted
                // password, userId, salt. This is the same order as the param entries that follow.
                String sign = MD5.stringToMD5(etCode.getText().toString() + etCompany.getText().toString() + "Android" + mobile + name + password + userId + "YOUR_SIGN_SALT");

                param.put("code", etCode.getText().toString());
                param.put("companyname", etCompany.getText().toString());
                param.put("device", "Android");
                param.put("mobile", mobile);
                param.put("name", name);
                param.put("password", password);
                param.put("userId", userId);
                param.put("sign", sign);
                param.put("action", "RegCompany");
            }
            break;
            case 3: {
                // The company lookup signs only the mobile and the salt, without userId.
                String sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
                param.put("mobile", mobile);
                param.put("sign", sign);
                param.put("action", "GetCompanyInfo");
            }
            break;
        }
        // All three types call getDatas with the same first argument; only the param map,
        // including its action entry, differs.
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The request runs on a new thread and the reply is handled on the main thread, where
        // toasts and view changes are allowed. The disposable is added so onDestroy can drop it.
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo", param).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A null result makes checkNotNull throw, and the subscriber routes that to
                    // the error handler below.
                    $Gson$Preconditions.checkNotNull(result);
                    LogUtils.d(result);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // ret "1" means success. Any other value shows the server's msg and, for a
                        // code request, also clears isCode. A missing ret or msg throws
                        // JSONException.
                        if (jsonObject.getString("ret").equals("1")) {
                            switch (type) {
                                case 1: {
                                    isCode = true;
                                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                break;
                                case 2: {
                                    // A successful registration fetches the company data right
                                    // away, and that reply is what closes the screens.
                                    toRegister(3);
                                }
                                break;
                                case 3: {
                                    Gson gson = new Gson();
                                    CompanyLocalDataSource repository = CompanyLocalDataSource.getInstance(this, SchedulerProvider.getInstance());
                                    // The Company field is read as a string and parsed by Gson. It
                                    // is saved through the repository before LoginActivity and
                                    // this activity are finished.
                                    Company user = gson.fromJson(jsonObject.optString("Company"), Company.class);
                                    repository.saveUser(user);
                                    ActivityManager.getInstance().finishActivity(LoginActivity.class);
                                    finish();
                                }
                                break;
                            }
                        } else {
                            if (type == 1) isCode = false;
                            Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    // onComplete never runs after an error, so the loading view is dismissed here
                    // as well.
                    dismissLoading();
                    Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }, this::dismissLoading));
    }

    /**
     * Drives the code link's countdown. It is started from onClick on the main thread, so both
     * callbacks update tvCode there.
     */
    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing time lets the watcher enable the link again on later edits, and the link is
            // also enabled directly here.
            time = null;
            tvCode.setText("重新获取");
            tvCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setEnabled(false);
            // Whole seconds, truncated: 59,400 ms left shows 59 followed by the seconds suffix.
            tvCode.setText(millisUntilFinished / 1000L + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing stops pending replies from touching this destroyed activity's views, and
        // cancelling stops the timer from updating tvCode.
        mCompositeDisposable.clear();
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
