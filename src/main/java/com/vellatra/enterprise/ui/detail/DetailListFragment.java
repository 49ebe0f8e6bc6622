/*
 * Shows one tab of applicants for a job. newInstance sets the job id and a status label, and the
 * fragment reloads the job's data from "GetCompanyJob" each time it resumes. It then shows one of
 * three applicant lists, chosen by that label. Tapping an applicant opens ResumeActivity with the
 * applicant's id and state plus this tab's job id and label. Requests are kept in a
 * CompositeDisposable that onStop clears, so a reply arriving after the fragment stops is dropped.
 */
package com.vellatra.enterprise.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.adapter.DetailAdapter;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Detail;
import com.vellatra.enterprise.data.UserInfoBean;
import com.vellatra.enterprise.ui.resume.ResumeActivity;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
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

public class DetailListFragment extends Fragment {
    private static final String ARG_ID = "id";
    private static final String ARG_TYPE = "type";
    private DetailAdapter detailAdapter;
    private List<UserInfoBean> details;
    private LinearLayout lyError;
    private RecyclerView recyclerView;
    private String id;
    private String type;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Extras: uid and state describe the tapped applicant, jid is this fragment's job id, and
     * state2 is the tab label.
     */
    private MultiItemTypeAdapter.OnItemClickListener onItemClickListener = new MultiItemTypeAdapter.OnItemClickListener<UserInfoBean>() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, UserInfoBean o, int position) {
            Intent intent = new Intent(getActivity(), ResumeActivity.class);
            intent.putExtra("uid", o.getUid());
            intent.putExtra("jid", id);
            intent.putExtra("state", o.getState());
            intent.putExtra("state2", type);
            startActivity(intent);
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, UserInfoBean o, int position) {
            // Returning false leaves long presses unhandled.
            return false;
        }
    };


    /**
     * Passing the values as arguments lets the framework restore them when it recreates the
     * fragment.
     */
    public static DetailListFragment newInstance(String id, String type) {
        DetailListFragment fragment = new DetailListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // id and type are read once here and used by every later request.
        if (getArguments() != null) {
            id = getArguments().getString(ARG_ID);
            type = getArguments().getString(ARG_TYPE);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvDetail_list);
        lyError = (LinearLayout) view.findViewById(R.id.lyError);
        // Created here, so each new view gets a fresh container; onStop clears it.
        mCompositeDisposable = new CompositeDisposable();
        // Starts empty; the adapter shows this list until the first response replaces it.
        details = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailAdapter = new DetailAdapter(getActivity(), R.layout.simple_detail_item, details);
        recyclerView.setAdapter(detailAdapter);
        detailAdapter.setOnItemClickListener(onItemClickListener);
    }


    /**
     * Replaces the list and switches views by size: zero items hides the list and shows lyError
     * instead.
     */
    public void setDetails(List<UserInfoBean> details) {
        this.details = details;
        LogUtils.d(details);
        if (details.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            lyError.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lyError.setVisibility(View.VISIBLE);
        }
        // The adapter gets the new list itself because the field was reassigned;
        // notifyDataSetChanged then redraws all rows.
        detailAdapter.setmDatas(details);
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        mCompositeDisposable.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including when returning from ResumeActivity.
        getData();
    }

    private void getData() {
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        // The sign is the MD5 of the id followed by a fixed suffix string.
        param.put("sign", MD5.stringToMD5(id + "SIGN_SALT_PLACEHOLDER"));
        param.put("action", "ShowJob");
        mCompositeDisposable.add(service.getDatas("GetCompanyJob", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    $Gson$Preconditions.checkNotNull(s);
                    LogUtils.d(s);
                    try {
                        JSONObject response = new JSONObject(s);
                        // Any other ret value leaves the list as it is, with no message.
                        if (response.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            Detail detail = gson.fromJson(response.optString("JobInfoList"), Detail.class);
                            // "待沟通" selects getUserInfo1 and "已录用" selects getUserInfo2. Any other
                            // label, including "已拒绝", selects getUserInfo3.
                            switch (type) {
                                case "待沟通":
                                    setDetails(detail.getUserInfo1());
                                    break;
                                case "已录用":
                                    setDetails(detail.getUserInfo2());
                                    break;
                                default:
                                    setDetails(detail.getUserInfo3());
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The current list is applied again, so an empty tab shows the error
                        // layout and earlier rows stay visible.
                        setDetails(details);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }

                }, e -> {
                    e.printStackTrace();
                    // Network or callback failures get the same handling as a parse failure: the
                    // list is applied again and a short toast is shown.
                    setDetails(details);
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }, () -> {

                }));
    }
}
