/*
 * Shows the "My" tab for the company account stored on the device, and routes taps on its entries
 * to other screens. Each time the tab resumes it reads the stored user from CompanyLocalDataSource
 * and draws it straight away. It then makes two signed network calls: one refreshes the company
 * profile and writes it back to the store, the other counts messages and posts notifications for
 * unread system ones. Both subscriptions share one CompositeDisposable, which is created in
 * initView and cleared in onStop. When no user is stored, the views are reset to a logged-out
 * state, and entries that need an account open LoginActivity instead.
 */
package com.vellatra.enterprise.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.News;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.certification.CertificationActivity;
import com.vellatra.enterprise.ui.company.CompanyActivity;
import com.vellatra.enterprise.ui.help.HelpActivity;
import com.vellatra.enterprise.ui.login.LoginActivity;
import com.vellatra.enterprise.ui.news.NewsActivity;
import com.vellatra.enterprise.ui.setting.SettingActivity;
import com.vellatra.enterprise.ui.setting.SimpleActivity;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.NotificationHelper;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener{

    /**
     * Local store of the logged-in company; hasData() decides between the logged-in and logged-out
     * paths here and in onClick.
     */
    private CompanyLocalDataSource source;
    private ImageView ivAvatar;
    private ImageView ivAuth;
    private TextView tvCompanyName;
    private TextView tvName;
    private TextView tvNewsNumber;

    /**
     * Holds the in-flight requests from getData and getNewsNumber, so onStop can drop any response
     * that arrives after the tab is no longer visible.
     */
    private CompositeDisposable mCompositeDisposable;
    private NotificationHelper helper;


    public MyFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my,container,false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        RelativeLayout rlMy = v.findViewById(R.id.rlMy_data);
        LinearLayout lyWx = v.findViewById(R.id.lyMy_wx);
        LinearLayout lyAbout = v.findViewById(R.id.lyMy_about);
        LinearLayout lyHelp = v.findViewById(R.id.lyMy_help);
        RelativeLayout rlCertificatin = v.findViewById(R.id.rlMy_certification);
        RelativeLayout rlNews = v.findViewById(R.id.rlMy_news);
        ImageView ivSetting = v.findViewById(R.id.ivMy_setting);
        ivAvatar = v.findViewById(R.id.ivMy_avatar);
        ivAuth = v.findViewById(R.id.ivMy_auth);
        tvCompanyName = v.findViewById(R.id.tvMy_name);
        tvName = v.findViewById(R.id.tvMy_school);
        tvNewsNumber = v.findViewById(R.id.tvMy_news);
        // On Lollipop and later, the header is padded down by the status bar height so its content
        // starts below the bar; the float height is truncated to whole pixels by the cast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            rlMy.setPadding(0,(int)getStatusBarHeight(),0,0);
        helper = new NotificationHelper(getActivity());
        mCompositeDisposable = new CompositeDisposable();
        source = CompanyLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
        lyWx.setOnClickListener(this);
        lyAbout.setOnClickListener(this);
        lyHelp.setOnClickListener(this);
        rlCertificatin.setOnClickListener(this);
        rlNews.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        rlMy.setOnClickListener(this);
    }

    /**
     * Looks up the system's status bar height dimension by name in the "android" package;
     * getIdentifier returns 0 when no such resource exists, so the result then stays 0 and no
     * padding is added.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public float getStatusBarHeight() {
        float result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimension(resourceId);
        }
        return result;
    }



    /**
     * Runs on every return to the tab, so edits made in other screens (profile, certification,
     * login or logout) show up without any explicit callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (source.hasData()){
            // The cached user is drawn first so the header is filled before the network refresh in
            // getData replaces it.
            Company user = source.getUser(getActivity());
            showUser(user);
            getData(user.getMobile());
            getNewsNumber(user.getMobile());
        }else{
            // Every view is reset explicitly because the same view instances may still show a
            // previously logged-in user.
            tvCompanyName.setText("未登录");
            tvName.setText("");
            tvNewsNumber.setText(String.format("%s个新消息","0"));
            ivAuth.setVisibility(View.GONE);
            ivAvatar.setImageResource(R.mipmap.my_icon_avatar);
        }
    }

    /**
     * Company name is only overwritten when non-empty, so an empty name leaves whatever text the
     * view already had. The badge shows the authenticated icon for any auth value other than the
     * exact unverified literal.
     */
    private void showUser(Company user) {
        if (!user.getCompanyname().isEmpty()){
            tvCompanyName.setText(user.getCompanyname());
        }
        if (!user.getUsername().isEmpty()){
            tvName.setText(user.getUsername());
        }else {
            tvName.setText("请完善联系人姓名");
        }
        ivAuth.setVisibility(View.VISIBLE);
        if (!user.getIsauth().equals("未认证")){
            ivAuth.setImageResource(R.mipmap.icon_authenticated);
        }else {
            ivAuth.setImageResource(R.mipmap.icon_unverified);
        }
        // A logo of length 0 or 1 is treated as absent and the avatar keeps its current image;
        // otherwise Glide loads it cropped to a circle.
        if(user.getLogo() != null && user.getLogo().length()>1)
            Glide.with(this).load(user.getLogo()).apply(RequestOptions.circleCropTransform()).into(ivAvatar);
    }


    @Override
    public void onStop() {
        super.onStop();
        // clear() disposes the current subscriptions but keeps the container usable, so the next
        // onResume can add new ones to it.
        mCompositeDisposable.clear();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The profile, certification and news entries need a stored user and fall back to
        // LoginActivity; settings, help and the two SimpleActivity entries open regardless. Each
        // branch except login also records an analytics event.
        switch (v.getId()){
            case R.id.rlMy_data:
                if (source.hasData()){
                    intent = new Intent(getActivity(), CompanyActivity.class);
                    MobclickAgent.onEvent(getActivity(),"Enterprise_My","完善信息");
                    startActivity(intent);
                }else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ivMy_setting:
                intent = new Intent(getActivity(),SettingActivity.class);
                MobclickAgent.onEvent(getActivity(),"Enterprise_My","设置");
                startActivity(intent);
                break;
            case R.id.rlMy_certification:
                if (source.hasData()){
                    intent = new Intent(getActivity(),CertificationActivity.class);
                    MobclickAgent.onEvent(getActivity(),"Enterprise_My","认证");
                    startActivity(intent);
                }else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lyMy_about:
                intent = new Intent(getActivity(),SimpleActivity.class);
                // SimpleActivity is shared by two entries; the "type" extra (2 here, 1 for the
                // other entry) selects which content it shows.
                intent.putExtra("type",2);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(),"Enterprise_My","关于我们");
                break;
            case R.id.lyMy_help:
                intent = new Intent(getActivity(),HelpActivity.class);
                MobclickAgent.onEvent(getActivity(),"Enterprise_My","使用帮助");
                startActivity(intent);
                break;
            case R.id.lyMy_wx:
                intent = new Intent(getActivity(),SimpleActivity.class);
                intent.putExtra("type",1);
                MobclickAgent.onEvent(getActivity(),"Enterprise_My","关注微信");
                startActivity(intent);
                break;
            case R.id.rlMy_news:
                if (source.hasData()){
                    intent = new Intent(getActivity(),NewsActivity.class);
                    MobclickAgent.onEvent(getActivity(),"Enterprise_My","消息");
                    startActivity(intent);
                }else {
                    intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Fetches the latest company profile for the given mobile number, saves it through
     * completeUser and redraws the header with it.
     */
    private void getData(String mobile){
        // LinkedHashMap keeps the parameters in insertion order (mobile, sign, action) when they
        // are sent.
        Map<String,String> param = new LinkedHashMap<>();
        // Requests are signed with an MD5 of the mobile number plus a shared salt
        String sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
        param.put("mobile",mobile);
        param.put("sign",sign);
        param.put("action","GetCompanyInfo");
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // Work is done on a new thread and results are delivered on the main thread, because the
        // subscriber updates views and shows a Toast.
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo",param).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(s-> {
                    $Gson$Preconditions.checkNotNull(s);
                    try {
                        LogUtils.d(s);
                        JSONObject jsonObject = new JSONObject(s);
                        // "ret" equal to "1" marks success; any other value shows the server's
                        // "msg". A missing "ret" or "msg" raises JSONException, which is only
                        // printed.
                        if (jsonObject.getString("ret").equals("1")){
                            Gson gson = new Gson();
                            Company user = gson.fromJson(jsonObject.optString("Company"),Company.class);
                            source.completeUser(user);
                            showUser(user);
                        }else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace,() -> {}));
    }

    /**
     * Requests the message list, shows its total count, and posts a notification for each unread
     * system message.
     */
    private void getNewsNumber(String mobile){
        HttpService apiService = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String,String> param = new HashMap<>();
        param.put("mobile",mobile);
        param.put("sign", MD5.stringToMD5(mobile+"YOUR_SIGN_SALT"));
        param.put("action","GetMessage");
        mCompositeDisposable.add(apiService.getDatas("GetCompanyInfo",param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    $Gson$Preconditions.checkNotNull(s);
                    LogUtils.d(s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("ret").equals("1") ){
                            Gson g = new Gson();
                            List<News> datas = g.fromJson(jsonObject.optString("messagelist"),new TypeToken<List<News>>(){}.getType());
                            if (tvNewsNumber != null)
                                tvNewsNumber.setText(String.format("%s个消息","" + datas.size()));
                            for (News item : datas) {
                                // Only messages with type "0" and readstate "0" notify. Using the
                                // message id's hashCode as the notification id means a message
                                // that is still unread on the next resume replaces its earlier
                                // notification instead of adding a second one.
                                if (item.getType().equals("0") &&  item.getReadstate().equals("0")){
                                    // The notification is built by a different helper method on
                                    // Android O and later than on older versions.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        helper.notify(item.getId().hashCode(), helper.getNotification("系统通知",  item.getDesc(), item.getId()));
                                    } else {
                                        helper.notify(item.getId().hashCode(), helper.getPrimaryNotification("系统通知",  item.getDesc(), item.getId()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace));
    }
}
