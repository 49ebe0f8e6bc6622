/*
 * Exercises the company profile editor. It is reached from the My page header and edits fields
 * through dialogs, sets the logo by camera or album followed by a crop, manages up to five
 * pictures through a picker and a preview, and saves to the server. After a save, the My page and
 * the local store show the new values. Helpers play the outside world: image writes real JPEGs,
 * type fills a dialog's vEdit and presses OK, tile clicks a picture tile and returns the intent it
 * started, and server reads the stored company back. Separate tests cover the permission request,
 * a crop error, a failed save, and the name and picture limits.
 */
package com.vellatra.enterprise.ui.company;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.main.MainActivity;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.photopicker.PhotoPagerActivity;
import com.vellatra.enterprise.weight.photopicker.PhotoPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyActivityTest extends AppTest {

    /**
     * The order matters: the logo test compares the requested permissions to this array element by
     * element.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Writes a 40×40 JPEG at quality 90 into the cache dir and returns its path. Reusing a name
     * overwrites the earlier file.
     */
    private static String image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper so work posted by the OK click runs before the next assertion.
     */
    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the row's click to open an AlertDialog holding an EditText with id vEdit; the typed
     * text is applied only through OK.
     */
    private static void type(Activity a, int row, String s) {
        a.findViewById(row).performClick();
        ((EditText) dialog().findViewById(R.id.vEdit)).setText(s);
        ok();
    }

    /** Clicks picture tile i and returns the activity it started. */
    private static Intent tile(Activity a, int i) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for positions not
        // laid out. Returns null when the click started nothing, as at the five-picture limit.
        RecyclerView rv = a.findViewById(R.id.rvCompany_image);
        rv.scrollToPosition(i);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Company stored() {
        return CompanyLocalDataSource.getInstance(RuntimeEnvironment.getApplication(),
                SchedulerProvider.getInstance()).getUser(RuntimeEnvironment.getApplication());
    }

    private static JSONObject server(Company c) throws Exception {
        // Unwraps the "Company" object from the GetCompanyInfo reply for the company's mobile.
        return call("GetCompanyInfo", "action", "GetCompanyInfo", "mobile", c.getMobile()).getJSONObject("Company");
    }

    /** The My page's header row; the CompanyActivity it started. */
    private static ActivityController<CompanyActivity> open(MainActivity main) {
        Fragment my = main.getSupportFragmentManager().findFragmentById(R.id.flMain);
        my.getView().findViewById(R.id.rlMy_data).performClick();
        // Needs the My page already shown in flMain; builds CompanyActivity from the intent the
        // header row really started.
        return Robolectric.buildActivity(CompanyActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void editProfileFromMyPageAndSave() throws Exception {
        Company c = loggedIn();
        // Seeds trade kind "3" and a pic1 on the server before any screen opens. The wait below
        // holds until the My page has copied the server's pic1 into the local store.
        call("GetCompanyInfo", "action", "CompanyInfo", "mobile", c.getMobile(), "tradekind", "3", "pic1", "aGVsbG8=");
        String oldPic = server(c).getString("pic1");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tvTab_my).performClick();
        waitUntil(() -> oldPic.equals(stored().getPic1()));

        ActivityController<CompanyActivity> ctl = open(main);
        CompanyActivity a = ctl.get();
        View v = a.findViewById(R.id.flCompany);
        assertEquals("张经理", text(v, R.id.tvCompany_name));
        assertEquals("星河科技", text(v, R.id.tvCompany));
        a.findViewById(R.id.ivCompany_top_close).performClick();
        // Closing the banner hides it, and it stays hidden in a CompanyActivity opened later.
        assertEquals(View.GONE, a.findViewById(R.id.rlCompany_top).getVisibility());

        type(a, R.id.lyCompany_name, "李主管");
        type(a, R.id.lyCompany, "星河传媒");
        // the trade list comes from GetTradeKind, with the stored trade preselected
        waitUntil(() -> dialogHasTrades(a));
        // Stored trade kind "3" shows as checked position 2. Clicking position 3 then selects the
        // trade that is later saved as "互联网/IT".
        ListView trades = dialog().getListView();
        assertEquals(2, trades.getCheckedItemPosition());
        trades.performItemClick(null, 3, 3);
        ok();
        // Accepting the address dialog unchanged sets its default region, "北京市 北京市 东城区".
        a.findViewById(R.id.lyCompany_address).performClick();
        ok();
        ((EditText) a.findViewById(R.id.etCompany_address)).setText("中关村大街1号");
        ((EditText) a.findViewById(R.id.etCompany_resume)).setText("专注教育");
        // The counter shows 296 because the resume "专注教育" has 4 characters and 296 + 4 = 300.
        assertEquals("李主管|星河传媒|互联网/IT|北京市 北京市 东城区|您还可以输入296个字",
                String.join("|", text(v, R.id.tvCompany_name), text(v, R.id.tvCompany), text(v, R.id.tvCompany_job),
                        text(v, R.id.tvCompany_address), text(v, R.id.tvCompany_last)));

        // the logo: camera (the screen is paused meanwhile, as on a device), then the square crop
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // With the permissions granted, the click opens the source dialog directly; item 0 starts
        // the camera.
        a.findViewById(R.id.lyCompany_icon).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ctl.pause().stop();
        // No result intent is given because the camera wrote to the EXTRA_OUTPUT Uri; the crop is
        // then started on that same Uri.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ctl.restart().start().resume();
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // The crop result carries its output file under EXTRA_OUTPUT, and that file becomes the
        // logo that is uploaded on save.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(image("logo.jpg")))));

        // a new picture from the picker, then the stored one deleted in the preview
        Intent picker = tile(a, 1);
        // Tile 0 holds the stored pic1, so tile 1 is the add tile, and it opens the picker.
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", list(image("pic.jpg"))));
        // Tile 0 opens the preview pager; its first toolbar item deletes the picture, and the
        // pager's result is handed back to the editor.
        Intent preview = tile(a, 0);
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, preview).setup().get();
        Toolbar pagerBar = pager.findViewById(R.id.toolbar_pager);
        waitUntil(() -> pagerBar.getMenu().size() > 0);
        pagerBar.getMenu().performIdentifierAction(pagerBar.getMenu().getItem(0).getItemId(), 0);
        shadowOf(a).receiveResult(preview, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // Deleting in the preview clears pic1 on the server at once, before any save.
        waitUntil(() -> server(c).getString("pic1").isEmpty());
        // The trade chosen earlier survives the picture round trips.
        assertEquals("互联网/IT", text(v, R.id.tvCompany_job));

        Toolbar bar = a.findViewById(R.id.toolbar_company);
        waitUntil(() -> bar.getMenu().findItem(R.id.action_save) != null);
        bar.getMenu().performIdentifierAction(R.id.action_save, 0);
        // The progress dialog shows while the save runs; it is closed once the activity finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(a::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        JSONObject s = server(c);
        assertEquals("李主管|星河传媒|互联网/IT|北京市 北京市 东城区|中关村大街1号|专注教育",
                String.join("|", s.getString("username"), s.getString("companyname"), s.getString("tradekind"),
                        s.getString("province") + " " + s.getString("city") + " " + s.getString("area"),
                        s.getString("address"), s.getString("ncontent")));
        // After saving, the logo and the newly picked picture, now pic1, are URLs. pic2 is empty
        // because only one picture remained.
        assertTrue(s.getString("logo").startsWith("http") && s.getString("pic1").startsWith("http"));
        assertEquals("", s.getString("pic2"));

        // back on the My page: it refreshes the stored company; the banner stays closed
        mainController.pause().resume();
        // Resuming main makes the My page refresh from the server. The company name is awaited,
        // and then the stored logo and pic1 must match the server's.
        Fragment my = main.getSupportFragmentManager().findFragmentById(R.id.flMain);
        waitUntil(() -> "星河传媒".equals(text(my.getView(), R.id.tvMy_name)));
        assertEquals("李主管", text(my.getView(), R.id.tvMy_school));
        assertEquals(s.getString("logo") + s.getString("pic1"), stored().getLogo() + stored().getPic1());
        // A second editor opened from the refreshed My page loads the saved address and keeps the
        // banner closed.
        CompanyActivity again = open(main).get();
        assertEquals(View.GONE, again.findViewById(R.id.rlCompany_top).getVisibility());
        assertEquals("中关村大街1号", ((EditText) again.findViewById(R.id.etCompany_address)).getText().toString());
    }

    /**
     * Clicks the trade row on every poll and reports whether the latest dialog has a list, which
     * is true once the trades have loaded.
     */
    private static boolean dialogHasTrades(Activity a) {
        a.findViewById(R.id.lyCompany_job).performClick();
        return dialog().getListView() != null;
    }

    @Test
    public void logoAsksForPermissionsThenCropsAnAlbumPictureOrToastsTheCropError() throws Exception {
        loggedIn();
        // No permissions are granted yet, so the click requests PERMS instead of showing the
        // source dialog.
        CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        a.findViewById(R.id.lyCompany_icon).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(asked.requestedPermissions));
        assertNull(ShadowDialog.getLatestDialog());
        // Takes any intent already started off the queue, so the next read returns the album pick.
        shadowOf(a).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // new int[3] is three zeros, which means PERMISSION_GRANTED for each of the three
        // permissions, and the source dialog then opens.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);

        // Item 1 of the source dialog picks from the album with ACTION_GET_CONTENT; the picked Uri
        // is then handed to the crop.
        dialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.fromFile(new File(image("album.jpg")));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // Result code 404 with a Throwable under "error" makes the screen toast that exception's
        // message.
        shadowOf(a).receiveResult(crop, 404, new Intent().putExtra("error", new RuntimeException("无法裁剪")));
        assertEquals("无法裁剪", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSaveSaysSoAndEndsTheWait() throws Exception {
        loggedIn();
        CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        Toolbar bar = a.findViewById(R.id.toolbar_company);
        waitUntil(() -> bar.getMenu().findItem(R.id.action_save) != null);
        // Only the next CompanyInfo request fails, so the save shows the failure toast and closes
        // the progress dialog.
        server.failNext("CompanyInfo");
        bar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitForToast("请求失败，请稍后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing()); // the edits stay for another try
    }

    @Test
    public void namesNeedTwoCharactersAndPicturesStopAtFive() throws Exception {
        loggedIn();
        CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        // Single-character names are rejected, and the previous values stay in place.
        type(a, R.id.lyCompany_name, "李");
        type(a, R.id.lyCompany, "星");
        View v = a.findViewById(R.id.flCompany);
        assertEquals("张经理|星河科技", text(v, R.id.tvCompany_name) + "|" + text(v, R.id.tvCompany));

        Intent picker = tile(a, 0);
        // With no pictures, tile 0 is the add tile, and it asks the picker for at most 5.
        assertEquals(5, picker.getIntExtra("MAX_COUNT", 0));
        ArrayList<String> five = list(image("1.jpg"), image("2.jpg"), image("3.jpg"), image("4.jpg"), image("5.jpg"));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", five));
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.rvCompany_image)).getAdapter().getItemCount());
        Intent preview = tile(a, 4);
        // Returning the same five from the preview keeps the count at five.
        shadowOf(a).receiveResult(preview, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(five)));
        // With five pictures, tile 5 starts nothing and toasts the limit instead.
        assertNull(tile(a, 5));
        assertEquals("图片数量不得超过5个", ShadowToast.getTextOfLatestToast());
    }
}
