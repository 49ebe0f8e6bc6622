package com.vellatra.enterprise.ui.detail;

import com.vellatra.enterprise.base.BasePresenter;
import com.vellatra.enterprise.base.BaseView;
import com.vellatra.enterprise.data.Detail;

/**
 * Contract between the job detail screen and its presenter. The presenter loads data by job id and
 * reports back through View.
 */
public interface DetailContract {
    interface Presenter extends BasePresenter {
        /**
         * 获取数据
         * @param id ID
         */
        void getData(String id);
    }

    interface View extends BaseView<Presenter>{
        /**
         * 显示完整数据
         * @param detail 详细数据
         */
        void showView(Detail detail);

        /**
         * 显示错误界面
         */
        void showError();

        /**
         * 显示消息
         * @param msg 消息
         */
        void showToast(String msg);
    }
}
