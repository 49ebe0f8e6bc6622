package com.vellatra.enterprise;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.utils.Des2;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the server stand-in, started once per Robolectric sandbox; the app reads its
 * address from the "api.base" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StubServer server = startServer();
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 100000));

    private static StubServer startServer() {
        try {
            StubServer stub = StubServer.start(0);
            System.setProperty("api.base", stub.baseUrl());
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void freshStore() {
        CompanyLocalDataSource.destroyInstance();
    }

    /** Idles the main looper until the condition holds, giving the stub's replies time to arrive. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(15);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The colour in the middle of the picture the image view shows, 0 while it shows none. */
    protected static int shownColour(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected static View view(Fragment fragment) {
        return fragment.getView();
    }

    protected static String newMobile() {
        return String.format("139%08d", mobiles.incrementAndGet());
    }

    /** The code the SMS gateway stand-in sent last to this mobile. */
    protected static String smsCode(String mobile) {
        List<String> sent = server.sentSms();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).startsWith(mobile + " ")) {
                return sent.get(i).substring(mobile.length() + 1);
            }
        }
        throw new AssertionError("no code sent to " + mobile);
    }

    /** Calls the stub as another client would; the answer's JSON. */
    protected static JSONObject call(String page, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + page + ".aspx").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a company on the stub (SMS code, DES password) and returns its mobile. */
    protected static String registerCompany(String password) throws Exception {
        String mobile = newMobile();
        call("GetCompanyInfo", "action", "SendCode", "mobile", mobile, "userId", "t", "sname", "t");
        call("GetCompanyInfo", "action", "RegCompany", "code", smsCode(mobile), "companyname", "星河科技",
                "device", "Android", "mobile", mobile, "name", "张经理", "userId", "t",
                "password", Des2.encrypt(password, "YOUR_KEY"));
        return mobile;
    }

    /** A registered company stored on the device, as a login leaves it. */
    protected static Company loggedIn() throws Exception {
        String mobile = registerCompany("secret1");
        Company company = new Gson().fromJson(call("GetCompanyInfo", "action", "GetCompanyInfo", "mobile", mobile)
                .getString("Company"), Company.class);
        CompanyLocalDataSource.getInstance(RuntimeEnvironment.getApplication(), SchedulerProvider.getInstance())
                .saveUser(company);
        return company;
    }
}
