/*
 * The presenter for a job's applicants. The constructor binds it to the view. getData requests the
 * job by id on a new thread, parses the JSON reply on the main thread and hands a Detail, a
 * message or an error back to the view. stop cancels pending requests.
 */
package com.vellatra.enterprise.ui.detail;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Detail;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPresenter implements DetailContract.Presenter {
    private DetailContract.View view;
    private CompositeDisposable mCompositeDisposable;

    /**
     * view.setPresenter runs before the disposable container exists, so the view must not call
     * getData from inside setPresenter.
     */
    DetailPresenter(DetailContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // clear disposes pending subscriptions but leaves the container usable, so getData can
        // still be called after stop.
        mCompositeDisposable.clear();
    }

    @Override
    public void getData(String id) {
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        // The sign is the MD5 of the id followed by a fixed suffix, so it differs for each id.
        param.put("sign", MD5.stringToMD5(id + "SIGN_SALT_PLACEHOLDER"));
        param.put("action", "ShowJob");
        mCompositeDisposable.add(service.getDatas("GetCompanyJob", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // A null body throws here, and RxJava routes an exception thrown in this
                    // callback to the error callback below.
                    $Gson$Preconditions.checkNotNull(s);
                    LogUtils.d(s);
                    try {
                        JSONObject response = new JSONObject(s);
                        // Only ret equal to "1" counts as success; any other value shows msg. A
                        // reply without ret or msg throws JSONException, which is only printed, so
                        // the view gets no callback.
                        if (response.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            // optString gives an object's JSON text as well as a string, and Gson
                            // maps that text onto the three applicant lists.
                            Detail detail = gson.fromJson(response.optString("JobInfoList"), Detail.class);
                            view.showView(detail);
                        } else {
                            view.showToast(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // Network failures and errors thrown while handling the reply end here; the
                    // view gets showError with no message.
                    view.showError();
                }));
    }
}
