/*
 * Follows the My page's help row to HelpActivity and checks that its four-question list is
 * numbered from "1". It then taps the third question and checks that HelpDetailActivity shows that
 * question as its toolbar title and begins its text with the matching answer.
 */
package com.vellatra.enterprise.ui.help;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpActivityTest extends AppTest {

    @Test
    public void myPageHelpListsFourQuestionsAndATapShowsItsAnswer() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tvTab_my).performClick();
        waitUntil(() -> main.findViewById(R.id.lyMy_help) != null);
        main.findViewById(R.id.lyMy_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = help.findViewById(R.id.rvHelp);
        // The list fills after setup, so the test waits for exactly four rows before reading them.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("1", text(list.getChildAt(0), R.id.tvSimple_index));
        assertEquals("客服电话多少?", text(list.getChildAt(3), R.id.tvSimple_title));

        // Child 2 is the third question; its title reaches the detail screen through the started
        // intent.
        list.getChildAt(2).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
        assertEquals("怎么修改已经发布的信息?",
                ((Toolbar) detail.findViewById(R.id.toolbar_help_detail)).getTitle().toString());
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tvHelp_detail).startsWith("已经发布的岗位雇主无法修改"));
    }
}
