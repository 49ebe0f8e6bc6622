/*
 * Drives personal and enterprise certification end to end. Each test reaches CertificationActivity
 * from the My page, fills in photos and fields, submits, then reads back what the server stored
 * through GetCompanyAuth and checks the My page badge and the release screen. Photo frames are
 * answered without real UI: camera runs CameraActivity on the started intent and passes its result
 * back, while picker writes a 40×40 JPEG and returns its path under SELECTED_PHOTOS. The main
 * field is set only by certification and read by my and assertCertified, so certification must run
 * first in a test that uses them.
 */
package com.vellatra.enterprise.ui.certification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.ui.WebActivity;
import com.vellatra.enterprise.ui.main.MainActivity;
import com.vellatra.enterprise.ui.release.ReleaseActivity;
import com.vellatra.enterprise.weight.photopicker.PhotoPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CertificationActivityTest extends AppTest {

    /**
     * Null until certification() builds it; my() and assertCertified() dereference it.
     */
    private ActivityController<MainActivity> main;

    /**
     * The view of whatever fragment is in flMain, or null before that fragment has a view, which
     * is why callers wait on it.
     */
    private View my() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.flMain).getView();
    }

    /** The My page's certification row; the CertificationActivity it started. */
    private CertificationActivity certification() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tvTab_my).performClick();
        waitUntil(() -> my() != null);
        my().findViewById(R.id.rlMy_certification).performClick();
        return next(main.get(), CertificationActivity.class);
    }

    /**
     * Takes the next started intent, fails unless it targets cls, and builds and sets up that
     * activity from it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the camera stand-in on the intent the frame started and hands its result back. */
    private static void camera(Activity a, int frame) {
        a.findViewById(frame).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Hands the camera activity's recorded result code and intent to the screen's
        // onActivityResult, as if the camera had returned to it.
        shadowOf(a).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Answers the PhotoPicker the frame opened with a photo made here. */
    private static void picker(Activity a, int frame) throws Exception {
        a.findViewById(frame).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), intent.getComponent().getClassName());
        // Every call writes the same cache file, so a second picker call overwrites the photo the
        // first one returned.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "held.jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(f.getPath()))));
    }

    private static void fill(Activity a, int name, String n, int card, String c) {
        ((EditText) a.findViewById(name)).setText(n);
        ((EditText) a.findViewById(card)).setText(c);
    }

    /**
     * Asks the server for the company's stored certification. The tests pass type "2" after a
     * personal submit and "1" after an enterprise submit.
     */
    private static JSONObject auth(Company c, String type) {
        return call("GetCompanyInfo", "action", "GetCompanyAuth", "mobile", c.getMobile(), "type", type);
    }

    /** The refreshed My page shows the certified badge; publishing no longer asks for certification. */
    private void assertCertified() {
        // Pausing and resuming the main activity makes the My page resume and reload. The badge is
        // awaited because the reload can finish after resume returns.
        main.pause().resume();
        ImageView badge = my().findViewById(R.id.ivMy_auth);
        waitUntil(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.mipmap.icon_authenticated);
        main.get().findViewById(R.id.tvTab_release).performClick();
        ReleaseActivity release = next(main.get(), ReleaseActivity.class);
        // A certified company's release screen hides the certification prompt, checked as GONE
        // rather than INVISIBLE.
        assertEquals(View.GONE, release.findViewById(R.id.lyRelease_certification).getVisibility());
    }

    @Test
    public void certifyAsPerson() throws Exception {
        Company c = loggedIn();
        CertificationActivity cert = certification();
        cert.findViewById(R.id.lyCert_personal).performClick();
        CertificationPersonalActivity p = next(cert, CertificationPersonalActivity.class);
        // On first open there is no stored certification, and the screen says so with a toast
        // before any input.
        waitForToast("暂无认证信息");
        camera(p, R.id.ivPersonal_1);
        camera(p, R.id.ivPersonal_2);
        ImageView front = p.findViewById(R.id.ivPersonal_1);
        waitUntil(() -> front.getDrawable() != null);
        // Both camera results have arrived, yet the name field is still empty; the name is typed
        // by hand below.
        assertEquals("", text(p.getWindow().getDecorView(), R.id.etPersonal_name));
        picker(p, R.id.ivPersonal_3);
        p.findViewById(R.id.tvPersonal_agreement).performClick();
        Intent web = shadowOf(p).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link passes the asset page under the "url" extra, which WebActivity
        // receives.
        assertEquals("file:///android_asset/certification.html", web.getStringExtra("url"));

        fill(p, R.id.etPersonal_name, "张三", R.id.etPersonal_card, "110101199001011234");
        p.findViewById(R.id.btnPersonal).performClick();
        waitForToast("认证信息提交成功");
        assertTrue(p.isFinishing());
        JSONObject sent = auth(c, "2").getJSONObject("companyAuth");
        // Each of the three photos was uploaded: what the server keeps is a URL starting with
        // "http", not the local path.
        for (String pic : new String[]{"pic1", "pic2", "pic3"}) {
            assertTrue(sent.getString(pic).startsWith("http"));
        }
        assertCertified();

        // reopened: the stored values, and the photos, already URLs, are not uploaded again
        cert.findViewById(R.id.lyCert_personal).performClick();
        CertificationPersonalActivity again = next(cert, CertificationPersonalActivity.class);
        waitForToast("获取成功");
        assertEquals("张三", text(again.getWindow().getDecorView(), R.id.etPersonal_name));
        assertEquals("110101199001011234", text(again.getWindow().getDecorView(), R.id.etPersonal_card));
        ImageView held = again.findViewById(R.id.ivPersonal_3);
        waitUntil(() -> held.getDrawable() != null);
        again.findViewById(R.id.btnPersonal).performClick();
        waitUntil(again::isFinishing);
        // Resubmitting unchanged data stores an identical record, compared as JSON text, so photos
        // already held as URLs did not produce new uploads.
        assertEquals(sent.toString(), auth(c, "2").getJSONObject("companyAuth").toString());
    }

    @Test
    public void certifyAsEnterprise() throws Exception {
        Company c = loggedIn();
        CertificationActivity cert = certification();
        cert.findViewById(R.id.lyCert_enterprise).performClick();
        CertificationEnterpriseActivity e = next(cert, CertificationEnterpriseActivity.class);
        waitForToast("暂无认证信息");
        camera(e, R.id.ivEnterprise_1);
        picker(e, R.id.ivEnterprise_2);
        fill(e, R.id.etEnterprise_name, "星河科技有限公司", R.id.etEnterprise_card, "91110000MA01ABCD1X");
        e.findViewById(R.id.btnEnterprise).performClick();
        // The progress dialog is up right after the click and hidden once the success toast
        // appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("认证信息提交成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONObject sent = auth(c, "1").getJSONObject("companyAuth");
        assertEquals("星河科技有限公司", sent.getString("name"));
        assertTrue(sent.getString("pic1").startsWith("http") && sent.getString("pic2").startsWith("http"));
        assertCertified();
    }

    @Test
    public void refusedOrFailedSubmitKeepsTheScreenAndAClosedOneHearsNothing() throws Exception {
        loggedIn();
        // The server does not answer while its lock is held, so the enterprise screen's info
        // request is still pending when it is destroyed. The final count of three toasts is only
        // the personal screen's: empty info, incomplete fields and request failure.
        synchronized (server) { // the stand-in answers no one meanwhile
            Robolectric.buildActivity(CertificationEnterpriseActivity.class).setup().pause().stop().destroy();
        }
        CertificationPersonalActivity p = Robolectric.buildActivity(CertificationPersonalActivity.class).setup().get();
        waitForToast("暂无认证信息");
        p.findViewById(R.id.btnPersonal).performClick();
        // Submitting with nothing filled in is rejected locally: a toast, no progress dialog, and
        // the screen stays open.
        waitForToast("请填写完整的认证信息");
        assertFalse(p.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Makes the next CompanyAuth request fail, so the second submit reaches the server and
        // gets the failure toast instead of finishing.
        server.failNext("CompanyAuth");
        p.findViewById(R.id.btnPersonal).performClick();
        waitForToast("请求失败，请稍后重试");
        assertFalse(p.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the enterprise screen, closed before its certification info came, showed none of it
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
