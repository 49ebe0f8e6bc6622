/*
 * Lets a logged-in user change their password. The screen shows the stored user's mobile number
 * and enables the submit button only once the three password fields pass a local check. On click
 * it sends the old, new and repeated passwords with a signature to the server. Edits in any
 * password field go through one shared TextWatcher into setUpdateEnabled, and the button click
 * goes through onClick to toUpdate. The request runs on a new thread and its reply is shown as a
 * toast on the main thread, while its subscription sits in a CompositeDisposable that is cleared
 * when the fragment detaches.
 */
package com.vellatra.enterprise.ui.login;

import android.os.Bundle;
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

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.SimulateDialog;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.google.gson.internal.$Gson$Preconditions.checkNotNull;

/**
 * 修改密码
 */
public class UpdatePasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the password-change subscription so onDetach can dispose it; it is created in
     * onCreateView, so it is null until the view exists.
     */
    private CompositeDisposable mCompositeDisposable;
    private SimulateDialog dialog;

    private EditText etNewPassword, etOldPassword, etAgain;
    private TextView tvPhone;
    private Button btnUpdate;

    /**
     * Passes an empty argument bundle; nothing in this class reads arguments.
     */
    public static UpdatePasswordFragment newInstance() {
        Bundle args = new Bundle();
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_update_password, container, false);

        // Both are created before init wires the click listener, because toUpdate uses them.
        mCompositeDisposable = new CompositeDisposable();
        dialog = new SimulateDialog(getActivity());
        init(mView);
        return mView;
    }

    private void init(View view) {
        tvPhone = view.findViewById(R.id.etUpdate_mobile);
        etNewPassword = view.findViewById(R.id.etUpdate_new_password);
        etOldPassword = view.findViewById(R.id.etUpdate_old_password);
        etAgain = view.findViewById(R.id.etUpdate_again);

        btnUpdate = view.findViewById(R.id.btnUpdate);

        // The phone number comes from the locally stored user, not from input; toUpdate later
        // reads it back from tvPhone for both the request and the signature.
        CompanyLocalDataSource source = CompanyLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
        String mobile = source.getUser(getActivity()).getMobile();
        tvPhone.setText(mobile);

        // All three fields share one watcher, so any edit re-evaluates the button state.
        etAgain.addTextChangedListener(watcher);
        etNewPassword.addTextChangedListener(watcher);
        etOldPassword.addTextChangedListener(watcher);
        btnUpdate.setOnClickListener(this);
    }

    //检查密码按钮是否可以修改
    private void setUpdateEnabled() {
        // Enabled only when the repeat equals the new password and both the repeat and the old
        // password have at least 6 characters. For example, new "abc123", repeat "abc123" and old
        // "qwerty" enable it, while repeat "abc124" or a 5-character old password disables it. The
        // new password's length is covered through its equality with the repeat.
        String again = etAgain.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        if (again.equals(newPassword) && etAgain.length() >= 6 && etOldPassword.length() >= 6) {
            btnUpdate.setEnabled(true);
        } else {
            btnUpdate.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdate:
                //开始修改密码
                toUpdate();
                break;
        }
    }

    //修改密码
    private void toUpdate() {
        String mobile = tvPhone.getText().toString();
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String again = etAgain.getText().toString();

        dialog.loading();
        Map<String, String> param = new LinkedHashMap<>();
        // The signature hashes mobile, new, old and repeat passwords in that order plus a fixed
        // suffix, which differs from the order the parameters are put into the map; the two orders
        // are independent, but the hash order must stay as it is for the sign to change only with
        // the values.
        String sign = MD5.stringToMD5(mobile + newPassword + oldPassword + again + "YOUR_SIGN_SALT");
        param.put("mobile", mobile);
        param.put("newPassword", newPassword);
        param.put("password", oldPassword);
        param.put("passwordAgain", again);
        param.put("sign", sign);
        param.put("action", "ChangePassword");
        HttpService api = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        dialog.show();
        // The work runs off the main thread and the reply is delivered to the main thread so the
        // toast can touch the UI. The server's msg field is shown whatever the outcome, and a
        // reply that is not valid JSON or lacks msg shows the generic failure text. The dialog is
        // dismissed on completion or error.
        mCompositeDisposable.add(api.getDatas("GetCompanyInfo", param).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            checkNotNull(s);
            try {
                JSONObject result = new JSONObject(s);
                Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }, throwable -> {
            dialog.dismiss();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
        }, () -> {
            dialog.dismiss();
        }));
    }

    //密码输入框监听
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change in any of the three password fields.
            setUpdateEnabled();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Guards against a detach before onCreateView ran; clear disposes a running request so its
        // callbacks no longer reach the detached fragment.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }
}
