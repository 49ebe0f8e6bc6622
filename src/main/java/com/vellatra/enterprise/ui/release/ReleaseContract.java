/*
 * Defines the presenter–view pair for the release form. The presenter's show methods take a
 * Context to open a picker for one form value, and the View's setter receives the chosen values as
 * strings. commit on the presenter sends the form, and the View's commit, ending, showError and
 * showToast report progress and results back to the screen.
 */
package com.vellatra.enterprise.ui.release;

import android.content.Context;

import com.vellatra.enterprise.base.BasePresenter;
import com.vellatra.enterprise.base.BaseView;
import com.vellatra.enterprise.data.Company;

import java.util.TreeMap;

public interface ReleaseContract {
    /**
     * Each setter takes varargs so one picker can return several related strings at once.
     */
    interface View extends BaseView<Presenter>{
        void setAddress(String... addresses);

        void setPrincipal(String... principals);

        void setCategory(String category);

        void setEnd(String... ends);

        void setTime(String... times);

        void setType(String... types);

        void setDate(String... dates);

        void commit();

        void ending();

        void showError();

        void showToast(String toast);
    }

    interface Presenter extends BasePresenter{
        void showAddress(Context context);

        void showEnd(Context context);

        void showCategory(Context context);

        /**
         * Unlike the other pickers, the principal picker also needs the Company whose principals
         * are listed.
         */
        void showPrincipal(Context context, Company company);

        void showTime(Context context);

        void showType(Context context);

        void showDate(Context context);

        void showOther(Context context);

        /**
         * Sends the release with the form's parameter entries and up to five encoded pictures.
         */
        void commit(TreeMap<String, String> param, String pic1, String pic2, String pic3, String pic4, String pic5);
    }
}
