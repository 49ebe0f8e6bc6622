/*
 * Shared helpers for account tests: typing into and clicking views, launching the activity another
 * one really started, finding an attached fragment by class, opening MainActivity on the My page,
 * and reaching the local company store and the server. Each helper is static and keeps no state,
 * so a subclass can call them in any order, apart from the My page helpers needing MainActivity.
 */
package com.vellatra.enterprise.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.main.MainActivity;
import com.vellatra.enterprise.ui.main.MyFragment;
import com.vellatra.enterprise.utils.Des2;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Typing, clicking, following the screens the app starts, the stored company. */
public abstract class AccountTest extends AppTest {

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Launches the screen the activity really started, after checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The launcher with the My page shown. */
    protected static ActivityController<MainActivity> myPage() {
        // Waits until flMain holds a MyFragment with a view, so callers can look up My page rows
        // right away.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tvTab_my).performClick();
        waitUntil(() -> my(main.get()) != null);
        return main;
    }

    protected static View my(MainActivity main) {
        // Returns null while flMain holds any other fragment or none, which lets myPage poll on
        // it.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.flMain);
        return f instanceof MyFragment ? f.getView() : null;
    }

    protected static CompanyLocalDataSource store() {
        return CompanyLocalDataSource.getInstance(RuntimeEnvironment.getApplication(), SchedulerProvider.getInstance());
    }

    protected static String wrongCode(String mobile) {
        // Picks whichever of "000000" and "000001" differs from the code smsCode gives, so the
        // result is never the right code.
        return smsCode(mobile).equals("000000") ? "000001" : "000000";
    }

    /** What the stub answers a password login, as another client would send it. */
    protected static String loginRet(String mobile, String password) throws Exception {
        // Sends a CompanyLogin request with the password encrypted by Des2 and returns the reply's
        // "ret" field as a string.
        return call("GetCompanyInfo", "action", "CompanyLogin", "device", "Android", "mobile", mobile, "userId", "t",
                "password", Des2.encrypt(password, "YOUR_KEY")).getString("ret");
    }
}
