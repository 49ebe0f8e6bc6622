/*
 * Shows a list of messages fetched from the server for the id passed in the launching intent,
 * grouped under sticky date headers. onCreate reads the intent extras and the local data source in
 * init and builds an empty adapter in putView. Then, if the data source reports data, it calls
 * getData to load the list and updateData to send a state update for the same id. getData replaces
 * the adapter's items with the parsed list sorted by stamp and sets the toolbar title, and the
 * swipe-to-refresh gesture repeats getData. Every request is held in one CompositeDisposable that
 * onDestroy clears.
 */
package com.vellatra.enterprise.ui.news;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.reflect.TypeToken;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.News;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.bubble.BubbleTextView;
import com.vellatra.enterprise.weight.stick.AnimalsAdapter;
import com.vellatra.enterprise.weight.stick.RecyclerItemClickListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity{
    /**
     * Holds every pending request so onDestroy can cancel them together and no callback reaches
     * the views after the activity is gone.
     */
    private CompositeDisposable mCompositeDisposable;

    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private NewsHeadersAdapter adapter;

    /**
     * Starts empty so putView can hand it to the adapter; getData later replaces it with the
     * parsed server list.
     */
    private List<News> datas;

    private CompanyLocalDataSource source;

    private String id;
    private boolean isMain = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the content is laid out behind a white status bar. From
        // Marshmallow the flags are replaced with the light-status-bar flag so the icons draw dark
        // on the white bar; that set drops LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        toolbar = findViewById(R.id.toolbar_news_detail);
        recyclerView = findViewById(R.id.rvNews_detail);
        refreshLayout = findViewById(R.id.swNews_detail);

        // init must run first, because putView, getData and updateData all read the source, id or
        // mCompositeDisposable that it sets.
        init();
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onFinish());
        // datas has to exist before putView, which passes it to adapter.addAll, and putView must
        // run before getData, whose callback calls adapter.setItems.
        datas = new ArrayList<>();
        putView();

        // Both requests read the user's mobile from source, so they are sent only when it reports
        // data.
        if (source.hasData()){
            getData();
            updateData();
        }

        refreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimaryDark);
        // A pull repeats only getData; the state update is sent once per onCreate.
        refreshLayout.setOnRefreshListener(() -> {
            if (source.hasData()){
                getData();
            }
        });
        // Shows the spinner at once; getData's completion or error handler turns it off.
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_news_detail;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onFinish(){
        finish();
    }

    private void init(){
        mCompositeDisposable = new CompositeDisposable();
        source = CompanyLocalDataSource.getInstance(this, SchedulerProvider.getInstance());
        id = getIntent().getStringExtra("id");
        isMain = getIntent().getBooleanExtra("main",false);
    }

    /**
     * Posts the same signed parameters as getData but with action UpdateMessageState. The reply is
     * only checked for null and logged, and nothing in the UI changes.
     */
    private void updateData(){
        String mobile = source.getUser(this).getMobile();
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String,String> param = new HashMap<>();
        param.put("mobile",mobile);
        param.put("id",id);
        // The sign is the MD5 of id, then mobile, then a fixed suffix, joined in that order;
        // getData builds it the same way.
        param.put("sign",MD5.stringToMD5(id + mobile + "SIGN_SECRET_PLACEHOLDER"));
        param.put("action","UpdateMessageState");
        // The call runs on a new thread, and its result is delivered on the main thread, where
        // views may be touched.
        mCompositeDisposable.add(
                service.getDatas("GetCompanyInfo",param)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            $Gson$Preconditions.checkNotNull(s);
                            LogUtils.d(s);
                        },Throwable::printStackTrace)
        );
    }

    /**
     * Requests the message list with action GetMessageList, then refreshes the adapter and the
     * toolbar title from the reply.
     */
    private void getData(){
        String mobile = source.getUser(this).getMobile();
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String,String> param = new HashMap<>();
        param.put("mobile",mobile);
        param.put("id",id);
        param.put("sign",MD5.stringToMD5(id + mobile + "SIGN_SECRET_PLACEHOLDER"));
        param.put("action","GetMessageList");
        mCompositeDisposable.add(
                service.getDatas("GetCompanyInfo",param)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            $Gson$Preconditions.checkNotNull(s);
                            LogUtils.d(s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Only a ret of "1" updates the list. Any other value, or a
                                // JSONException, leaves the current items in place, and the
                                // completion handler still stops the spinner.
                                if (jsonObject.getString("ret").equals("1")){
                                    Gson gson = new Gson();
                                    datas = gson.fromJson(jsonObject.optString("messagelist"),
                                            new TypeToken<List<News>>(){}.getType());
                                    // Sorts oldest first by comparing stamps parsed in yyyy/MM/dd
                                    // HH:mm:ss form, which also keeps each day's messages next to
                                    // each other for the sticky headers. A stamp that fails to
                                    // parse makes that comparison return 0, so the pair counts as
                                    // equal.
                                    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Collections.sort(datas, (o1, o2) -> {
                                        int k = 0;
                                        try {
                                            k = df.parse(o1.getStamp()).compareTo(df.parse(o2.getStamp()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        return k;
                                    });
                                    adapter.setItems(datas);
                                    // The title comes from the first, oldest message: type "0"
                                    // gets a fixed title, and any other type uses that message's
                                    // name.
                                    if (!datas.isEmpty()){
                                        if (datas.get(0).getType().equals("0")){
                                            toolbar.setTitle("系统消息");
                                        }else{
                                            toolbar.setTitle(datas.get(0).getName());
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        },e -> {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        },() -> refreshLayout.setRefreshing(false))
        );
    }

    /**
     * Wires the adapter, a linear layout manager, and the sticky-header decoration and touch
     * listener onto the RecyclerView.
     */
    private void putView(){
        adapter = new NewsHeadersAdapter();
        adapter.addAll(datas);
        recyclerView.setAdapter(adapter);
        // The list direction follows the device orientation at the moment the view is built.
        final int orientation = getLayoutManagerOrientation(getResources().getConfiguration().orientation);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, orientation, false);
        recyclerView.setLayoutManager(layoutManager);

        // Add the sticky headers decoration
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        // Add touch listeners
        StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        touchListener.setOnHeaderClickListener(
                (header, position, headerId) -> {

                });
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        // The decoration caches header views, so they are invalidated whenever the adapter reports
        // a full data change; without this, headers could keep dates from the old list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * Portrait gives a vertical list, and any other orientation value, landscape included, gives a
     * horizontal one.
     */
    private int getLayoutManagerOrientation(int activityOrientation) {
        return activityOrientation == Configuration.ORIENTATION_PORTRAIT?LinearLayoutManager.VERTICAL:LinearLayoutManager.HORIZONTAL;
    }

    /**
     * Binds each News item to a bubble row and groups rows by the date part of their stamp for the
     * sticky headers.
     */
    private class NewsHeadersAdapter extends AnimalsAdapter<NewsListViewHolder>
            implements StickyRecyclerHeadersAdapter<NewsListHeaderViewHolder> {
        @NonNull
        @Override
        public NewsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_news_detail_item, parent, false);
            return new NewsListViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull NewsListViewHolder holder, int position) {
            News data = (News) getItem(position);
            // The content is rendered as HTML, and the picture is loaded with Glide and cropped to
            // a circle.
            holder.tvContent.setText(Html.fromHtml(data.getContent()));
            Glide.with(NewsDetailActivity.this)
                    .load(data.getPic())
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.ivIcon);
        }

        /**
         * Items with the same date part map to the same id. The text before the first space is
         * parsed as yyyy/MM/dd, giving midnight of that day in milliseconds in the default time
         * zone. If parsing fails, the current time is used, so that item gets a header of its own.
         * The stamp must contain a space for the substring call.
         */
        @Override
        public long getHeaderId(int position) {
            News data = (News) getItem(position);

            int i = data.getStamp().indexOf(" ");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            Date date = Calendar.getInstance().getTime();

            try {
                date = formatter.parse(data.getStamp().substring(0,i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date.getTime();
        }

        @Override
        public NewsListHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_news_detail_header_item, parent, false);
            return new NewsListHeaderViewHolder(item);
        }

        @Override
        public void onBindHeaderViewHolder(NewsListHeaderViewHolder holder, int position) {
            News data = (News) getItem(position);

            // The header text is the stamp up to the first space, the same part getHeaderId groups
            // by, so one header sits over each day's run of messages.
            int i = data.getStamp().indexOf(" ");
            holder.tvTitle.setText(data.getStamp().substring(0,i));
        }
    }

    private class NewsListViewHolder extends RecyclerView.ViewHolder{
        BubbleTextView tvContent;
        ImageView ivIcon;
        NewsListViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvSimple_content);
            ivIcon = itemView.findViewById(R.id.ivSimple_icon);
        }
    }

    private class NewsListHeaderViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        NewsListHeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvSimple_title);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes every pending request so that no callback updates the views or shows a toast
        // after the activity is destroyed.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
