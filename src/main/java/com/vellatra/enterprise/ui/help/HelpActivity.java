/*
 * Shows a fixed list of four help entries built in code and opens HelpDetailActivity with the
 * tapped entry's title and text. onCreate styles the status bar and wires the toolbar's back icon
 * to finish. It then feeds getList into a HelpAdapter on a vertical RecyclerView. The click
 * listener receives the tapped Help from the adapter and passes it on through intent extras.
 */
package com.vellatra.enterprise.ui.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.data.Help;
import com.vellatra.enterprise.weight.adapter.CommonAdapter;
import com.vellatra.enterprise.weight.adapter.MultiItemTypeAdapter;
import com.vellatra.enterprise.weight.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar flags need API 21. From API 23 the light-status-bar flag is added, so the
        // icons draw dark against the white bar set below; API 21 and 22 get the fullscreen-layout
        // and stable-layout flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_help);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.rvHelp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The rows come only from getList, so no network or storage is read; changing help text
        // means editing that method.
        HelpAdapter adapter = new HelpAdapter(this, R.layout.simple_help_list, getList());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Help>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder,
                                    Help s, int position) {
                // The extra keys "content" and "title" must match the keys HelpDetailActivity
                // reads, or getStringExtra there returns null.
                Intent i = new Intent(HelpActivity.this, HelpDetailActivity.class);
                i.putExtra("content", s.getNContent());
                i.putExtra("title", s.getTitle());
                startActivity(i);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
                                           Help s, int position) {
                // Returning false leaves long presses unconsumed, and nothing else is done for
                // them.
                return false;
            }

        });
    }

    /**
     * Builds a new list on each call with ids "1" to "4" in display order. The id is shown as the
     * row's index number, so ids and list order should be kept in step when entries are added or
     * removed.
     */
    private ArrayList<Help> getList() {
        ArrayList<Help> helps = new ArrayList<>();
        Help help = new Help();
        help.setId("1");
        help.setTitle("在天天兼职发布兼职信息收费吗?");
        help.setNContent("在天天兼职平台上发布兼职信息是完全免费的，您需要下载天天兼职app,在雇主端点击发布兼职");
        helps.add(help);
        Help help1 = new Help();
        help1.setId("2");
        help1.setTitle("什么时候岗位无法发布?");
        help1.setNContent("以下几种情况您的岗位无法发布:\n" +
                "1.您的岗位带有敏感词,系统自动下线;\n" +
                "2.您的账号被多次投诉,已经被系统自动下线;\n" +
                "3.您的账号出现异常情况");
        helps.add(help1);
        Help help2 = new Help();
        help2.setId("3");
        help2.setTitle("怎么修改已经发布的信息?");
        help2.setNContent("已经发布的岗位雇主无法修改岗位信息，可以选择下架再重新发布（后台工作人员才有部分修改权限）。");
        helps.add(help2);
        Help help3 = new Help();
        help3.setId("4");
        help3.setTitle("客服电话多少?");
        help3.setNContent("客服电话12345678900，客服工作时间周一至周五上午9：00-12：00，下午13：00-18：00，在这个时间段以外，您可以关注我们的微信公众号，给我们留言，我们会及时处理您的问题");
        helps.add(help3);
        return helps;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_help;
    }

    private class HelpAdapter extends CommonAdapter<Help> {

        HelpAdapter(Context context, int layoutId, List<Help> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, Help help, int position) {
            // Binds only the id and title; the body text stays in the Help object until the row is
            // tapped and it is passed to the detail screen.
            holder.setText(R.id.tvSimple_index, help.getId());
            holder.setText(R.id.tvSimple_title, help.getTitle());
        }
    }
}
