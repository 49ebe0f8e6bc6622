/*
 * Pairs a company-profile view with its presenter: the view shows name, company name, job and
 * address values and reports finish or failure, while the presenter takes requests that carry an
 * Android Context, a job kind, an image slot to delete and a sorted parameter map to submit.
 */
package com.vellatra.enterprise.ui.company;

import android.content.Context;

import com.vellatra.enterprise.base.BasePresenter;
import com.vellatra.enterprise.base.BaseView;

import java.util.TreeMap;

public interface CompanyContract {

    interface View extends BaseView<Presenter> {
        void showName(String name);
        void showCompanyName(String companyName);
        /**
         * CompanyFragment shows index 0 and parses index 1 as the numeric job id.
         */
        void showJobs(String... jobs);
        void showAddress(String... address);
        void commits();
        void ending();
        void showError();
    }

    interface Presenter extends BasePresenter {
        void showName(Context context, String name);
        void showCompanyName(Context context, String companyName);
        void showJobs(Context context);
        void showAddress(Context context);
        void setJobKind(String kind);
        void delete(int n, String mobile);
        void commits(TreeMap<String, String> param);
    }

}
