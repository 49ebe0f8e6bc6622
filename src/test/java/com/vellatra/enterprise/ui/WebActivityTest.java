/*
 * Checks that the agreement links on the login and certification screens open WebActivity on a
 * page bundled in the app's assets. Each test starts at MainActivity's My tab and moves on only
 * through intents the app really started. follow clicks a view, checks the class of the intent
 * that was started, and builds that activity from the intent. shownUrl then reads the web view's
 * last loaded URL and opens the matching asset, so a page that is not in the assets fails the
 * test. The certification test logs in first; the login test does not.
 */
package com.vellatra.enterprise.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.certification.CertificationActivity;
import com.vellatra.enterprise.ui.certification.CertificationEnterpriseActivity;
import com.vellatra.enterprise.ui.certification.CertificationPersonalActivity;
import com.vellatra.enterprise.ui.login.LoginActivity;
import com.vellatra.enterprise.ui.login.LoginCodeFragment;
import com.vellatra.enterprise.ui.login.LoginFragment;
import com.vellatra.enterprise.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTest {

    private static final String ASSETS = "file:///android_asset/";

    /** Clicks the view, launches the screen it started and returns it. */
    private static <T extends Activity> T follow(Activity from, android.view.View view, Class<T> next) {
        view.performClick();
        // getNextStartedActivity takes the intent off the queue, so consecutive follow calls each
        // see the next screen started. The class check fails early if the click started a
        // different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** The page the web view loaded, which must be one of the app's assets. */
    private static String shownUrl(WebActivity web) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        // The open-and-close is the check itself: AssetManager.open throws IOException when the
        // path names no asset, which fails the test.
        web.getAssets().open(url.substring(ASSETS.length())).close();
        return url;
    }

    /**
     * Returns the first attached fragment of the given type, or throws an AssertionError naming
     * the type when none is attached.
     */
    private static Fragment tab(LoginActivity login, Class<?> type) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type);
    }

    @Test
    public void loginScreensLinkTheUserAgreement() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tvTab_my).performClick();
        waitUntil(() -> main.findViewById(R.id.rlMy_data) != null);
        LoginActivity login = follow(main, main.findViewById(R.id.rlMy_data), LoginActivity.class);
        // Both login fragments must be attached before tab can find either of them, so the test
        // waits for exactly two.
        waitUntil(() -> login.getSupportFragmentManager().getFragments().size() == 2);

        WebActivity web = follow(login, tab(login, LoginFragment.class).getView().findViewById(R.id.tvLogin_agreement), WebActivity.class);
        assertEquals(ASSETS + "yaqi.html", shownUrl(web));
        // The same LoginActivity is used again, so the second link is read from the code-login
        // fragment and only the newly started intent matters.
        web = follow(login, tab(login, LoginCodeFragment.class).getView().findViewById(R.id.tvLogin_agreement), WebActivity.class);
        assertEquals(ASSETS + "yaqi.html", shownUrl(web));
    }

    @Test
    public void certificationScreensLinkTheCertificationAgreement() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tvTab_my).performClick();
        waitUntil(() -> main.findViewById(R.id.rlMy_certification) != null);
        CertificationActivity choose = follow(main, main.findViewById(R.id.rlMy_certification), CertificationActivity.class);

        CertificationPersonalActivity personal = follow(choose, choose.findViewById(R.id.lyCert_personal),
                CertificationPersonalActivity.class);
        WebActivity web = follow(personal, personal.findViewById(R.id.tvPersonal_agreement), WebActivity.class);
        assertEquals(ASSETS + "certification.html", shownUrl(web));

        // The enterprise screen is started from the same chooser as the personal one. The personal
        // WebActivity's intent was already taken, so follow sees the enterprise one.
        CertificationEnterpriseActivity enterprise = follow(choose, choose.findViewById(R.id.lyCert_enterprise),
                CertificationEnterpriseActivity.class);
        web = follow(enterprise, enterprise.findViewById(R.id.tvEnterprise_agreement), WebActivity.class);
        assertEquals(ASSETS + "certification.html", shownUrl(web));
    }
}
