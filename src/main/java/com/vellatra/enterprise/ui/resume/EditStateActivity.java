/*
 * Lets the user pick one of two feedback states from a bottom sheet, add optional text, and send
 * both to the server. The sheet is built on first use and then reused. Its two options write "2"
 * or "0" into the shared state field and copy the option's label into tvState. Submit reads that
 * field, builds a signed parameter map, and sends it through the Retrofit service on a new thread,
 * handling the reply on the main thread. Each subscription goes into a CompositeDisposable that
 * onDestroy clears, so replies that arrive after the screen closes are disposed of rather than
 * handled.
 */
package com.vellatra.enterprise.ui.resume;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改求职方面的信息
 */
public class EditStateActivity extends BaseActivity {

    private TextView tvState;
    private EditText editText;
    private Button btnSubmit;
    private String jid;
    private String uid;
    private CompositeDisposable mCompositeDisposable;
    private LinearLayout lyState;
    private BottomSheetDialog stateDialog;
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The white status bar needs Lollipop or later. From Marshmallow on, the light-status-bar
        // flag replaces the stable-layout flag so the bar's icons draw dark against the white
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_state);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((l)->finish());
        // uid and jid come from the launching intent, as ResumeActivity sets them. If either extra
        // is absent, the null goes into the request map unchanged.
        uid =getIntent().getStringExtra("uid");
        jid = getIntent().getStringExtra("jid");
        mCompositeDisposable = new CompositeDisposable();
        init();
    }

    private void init(){
        lyState = findViewById(R.id.lyState);
        tvState = findViewById(R.id.tvState_feedback);
        editText = findViewById(R.id.etState_content);
        btnSubmit = findViewById(R.id.btnState_commit);
        lyState.setOnClickListener((l)->showFeedbackState());
        btnSubmit.setOnClickListener((l)->commitFeedbackState());
    }

    /**
     * 反馈状态
     */
    private void showFeedbackState() {
        // Creating the dialog only on the first tap means its listeners are bound once. Later taps
        // just show the cached sheet again.
        if (stateDialog == null) {
            stateDialog = new BottomSheetDialog(this);
            // Passing lyState as parent with attachToRoot false gives the sheet's root proper
            // layout params without adding it to lyState.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_feedback_state, lyState, false);
            stateDialog.setContentView(view);

            ImageView ivClose = view.findViewById(R.id.ivFeedback_close);
            TextView tvOk = view.findViewById(R.id.tvFeedback_ok);
            TextView tvNo = view.findViewById(R.id.tvFeedback_no);
            ivClose.setOnClickListener((l) -> stateDialog.dismiss());
            tvOk.setOnClickListener((l) -> {
                state = "2";
                tvState.setText(tvOk.getText());
                stateDialog.dismiss();
            });
            tvNo.setOnClickListener((l) -> {
                state = "0";
                tvState.setText(tvNo.getText());
                stateDialog.dismiss();
            });
        }
        stateDialog.show();
    }

    /**
     * 提交反馈信息
     */
    private void commitFeedbackState(){
        // state stays null until one of the sheet's options is tapped. Pressing submit before that
        // shows a prompt instead of sending a request.
        if (state!=null){
            HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
            Map<String,String> param = new HashMap<>();
            param.put("action","ModifyRegState");
            param.put("uid",uid);
            param.put("jid",jid);
            param.put("state", state);
            // An empty text box still sends ncontent, as an empty string.
            String content ="";
            if (editText.getText().length()>0)
                content = editText.getText().toString();
            param.put("ncontent", content);
            // The signature hashes jid, content, state and uid joined in that order, followed by a
            // fixed suffix. For jid "5", content "", state "2" and uid "9", the input is "529"
            // plus the suffix. It covers the same values put in the map, so changing any signed
            // parameter means changing this string too.
            param.put("sign", MD5.stringToMD5(jid+content+state+uid+"YOUR_SIGN_SALT"));
            mCompositeDisposable.add(service.getDatas("GetCompanyJob",param)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((result)->{
                        $Gson$Preconditions.checkNotNull(result);
                        LogUtils.d(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The server's msg is shown whatever ret is, so the user sees both
                            // acceptance and rejection messages.
                            Toast.makeText(this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            // The screen closes only when ret is "1". Otherwise it stays open with
                            // the user's choice intact so they can resubmit.
                            if (jsonObject.getString("ret").equals("1"))
                                finish();
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks msg or ret, ends up here and
                            // shows the generic failure toast.
                            e.printStackTrace();
                            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    },(e -> {
                        // Transport errors show the same generic failure toast as unparseable
                        // replies.
                        e.printStackTrace();
                        Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }),()->{}));
        }else {
            Toast.makeText(this, "请选择状态",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_state;
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the pending request, so its callbacks cannot toast or call finish on a
        // destroyed activity.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
