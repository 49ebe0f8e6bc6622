/*
 * Drives sign-in by phone number and password, enabling the login button once the number passes
 * the exact-mobile check and the password has at least six characters. toLogin(0) encrypts the
 * password with Des2, signs the request with an MD5 digest and sends it. A ret of "1" chains into
 * toLogin(1), which fetches company info and stores the "Company" object locally before telling
 * the host to finish. The host must implement OnLoginListener, whose show and onDismiss bracket
 * each request. A separate eye toggle switches the password field between hidden and visible text,
 * animating the icon on Lollipop and later.
 */
package com.vellatra.enterprise.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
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
import com.vellatra.enterprise.utils.Des2;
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
 *密码登录
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView tvRegister, tvForget, tvAgreement;
    private ImageView ivEye, ivWe;
    private Button btnLogin;
    private EditText etPassword, etPhone;
    /**
     * True while the password is shown as plain text; eye() flips it together with the input type
     * and icon.
     */
    private boolean isEye;
    private OnLoginListener mListener;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Re-evaluates the login button after every edit of either field.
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
            setLoginEnabled();
        }
    };

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Factory storing the two strings in the arguments bundle under param1 and param2.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks OnLoginListener, since toLogin calls mListener directly.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        initView(root);
        return root;
    }

    private void initView(View view) {
        ivEye = view.findViewById(R.id.ivLogin_eye);
        ivWe = view.findViewById(R.id.ivLogin_weixin);
        etPhone = view.findViewById(R.id.etLogin_mobile);
        etPassword = view.findViewById(R.id.etLogin_password);
        btnLogin = view.findViewById(R.id.btnLogin);
        tvRegister = view.findViewById(R.id.tvLogin_register);
        tvForget = view.findViewById(R.id.tvLogin_forget);
        tvAgreement = view.findViewById(R.id.tvLogin_agreement);
        // Created during view setup, so any request from toLogin requires the view to exist first.
        mCompositeDisposable = new CompositeDisposable();
        etPhone.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        // Starts in the hidden state, so the first eye click takes the reveal branch.
        isEye = false;
        ivEye.setOnClickListener(this);
        ivWe.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    //按钮变色
    private void setLoginEnabled() {
        // Uses the same thresholds as the click check in onClick. For example, a valid number with
        // a five-character password keeps the button disabled.
        if (etPassword.length() >= 6 && RegularUtils.isMobileExact(etPhone.getText().toString())) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        // The listener is nulled and pending requests are disposed before super.onDetach, so no
        // reply callback reaches the host after detaching.
        mListener = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    // The click path re-checks both rules itself and shows a toast naming the one
                    // that failed instead of sending a request.
                    if (etPassword.getText()
                            .length() >= 6) {
                        toLogin(0);
                    } else {
                        Toast.makeText(getActivity(), "请输入最少6位数的密码", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivLogin_eye:
                eye();
                break;
            case R.id.tvLogin_agreement:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "file:///android_asset/yaqi.html");
                startActivity(intent);
                break;
            case R.id.tvLogin_forget:
                startActivity(new Intent(getActivity(), ForgetActivity.class));
                break;
            case R.id.tvLogin_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
        }
    }

    /**
     * Type 0 submits the password login and type 1 fetches company info. Each fills an ordered
     * parameter map and is answered in the matching case of the reply switch.
     */
    private void toLogin(final int type) {
        String mobile = etPhone.getText()
                .toString();
        Map<String, String> param = new LinkedHashMap<>();
        switch (type) {
            case 0:
                String password = etPassword.getText()
                        .toString();
                String userId = Constants.getAndroidId(getActivity());
                String device = "Android";
                String sign1;
                String encryptedPassword = "111111";
                try {
                    // Des2.encrypt with the fixed key turns the typed password into the value that
                    // is both sent and signed. An exception is only printed, and encryptedPassword
                    // keeps its initial value.
                    encryptedPassword = Des2.encrypt(password, "YOUR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The digest covers device, mobile, encrypted password and device id in this exact
                // order plus a constant suffix; reordering any part changes the sign.
                sign1 = MD5.stringToMD5(device + mobile + encryptedPassword + userId + "<SIGN_SALT>");
                param.put("device", device);
                param.put("mobile", mobile);
                param.put("password", encryptedPassword);
                param.put("userId", userId);
                param.put("sign", sign1);
                param.put("action", "CompanyLogin");
                break;
            case 1:
                // Company-info requests sign only the mobile number plus the same suffix.
                String sign = MD5.stringToMD5(mobile + "<SIGN_SALT>");
                param.put("mobile", mobile);
                param.put("sign", sign);
                param.put("action", "GetCompanyInfo");
                break;
        }
        // The network call runs on the io scheduler and replies are handled on the main thread.
        // The first argument to getDatas is the same for both types, and the action entry in param
        // names the operation.
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // Shown before every request, including the chained type 1 call, and dismissed in the
        // error or completion callback.
        mListener.show();
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo", param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // A null body throws here, and RxJava routes it to the error callback.
                    $Gson$Preconditions.checkNotNull(body);
                    try {
                        JSONObject response = new JSONObject(body);
                        switch (type) {
                            case 0:
                                if (response.getString("ret")
                                        .equals("1")) {
                                    // A successful password login immediately starts the
                                    // company-info request, which shows the loading state again.
                                    toLogin(1);
                                } else {
                                    Toast.makeText(getActivity(), response.getString("msg"),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                            case 1:
                                if (response.getString("ret")
                                        .equals("1")) {
                                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT)
                                            .show();
                                    Gson gson = new Gson();
                                    CompanyLocalDataSource repository = CompanyLocalDataSource.getInstance
                                            (getActivity(),
                                                    SchedulerProvider.getInstance());
                                    // optString gives an empty string rather than throwing when
                                    // "Company" is missing.
                                    Company data = gson.fromJson(response.optString
                                            ("Company"), Company.class);
                                    repository.saveUser(data);
                                    // Reached only after both replies carry ret "1".
                                    mListener.onFinish();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing ret or msg key ends here; completion still
                        // dismisses the loading state.
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    // The error path dismisses the loading state; the trailing completion lambda
                    // performs the same dismiss on success.
                    mListener.onDismiss();
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }, () ->
                        mListener.onDismiss()));
    }

    /**
     * Toggles password visibility. On Lollipop and later it swaps in an animated vector and starts
     * it, otherwise it uses a static icon. In both branches the input type flips between password
     * and visible-password, and isEye tracks the new state.
     */
    private void eye() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isEye) {
                Drawable d = ResourcesCompat.getDrawable(getActivity().getResources(), R
                        .drawable.svg_animated_eye2eyeclose, null);
                ivEye.setImageDrawable(d);
                beginAnimation(d);
                etPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType
                                .TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable = etPassword.getText();
                // Puts the cursor back at the end of the text after the input type change.
                Selection.setSelection(etable, etable.length());
                isEye = false;
            } else {
                Drawable d = ResourcesCompat.getDrawable(getActivity().getResources(), R
                        .drawable.svg_animated_eyeclose2eye, null);
                ivEye.setImageDrawable(d);
                beginAnimation(d);
                isEye = true;
                etPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType
                                .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable = etPassword.getText();
                Selection.setSelection(etable, etable.length());
            }
        } else {
            // The pre-Lollipop branch uses static mipmap icons with no animation but the same
            // input-type and cursor handling.
            if (isEye) {
                Drawable d = ResourcesCompat.getDrawable(getActivity().getResources(), R
                        .mipmap.icon_eyeclose, null);
                ivEye.setImageDrawable(d);
                etPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType
                                .TYPE_TEXT_VARIATION_PASSWORD);
                Editable etable = etPassword.getText();
                Selection.setSelection(etable, etable.length());
                isEye = false;
            } else {
                Drawable d = ResourcesCompat.getDrawable(getActivity().getResources(), R
                        .mipmap.icon_eye, null);
                ivEye.setImageDrawable(d);
                isEye = true;
                etPassword.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType
                                .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                Editable etable = etPassword.getText();
                Selection.setSelection(etable, etable.length());
            }
        }
    }

    /**
     * Starts the drawable only when it is Animatable, so a null or static drawable is left as is.
     */
    private void beginAnimation(Drawable draw) {
        if (draw != null) {
            if (draw instanceof Animatable) {
                ((Animatable) draw).start();
            }
        }
    }
}
