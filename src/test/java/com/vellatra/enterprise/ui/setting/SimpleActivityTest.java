/*
 * Robolectric test that opens the about and WeChat rows of MainActivity's My tab and checks the
 * toolbar title and text of the SimpleActivity that each row launches.
 */
package com.vellatra.enterprise.ui.setting;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SimpleActivityTest extends AppTest {

    /**
     * Robolectric records a started activity instead of launching it, so this helper reads the
     * recorded intent back from the shadow and builds SimpleActivity from that intent.
     */
    private static SimpleActivity open(MainActivity main, int row) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
    }

    @Test
    public void aboutUsAndFollowOnWechatFromTheMyPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tvTab_my).performClick();
        // The My tab's views may not exist right after the tab click, so the test waits for the
        // about row before clicking it.
        waitUntil(() -> main.findViewById(R.id.lyMy_about) != null);

        SimpleActivity about = open(main, R.id.lyMy_about);
        assertEquals("关于我们", ((Toolbar) about.findViewById(R.id.toolbar_simple)).getTitle().toString());
        assertTrue(text(about.getWindow().getDecorView(), R.id.tvSimple_text).endsWith("版本 1.0"));

        // Both rows are clicked on the same MainActivity, and getNextStartedActivity takes the
        // recorded intents in order, so each open call gets the intent from its own click.
        SimpleActivity wechat = open(main, R.id.lyMy_wx);
        assertEquals("关注微信", ((Toolbar) wechat.findViewById(R.id.toolbar_simple)).getTitle().toString());
        assertTrue(text(wechat.getWindow().getDecorView(), R.id.tvSimple_text).startsWith("微信搜索公众号"));
    }
}
