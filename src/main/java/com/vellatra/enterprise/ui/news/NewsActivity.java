/*
 * Lists the messages for the stored company account in a RecyclerView with pull-to-refresh. init
 * wires up the adapter, the item taps and the refresh listener, and starts the refresh spinner.
 * onResume and each pull call initData, which sends a signed GetMessage request and swaps the
 * parsed list into the adapter. The request's completion or error stops the spinner. Tapping an
 * item opens NewsDetailActivity with that message's id.
 */
package com.vellatra.enterprise.ui.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.reflect.TypeToken;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.adapter.NewsAdapter;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.News;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.adapter.MultiItemTypeAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity{

    /**
     * Starts as an empty list bound to the adapter and is replaced by the parsed list after each
     * successful load.
     */
    private ArrayList<News> datas;

    private NewsAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private CompanyLocalDataSource source;
    private CompositeDisposable mCompositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar white and lets the layout draw under it; the light-status-bar flag,
        // which gives dark icons, is only set on Marshmallow and later, where it is available.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().
                    setSystemUiVisibility(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN :
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar mToolbar = findViewById(R.id.toolbar_news);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
        init();

    }

    private void init() {
        RecyclerView recyclerView = findViewById(R.id.rvNews);
        refreshLayout = findViewById(R.id.swNews);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCompositeDisposable = new CompositeDisposable();
        source = CompanyLocalDataSource.getInstance(this, SchedulerProvider.getInstance());

        datas = new ArrayList<>();
        mAdapter = new NewsAdapter(this,R.layout.simple_news_item,datas);
        recyclerView.setAdapter(mAdapter);
        // Passes the message id and main=false to the detail screen; long presses are not
        // consumed, because the listener returns false.
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<News>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, News news, int position) {
                Intent intent = new Intent(NewsActivity.this,NewsDetailActivity.class);
                intent.putExtra("id",news.getId());
                intent.putExtra("main",false);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, News news, int position) {
                return false;
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // A pull only reloads when a user is stored; with no user, no request is made and nothing
        // here stops the spinner.
        refreshLayout.setOnRefreshListener(() -> {
            if (source.hasData()){
                initData();
            }
        });
        // The spinner is shown before the first load, which onResume starts; initData's completion
        // or error handler turns it off.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the detail screen,
        // where read state may have changed.
        if (source.hasData()){
            initData();
        }
    }

    /**
     * The sign is the MD5 of the mobile number followed by a fixed suffix, the same scheme
     * MyFragment uses for this request.
     */
    private void initData(){
        String mobile = source.getUser(this).getMobile();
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
                        // Only "ret" equal to "1" updates the list; any other value leaves the
                        // current items in place, and the completion handler still stops the
                        // spinner.
                        if (jsonObject.getString("ret").equals("1") ){
                            Gson g = new Gson();
                            datas = g.fromJson(jsonObject.optString("messagelist"),new TypeToken<List<News>>(){}.getType());
                            // The adapter is handed the new list and fully rebound, because the
                            // list object is replaced rather than changed in place.
                            mAdapter.setmDatas(datas);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, e -> {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                },() -> refreshLayout.setRefreshing(false)));
    }



    /**
     * Returns the news layout; it must contain toolbar_news, rvNews and swNews, since onCreate and
     * init look them up.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_news;
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending load before teardown, so no response reaches the adapter or refresh
        // layout of a destroyed activity.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
