/*
 * Lets the user edit one of two sets of release options and hands them back to the caller as a
 * result Intent. The "type" extra picks the mode: "other" shows the sex, education, city, age and
 * height section, and any other value shows the salary section. init fills the chosen section from
 * the incoming extras and then wires the listeners. Choice dialogs write their picks into the text
 * views. The save menu item runs saveDataBack, which reads those views, switches and fields back
 * into extras under the same keys init reads, then sets RESULT_OK and finishes.
 */
package com.vellatra.enterprise.ui.release;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.enterprise.R;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout lySex,lyEducation,lyCity,lyAge,lyHeight,lyType;
    private Switch swAge,swHeight,swHealth;
    private EditText etStartAge,etEndAge,etStartHeight,etEndHeight,etMoney,etPush,etWelfare;
    private TextView tvSex,tvEducation,tvCity,tvType,tvTime;
    /**
     * Each index is the item preselected the next time its dialog opens, and it keeps the last
     * pick for the life of the activity. They do not follow the text filled in from extras:
     * typeIndex and timeIndex start at 1 and cityIndex at 0.
     */
    private int sexIndex = 0,eduIndex=0,cityIndex,typeIndex=1,timeIndex=1;
    /**
     * Holds the "type" extra, read once in init; init and saveDataBack both branch on whether it
     * equals "other".
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // From Lollipop on, the layout draws under a white status bar; on M and later the
        // light-status-bar flag gives dark icons so they stay visible on white.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        init();
    }

    private void init(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        LinearLayout lyMore = (LinearLayout) findViewById(R.id.lyMore);
        LinearLayout lySalary = (LinearLayout) findViewById(R.id.lyMore_salary);

        lySex = (LinearLayout) findViewById(R.id.lyMore_sex);
        lyEducation = (LinearLayout) findViewById(R.id.lyMore_education);
        lyCity = (LinearLayout) findViewById(R.id.lyMore_city);
        lyAge = (LinearLayout) findViewById(R.id.lyMore_age);
        lyHeight = (LinearLayout) findViewById(R.id.lyMore_height);
        lyType = (LinearLayout) findViewById(R.id.lyMore_type);

        //开关
        swAge = (Switch) findViewById(R.id.swMore_age);
        swHeight = (Switch) findViewById(R.id.swMore_height);
        swHealth = (Switch) findViewById(R.id.swMore_health);

        //其他
        etStartAge = (EditText) findViewById(R.id.etMore_start_age);
        etEndAge = (EditText) findViewById(R.id.etMore_end_age);
        etStartHeight = (EditText) findViewById(R.id.etMore_start_height);
        etEndHeight = (EditText) findViewById(R.id.etMore_end_height);
        etMoney = (EditText) findViewById(R.id.etMore_money);
        etPush = (EditText) findViewById(R.id.etMore_push);
        etWelfare = (EditText) findViewById(R.id.etMore_welfare);
        tvSex = (TextView) findViewById(R.id.tvMore_sex);
        tvEducation = (TextView) findViewById(R.id.tvMore_education);
        tvCity = (TextView) findViewById(R.id.tvMore_city);
        tvTime = (TextView) findViewById(R.id.tvMore_time);
        tvType = (TextView) findViewById(R.id.tvMore_type);

        //区分来源
        type = getIntent().getStringExtra("type");

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Only action_save is handled; the listener returns false for every item.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_save:
                    saveDataBack();
                    break;
            }
            return false;
        });

        // The caller must supply the "type" extra, since a null value would throw here when equals
        // is called.
        if(type.equals("other")){
            lyMore.setVisibility(View.VISIBLE);
            lySalary.setVisibility(View.GONE);
            toolbar.setTitle("更多");
            //设置默认值
            if(getIntent().getStringExtra("sex")!=null){
                tvSex.setText(getIntent().getStringExtra("sex"));
                tvEducation.setText(getIntent().getStringExtra("edu"));
                tvCity.setText(getIntent().getStringExtra("showcity"));

                String age = getIntent().getStringExtra("agetype");
                String height = getIntent().getStringExtra("heighttype");
                String health = getIntent().getStringExtra("health");

                // Only "1" turns a switch on and shows its range row; any other value leaves the
                // switch and row as the layout defines them.
                if(age.equals("1")) {swAge.setChecked(true);lyAge.setVisibility(View.VISIBLE);}
                if(height.equals("1")) {lyHeight.setVisibility(View.VISIBLE);swHeight.setChecked(true);}
                if(health.equals("1")) swHealth.setChecked(true);

                etStartAge.setText(getIntent().getStringExtra("agestart"));
                etEndAge.setText(getIntent().getStringExtra("ageend"));
                etStartHeight.setText(getIntent().getStringExtra("heightstart"));
                etEndHeight.setText(getIntent().getStringExtra("heightend"));
            }
        }else {
            lyMore.setVisibility(View.GONE);
            lySalary.setVisibility(View.VISIBLE);
            toolbar.setTitle("薪资");
            if(getIntent().getStringExtra("salary")!=null){
                String salary = getIntent().getStringExtra("salary");
                // saveDataBack appends "元" to the salary, so it is cut off before editing: "3000元"
                // becomes "3000"; a value without it is shown unchanged.
                int y = salary.indexOf("元");
                if(y!=-1) etMoney.setText(salary.substring(0,y));
                else etMoney.setText(salary);
                tvTime.setText(getIntent().getStringExtra("unit"));
                tvType.setText(getIntent().getStringExtra("settlement"));
                etPush.setText(getIntent().getStringExtra("commission"));
                etWelfare.setText(getIntent().getStringExtra("welfare"));
            }
        }

        initListener();
    }

    private void initListener() {
        // The switches only show or hide the range rows; saveDataBack checks the switch state, so
        // a range in a hidden row is sent as empty strings.
        swAge.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) lyAge.setVisibility(View.VISIBLE);
            else lyAge.setVisibility(View.GONE);
        });
        swHeight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) lyHeight.setVisibility(View.VISIBLE);
            else lyHeight.setVisibility(View.GONE);
        });

        //输入清空时恢复默认值
        etStartAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field puts "18" back, so it is never saved empty; the setText call
                // runs this watcher again, but the length is then 2, so it does not loop.
                if(s.length()==0) etStartAge.setText("18");
            }
        });
        etEndAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same reset rule as the start age, with "50" as the value for an empty upper
                // bound.
                if(s.length()==0) etEndAge.setText("50");
            }
        });
        etStartHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty start height goes back to "160".
                if(s.length()==0) etStartHeight.setText("160");
            }
        });
        etEndHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty end height goes back to "190".
                if(s.length()==0) etEndHeight.setText("190");
            }
        });
        // All five pickers send their clicks to onClick; for the time unit the TextView itself is
        // clickable, not a wrapping row.
        lySex.setOnClickListener(this);
        lyEducation.setOnClickListener(this);
        lyCity.setOnClickListener(this);
        lyType.setOnClickListener(this);
        tvTime.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Sends each clickable row to the dialog that fills its TextView.
        switch (v.getId()){
            case R.id.lyMore_sex:
                showSex();
                break;
            case R.id.lyMore_education:
                showEducation();
                break;
            case R.id.lyMore_city:
                showCity();
                break;
            case R.id.lyMore_type:
                showType();
                break;
            case R.id.tvMore_time:
                showTime();
                break;
        }
    }

    private void showSex(){
        final CharSequence[] sex = {"不限","男","女"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
        builder.setTitle("性别要求");
        // The index changes as soon as an item is tapped, so after Cancel the dialog reopens on
        // that item while the TextView keeps its old text.
        builder.setSingleChoiceItems(sex, sexIndex, (dialog, which) -> sexIndex = which);
        builder.setNegativeButton("取消", null);
        // Confirm copies the remembered index's label into the TextView; saveDataBack returns that
        // text, not the index.
        builder.setPositiveButton("确定", (dialog, which) -> tvSex.setText(sex[sexIndex]));
        builder.show();
    }

    private void showEducation(){
        final CharSequence[] edu = {"不限","初中","高中","大专","本科","研究生"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
        builder.setTitle("最低学历");
        builder.setSingleChoiceItems(edu, eduIndex, (dialog, which) -> eduIndex = which);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> tvEducation.setText(edu[eduIndex]));
        builder.show();
    }

    private void showCity(){
        // The list comes from resources, so cityIndex must stay within that array's length.
        CharSequence[] city = getResources().getTextArray(R.array.countries);
        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
        builder.setTitle("展现城市");
        builder.setSingleChoiceItems(city, cityIndex, (dialog, which) -> cityIndex = which);
        builder.setNegativeButton("取消", null);
        // City picks use the same tap-then-confirm index rule as the other dialogs.
        builder.setPositiveButton("确定", (dialog, which) -> tvCity.setText(city[cityIndex]));
        builder.show();
    }

    private void showType(){
        // This local array hides the field named type inside this method, so the dialog uses the
        // settlement labels.
        final CharSequence[] type = {"不限","日结","周结","月结","完工结算"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
        builder.setTitle("薪资结算类型");
        builder.setSingleChoiceItems(type, typeIndex, (dialog, which) -> typeIndex = which);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> tvType.setText(type[typeIndex]));
        builder.show();
    }

    private void showTime(){
        final CharSequence[] time = {"小时","天","周","月"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
        builder.setTitle("薪资结算方式");
        builder.setSingleChoiceItems(time, timeIndex, (dialog, which) -> timeIndex = which);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> tvTime.setText(time[timeIndex]));
        builder.show();
    }

    /**
     * Builds the result with the keys init reads, so a later launch with this result's extras
     * restores the same state.
     */
    private void saveDataBack() {
        Intent intent = new Intent();
        if(type.equals("other")) {
            intent.putExtra("sex", tvSex.getText().toString());
            intent.putExtra("edu", tvEducation.getText().toString());
            intent.putExtra("showcity", tvCity.getText().toString());
            // When the age switch is off, "0" and empty bounds are sent instead of whatever the
            // fields still hold.
            if (swAge.isChecked()) {
                intent.putExtra("agetype", "1");//年龄开关
                intent.putExtra("agestart", etStartAge.getText().toString());
                intent.putExtra("ageend", etEndAge.getText().toString());
            } else {
                intent.putExtra("agetype", "0");
                intent.putExtra("agestart", "");
                intent.putExtra("ageend", "");
            }
            if (swHeight.isChecked()) {
                intent.putExtra("heighttype", "1");//身高开关
                intent.putExtra("heightstart", etStartHeight.getText().toString());
                intent.putExtra("heightend", etEndHeight.getText().toString());
            } else {
                intent.putExtra("heighttype", "0");
                intent.putExtra("heightstart", "");
                intent.putExtra("heightend", "");
            }

            // Health is sent only as "1" or "0", matching the one value init checks for.
            if (swHealth.isChecked()) intent.putExtra("health", "1");
            else intent.putExtra("health", "0");
            setResult(RESULT_OK, intent);
            finish();
        }else {
            // Salary mode saves only with a base salary; an empty field shows a toast and leaves
            // the activity open. "3000" is sent as "3000元", which init strips back to "3000".
            if(etMoney.getText().length()>0){
                intent.putExtra("salary",etMoney.getText().toString()+"元");
                intent.putExtra("unit",tvTime.getText().toString());
                intent.putExtra("settlement",tvType.getText().toString());
                // An empty commission or welfare field is sent as an empty string rather than left
                // out.
                if(etPush.getText().length()>0) intent.putExtra("commission",etPush.getText().toString());
                else intent.putExtra("commission","");
                if(etWelfare.getText().length()>0) intent.putExtra("welfare",etWelfare.getText().toString());
                else intent.putExtra("welfare","");
                setResult(RESULT_OK, intent);
                finish();
            }else Toast.makeText(MoreActivity.this,"请输入基本工资",Toast.LENGTH_SHORT).show();

        }

    }
}
