/*
 * Shows a candidate's resume loaded from the server, and lets the viewer dial the listed mobile
 * number or open EditStateActivity to send a feedback state. onCreate reads uid, jid and state2
 * from the intent and binds the views in init. When state2 is one of two labels, it greys out and
 * disables the edit row and phone field; then it calls getData. getData posts a signed request
 * and, when ret is "1", parses userInfo into a Resume with Gson. showView then fills the views and
 * overwrites the uid and mobile fields that the click listeners read later. The request's
 * subscription is held in a CompositeDisposable that onDestroy clears.
 */
package com.vellatra.enterprise.ui.resume;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Resume;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeActivity extends BaseActivity {

    private ImageView ivAvatar;
    private ImageView ivState;
    private TextView tvName;
    private TextView tvIntro;
    private TextView tvResume;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvEducation;
    private TextView tvJob;
    private TextView tvEmail;
    private TextView tvMobile;
    private TextView tvEdit;
    private String uid;
    private CompositeDisposable mCompositeDisposable;
    private String jid;
    private LinearLayout lyEdit;
    private String mobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_resume);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((l)->finish());
        mCompositeDisposable = new CompositeDisposable();
        uid = getIntent().getStringExtra("uid");
        jid = getIntent().getStringExtra("jid");
        getIntent().getStringExtra("state");
        String state2 = getIntent().getStringExtra("state2");
        init();

        // The two listed labels produce the same locked look: the state icon shows, and the edit
        // row and phone field are disabled and greyed. Any other value hides the icon and leaves
        // both controls enabled.
        switch (state2){
            case "已录用":
                ivState.setVisibility(View.VISIBLE);
                lyEdit.setEnabled(false);
                tvEdit.setTextColor(Color.parseColor("#888888"));
                tvMobile.setEnabled(false);
                tvMobile.setBackgroundColor(Color.parseColor("#FFC2C2C2"));
                break;
            case "已拒绝":
                ivState.setVisibility(View.VISIBLE);
                lyEdit.setEnabled(false);
                tvEdit.setTextColor(Color.parseColor("#888888"));
                tvMobile.setEnabled(false);
                tvMobile.setBackgroundColor(Color.parseColor("#FFC2C2C2"));
                break;
            default:
                ivState.setVisibility(View.GONE);
                break;
        }
        // getData runs after init because showView writes into the views that init looks up.
        getData();
    }

    private void init(){
        ivAvatar = findViewById(R.id.ivResume_avatar);
        ivState = findViewById(R.id.ivResume_state);
        tvName = findViewById(R.id.tvResume_name);
        tvIntro = findViewById(R.id.tvResume_intro);
        tvResume = findViewById(R.id.tvResume_resume);
        tvHeight = findViewById(R.id.tvResume_height);
        tvWeight = findViewById(R.id.tvResume_weight);
        tvEducation = findViewById(R.id.tvResume_education);
        tvJob = findViewById(R.id.tvResume_job);
        tvEmail = findViewById(R.id.tvResume_email);
        tvMobile = findViewById(R.id.tvResume_mobile);
        tvEdit = findViewById(R.id.tvResume_state);
        lyEdit = findViewById(R.id.lyResume_state);
        lyEdit.setOnClickListener((l)->{
            // uid starts as the intent extra and is replaced by the resume's id once data loads.
            // The edit screen receives whichever value is current at tap time.
            if (uid != null) {
                Intent intent = new Intent(this, EditStateActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("jid", jid);
                startActivity(intent);
            }
        });
        tvMobile.setOnClickListener((l)->{
            // mobile stays null until showView runs, so tapping the number before the data arrives
            // does nothing.
            if (mobile!=null)
                dialPhoneNumber(this, mobile);
        });
        tvResume.setOnClickListener((l)->{
            // The text expands from two lines to six only once. After that maxLines is no longer
            // 2, so further taps change nothing.
            if (tvResume.getMaxLines()==2)
                tvResume.setMaxLines(6);
        });
    }

    private void dialPhoneNumber(Context context, @NonNull String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // resolveActivity checks that some app can handle ACTION_DIAL; without a handler,
        // startActivity would throw ActivityNotFoundException. ACTION_DIAL only opens the dialer
        // with the number filled in; it does not place the call.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private void showView(Resume resume){
        tvName.setText(resume.getName());
        // Weight and height are written only when present and non-empty, so the layout's default
        // text stays otherwise. A weight of "70" shows as "70kg".
        if (resume.getWeight()!=null && !resume.getWeight().equals(""))
            tvWeight.setText(String.format("%skg",resume.getWeight()));
        if (resume.getHeight()!=null && !resume.getHeight().equals(""))
            tvHeight.setText(String.format("%scm",resume.getHeight()));
        // Replacing uid here makes the edit row and any later use refer to the id the server
        // returned.
        uid = resume.getId();
        mobile = resume.getMobile();
        Glide.with(this).load(resume.getPic()).apply(RequestOptions.circleCropTransform()).into(ivAvatar);
        // The intro reads "gender | profession". Gender "G" with an empty profession first gives
        // "G | ", which the else branch trims to "G". Both values must be non-null, since equals
        // is called on them.
        StringBuilder stringBuilder = new StringBuilder();
        if (!resume.getGender().equals(""))
            stringBuilder.append(resume.getGender()).append(" | ");
        if (!resume.getProfession().equals(""))
            stringBuilder.append(resume.getProfession());
        else if (stringBuilder.length() > 0)
            stringBuilder.setLength(stringBuilder.length() - 3); // the trailing " | "
        tvIntro.setText(stringBuilder.toString());
        tvResume.setText(String.format("本人简介: %s",resume.getNcontent()));
        // Each education entry becomes one line: start time, "入学", school, ":就读", then the
        // education level. An empty list leaves the view's layout text in place, and the list
        // itself must be non-null.
        if (resume.getEduinfolist().size()>0){
            StringBuilder education = new StringBuilder();
            for (Resume.EduinfolistBean eduinfolistBean : resume.getEduinfolist()) {
                education.append(eduinfolistBean.getStarttime()).append("入学").append(eduinfolistBean.getSchool())
                        .append(":就读").append(eduinfolistBean.getEducation()).append("\n");
            }
            tvEducation.setText(education.toString());
        }
        // Work history uses the same pattern: one line per job with start time, "入职", company,
        // ":职位" and job name.
        if (resume.getUserjob().size()>0){
            StringBuilder job = new StringBuilder();
            for (Resume.UserjobBean userjobBean : resume.getUserjob()) {
                job.append(userjobBean.getStarttime()).append("入职").append(userjobBean.getCompany())
                        .append(":职位").append(userjobBean.getJobname()).append("\n");
            }
            tvJob.setText(job.toString());
        }
        tvEmail.setText(resume.getEmail());
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_resume;
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes an in-flight request so its result cannot reach showView after the
        // activity is gone.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    private void getData(){
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String,String> param = new HashMap<>();
        param.put("uid",uid);
        // At this point uid is still the intent extra, so the signature is the MD5 of that value
        // followed by the fixed suffix.
        param.put("sign", MD5.stringToMD5(uid+"YOUR_SIGN_SALT"));
        param.put("action","ShowUserInfo");
        mCompositeDisposable.add(service.getDatas("GetCompanyJob",param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result)->{
                    $Gson$Preconditions.checkNotNull(result);
                    LogUtils.d(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any ret other than "1" is ignored silently, leaving the views with their
                        // layout defaults.
                        if (jsonObject.getString("ret").equals("1")){
                            Gson gson = new Gson();
                            // userInfo is read as a nested JSON string and handed to Gson
                            // separately from the outer object.
                            Resume resume = gson.fromJson(jsonObject.optString("userInfo"),Resume.class);
                            showView(resume);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },(Throwable::printStackTrace),()->{}));
    }
}
