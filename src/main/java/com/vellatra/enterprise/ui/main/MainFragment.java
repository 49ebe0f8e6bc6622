/*
 * Shows the company's job list in a swipe-to-refresh RecyclerView, filtered by a two-tab switch
 * that sets the state sent to the server. Tab changes, pull-to-refresh and the first load all
 * reset paging and call initData, which posts signed parameters and fills the mains list that
 * MainAdapter displays. The adapter's onDelete and onDown callbacks go to changeState, which posts
 * a state change and only reports the server message. Every request is added to one
 * CompositeDisposable, which is cleared in onStop. A city picker is started for a result, and the
 * city it returns is shown in the header.
 */
package com.vellatra.enterprise.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.adapter.MainAdapter;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Main;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.interfaces.OnScrollItemClickListener;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.SwipeItemLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.google.common.base.Preconditions.checkNotNull;

public class MainFragment extends Fragment {
    private CompositeDisposable mCompositeDisposable;
    private CompanyLocalDataSource source;
    /**
     * Passed to MainAdapter at construction; initData clears and appends to this same object and
     * then notifies the adapter.
     */
    private ArrayList<Main> mains;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout lyError;
    private RecyclerView recyclerView;
    private MainAdapter mAdapter;
    private TextView tvAddress;

    /**
     * Filter sent as the state parameter: 1 for the first tab, 2 for the second.
     */
    private int isLine = 1;
    /**
     * Cursor reset to "0" with page 1 on every fresh load and then replaced by the server's maxId
     * after each successful reply.
     */
    private String maxId = "0";
    /**
     * While page is 1, initData clears the list before appending the reply's rows.
     */
    private int page = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.swMain);
        TabLayout tabLayout = view.findViewById(R.id.tabMain);
        tvAddress = view.findViewById(R.id.tvMain_city);
        lyError = view.findViewById(R.id.lyError);
        recyclerView = view.findViewById(R.id.rvMain);
        // Nested scrolling is off so the list scrolls together with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFocusable(false);
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions 0 and 1 are mapped; any other position keeps the previous isLine.
                // Each selection restarts from the first page and shows the spinner before
                // loading, while reselecting the current tab does nothing.
                switch (tab.getPosition()) {
                    case 0:
                        isLine = 1;
                        break;
                    case 1:
                        isLine = 2;
                        break;
                }
                page = 1;
                maxId = "0";
                refreshLayout.setRefreshing(true);
                initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        source = CompanyLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
        mCompositeDisposable = new CompositeDisposable();
        mains = new ArrayList<>();
        mAdapter = new MainAdapter(getActivity(), mains);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnScrollItemClickListener(new OnScrollItemClickListener<Main>() {
            @Override
            public void onDelete(Main data, int position) {
                // 0 and 2 are the state codes sent by changeState; the list is not reloaded
                // afterwards.
                changeState(data, 0);
            }

            @Override
            public void onDown(Main data, int position) {
                changeState(data, 2);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(() -> {
            // A pull loads only when source.hasData() is true, since initData reads the stored
            // user's mobile; otherwise the spinner stops at once.
            if (source.hasData()) {
                maxId = "0";
                page = 1;
                initData();
            } else {
                refreshLayout.setRefreshing(false);
            }
        });

        // Initial load, under the same hasData condition as pull-to-refresh.
        if (source.hasData()) {
            initData();
            refreshLayout.setRefreshing(true);
        }

        // 2377 is the request code matched in onActivityResult.
        tvAddress.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), AddressActivity.class), 2377));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any reply with non-null data is handled, whatever the resultCode.
        if (data != null) {
            switch (requestCode) {
                case 2377:
                    tvAddress.setText(data.getStringExtra("city"));
                    break;
            }
        }
    }

    //首页列表
    private void initData() {
        // Only page, maxId and isLine change between calls; the job type is fixed, and the region
        // fields are sent empty and are not part of the signature.
        String pageCount = "20";
        String jobtype = "兼职";
        String mobile = source.getUser(getActivity()).getMobile();

        Map<String, String> param = new HashMap<>();
        param.put("maxId", maxId);
        param.put("page", page + "");
        param.put("pageCount", pageCount);
        param.put("jobtype", jobtype);
        param.put("city", "");
        param.put("area", "");
        param.put("province", "");
        param.put("mobile", mobile);
        param.put("state", isLine + "");
        //地区：市city 区area 省province
        String sign = MD5.stringToMD5(jobtype + maxId + mobile + page + pageCount + isLine + "YOUR_SIGN_SALT");
        param.put("sign", sign);
        param.put("action", "GetjobList");
        HttpService api = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The request runs on a new thread and returns to the main thread for UI work; the spinner
        // stops on completion or on error.
        mCompositeDisposable.add(api.getDatas("GetCompanyJob", param).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            checkNotNull(s);
            LogUtils.d(s);
            try {
                JSONObject result = new JSONObject(s);
                Gson gson = new Gson();
                // ret "1" means success, and the returned maxId becomes the cursor for the next
                // request.
                if (result.getString("ret").equals("1")) {
                    maxId = result.getString("maxId");
                    List<Main> datas = gson.fromJson(result.optString("CompanyJobInfoList"), new TypeToken<List<Main>>() {
                    }.getType());
                    // On page 1 the list is replaced; on any other page the new rows are appended.
                    if (page == 1) {
                        mains.clear();
                    }
                    // The empty view is chosen from this reply's rows alone.
                    if (datas.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        lyError.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        lyError.setVisibility(View.GONE);
                    }
                    mains.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A non-success ret on the first page empties the list and shows the error
                    // view; on other pages the list is left as it was.
                    if (page == 1) {
                        mains.clear();
                        recyclerView.setVisibility(View.GONE);
                        lyError.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the spinner still stops through
                // onComplete.
                e.printStackTrace();
            }
        }, e -> {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
        }, () -> {
            refreshLayout.setRefreshing(false);
        }));
    }

    /**
     * Posts a new state for one job to the same GetCompanyJob endpoint as the list, signed over id
     * then state plus the fixed suffix, on the io scheduler; success and failure only show a
     * toast.
     */
    private void changeState(Main main, int state){
        Map<String, String> param = new HashMap<>();
        param.put("state", state+"");
        param.put("id", main.getId());
        param.put("sign", MD5.stringToMD5(main.getId()+state+"YOUR_SIGN_SALT"));
        param.put("action", "ModifyJobState");
        HttpService api = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        mCompositeDisposable.add(api.getDatas("GetCompanyJob", param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            checkNotNull(s);
            LogUtils.d(s);
            try {
                JSONObject result = new JSONObject(s);
                Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
        }, () -> {

        }));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposes any running list or state request when the fragment stops; clear leaves the
        // CompositeDisposable usable, so later requests can still be added.
        mCompositeDisposable.clear();
    }
}
