/*
 * Drives the company-profile screen: it loads the trade-kind list from the "GetCompanyInfo"
 * endpoint, keeps it along with the index of the chosen kind, and passes user edits back to the
 * view through dialogs. start fetches the list and resolves the kind given earlier to setJobKind
 * into an index and an id. showJobs reuses that list and index for a single-choice dialog, so it
 * shows nothing until start has succeeded. commits and delete send requests to the same endpoint,
 * and stop clears every subscription at once through one CompositeDisposable.
 */
package com.vellatra.enterprise.ui.company;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.reflect.TypeToken;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.TradeKind;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.weight.city.CityPicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPresenter implements CompanyContract.Presenter {
    /**
     * Screen that receives all results; the constructor also registers this presenter with it.
     */
    private CompanyContract.View view;
    /**
     * Collects every request subscription so stop can cancel them together.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Index into tradeKinds of the selected kind; it is preselected in the choice dialog and
     * updated on each tap there.
     */
    private int job = 0;
    /**
     * Stays null until start parses a response whose ret is "1"; showJobs does nothing while it is
     * null.
     */
    private ArrayList<TradeKind> tradeKinds;
    /**
     * Name of the chosen trade kind, set by setJobKind or by confirming the choice dialog.
     */
    private String jobKind;

    CompanyPresenter(CompanyContract.View view) {
        this.view = view;
        view.setPresenter(this);

        mCompositeDisposable = new CompositeDisposable();

    }

    @Override
    public void start() {

        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String, String> param = new HashMap<>();
        param.put("action", "GetTradeKind");
        // The request carries action GetTradeKind; it runs on a new thread and is observed on the
        // main thread, so the view is only touched from the UI thread.
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // A null body throws here, and RxJava routes exceptions thrown in this
                    // callback to the error callback below.
                    $Gson$Preconditions.checkNotNull(s);
                    LogUtils.d(s);
                    try {
                        JSONObject response = new JSONObject(s);
                        // Any ret other than "1" is ignored: nothing is stored and the view is not
                        // updated. A missing "ret" throws JSONException, which the catch handles.
                        if (response.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            tradeKinds = gson.fromJson(response.optString("TradeKindList"),
                                    new TypeToken<List<TradeKind>>() {
                                    }.getType());
                            // j counts positions and k keeps the matching id. If nothing matches
                            // jobKind, k stays 0 and job keeps its old value; with duplicate kinds
                            // the last match wins. Example: [A id "3", B id "7"] with jobKind "B"
                            // gives job 1 and k 7.
                            int j = 0, k = 0;
                            for (TradeKind tradeKind : tradeKinds) {
                                if (tradeKind.getKind().equals(jobKind)) {
                                    // A non-numeric id throws NumberFormatException, which is not
                                    // caught here and ends in the error callback.
                                    k = Integer.parseInt(tradeKind.getId());
                                    job = j;
                                }
                                j++;

                            }
                            // The id is sent as text, "0" when no kind matched.
                            view.showJobs(jobKind, k+"");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showError();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    view.showError();
                }, () -> {
                }));
    }

    @Override
    public void stop() {
        // clear disposes the current subscriptions but keeps the container usable, so later
        // requests can still be added.
        mCompositeDisposable.clear();

    }

    @Override
    public void commits(TreeMap<String, String> param) {

        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The map is sent unchanged. Each response body is only logged; the view's ending runs on
        // completion, and after an error only showError runs.
        mCompositeDisposable.add(service.getFile("GetCompanyInfo", param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    $Gson$Preconditions.checkNotNull(s);
                    LogUtils.d(s);


                }, throwable -> {
                    throwable.printStackTrace();
                    view.showError();
                }, () -> {
                    LogUtils.d("完结");
                    view.ending();
                }));


    }

    /**
     * 显示修改联系人名称对话框
     * @param context context
     * @param name 联系人
     */
    @Override
    public void showName(Context context, String name) {
        // Confirm passes the text to the view only if it has at least two characters; shorter
        // input closes the dialog with no change.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("联系人名称");
        // The local variable named view shadows the field, which is why the callback below uses
        // this.view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_edit, null, false);
        builder.setView(view);
        EditText edit = (EditText) view.findViewById(R.id.vEdit);
        edit.setHint("请输入联系人名称");
        edit.setText(name);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialogInterface, i) -> {
                    if (edit.getText().length() > 1) {
                        this.view.showName(edit.getText().toString());
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void showCompanyName(Context context, String name) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("公司名称");
        View view = LayoutInflater.from(context).inflate(R.layout.view_edit, null, false);
        builder.setView(view);
        EditText edit = (EditText) view.findViewById(R.id.vEdit);
        edit.setHint("请输入公司名称");
        edit.setText(name);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialogInterface, i) -> {
                    if (edit.getText().length() > 1) {
                        this.view.showCompanyName(edit.getText().toString());
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void setJobKind(String jobKind) {
        this.jobKind = jobKind;
    }

    @Override
    public void showJobs(Context context) {
        // Without a loaded list the call shows nothing.
        if (tradeKinds != null) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setTitle("选择行业");

            int size = tradeKinds.size();
            CharSequence[] sequences = new CharSequence[size];
            for (int i = 0; i < size; ++i) {
                sequences[i] = tradeKinds.get(i).getKind();
            }
            // Each tap only changes job, so after Cancel, job still holds the last tapped index
            // and the next dialog preselects it.
            builder.setSingleChoiceItems(sequences, this.job,
                    (dialog, which) -> job = which);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok,
                    (dialogInterface, i) -> view.showJobs(jobKind = tradeKinds.get(job).getKind(),
                            tradeKinds.get(job).getId())
            );
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * 显示编辑地址对话框
     * @param context context
     */
    @Override
    public void showAddress(Context context) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("选择地址");
        View view = LayoutInflater.from(context).inflate(R.layout.view_city, null, false);
        builder.setView(view);
        CityPicker cityPicker = (CityPicker) view.findViewById(R.id.tpCity);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The picker's selection is read at indexes 0, 1 and 2 and passed in that
                        // order.
                        ArrayList<String> list = cityPicker.getSelect();
                        // CompanyPresenter.this is needed inside the anonymous class, and the
                        // local view shadows the field.
                        CompanyPresenter.this.view.showAddress(list.get(0), list.get(1),
                                list.get(2));
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    //删除图片
    @Override
    public void delete(int id, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("mobile", mobile);
        // The sign is the MD5 of the id, the mobile and a fixed suffix joined in that order; for
        // id 5 and mobile "m" the hashed text starts with "5m".
        params.put("sign", MD5.stringToMD5(id + mobile + "SIGN_SALT_PLACEHOLDER"));
        params.put("action", "DelCompanyPic");
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The response is only logged; only a failure reaches the view, through showError.
        mCompositeDisposable.add(service.getDatas("GetCompanyInfo", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> Log.d("删除", "delete: " + s),
                        throwable -> {
                            throwable.printStackTrace();
                            view.showError();
                        }));
    }
}
