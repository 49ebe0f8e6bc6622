/*
 * Presenter for the job-release screen: it fetches the job-kind tree, builds and caches one dialog
 * per form field, and sends the finished form to the server. start() fills the types list that
 * showType() later reads; commit() signs and uploads the form. Each show method builds its dialog
 * only on the first call and reuses it afterwards, so dialog contents and captured values come
 * from that first call. Every choice flows back through the ReleaseContract.View setters, and
 * stop() clears the pending network subscriptions.
 */
package com.vellatra.enterprise.ui.release;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarPickerView;
import com.vellatra.enterprise.MyApp;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.Type;
import com.vellatra.enterprise.data.TypeSecond;
import com.vellatra.enterprise.interfaces.OnItemClickListener;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.SPUtil;
import com.vellatra.enterprise.weight.WheelView;
import com.vellatra.enterprise.weight.city.TimePicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleasePresenter implements ReleaseContract.Presenter {
    /**
     * Receives every result; the constructor registers this presenter with it, and all callbacks
     * run on the main thread.
     */
    private ReleaseContract.View view;

    /**
     * Each dialog below is built lazily on first show and kept for the life of the presenter.
     */
    private BottomSheetDialog timeDialog;
    private BottomSheetDialog addressDialog;
    /**
     * A builder rather than a dialog, so each show() creates a fresh AlertDialog from the same
     * settings.
     */
    private AlertDialog.Builder categoryDialog;
    private BottomSheetDialog dateDialog;
    private BottomSheetDialog pDialog;
    private BottomSheetDialog endDialog;
    private BottomSheetDialog typeDialog;

    private CompositeDisposable mCompositeDisposable;

    /**
     * Index of the chosen category item; kept across shows so the last choice is preselected.
     */
    private int categoryIndex = 0;
    /**
     * False means the time dialog is showing morning hours and true means afternoon; it also
     * decides which slots the wheel listeners write to.
     */
    private boolean isTime_Type = false;
    /**
     * Job-kind tree from start(); stays null until that request succeeds, and showType() does
     * nothing while it is null.
     */
    private ArrayList<Type> types;

    /**
     * Current selection in the two-pane type dialog; the adapters use index and name together to
     * decide which row to highlight.
     */
    private int leftIndex = 0;
    private int rightIndex = 0;
    private String leftId = "0";
    private String rightId = "0";
    private String leftName = "";
    private String rightName = "";

    /**
     * Registers with the view at once and creates the disposable container that start(), commit()
     * and stop() share.
     */
    ReleasePresenter(ReleaseContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void start() {
        // Requests the job-kind list, signed with the MD5 of a fixed constant only, since this
        // call has no other parameters.
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String, String> param = new HashMap<>();
        param.put("action", "GetjobKindList");
        String sign = MD5.stringToMD5("YOUR_APP_SECRET");
        param.put("sign", sign);

        mCompositeDisposable.add(service.getDatas("GetJob", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // Throws if the body is null, which sends the stream to the error handler
                    // below.
                    $Gson$Preconditions.checkNotNull(body);
                    LogUtils.d(body);

                    try {
                        JSONObject response = new JSONObject(body);
                        String ret = response.getString("ret");
                        // Only ret "1" replaces types; any other value leaves the previous list,
                        // or null, in place without telling the view.
                        if (ret.equals("1")) {
                            Gson gson = new Gson();
                            types = gson.fromJson(response.optString("JobKindInfoList"),
                                    new TypeToken<List<Type>>() {
                                    }.getType());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showError();
                    }
                }, e -> {
                    e.printStackTrace();
                    view.showError();
                }, () -> {
                }));
    }

    @Override
    public void stop() {
        // clear() disposes pending requests but leaves the container usable, so start() or
        // commit() can still be called after stop().
        mCompositeDisposable.clear();
    }

    @Override
    public void commit(TreeMap<String, String> param, String pic1, String pic2, String pic3, String pic4, String pic5) {

        // The sign covers every non-empty value except the action and the pictures, followed by the secret
        StringBuilder stringBuilder = new StringBuilder();
        // TreeMap iterates in key order, so the signed string is stable. For example, {a=1,
        // action=x, b="", c=3} gives "13" before the constant is appended.
        for (String key : param.keySet()) {
            if (!key.equals("action") && !key.equals("pic1") && !key.equals("pic2")
                    && !key.equals("pic3") && !key.equals("pic4") && !key.equals("pic5")) {
                if (!param.get(key).equals("")) {
                    stringBuilder.append(param.get(key));
                }
            }
        }
        String sign = MD5.stringToMD5(stringBuilder.toString() + "YOUR_APP_SECRET");
        LogUtils.d(stringBuilder);
        LogUtils.d(sign);
        // The sign is stored before the pictures and action are added, so those values never enter
        // the hashed string.
        param.put("sign", sign);
        param.put("pic1", pic1);
        param.put("pic2", pic2);
        param.put("pic3", pic3);
        param.put("pic4", pic4);
        param.put("pic5", pic5);

        // Any action the caller passed is overwritten only after signing, so the action never
        // affects the sign.
        param.put("action", "AddCompanyJob");
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        mCompositeDisposable.add(service.getFile("GetCompanyJob", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    $Gson$Preconditions.checkNotNull(body);
                    LogUtils.d(body);

                    try {
                        JSONObject response = new JSONObject(body);
                        String ret = response.getString("ret");
                        if (ret.equals("1")) {
                            // On success only view.commit() runs; view.ending() comes from the
                            // completion callback below.
                            view.commit();
                        } else {
                            view.showToast(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged, and the view still gets ending()
                        // through completion.
                        e.printStackTrace();
                    }
                }, e -> {
                    e.printStackTrace();
                    // On a network error the completion callback does not run, so ending() is
                    // called here as well.
                    view.ending();
                    view.showError();
                }, () -> view.ending()));

    }

    @Override
    public void showCategory(Context context) {
        // The item order matches categoryIndex: 0 is "兼职" and 1 is "实习".
        final CharSequence[] items = {"兼职", "实习"};

        if (categoryDialog == null) {
            categoryDialog = new AlertDialog.Builder(context);
            categoryDialog.setNegativeButton("取消", null);
            categoryDialog.setTitle("职位类别");
            // Reads categoryIndex when OK is pressed, so it picks up the last radio tap rather
            // than the value at build time.
            categoryDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> view.setCategory(items[categoryIndex].toString()));
        }

        // Set again on every show so the list opens with the stored index checked.
        categoryDialog.setSingleChoiceItems(items, categoryIndex, (dialog, which) -> {
            // Only records the tap; the view is not told until OK is pressed.
            categoryIndex = which;
        });

        categoryDialog.show();
    }

    @Override
    public void showType(Context context) {

        // Without data from start() the call silently shows nothing.
        if (types != null) {
            if (typeDialog == null) {
                typeDialog = new BottomSheetDialog(context);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_select_type, null, false);
                typeDialog.setContentView(dialogView);

                ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivType_close);
                RecyclerView rvLeft = (RecyclerView) dialogView.findViewById(R.id.rvType_left);
                RecyclerView rvRight = (RecyclerView) dialogView.findViewById(R.id.rvType_right);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                rvLeft.setLayoutManager(linearLayoutManager);
                rvRight.setLayoutManager(new LinearLayoutManager(context));
                rvLeft.setNestedScrollingEnabled(false);
                rvRight.setNestedScrollingEnabled(false);
                rvRight.setFocusable(false);
                rvLeft.setFocusable(false);
                ivClose.setFocusable(true);

                // Top-level kinds become TypeSecond rows: each row takes its id from the parent id
                // and its label from the kind.
                ArrayList<TypeSecond> list = new ArrayList<>();
                TypeAdapter rightAdapter;

                // With kinds present the right pane starts empty until a left row is tapped;
                // otherwise both panes share the same empty list.
                if (types.size() > 0) {

                    for (Type type : types) {
                        TypeSecond second = new TypeSecond();
                        second.setId(type.getPId());
                        second.setKind(type.getKind());
                        list.add(second);
                    }
                    rightAdapter = new TypeAdapter(context, new ArrayList<>(), false);
                } else {
                    rightAdapter = new TypeAdapter(context, list, false);
                }

                TypeAdapter leftAdapter = new TypeAdapter(context, list, true);

                rvLeft.setAdapter(leftAdapter);
                rvRight.setAdapter(rightAdapter);

                // The anonymous listeners below read and replace this adapter's datas directly.
                TypeAdapter adapter = rightAdapter;
                leftAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Stores the left choice first so the notifyDataSetChanged below repaints
                        // the highlight on the new row.
                        leftIndex = position;
                        leftName = leftAdapter.datas.get(position).getKind();
                        leftId = leftAdapter.datas.get(position).getId();
                        leftAdapter.notifyDataSetChanged();
                        // Fills the right pane with the tapped kind's sub-kinds, or clears it when
                        // there are none so stale entries from another kind disappear.
                        if (types != null && types.get(position).getJobSkindInfo() != null && types.get(position).getJobSkindInfo().size() > 0) {
                            adapter.datas = types.get(position).getJobSkindInfo();
                            adapter.notifyDataSetChanged();
                            // Scrolls the left list so the tapped row is at the top.
                            linearLayoutManager.scrollToPositionWithOffset(position, 0);
                        } else {
                            adapter.datas = new ArrayList<>();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });

                rightAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        rightIndex = position;
                        rightName = adapter.datas.get(position).getKind();
                        rightId = adapter.datas.get(position).getId();

                        // The click parameter named view shadows the field, hence the qualified
                        // outer reference to reach the contract view.
                        ReleasePresenter.this.view.setType(leftId, leftName, rightId, rightName);

                        // Rebinds so the chosen row gets the accent colour and divider before the
                        // dialog closes.
                        adapter.notifyDataSetChanged();
                        typeDialog.dismiss();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });

                ivClose.setOnClickListener(v -> typeDialog.dismiss());
            }

            typeDialog.show();
        }
    }

    @Override
    public void showDate(Context context) {
        // The calendar range, today's date and the radio state are all fixed when the dialog is
        // first built, and later shows reuse them.
        if (dateDialog == null) {
            dateDialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_type_date, null, false);
            dateDialog.setContentView(dialogView);

            ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivDate_close);
            TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvDate_confirm);
            RadioButton rb1 = (RadioButton) dialogView.findViewById(R.id.rbDate_1);
            RadioButton rb2 = (RadioButton) dialogView.findViewById(R.id.rbDate_2);
            RadioButton rb3 = (RadioButton) dialogView.findViewById(R.id.rbDate_3);
            RadioButton rb4 = (RadioButton) dialogView.findViewById(R.id.rbDate_4);
            RadioButton rb5 = (RadioButton) dialogView.findViewById(R.id.rbDate_5);
            RadioGroup rgRecommend = (RadioGroup) dialogView.findViewById(R.id.rgDate_recommend);
            RadioGroup rgType = (RadioGroup) dialogView.findViewById(R.id.rgDate);
            TextView tvRecommend = (TextView) dialogView.findViewById(R.id.tvDate_recommend);
            EditText editText = (EditText) dialogView.findViewById(R.id.etDate);

            Calendar inThreeMonths = Calendar.getInstance();
            inThreeMonths.add(Calendar.MONTH, 3);
            Calendar today = Calendar.getInstance();

            CalendarPickerView calendarView = (CalendarPickerView) dialogView.findViewById(R.id.calendar_view);
            calendarView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
                @Override
                public void onInvalidDateSelected(Date date) {
                    LogUtils.d(date.toString());
                }
            });

            // Allows several dates from today to three months ahead, with today preselected.
            calendarView.init(today.getTime(), inThreeMonths.getTime())
                    .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                    .withSelectedDate(new Date());

            calendarView.setCustomDayView(new ReleaseDayViewAdapter());

            // The calendar view needs its size recomputed once it is shown inside the bottom
            // sheet.
            dateDialog.setOnShowListener(dialog -> calendarView.fixDialogDimens());

            // Shared result: slot 0 holds the mode ("短期" or "长期") and slot 1 holds the
            // recurring-day text used in long-term mode.
            String[] type = {"短期", "不限工作日期"};

            // Checked before the group listener is attached, so this call does not run the
            // visibility switch below; the start-up layout comes from the XML.
            rb1.setChecked(true);

            rgType.setOnCheckedChangeListener((group, checkedId) -> {

                // Short-term shows the calendar; long-term hides it and shows the free text plus
                // the preset choices.
                switch (checkedId) {
                    case R.id.rbDate_1:
                        type[0] = "短期";
                        calendarView.setVisibility(View.VISIBLE);
                        editText.setVisibility(View.GONE);
                        tvRecommend.setVisibility(View.GONE);
                        rgRecommend.setVisibility(View.GONE);
                        break;
                    case R.id.rbDate_2:
                        type[0] = "长期";
                        calendarView.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        tvRecommend.setVisibility(View.VISIBLE);
                        rgRecommend.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            });

            rgRecommend.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rbDate_3:
                        // The text is cleared first because that runs afterTextChanged, which sets
                        // slot 1 to "不限工作日期"; the assignment after it then overwrites slot 1 with
                        // the preset label.
                        editText.setText("");
                        type[1] = rb3.getText().toString();
                        break;
                    case R.id.rbDate_4:
                        editText.setText("");
                        type[1] = rb4.getText().toString();
                        break;
                    case R.id.rbDate_5:
                        editText.setText("");
                        type[1] = rb5.getText().toString();
                        break;
                    default:
                        break;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the radios in step with typed text: an exact preset label checks its
                    // button and any other text unchecks all three. Empty text resets slot 1 to
                    // "不限工作日期".
                    if (s.length() > 0) {
                        switch (s.toString()) {
                            case "任意一天":
                                rb3.setChecked(true);
                                rb4.setChecked(false);
                                rb5.setChecked(false);
                                break;
                            case "寒暑假":
                                rb3.setChecked(false);
                                rb4.setChecked(true);
                                rb5.setChecked(false);
                                break;
                            case "周末或节假日":
                                rb3.setChecked(false);
                                rb4.setChecked(false);
                                rb5.setChecked(true);
                                break;
                            default:
                                rb3.setChecked(false);
                                rb4.setChecked(false);
                                rb5.setChecked(false);
                                break;
                        }
                        type[1] = s.toString();
                    } else {
                        type[1] = "不限工作日期";
                    }
                }
            });

            ivClose.setOnClickListener(v -> dateDialog.dismiss());

            tvConfirm.setOnClickListener(v -> {

                // Long-term sends the two-element mode array. Short-term sends the mode followed
                // by each chosen date as yyyy-MM-dd; for example, two dates give a three-element
                // array.
                if (type[0].equals("长期")) {
                    view.setDate(type);
                } else {
                    List<Date> dates = calendarView.getSelectedDates();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    if (dates.size() > 0) {
                        String[] d = new String[dates.size() + 1];
                        d[0] = type[0];

                        for (int i = 0; i < dates.size(); i++) {
                            d[i + 1] = dateFormat.format(dates.get(i));
                        }
                        view.setDate(d);
                    } else {
                        // With no date selected it falls back to the day the dialog was first
                        // built, not the current day.
                        view.setDate(type[0], dateFormat.format(today.getTime()));
                    }
                }

                dateDialog.dismiss();

            });
        }
        // The dialog can only be closed through the close icon or confirm.
        dateDialog.setCancelable(false);
        dateDialog.show();
    }

    @Override
    public void showTime(Context context) {
        if (timeDialog == null) {
            timeDialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_type_time, null, false);
            timeDialog.setContentView(dialogView);
            ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivTime_close);
            TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvTime_confirm);

            RadioButton rb1 = (RadioButton) dialogView.findViewById(R.id.rbTime_1);
            RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rgTime);
            TextView tvType = (TextView) dialogView.findViewById(R.id.tvTime_type);
            WheelView hour = (WheelView) dialogView.findViewById(R.id.wvTime_hour);
            WheelView minutes = (WheelView) dialogView.findViewById(R.id.wvTime_minutes);

            rb1.setChecked(true);

            // Slot 0 is the mode label, slots 1–2 hold the morning hour and minute, and slots 3–4
            // hold the afternoon hour and minute; the defaults are 07:06 and 18:06.
            String[] index = {"不限工作时间", "07", "06", "18", "06"};

            // The morning list runs "1" to "11", so position 6 is "7", which matches the default
            // in slot 1. The minute list runs 00–59, so position 6 is "06".
            hour.setData(getMorningHours());
            hour.setDefault(6);
            minutes.setData(getMinutes());
            minutes.setDefault(6);

            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rbTime_1:
                        tvType.setVisibility(View.GONE);
                        hour.setVisibility(View.GONE);
                        minutes.setVisibility(View.GONE);
                        index[0] = "不限工作时间";
                        break;
                    case R.id.rbTime_2:
                        tvType.setVisibility(View.VISIBLE);
                        hour.setVisibility(View.VISIBLE);
                        minutes.setVisibility(View.VISIBLE);
                        index[0] = "限定工作时间";
                        break;
                    default:
                        break;
                }
            });

            tvType.setOnClickListener(v -> {
                // Toggles the hour wheel between halves. Each stored hour is turned back into a
                // list position: morning subtracts 1 because its list starts at 1 ("7" gives 6),
                // and afternoon subtracts 12 ("18" gives 6). Minutes map to their own position
                // directly.
                if (isTime_Type) {
                    hour.setData(getMorningHours());
                    hour.setDefault(Integer.parseInt(index[1]) - 1);
                    minutes.setDefault(Integer.parseInt(index[2]));
                    tvType.setText("上午");
                    isTime_Type = false;
                } else {
                    hour.setData(getAfternoonHours());
                    hour.setDefault(Integer.parseInt(index[3]) - 12);
                    minutes.setDefault(Integer.parseInt(index[4]));
                    tvType.setText("下午");
                    isTime_Type = true;
                }
            });

            // Writes the chosen hour into the slot of the half currently shown, so both halves
            // keep their own value.
            hour.setOnSelectListener(new WheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    if (isTime_Type) {
                        index[3] = text;
                    } else {
                        index[1] = text;
                    }
                }

                @Override
                public void selecting(int id, String text) {

                }
            });

            minutes.setOnSelectListener(new WheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    if (isTime_Type) {
                        index[4] = text;
                    } else {
                        index[2] = text;
                    }
                }

                @Override
                public void selecting(int id, String text) {

                }
            });

            ivClose.setOnClickListener(v -> timeDialog.dismiss());

            tvConfirm.setOnClickListener(v -> {
                // Unlimited mode confirms at once; limited mode confirms only once the wheel has
                // been switched to the afternoon half, otherwise a toast asks the user to switch.
                if (rb1.isChecked()) {
                    view.setTime(index);
                    timeDialog.dismiss();
                } else {
                    if (isTime_Type) {
                        // The whole five-slot array is passed, so the view gets both the morning
                        // and the afternoon times.
                        view.setTime(index);
                        timeDialog.dismiss();
                    } else {
                        Toast.makeText(context, "请点击 '上午' 切换成下午状态", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
        timeDialog.setCancelable(false);
        timeDialog.show();
    }

    @Override
    public void showAddress(Context context) {
        if (addressDialog == null) {
            addressDialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_type_address, null, false);
            addressDialog.setContentView(dialogView);

            ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivAddress_close);
            TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvAddress_confirm);
            RadioButton rb1 = (RadioButton) dialogView.findViewById(R.id.rbAddress_1);
            RadioButton rb2 = (RadioButton) dialogView.findViewById(R.id.rbAddress_2);
            RadioGroup rgType = (RadioGroup) dialogView.findViewById(R.id.rgAddress);
            EditText editText = (EditText) dialogView.findViewById(R.id.etAddress);

            // Slot 0 is the mode and slot 1 is the address; both start as "不限工作地点".
            String[] strings = {"不限工作地点", "不限工作地点"};

            // Prefills the field with the address stored under "Address_Thoroughfare", or an empty
            // string when nothing is stored.
            String address = (String) SPUtil.get(context, "Address_Thoroughfare", "");

            editText.setText(address);

            rgType.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rbAddress_1:
                        editText.setVisibility(View.GONE);
                        strings[0] = "不限工作地点";
                        break;
                    case R.id.rbAddress_2:
                        editText.setVisibility(View.VISIBLE);
                        strings[0] = "限定地址";
                        break;
                    default:
                        break;
                }
            });

            // Checked after the listener is attached, so the listener runs and hides the text
            // field.
            rb1.setChecked(true);

            ivClose.setOnClickListener(v -> addressDialog.dismiss());

            tvConfirm.setOnClickListener(v -> {
                // In unlimited mode slot 1 keeps whatever an earlier confirm stored.
                if (strings[0].equals("不限工作地点")) {
                    view.setAddress(strings);
                } else {
                    // An empty field in limited mode falls back to the unlimited label.
                    if (editText.getText().length() <= 0) {
                        strings[1] = "不限工作地点";
                    } else {
                        strings[1] = editText.getText().toString();
                    }
                    view.setAddress(strings);
                }
                addressDialog.dismiss();
            });
        }
        addressDialog.show();
    }

    @Override
    public void showOther(Context context) {

    }

    @Override
    public void showEnd(Context context) {
        if (endDialog == null) {
            endDialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.view_date_release, null, false);
            endDialog.setContentView(dialogView);
            ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivDate_close);
            TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvDate_confirm);
            TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.tpDate);
            Calendar calendar = Calendar.getInstance();

            // Calendar months are zero-based, hence the +1 to give the picker a 1–12 month for
            // today.
            timePicker.setDefault(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

            ivClose.setOnClickListener(v -> endDialog.dismiss());
            tvConfirm.setOnClickListener(v -> {
                // Passes the picker's year, month and day as they stand at confirm time.
                view.setEnd(timePicker.getYear(), timePicker.getMonth(), timePicker.getDay());
                endDialog.dismiss();
            });
        }
        endDialog.setCancelable(false);
        endDialog.show();
    }

    @Override
    public void showPrincipal(Context context, Company company) {
        if (pDialog == null) {
            pDialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_type_principal, null, false);
            pDialog.setContentView(dialogView);

            ImageView ivClose = (ImageView) dialogView.findViewById(R.id.ivPrincipal_close);
            TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvPrincipal_confirm);
            TextInputEditText etName = (TextInputEditText) dialogView.findViewById(R.id.etPrincipal_name);
            TextView etMobile = (TextView) dialogView.findViewById(R.id.etPrincipal_phone);

            // Filled from the company given on the first call only; later calls reuse the built
            // dialog and ignore their argument.
            etMobile.setText(company.getMobile());
            etName.setText(company.getUsername());

            ivClose.setOnClickListener(v -> pDialog.dismiss());
            tvConfirm.setOnClickListener(v -> {

                // A name of at least two characters is required; shorter input keeps the dialog
                // open and shows a toast.
                if (etName.getText().length() >= 2) {
                    view.setPrincipal(etName.getText().toString(), etMobile.getText().toString());
                    pDialog.dismiss();
                } else {
                    Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
                }
            });
        }
        pDialog.show();
    }


    /**
     * Loads the job-kind tree from the bundled job_type.json asset into types, in the same format
     * as the server list.
     */
    private void initTypeData() {
        Gson gson = new Gson();
        String s = getJson("job_type.json", MyApp.getInstance().getApplicationContext());
        types = gson.fromJson(s, new TypeToken<List<Type>>() {
        }.getType());
    }

    /**
     * Lines are joined without separators, which is enough for JSON. On an IOException it returns
     * whatever was read so far, possibly an empty string.
     */
    private String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Eleven entries, "1" to "11", without zero padding; the wheel positions in showTime depend on
     * this start value.
     */
    private ArrayList<String> getMorningHours() {
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 1; i < 12; i++) {
            strings.add(i + "");
        }
        return strings;
    }

    /**
     * Twelve entries, "12" to "23"; position = hour - 12.
     */
    private ArrayList<String> getAfternoonHours() {
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 12; i < 24; i++) {
            strings.add(i + "");
        }
        return strings;
    }

    /**
     * Sixty two-digit entries, "00" to "59", so each position equals its minute.
     */
    private ArrayList<String> getMinutes() {
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            strings.add(add0(i));
        }
        return strings;
    }

    /**
     * Pads single digits with a leading zero: 5 gives "05" and 12 stays "12".
     */
    private String add0(int i) {
        String s = i + "";
        if (i < 10) {
            s = "0" + i;
        }
        return s;
    }

    /**
     * Holds a row's label and the divider line that marks the chosen right-hand item.
     */
    class TypeHolder extends RecyclerView.ViewHolder {

        TextView tvText;
        View vLine;

        TypeHolder(View itemView) {
            super(itemView);

            tvText = (TextView) itemView.findViewById(R.id.tvSimple_title);
            vLine = itemView.findViewById(R.id.vSimple);
        }
    }

    /**
     * Serves both panes of the type dialog: isLeft picks the highlight style, and the outer
     * listeners swap datas directly before notifying.
     */
    private class TypeAdapter extends RecyclerView.Adapter<TypeHolder> {
        private Context context;
        private List<TypeSecond> datas;
        private boolean isLeft;

        private OnItemClickListener mOnItemClickListener;

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        TypeAdapter(Context context, List<TypeSecond> datas, boolean left) {
            this.context = context;
            this.datas = datas;
            isLeft = left;
        }

        @NonNull
        @Override
        public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TypeHolder holder = new TypeHolder(LayoutInflater.from(context).inflate(R.layout.simple_popup_list, parent, false));

            // Click handlers are attached only if a listener is already set when a holder is
            // created, so it must be set before the list first lays out.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    // Uses the current layout position, so taps stay correct after datas is
                    // replaced.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                });
                holder.itemView.setOnLongClickListener(v -> {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed.
                    return false;
                });
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
            TypeSecond second = datas.get(position);
            holder.tvText.setText(second.getKind());

            // The left pane shows the selection by a white background and accent text; the right
            // pane shows it by accent text and a visible divider.
            if (isLeft) {
                holder.vLine.setVisibility(View.GONE);

                // Both the index and the name must match, so the same position in a different list
                // stays unhighlighted.
                if (position == leftIndex && leftName.equals(second.getKind())) {
                    holder.tvText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    holder.tvText.setBackgroundColor(Color.WHITE);
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                    holder.tvText.setBackgroundColor(Color.parseColor("#f2f2f2"));
                }
            } else {
                holder.tvText.setBackgroundColor(Color.parseColor("#ffffff"));
                // Right rows are matched on rightIndex and rightName, which are set only when a
                // right item is tapped.
                if (position == rightIndex && rightName.equals(second.getKind())) {
                    holder.tvText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    holder.vLine.setVisibility(View.VISIBLE);
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                    holder.vLine.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
