/*
 * Lets a company already stored on the device change its password with a verification code sent to
 * its saved mobile number. The number comes from the Company held by CompanyLocalDataSource and is
 * shown in tvPhone. The code link sends a code request and starts a 60-second TimeCount, and the
 * reply's ret decides isCode. One TextWatcher on the code and both password fields enables submit
 * only while setUpdateEnabled's rules hold, and submitting also needs isCode. toUpdate signs and
 * posts each request, and a successful change finishes the host activity.
 */
package com.vellatra.enterprise.ui.login;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.Constants;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.utils.Des2;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.RegularUtils;
import com.vellatra.enterprise.utils.SimulateDialog;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCodeFragment extends Fragment implements View.OnClickListener {

    private EditText etCode, etPassword, etAgain;

    private CompositeDisposable mCompositeDisposable;
    /**
     * Set from the ret of the latest code reply; cleared whenever a new code is requested.
     */
    private boolean isCode = false;
    private SimulateDialog dialog;
    /**
     * The running countdown, or null once it finishes; the watcher reads it before re-enabling the
     * code link.
     */
    private CountDownTimer time;

    private TextView tvPhone;
    private TextView tvCode;
    private Button btnUpdate;

    /**
     * The arguments Bundle is empty; the fragment reads what it needs from storage and from its
     * views.
     */
    public static UpdateCodeFragment newInstance() {
        Bundle args = new Bundle();
        UpdateCodeFragment fragment = new UpdateCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_update_code, container, false);
        // Created with each view; onDetach clears it, and toUpdate adds every request to it.
        this.mCompositeDisposable = new CompositeDisposable();
        this.dialog = new SimulateDialog(getActivity());
        init(root);
        return root;
    }

    private void init(View root) {
        tvCode = root.findViewById(R.id.tvForget_code);
        btnUpdate = root.findViewById(R.id.btnForget);
        tvPhone = root.findViewById(R.id.etForget_phone);
        etCode = root.findViewById(R.id.etForget_code);
        etPassword = root.findViewById(R.id.etForget_password);
        etAgain = root.findViewById(R.id.etForget_again);

        CompanyLocalDataSource repository = CompanyLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
        // Needs a stored company; its mobile is the number both request types send.
        Company user = repository.getUser(getActivity());
        tvPhone.setText(user.getMobile());

        // All three inputs share one watcher, so any edit re-evaluates both the code link and the
        // submit button.
        etAgain.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);
        tvCode.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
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
            if (RegularUtils.isMobileExact(tvPhone.getText().toString())) {
                // Same rule as in registration: the link comes back only for a valid number with
                // no confirmed code and no running countdown.
                if (!isCode && time == null) tvCode.setEnabled(true);
            } else {
                tvCode.setEnabled(false);
            }
            setUpdateEnabled();
        }
    };

    /**
     * Submit needs a non-empty code and two equal passwords of at least 6 chars each. For example,
     * "abc123" typed twice enables it, while "abc12" twice does not.
     */
    private void setUpdateEnabled() {
        if (etAgain.getText().toString().equals(etPassword.getText().toString())
                && etCode.length() > 0
                && etAgain.length() >= 6
                && etPassword.length() >= 6) {
            btnUpdate.setEnabled(true);
        } else {
            btnUpdate.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForget: {
                // Only isCode is checked here; the field rules hold only because setUpdateEnabled
                // keeps the button disabled otherwise.
                if (isCode) {
                    toUpdate(2);
                } else {
                    Toast.makeText(getActivity(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.tvForget_code: {
                if (RegularUtils.isMobileExact(tvPhone.getText().toString())) {
                    // isCode is cleared before the new request, and the countdown starts at once
                    // whatever the reply is.
                    isCode = false;
                    toUpdate(1);
                    time = new UpdateCodeFragment.TimeCount(60000, 1000).start();
                } else {
                    Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Type 1 requests a code for the stored mobile; type 2 changes the password using the entered
     * code. loading() is called before the params are built and show() just before posting, and
     * dismiss() is called in the error and completion handlers.
     */
    private void toUpdate(int type) {
        String mobile = tvPhone.getText().toString();
        String userId = Constants.getAndroidId(getActivity());

        dialog.loading();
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
                String plainAgain = etAgain.getText().toString();
                String password = "111111";
                String password2 = "111111";
                try {
                    // Both entries are Des2-encrypted and sent separately, as newPassword and
                    // passwordAgain.
                    password = Des2.encrypt(plainPassword, "YOUR_KEY");
                    password2 = Des2.encrypt(plainAgain, "YOUR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sign order is code, mobile, encrypted new password, encrypted repeat, salt. This
                // matches the order of the param entries.
                String sign = MD5.stringToMD5(etCode.getText().toString() + mobile + password + password2 + "YOUR_SIGN_SALT");
                param.put("code", etCode.getText().toString());
                param.put("mobile", mobile);
                param.put("newPassword", password);
                param.put("passwordAgain", password2);
                param.put("sign", sign);
                param.put("action", "ChangePasswordByCode");
            }
            break;
        }

        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        dialog.show();

        // Posted on a new thread and handled on the main thread; both types call getDatas with the
        // same first argument.
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo", param).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    $Gson$Preconditions.checkNotNull(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        switch (type) {
                            case 1: {
                                // The flag is taken straight from ret, so a failed code request
                                // also leaves isCode false.
                                isCode = jsonObject.getString("ret").equals("1");
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                            case 2: {
                                // The server's msg is shown whether or not the change worked; only
                                // ret "1" closes the host activity.
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (jsonObject.getString("ret").equals("1")) {
                                    getActivity().finish();
                                }
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or one missing ret or msg, shows the generic
                        // failure text instead.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    // onComplete does not run after an error, so the dialog is dismissed here too.
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }, () -> dialog.dismiss()));
    }

    /**
     * Same countdown as in registration, updating tvCode once a second on the main thread.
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
            // Clearing time lets the shared watcher enable the code link again.
            time = null;
            tvCode.setText("重新获取");
            tvCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setEnabled(false);
            // Truncated to whole seconds: 10,999 ms left shows 10.
            tvCode.setText(millisUntilFinished / 1000L + "秒");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers a detach where onCreateView never created the set. Clearing stops
        // replies from calling getActivity() after detach, when it returns null.
        if (mCompositeDisposable != null) mCompositeDisposable.clear();
        if (time != null) time.cancel();
    }
}
