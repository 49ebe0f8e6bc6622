/*
 * Shows one job posting. The header text comes from the Main object in the hosting activity's
 * "data" extra, more details sit in a ViewStub that is inflated on first request, and three tabs
 * each hold a DetailListFragment for the same job id. setPresenter must be called before
 * onCreateView, because initView ends by asking the presenter for data. showView and showError
 * leave the screen unchanged.
 */
package com.vellatra.enterprise.ui.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.adapter.FragmentTitleAdapter;
import com.vellatra.enterprise.data.Detail;
import com.vellatra.enterprise.data.Main;

import java.util.ArrayList;

public class DetailFragment extends Fragment implements DetailContract.View {
    private static final String TAG = "Detail";
    private DetailContract.Presenter presenter;
    private TextView tvTitle, tvMoney, tvNumber, tvContent, tvAddress, tvOther, tvTime;
    private ImageView ivDown;
    /**
     * True while the extra-details block is shown.
     */
    private boolean isDown = false;
    /**
     * Set by the stub's inflate listener; it separates the first tap, which inflates, from later
     * taps, which toggle.
     */
    private boolean isInflate = false;
    private Main main;
    private ViewStub viewStub;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_detail);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabDetail);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vpDetail);
        tvTitle = (TextView) view.findViewById(R.id.tvDetail_title);
        tvMoney = (TextView) view.findViewById(R.id.tvDetail_money);
        tvNumber = (TextView) view.findViewById(R.id.tvDetail_number);
        ivDown = (ImageView) view.findViewById(R.id.ivDetail_down);
        viewStub = (ViewStub) view.findViewById(R.id.vs_detail);

        // The cast requires DetailActivity as host; it supplies the toolbar support, finish and
        // the intent extra.
        DetailActivity activity = (DetailActivity) getActivity();
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // With three tabs, this keeps the pages next to the current one built.
        viewPager.setOffscreenPageLimit(1);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.finish());

        // Every header line below dereferences this object, so the extra must be present.
        main = activity.getIntent().getParcelableExtra("data");


        tvTitle.setText(main.getJobname());
        // Example: trade type "X", recruitment 3 and settlement "Y" give "X 3人 Y".
        tvNumber.setText(String.format("%s %s人 %s", main.getBtradetypename(), main.getRecruitment(),
                main.getSettlement()));
        tvMoney.setText(String.format("%s元/%s", main.getSalary(), main.getUnit()));

        // The listener is registered before any inflation so the flag is set on the first one.
        viewStub.setOnInflateListener((stub, inflated) -> isInflate = true);

        ArrayList<Fragment> viewList = new ArrayList<>();
        // Each label is both the tab title and the key DetailListFragment uses to pick its list,
        // so it must match the strings checked there.
        viewList.add(DetailListFragment.newInstance(main.getId(), "待沟通"));
        viewList.add(DetailListFragment.newInstance(main.getId(), "已录用"));
        viewList.add(DetailListFragment.newInstance(main.getId(), "已拒绝"));
        String[] title = {"待沟通", "已录用", "已拒绝"};
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getChildFragmentManager(),
                viewList, title);
        viewPager.setAdapter(adapter);


        ivDown.setOnClickListener(v -> {
            // Once inflated, ViewStub.setVisibility applies to the inflated layout, so these calls
            // show or hide the details.
            if (isInflate) {
                if (isDown) {
                    viewStub.setVisibility(View.GONE);
                    isDown = false;
                } else {
                    viewStub.setVisibility(View.VISIBLE);
                    isDown = true;
                }
            } else {
                // First tap: inflate, bind the text views, fill them and mark the block as shown.
                View moreInfo = viewStub.inflate();
                tvTime = (TextView) moreInfo.findViewById(R.id.tvDetail_time);
                tvAddress = (TextView) moreInfo.findViewById(R.id.tvDetail_address);
                tvContent = (TextView) moreInfo.findViewById(R.id.tvDetail_content);
                tvOther = (TextView) moreInfo.findViewById(R.id.tvDetail_other);
                tvOther = (TextView) moreInfo.findViewById(R.id.tvDetail_other);
                showMoreInfo();
                isDown = true;
            }
        });

        // presenter must already be set, or this throws.
        presenter.getData(main.getId());


    }

    private void showMoreInfo() {
        // tvTime is only bound after the stub is inflated, so nothing is filled before that.
        if (main != null && tvTime != null) {
            // Short-term jobs label the date as a deadline; other types show time and date
            // plainly.
            if (main.getJobdatatype().equals("短期")) {
                tvTime.setText(String.format("%s 限定日期: %s", main.getJobtime(), main.getJobdate()));

            } else {
                tvTime.setText(String.format("%s %s", main.getJobtime(), main.getJobdate()));
            }
            // For this address type its label is shown instead of an address.
            if (main.getAddressType().equals("不限工作地点")) {
                tvAddress.setText(main.getAddressType());
            } else {
                tvAddress.setText(main.getAddress());
            }
            tvContent.setText(main.getNcontent());
            // Builds one requirements line: age and height ranges when their flags are "1", and
            // sex unless it is "不限" or empty. Example: age flag "1", 18 to 30 gives "年龄要求: 18-30
            // ". With no requirements the text is empty.
            StringBuilder stringBuilder = new StringBuilder();
            if (main.getAgetype().equals("1")) {
                stringBuilder.append("年龄要求: ");
                stringBuilder.append(main.getAgestart());
                stringBuilder.append("-");
                stringBuilder.append(main.getAgeend());
                stringBuilder.append("  ");
            }
            if (main.getHeighttype().equals("1")) {
                stringBuilder.append("身高要求: ");
                stringBuilder.append(main.getHeightstart());
                stringBuilder.append("-");
                stringBuilder.append(main.getHeightend());
                stringBuilder.append("  ");
            }
            if (!main.getSex().equals("不限") && !main.getSex().equals("")) {
                stringBuilder.append("性别要求: ");
                stringBuilder.append("仅限");
                stringBuilder.append(main.getSex());
                stringBuilder.append("性  ");
            }
            tvOther.setText(stringBuilder.toString());
        }
    }



    @Override
    public void showError() {

    }

    @Override
    public void showToast(String msg) {
        // Shown against the hosting activity as context.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showView(Detail detail) {

    }
}
