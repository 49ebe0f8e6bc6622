/*
 * Robolectric tests of the resume screen reached from a job's applicant lists. Each test creates a
 * job for the logged-in company and has a seeded user apply to it on the server. `openApplicant`
 * then taps the first row on a detail tab and waits for the resume to load. Display and dialling
 * are checked on the pending tab, while hiring and rejecting move the applicant to tabs 1 and 2
 * and lock the state row.
 */
package com.vellatra.enterprise.ui.resume;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.detail.DetailActivity;
import com.vellatra.enterprise.ui.main.JobsOnStub;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResumeTest extends JobsOnStub {

    /**
     * Adds a job titled 周末促销员 for the logged-in company, applies user `uid` to it on the server,
     * and returns the job id.
     */
    private static String jobWithApplicant(String uid) throws Exception {
        String job = addJob(loggedIn().getMobile(), "周末促销员");
        call("GetCompanyJob", "action", "ApplyJob", "jid", job, "uid", uid);
        return job;
    }

    /** Taps the first applicant on page i of the detail screen: the resume. */
    private static ResumeActivity openApplicant(DetailActivity detail, int i) {
        // Tab 0 is already shown, so only the other tabs need a click.
        if (i > 0) clickTab(detail.findViewById(R.id.flDetail), R.id.tabDetail, i);
        rows(page(detail, i), R.id.rvDetail_list, 1).getChildAt(0).performClick();
        ResumeActivity resume = follow(detail, ResumeActivity.class).get();
        // The resume's name is filled after the activity starts, so the test waits for it.
        waitUntil(() -> !text(resume.getWindow().getDecorView(), R.id.tvResume_name).isEmpty());
        return resume;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resumeShowsTheApplicantAndDialsThem() throws Exception {
        jobWithApplicant("101");
        ResumeActivity resume = openApplicant(openFirstJob().get(), 0);
        View root = resume.getWindow().getDecorView();
        assertEquals("李晓雨", text(root, R.id.tvResume_name));
        waitUntil(() -> shownColour((ImageView) root.findViewById(R.id.ivResume_avatar)) == 0xFFE53935);
        assertEquals("163cm", text(root, R.id.tvResume_height));
        assertEquals("50kg", text(root, R.id.tvResume_weight));
        assertEquals("女 | 市场营销", text(root, R.id.tvResume_intro));
        assertEquals("本人简介: 性格开朗，善于沟通，有两个暑假的商场促销经验，周末和节假日都有空。", text(root, R.id.tvResume_resume));
        // Tapping the self-introduction expands it to six lines.
        root.findViewById(R.id.tvResume_resume).performClick();
        assertEquals(6, ((TextView) root.findViewById(R.id.tvResume_resume)).getMaxLines());
        assertEquals("2021-09入学江城师范大学:就读本科\n", text(root, R.id.tvResume_education));
        assertEquals("2023-07入职万家福超市:职位促销员\n2022-07入职悦享咖啡:职位服务员\n", text(root, R.id.tvResume_job));
        assertEquals("lixiaoyu@example.com", text(root, R.id.tvResume_email));
        // A pending applicant shows no state icon.
        assertEquals(View.GONE, root.findViewById(R.id.ivResume_state).getVisibility());

        // A dialer that accepts ACTION_DIAL with tel data is registered, so tapping the mobile has
        // an activity to resolve to.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        ComponentName dialer = new ComponentName("com.example.dialer", "Dialer");
        shadowOf(resume.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(resume.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        root.findViewById(R.id.tvResume_mobile).performClick();
        Intent started = shadowOf(resume).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:13800001001", started.getDataString());
    }

    @Test
    public void hiringMovesTheApplicantToTheHiredTab() throws Exception {
        String job = jobWithApplicant("101");
        ActivityController<DetailActivity> detail = openFirstJob();
        ResumeActivity resume = openApplicant(detail.get(), 0);
        // Stopping the detail screen lets `restart().resume()` reload its lists later.
        detail.pause().stop();
        resume.findViewById(R.id.lyResume_state).performClick();
        EditStateActivity edit = follow(resume, EditStateActivity.class).get();
        edit.findViewById(R.id.lyState).performClick();
        // The OK choice in the feedback dialog sets the state to 录用 and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFeedback_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("录用", text(edit.findViewById(R.id.lyState), R.id.tvState_feedback));
        ((EditText) edit.findViewById(R.id.etState_content)).setText("周六上午九点到店");
        edit.findViewById(R.id.btnState_commit).performClick();
        waitForToast("操作成功");
        assertTrue(edit.isFinishing());
        // The note is stored as the remark on the applicant in the job's userInfo2 list.
        assertEquals("周六上午九点到店", call("GetCompanyJob", "action", "ShowJob", "id", job)
                .getJSONObject("JobInfoList").getJSONArray("userInfo2").getJSONObject(0).getString("remark"));

        detail.restart().resume();
        // Page 0's error view shows once the applicant has left it.
        waitUntil(() -> page(detail.get(), 0).findViewById(R.id.lyError).getVisibility() == View.VISIBLE);
        ResumeActivity hired = openApplicant(detail.get(), 1);
        assertEquals("李晓雨", text(hired.getWindow().getDecorView(), R.id.tvResume_name));
        // A hired applicant shows the state icon, and the state row can no longer be changed.
        assertEquals(View.VISIBLE, hired.findViewById(R.id.ivResume_state).getVisibility());
        assertFalse(hired.findViewById(R.id.lyResume_state).isEnabled());
    }

    @Test
    public void stateMustBePickedAndRejectedApplicantIsClosed() throws Exception {
        jobWithApplicant("103");
        DetailActivity detail = openFirstJob().get();
        ResumeActivity resume = openApplicant(detail, 0);
        assertTrue(resume.findViewById(R.id.lyResume_state).isEnabled());
        resume.findViewById(R.id.lyResume_state).performClick();
        EditStateActivity edit = follow(resume, EditStateActivity.class).get();
        // Committing with no state picked is refused with a toast and the screen stays open.
        edit.findViewById(R.id.btnState_commit).performClick();
        waitForToast("请选择状态");
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.lyState).performClick();
        // The "no" choice rejects the applicant, who then appears on tab 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFeedback_no).performClick();
        edit.findViewById(R.id.btnState_commit).performClick();
        waitForToast("操作成功");
        ResumeActivity rejected = openApplicant(detail, 2);
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.ivResume_state).getVisibility());
        assertFalse(rejected.findViewById(R.id.lyResume_state).isEnabled());
    }
}
