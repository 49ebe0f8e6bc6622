/*
 * Drives sign-in by SMS verification code. A valid phone number enables the send-code link, which
 * requests a code and starts a 60-second countdown; the login button then submits the typed code.
 * Every network call goes through toLogin, whose integer type picks both the request parameters
 * and how the JSON reply is handled. A successful code login chains straight into a company-info
 * request whose "Company" object is stored locally before the host is told to finish. The host
 * activity must implement OnLoginListener, and the isCode flag and countdown field time are shared
 * by the text watcher, the click handler and the timer.
 */
package com.vellatra.enterprise.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.Constants;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.interfaces.OnLoginListener;
import com.vellatra.enterprise.ui.WebActivity;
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

/*
 *验证码登录
 */
public class LoginCodeFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView tvRegister, tvCode, tvAgreement;
    private ImageView ivWe;
    private Button btnLogin;
    private EditText etPhone, etCode;
    /**
     * True only after a send-code reply with ret equal to "1". The login button refuses to submit
     * until then, and each new send request resets it to false first.
     */
    private boolean isCode = false;
    private String mParam1, mParam2;
    private OnLoginListener mListener;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Holds the running countdown, or null when none is running; the watcher uses null to know it
     * may re-enable the send-code link.
     */
    private CountDownTimer time;
    /**
     * Runs after every edit of either field, so the send-code link and login button follow the
     * current phone and code text.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                // Even with a valid number the link stays disabled while a countdown runs or after
                // a code was sent successfully, so typing cannot re-enable it mid-countdown.
                if (!isCode && time == null) {
                    tvCode.setEnabled(true);
                }
            } else {
                tvCode.setEnabled(false);
            }
            setLoginEnabled();
        }
    };

    public LoginCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that packs the two strings into the arguments bundle; onCreate copies them back into
     * mParam1 and mParam2.
     */
    public static LoginCodeFragment newInstance(String param1, String param2) {
        LoginCodeFragment fragment = new LoginCodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_code, container, false);
        initView(root);
        return root;
    }

    private void initView(View view) {
        ivWe = view.findViewById(R.id.ivLogin_weixin);
        etPhone = view.findViewById(R.id.etLogin_mobile);
        etCode = view.findViewById(R.id.etLogin_code);
        btnLogin = view.findViewById(R.id.btnLogin);
        tvRegister = view.findViewById(R.id.tvLogin_register);
        tvCode = view.findViewById(R.id.tvLogin_code);
        tvAgreement = view.findViewById(R.id.tvLogin_agreement);
        // Created here, so toLogin may only run after the view exists; onDetach clears it.
        mCompositeDisposable = new CompositeDisposable();
        etCode.addTextChangedListener(watcher);
        etPhone.addTextChangedListener(watcher);
        ivWe.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    //按钮变色
    private void setLoginEnabled() {
        // Login becomes clickable once any code text exists and the phone passes the exact-mobile
        // check. For example, a valid number with an empty code field leaves the button disabled.
        if (etCode.length() > 0 && RegularUtils.isMobileExact(etPhone.getText().toString())) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement OnLoginListener,
        // since toLogin calls mListener without a null check.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Clearing disposes in-flight requests so their callbacks cannot reach views or the nulled
        // listener. Cancelling the timer likewise stops onTick and onFinish from updating tvCode.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    // A valid number alone is not enough: a code must have been sent successfully,
                    // otherwise the user is told to fetch one.
                    if (isCode) {
                        toLogin(2);
                    } else {
                        Toast.makeText(getActivity(), "请获取验证码", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvLogin_agreement:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "file:///android_asset/yaqi.html");
                startActivity(intent);
                break;
            case R.id.tvLogin_code:
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    // Reset before sending, so a failed or rejected send leaves login blocked.
                    isCode = false;
                    toLogin(1);
                    // Runs 60000 ms in total with a 1000 ms tick. Assigning time makes the watcher
                    // keep the link disabled until TimeCount.onFinish clears it.
                    time = new TimeCount(60000, 1000);
                    time.start();

                } else {
                    Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.tvLogin_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
        }
    }

    /**
     * Type 1 sends a code, 2 logs in with the code and 3 fetches company info. Each builds its own
     * ordered parameter map, signs it with an MD5 digest and handles the reply in the matching
     * case below.
     */
    private void toLogin(final int type) {
        String mobile = etPhone.getText().toString();
        String userId = Constants.getAndroidId(getActivity());
        // Called for every request, including the chained type 3, and balanced by onDismiss in the
        // error or completion callback.
        mListener.show();
        // LinkedHashMap keeps the entries in the order they are put.
        Map<String, String> param = new LinkedHashMap<>();
        switch (type) {
            case 1:
                // The sign is the MD5 of the listed values concatenated in this exact order plus a
                // constant suffix; reordering or changing any part changes the digest.
                String sign1 = MD5.stringToMD5(mobile + "天天兼职商家版" + userId + "<SIGN_SALT>");
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("sname", "天天兼职商家版");
                param.put("sign", sign1);
                param.put("action", "SendCode");
                break;
            case 2:
                String code = etCode.getText().toString();
                // The code-login digest starts with the code and device name before mobile and
                // device id, an order different from the send-code digest.
                String sign2 = MD5.stringToMD5(code + "Android" + mobile + userId + "<SIGN_SALT>");
                param.put("code", etCode.getText().toString());
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("device", "Android");
                param.put("sign", sign2);
                param.put("action", "CompanyLoginByCode");
                break;
            case 3:
                String sign = MD5.stringToMD5(mobile + "<SIGN_SALT>");
                param.put("mobile", mobile);
                param.put("sign", sign);
                param.put("action", "GetCompanyInfo");
                break;
        }
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The first argument is the same for all three types; which operation runs is carried by
        // the action entry in param. The request runs on a new thread and the reply is handled on
        // the main thread.
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // A null body throws here, which RxJava passes to the error callback below.
                    $Gson$Preconditions.checkNotNull(body);
                    try {
                        JSONObject response = new JSONObject(body);
                        switch (type) {
                            case 1:
                                // A ret of "1" marks the code as sent; the server's msg is shown
                                // either way.
                                isCode = response.getString("ret")
                                        .equals("1");
                                Toast.makeText(getActivity(), response.getString("msg"),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            case 2:
                                if (response.getString("ret")
                                        .equals("1")) {
                                    // A successful code login immediately issues the type 3
                                    // request, which calls show again and runs its own reply
                                    // handling.
                                    toLogin(3);
                                } else {
                                    Toast.makeText(getActivity(), response.getString("msg"),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                            case 3:
                                if (response.getString("ret")
                                        .equals("1")) {
                                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT)
                                            .show();
                                    Gson gson = new Gson();
                                    CompanyLocalDataSource repository = CompanyLocalDataSource.getInstance
                                            (getActivity(),
                                                    SchedulerProvider.getInstance());
                                    // optString yields an empty string instead of throwing when
                                    // "Company" is missing.
                                    Company data = gson.fromJson(response.optString
                                            ("Company"), Company.class);
                                    repository.saveUser(data);
                                    // Reached only when both the code-login and company-info
                                    // replies report ret "1".
                                    mListener.onFinish();
                                } else {
                                    Toast.makeText(getActivity(), response.getString("msg"),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing ret or msg key lands here; the completion
                        // callback still dismisses the loading state.
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    // The error path dismisses the loading state; on normal completion the
                    // trailing lambda does the same.
                    mListener.onDismiss();
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }, () ->
                        mListener.onDismiss()));
    }

    /**
     * Countdown for the send-code link; it writes tvCode on each tick and re-enables it when done.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Clearing time lets the watcher enable the link again on later edits.
            time = null;
            tvCode.setText("重新获取");
            tvCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tvCode.setEnabled(false);
            // Shows whole seconds left by integer division, e.g. 45300 ms shows "45秒".
            tvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
