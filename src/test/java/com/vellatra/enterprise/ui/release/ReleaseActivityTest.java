/*
 * Robolectric tests of publishing a job from ReleaseActivity, which is reached through the main
 * screen's release tab. The form is filled through bottom-sheet dialogs, AlertDialog lists and two
 * MoreActivity sub-forms, whose results are handed back to the form by hand. Photo tiles first go
 * through a simulated permission answer and then the picker and preview screens. Published jobs
 * are read back from the server and compared field by field. The fields hold the state the helpers
 * share: `open(boolean)` must run first to set company, main, release and form, and `next` records
 * in `asked` the intent that a later `back` answers.
 */
package com.vellatra.enterprise.ui.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.squareup.timessquare.CalendarCellView;
import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.certification.CertificationActivity;
import com.vellatra.enterprise.ui.main.MainActivity;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.photopicker.PhotoPagerActivity;
import com.vellatra.enterprise.weight.photopicker.PhotoPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReleaseActivityTest extends AppTest {

    /**
     * The logged-in company; after certification it is replaced by the server's copy, so its
     * mobile and status match what the app stores.
     */
    private Company company;
    private MainActivity main;
    private ReleaseActivity release;
    private View form;
    /**
     * The intent last taken by `next`; `back` delivers the child screen's result as the answer to
     * this request.
     */
    private Intent asked;
    /**
     * The extra that Android's permission request intent carries its permission names under;
     * `answer` reads it and echoes it in the result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void certifiedCompanyPublishesJobWithEveryChoiceAndSeesItHome() throws Exception {
        // Two images in DCIM give the photo picker something to list.
        photo("a.jpg");
        photo("b.jpg");
        open(true);
        assertEquals(View.GONE, form.findViewById(R.id.lyRelease_certification).getVisibility());
        // Steps 0 to 3 fill the title, content, head count and job type.
        for (int step = 0; step < 4; step++) {
            fill(step);
        }
        assertEquals("促销 - 派单员", text(form, R.id.tvRelease_type));
        click(form, R.id.lyRelease_category);
        // Item 1 of the category list is 实习, which also changes the title's hint.
        choose(1);
        assertEquals("实习", text(form, R.id.tvRelease_category));
        assertEquals("实习标题(限制输入20个字)", ((EditText) form.findViewById(R.id.etRelease_title)).getHint().toString());

        // 短期: today is preselected, two days of next month are tapped on the calendar
        Dialog sheet = sheet(R.id.lyRelease_date);
        ListView calendar = sheet.findViewById(R.id.calendar_view);
        // Selection 1 scrolls the calendar list to next month. `idle` lays it out, and `cells`
        // collects only that month's days, so cells 0 and 1 are days 1 and 2. That matches the
        // month-01 and month-02 parts of jobdate below.
        calendar.setSelection(1);
        idle();
        List<CalendarCellView> cells = new ArrayList<>();
        cells(calendar.getChildAt(0), cells);
        cells.get(0).performClick();
        cells.get(1).performClick();
        assertEquals("2", cells.get(1).getDayOfMonthTextView().getText().toString());
        confirm(sheet, R.id.tvDate_confirm);
        assertEquals("短期兼职", text(form, R.id.tvRelease_date));

        sheet = sheet(R.id.lyRelease_time);
        // rbTime_2 picks set hours. Only the morning hour and the afternoon minutes are turned;
        // the other two wheels are read off as shown, because untouched wheels send their
        // displayed value.
        sheet.findViewById(R.id.rbTime_2).performClick();
        // the wheels left untouched send what they show
        turn(sheet, R.id.wvTime_hour, 7);
        String morningMinutes = shown(sheet, R.id.wvTime_minutes);
        // Tapping tvTime_type switches the wheels from morning to afternoon.
        sheet.findViewById(R.id.tvTime_type).performClick();
        turn(sheet, R.id.wvTime_minutes, 45);
        String afternoonHour = shown(sheet, R.id.wvTime_hour);
        confirm(sheet, R.id.tvTime_confirm);
        assertEquals("上午:8-" + morningMinutes + "至下午" + afternoonHour + "-45", text(form, R.id.tvRelease_time));

        sheet = sheet(R.id.lyRelease_address);
        // With rbAddress_2 and a typed street, the form shows the street, and AddressType is sent
        // as 限定地址.
        sheet.findViewById(R.id.rbAddress_2).performClick();
        type(root(sheet), R.id.etAddress, "中关村大街1号");
        confirm(sheet, R.id.tvAddress_confirm);
        assertEquals("中关村大街1号", text(form, R.id.tvRelease_address));

        MoreActivity more = more(R.id.lyRelease_salary);
        // In this pay form, choice 0 gives the unit 小时 and choice 2 gives the settlement 周结, both
        // checked in the published job.
        View page = root(more);
        type(page, R.id.etMore_money, "150");
        click(page, R.id.tvMore_time);
        choose(0);
        click(page, R.id.lyMore_type);
        choose(2);
        type(page, R.id.etMore_welfare, "包午餐");
        // `save` finishes MoreActivity; `back` then hands its result to the release form, which
        // updates the salary row.
        back(save(more));
        assertEquals("150元", text(form, R.id.tvRelease_salary));

        more = more(R.id.lyRelease_other);
        page = root(more);
        // Sex choice 2 is 女, education choice 4 is 本科, and city choice 1 is 上海. The age switch
        // with only a start of 20 is sent with ageend 50.
        click(page, R.id.lyMore_sex);
        choose(2);
        click(page, R.id.lyMore_education);
        choose(4);
        click(page, R.id.lyMore_city);
        choose(1);
        click(page, R.id.swMore_age);
        type(page, R.id.etMore_start_age, "20");
        click(page, R.id.swMore_health);
        back(save(more));
        assertEquals("上海", text(form, R.id.tvRelease_other));

        // Step 6 confirms the end-date sheet as it opens, which leaves today as the cutoff.
        fill(6);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertEquals(today, text(form, R.id.tvRelease_end));
        sheet = sheet(R.id.lyRelease_principal);
        type(root(sheet), R.id.etPrincipal_name, "王小明");
        confirm(sheet, R.id.tvPrincipal_confirm);
        // The principal row shows the typed name plus the company's own mobile.
        assertEquals("王小明 " + company.getMobile(), text(form, R.id.tvRelease_principal));

        // photos: the permissions are asked first; once granted the add tile opens the picker
        tile(0);
        answer(release, true);
        assertNull(shadowOf(release).getNextStartedActivity());
        tile(0);
        PhotoPickerActivity picker = open(PhotoPickerActivity.class);
        answer(picker, true);
        // Picking photos 1 and 2 and confirming gives three tiles: two photos and the add tile.
        tile(picker, 1);
        tile(picker, 2);
        menu(picker, R.id.toolbar_picker, 0);
        back(picker);
        assertEquals(3, tiles());
        // Tapping photo 0 opens the preview; after its first menu action the count drops from 3 to
        // 2.
        tile(0);
        PhotoPagerActivity preview = open(PhotoPagerActivity.class);
        menu(preview, R.id.toolbar_pager, 0);
        back(preview);
        assertEquals(2, tiles());

        JSONObject job = publish();
        Calendar next = Calendar.getInstance();
        // Next month's "yyyy-MM-" prefix builds the two calendar days expected in jobdate.
        next.add(Calendar.MONTH, 1);
        String month = new SimpleDateFormat("yyyy-MM-").format(next.getTime());
        expect(job, "jobname", "周末促销员", "ncontent", "派发传单", "recruitment", "3", "jobtype", "实习",
                "btradetype", "2", "stradetype", "22", "jobdatatype", "短期",
                "jobdate", today + " " + month + "01 " + month + "02 ", "jobtime", "上午:8-06至下午18-45",
                "AddressType", "限定地址", "address", "中关村大街1号", "salary", "150", "unit", "小时",
                "settlement", "周结", "commission", "", "welfare", "包午餐", "sex", "女", "edu", "本科",
                "showcity", "上海", "agetype", "1", "agestart", "20", "ageend", "50", "heighttype", "0",
                "heightstart", "", "health", "1", "cutofftime", today, "username", "王小明", "pic2", "");
        // The one remaining photo was uploaded and is sent as a URL, while pic2 stays empty.
        assertTrue(job.getString("pic1").startsWith("http"));

        // After a publish the app starts CommitActivity; its button finishes both it and the
        // release form.
        CommitActivity commit = open(CommitActivity.class);
        commit.findViewById(R.id.btnCommit).performClick();
        assertTrue(commit.isFinishing() && release.isFinishing());
        main.findViewById(R.id.tvTab_home).performClick();
        // The home tab lists the new job once its list has loaded, so the row count and title are
        // polled.
        waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.rvMain);
            return list.getChildCount() == 1 && "周末促销员".equals(text(list.getChildAt(0), R.id.tvSimple_title));
        });
    }

    @Test
    public void releaseNamesTheFirstMissingFieldInFormOrder() throws Exception {
        open(true);
        // The toasts are in the order of `fill`'s steps, so each click names the field the
        // previous step left empty.
        String[] toasts = {"请输入标题", "请输入工作内容", "请输入招聘人数", "请选择职位类型", "请选择薪酬",
                "请选择更多限制条件", "请选择招聘截止日期"};
        for (int step = 0; step < toasts.length; step++) {
            click(form, R.id.btnRelease);
            assertEquals(toasts[step], ShadowToast.getTextOfLatestToast());
            fill(step);
        }
    }

    @Test
    public void longTermDateAndUnlimitedTimeAndAddressAreSentAsShown() throws Exception {
        open(true);
        for (int step = 0; step < 7; step++) {
            fill(step);
        }
        // The first date sheet sets a free text, and reopening it with rbDate_4 replaces that text
        // with 寒暑假.
        Dialog sheet = sheet(R.id.lyRelease_date);
        sheet.findViewById(R.id.rbDate_2).performClick();
        type(root(sheet), R.id.etDate, "每周六");
        confirm(sheet, R.id.tvDate_confirm);
        assertEquals("每周六", text(form, R.id.tvRelease_date));
        sheet = sheet(R.id.lyRelease_date);
        sheet.findViewById(R.id.rbDate_4).performClick();
        confirm(sheet, R.id.tvDate_confirm);
        assertEquals("寒暑假", text(form, R.id.tvRelease_date));

        sheet = sheet(R.id.lyRelease_time);
        sheet.findViewById(R.id.rbTime_2).performClick();
        confirm(sheet, R.id.tvTime_confirm);
        // Confirming set hours while still in the morning is refused with a hint toast; after
        // switching to afternoon the sheet closes.
        assertEquals("请点击 '上午' 切换成下午状态", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.tvTime_type).performClick();
        confirm(sheet, R.id.tvTime_confirm);
        assertFalse(sheet.isShowing());
        sheet = sheet(R.id.lyRelease_time);
        sheet.findViewById(R.id.rbTime_1).performClick();
        confirm(sheet, R.id.tvTime_confirm);
        assertEquals("不限工作时间", text(form, R.id.tvRelease_time));

        sheet = sheet(R.id.lyRelease_address);
        sheet.findViewById(R.id.rbAddress_2).performClick();
        // rbAddress_2 with no street typed shows 不限工作地点, and the address is sent empty.
        confirm(sheet, R.id.tvAddress_confirm);
        assertEquals("不限工作地点", text(form, R.id.tvRelease_address));

        sheet = sheet(R.id.lyRelease_principal);
        type(root(sheet), R.id.etPrincipal_name, "王");
        confirm(sheet, R.id.tvPrincipal_confirm);
        // A single-character name is refused and the sheet stays open, so the principal keeps the
        // default name 张经理 seen in the published job.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());

        // The next AddCompanyJob request fails: a toast appears and the progress dialog closes.
        // The click inside `publish` then succeeds with the same form.
        server.failNext("AddCompanyJob");
        click(form, R.id.btnRelease);
        waitForToast("请求失败，请稍后重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        expect(publish(), "jobtype", "兼职", "jobdatatype", "长期", "jobdate", "寒暑假", "jobtime", "不限工作时间",
                "AddressType", "不限工作地点", "address", "", "username", "张经理", "pic1", "");
    }

    @Test
    public void moreFormsRequirePayAndReopenWithEarlierChoices() throws Exception {
        open(true);
        MoreActivity more = more(R.id.lyRelease_salary);
        View page = root(more);
        // Saving the pay form with no base pay is refused and the form stays open.
        menu(more, R.id.toolbar_more, R.id.action_save);
        assertEquals("请输入基本工资", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        type(page, R.id.etMore_money, "3000");
        click(page, R.id.tvMore_time);
        // Time-unit choice 3 is 月. The settlement is left alone and reopens as 日结.
        choose(3);
        type(page, R.id.etMore_push, "5%");
        back(save(more));
        page = root(more(R.id.lyRelease_salary));
        assertEquals("3000", text(page, R.id.etMore_money));
        assertEquals("月", text(page, R.id.tvMore_time));
        assertEquals("日结", text(page, R.id.tvMore_type));
        assertEquals("5%", text(page, R.id.etMore_push));

        more = more(R.id.lyRelease_other);
        page = root(more);
        // Turning the height switch on shows the height row; the age row stays hidden because its
        // switch is off.
        click(page, R.id.swMore_height);
        type(page, R.id.etMore_end_height, "180");
        click(page, R.id.lyMore_sex);
        choose(1);
        back(save(more));
        page = root(more(R.id.lyRelease_other));
        assertEquals("男", text(page, R.id.tvMore_sex));
        assertTrue(((CompoundButton) page.findViewById(R.id.swMore_height)).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lyMore_height).getVisibility());
        assertEquals("180", text(page, R.id.etMore_end_height));
        assertEquals(View.GONE, page.findViewById(R.id.lyMore_age).getVisibility());
    }

    @Test
    public void uncertifiedCompanyIsSentToCertificationAndNothingIsSent() throws Exception {
        open(false);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lyRelease_certification).getVisibility());
        // The certification row opens CertificationActivity; `next` checks that and consumes the
        // intent.
        click(form, R.id.lyRelease_certification);
        next(CertificationActivity.class);
        for (int step = 0; step < 7; step++) {
            fill(step);
        }
        click(form, R.id.btnRelease);
        // An uncertified release attempt shows a snackbar, whose action also opens certification.
        assertEquals("只有认证成功,才可以发布职位信息哦!",
                text(root(release), android.support.design.R.id.snackbar_text));
        click(root(release), android.support.design.R.id.snackbar_action);
        next(CertificationActivity.class);
        // Nothing reached the server, so the company's job list is empty.
        assertTrue(call("GetCompanyJob", "action", "GetjobList", "mobile", company.getMobile())
                .getJSONArray("CompanyJobInfoList").length() == 0);
    }

    @Test
    public void photosNeedThePermissionsAndStopAtFive() throws Exception {
        for (int i = 1; i <= 5; i++) {
            photo(i + ".jpg");
        }
        open(true);
        tile(0);
        // A denied answer leaves the add tile asking again on the next tap.
        answer(release, false);
        tile(0);
        answer(release, true);
        assertNull(shadowOf(release).getNextStartedActivity());
        tile(0);
        PhotoPickerActivity picker = open(PhotoPickerActivity.class);
        answer(picker, true);
        // Five tiles are picked, one for each photo written above.
        for (int i = 1; i <= 5; i++) {
            tile(picker, i);
        }
        menu(picker, R.id.toolbar_picker, 0);
        back(picker);
        assertEquals(5, tiles());
        tile(4);
        back(open(PhotoPagerActivity.class));
        // Backing out of the preview unchanged keeps the five photos.
        assertEquals(5, tiles()); // five photos back from the preview, and no add tile beside them
    }

    // ---------------------------------------------------------------- helpers

    private void open(boolean certified) throws Exception {
        // Each test starts from a fresh login. When certified, the company is certified on the
        // server, read back and saved to local storage so the app sees the certified state.
        company = loggedIn();
        if (certified) {
            call("GetCompanyInfo", "action", "CompanyAuth", "mobile", company.getMobile(), "type", "2",
                    "name", "张三", "cardno", "110101199001011234");
            company = new Gson().fromJson(call("GetCompanyInfo", "action", "GetCompanyInfo", "mobile",
                    company.getMobile()).getString("Company"), Company.class);
            CompanyLocalDataSource.getInstance(RuntimeEnvironment.getApplication(),
                    SchedulerProvider.getInstance()).saveUser(company);
        }
        // The release tab starts ReleaseActivity from main, and `open` builds it from that intent.
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tvTab_release).performClick();
        release = open(ReleaseActivity.class);
        form = release.findViewById(R.id.flRelease);
    }

    /** Fills the required fields, one per step, in the order the form checks them. */
    private void fill(int step) {
        // Step numbers follow the order in which the release button checks fields. Steps 6 and
        // above all fall through to the end-date confirm.
        switch (step) {
            case 0: type(form, R.id.etRelease_title, "周末促销员"); break;
            case 1: type(form, R.id.etRelease_content, "派发传单"); break;
            case 2: type(form, R.id.etRelease_number, "3"); break;
            case 3:
                // The type sheet's lists may take time to appear, so the click is repeated inside
                // the poll until its left list exists. `click` returns true so it can sit in this
                // condition.
                waitUntil(() -> click(form, R.id.lyRelease_type) && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.rvType_left) != null);
                Dialog sheet = ShadowDialog.getLatestDialog();
                // Position 1 in both columns gives 促销 - 派单员.
                tile(sheet.findViewById(R.id.rvType_left), 1);
                tile(sheet.findViewById(R.id.rvType_right), 1);
                break;
            case 4:
                MoreActivity more = more(R.id.lyRelease_salary);
                type(root(more), R.id.etMore_money, "150");
                back(save(more));
                break;
            // The "other" form is saved with its defaults, which is enough to mark it filled.
            case 5: back(save(more(R.id.lyRelease_other))); break;
            default: confirm(sheet(R.id.lyRelease_end), R.id.tvDate_confirm);
        }
    }

    private JSONObject publish() throws Exception {
        // Peeking, not taking, leaves the CommitActivity intent queued for a later
        // `open(CommitActivity.class)`.
        click(form, R.id.btnRelease);
        waitUntil(() -> shadowOf(release).peekNextStartedActivity() != null);
        // Job 0 of the company's list is the one just published, since each test starts with a
        // fresh login.
        return call("GetCompanyJob", "action", "GetjobList", "mobile", company.getMobile())
                .getJSONArray("CompanyJobInfoList").getJSONObject(0);
    }

    private static void expect(JSONObject job, String... keyValues) throws Exception {
        // Arguments come in key and value pairs, and the key doubles as the assertion message; an
        // odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            assertEquals(keyValues[i], keyValues[i + 1], job.getString(keyValues[i]));
        }
    }

    private <T extends Activity> T open(Class<T> cls) {
        // Takes the next started intent, checks its class, then builds and sets up the activity
        // from it.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    /** The intent the app started last, which must be for the class. */
    private Intent next(Class<?> cls) {
        // Every started intent is read through main, including ones started from release or the
        // picker, and the intent is kept in `asked` for `back`.
        asked = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), asked.getComponent().getClassName());
        return asked;
    }

    private MoreActivity more(int row) {
        click(form, row);
        return open(MoreActivity.class);
    }

    private void back(Activity from) {
        // The result goes to release as the answer to `asked`, so this must follow the `open` of
        // the same child.
        shadowOf(release).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static MoreActivity save(MoreActivity more) {
        // Saving must finish the form; otherwise `back` would hand over an empty result.
        menu(more, R.id.toolbar_more, R.id.action_save);
        assertTrue(more.isFinishing());
        return more;
    }

    private static void menu(Activity activity, int toolbar, int id) {
        // Idling first lets the toolbar menu be built; idling after runs whatever the action
        // posted.
        idle();
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Answers the permission request the activity started, as a person does in the system dialog. */
    private static void answer(Activity activity, boolean grant) {
        // The permission request arrives as a started intent holding the names under NAMES.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] perms = request.getStringArrayExtra(NAMES);
        if (grant) {
            // Granting in the app's shadow too makes later permission checks pass.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        }
        int[] results = new int[perms.length];
        // 0 and -1 are PackageManager's granted and denied codes, one per requested permission.
        Arrays.fill(results, grant ? 0 : -1);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, perms).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    private static void photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // An 8×8 RGB image saved as JPEG into the public DCIM folder.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
    }

    private static View root(Object window) {
        // Only a Dialog or an Activity is accepted; any other object fails the cast.
        return (window instanceof Dialog ? ((Dialog) window).getWindow() : ((Activity) window).getWindow()).getDecorView();
    }

    private static void idle() {
        // Runs the main looper's queued tasks so clicks and results take effect before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
        return true;
    }

    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item click only marks the choice; the positive button applies it to the form.
        dialog.getListView().performItemClick(null, which, which);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Dialog sheet(int row) {
        click(form, row);
        // The sheet the click opened is taken as the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog sheet, int id) {
        click(root(sheet), id);
    }

    private void tile(int position) {
        tile(form.findViewById(R.id.rvRelease_image), position);
    }

    private static void tile(Activity picker, int position) {
        tile(picker.findViewById(R.id.rvPicker), position);
    }

    private static void tile(View list, int position) {
        ((RecyclerView) list).scrollToPosition(position);
        idle();
        ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private int tiles() {
        // The count includes the add tile while fewer than five photos are shown.
        return ((RecyclerView) form.findViewById(R.id.rvRelease_image)).getAdapter().getItemCount();
    }

    private static void cells(View view, List<CalendarCellView> out) {
        // Searches depth first in layout order and keeps only current-month cells, so other
        // months' leading and trailing days are skipped and index 0 is day 1.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()) {
            out.add((CalendarCellView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The value a wheel shows. */
    private static String shown(Dialog sheet, int wheel) {
        NumberPicker picker = sheet.findViewById(wheel);
        // The displayed label is looked up by the picker's current value.
        return picker.getDisplayedValues()[picker.getValue()];
    }

    /** Settles a wheel on the index, as a finger does (the listener hears the settled value). */
    private static void turn(Dialog sheet, int wheel, int index) {
        // setValueInternal with notify set to true fires the value-change listener, as a settled
        // fling would.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, sheet.findViewById(wheel), "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
    }
}
