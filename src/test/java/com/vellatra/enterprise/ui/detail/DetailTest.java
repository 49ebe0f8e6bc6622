/*
 * Checks the job detail screen against jobs created on the server through the inherited helpers.
 * One test checks the header text, the applicant lists under each state tab, and the fold-out
 * extra info. The other checks how dates, address and limits are written for a short-term job with
 * age, height and sex requirements.
 */
package com.vellatra.enterprise.ui.detail;

import android.view.View;
import android.widget.ImageView;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.main.JobsOnStub;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DetailTest extends JobsOnStub {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jobShowsItsApplicantsByStateAndFoldsOutMoreInfo() throws Exception {
        String job = addJob(loggedIn().getMobile(), "周末促销员");
        call("GetCompanyJob", "action", "ApplyJob", "jid", job, "uid", "101");
        call("GetCompanyJob", "action", "ApplyJob", "jid", job, "uid", "102");
        // Applicant 102 is moved to state "2", so tab 0 and tab 1 each list one applicant and tab
        // 2 shows the error view with its list hidden.
        call("GetCompanyJob", "action", "ModifyRegState", "jid", job, "uid", "102", "state", "2", "ncontent", "");
        DetailActivity detail = openFirstJob().get();
        View root = detail.findViewById(R.id.flDetail);
        assertEquals("周末促销员", text(root, R.id.tvDetail_title));
        assertEquals("80元/天", text(root, R.id.tvDetail_money));
        assertEquals("促销 5人 日结", text(root, R.id.tvDetail_number));
        // The number line is laid out flush with the title's left edge.
        assertEquals(root.findViewById(R.id.tvDetail_number).getLeft(), root.findViewById(R.id.tvDetail_title).getLeft());

        View row = rows(page(detail, 0), R.id.rvDetail_list, 1).getChildAt(0);
        assertEquals("李晓雨", text(row, R.id.tvSimple_name));
        ImageView avatar = row.findViewById(R.id.ivSimple_icon);
        waitUntil(() -> shownColour(avatar) == 0xFFE53935);
        assertEquals("女 | 21岁 | 市场营销", text(row, R.id.tvSimple_content));
        assertTrue(text(row, R.id.tvSimple_intro).startsWith("本人简介: 性格开朗，"));
        clickTab(root, R.id.tabDetail, 1);
        assertEquals("王浩然", text(rows(page(detail, 1), R.id.rvDetail_list, 1).getChildAt(0), R.id.tvSimple_name));
        clickTab(root, R.id.tabDetail, 2);
        waitUntil(() -> page(detail, 2) != null && page(detail, 2).findViewById(R.id.lyError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(detail, 2).findViewById(R.id.rvDetail_list).getVisibility());

        // The down arrow toggles the extra info: the first click shows it, the second hides it,
        // the third shows it again.
        root.findViewById(R.id.ivDetail_down).performClick();
        View more = root.findViewById(R.id.tvDetail_time);
        assertEquals("不限工作时间 周末或节假日", text(root, R.id.tvDetail_time));
        assertEquals("不限工作地点", text(root, R.id.tvDetail_address));
        assertEquals("商场周末促销", text(root, R.id.tvDetail_content));
        // With no age, height or sex limits, the other-requirements line is empty.
        assertEquals("", text(root, R.id.tvDetail_other));
        assertTrue(more.isShown());
        root.findViewById(R.id.ivDetail_down).performClick();
        assertFalse(more.isShown());
        root.findViewById(R.id.ivDetail_down).performClick();
        assertTrue(more.isShown());
    }

    @Test
    public void shortTermJobWithLimitsWritesDatesAddressAndRequirements() throws Exception {
        // The date string ends with a space, and the time line repeats it verbatim after "限定日期: ".
        addJob(loggedIn().getMobile(), "家教", "jobdatetype", "短期", "jobdate", "2030-07-01 2030-07-02 ",
                "jobtime", "上午:08-00至下午17-30", "addresstype", "指定工作地点", "address", "江城路1号",
                "agetype", "1", "agestart", "18", "ageend", "25", "heighttype", "1", "heightstart", "160",
                "heightend", "180", "sex", "女");
        View root = openFirstJob().get().findViewById(R.id.flDetail);
        root.findViewById(R.id.ivDetail_down).performClick();
        assertEquals("上午:08-00至下午17-30 限定日期: 2030-07-01 2030-07-02 ", text(root, R.id.tvDetail_time));
        assertEquals("江城路1号", text(root, R.id.tvDetail_address));
        // Each set limit is written as a label with its range or value and ends with two spaces.
        assertEquals("年龄要求: 18-25  身高要求: 160-180  性别要求: 仅限女性  ", text(root, R.id.tvDetail_other));
    }
}
