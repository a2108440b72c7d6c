/*
 * Robolectric tests that drive the password reset, password change, profile editing and settings
 * screens through their views, against a Backend started in-process for each test. The RxJava
 * computation scheduler is replaced by a TestScheduler, and every click first moves that clock
 * forward three seconds, so the screens' click throttles never swallow a click. Helpers log in and
 * read user info through ApiClient directly. Each test then checks the visible result (toasts,
 * dialogs, started intents) and the server side: the Backend's log, a fresh login, or user info
 * fetched again.
 */
package com.jallevo.app.qqk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import backend.Backend;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.app.AboutActivity;
import com.jallevo.app.qqk.app.FeedbackActivity;
import com.jallevo.app.qqk.app.SettingActivity;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.crypto.UserInfoResponse;
import com.jallevo.app.qqk.view.NewVersionDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The account and settings screens, driven by their views against the backend stand-in started in-process. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Collects the Backend's log lines, such as the SMS code that the reset test reads back with a
     * regex.
     */
    private final StringBuilder log = new StringBuilder();
    private final Backend backend = new Backend("stubs/backend/data.json", log);
    /** The clock of the screens' 2-second click throttles. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        System.setProperty("qqk.api.url", backend.start(0));
        // Every request for the computation scheduler gets this one TestScheduler, whose time
        // moves only when the test advances it.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
    }

    @After
    public void tearDown() {
        // The hooks are reset so later tests in the same JVM get the real schedulers again.
        RxJavaHooks.reset();
        backend.stop();
    }

    /**
     * Same pattern as QuestionPracticeTest.await: up to 500 rounds of draining the main looper and
     * sleeping 10 ms, then an assertion; interrupts are passed to the caller.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The latest toast may be left from an earlier step, so this waits until the text matches.
     */
    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(toast()));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Moving the clock three seconds past the last click clears the two-second throttle window;
     * the idle then runs what the click posted to the main looper.
     */
    private void click(View view) {
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    private static String row(Activity screen, int id) {
        // A profile or settings row is a layout whose value sits in its profile_item_value child.
        return ((TextView) screen.findViewById(id).findViewById(R.id.profile_item_value)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Tests pass a null intent to screens that need no extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity screen) {
        // Consumes the next started intent, or returns null if none was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Logs in through ApiClient; "ok", or the server's code and message. */
    private static String logIn(String phone, String password) throws InterruptedException {
        AtomicReference<String> seen = new AtomicReference<>();
        ApiClient.LoginApi.INSTANCE.login(phone, password, "",
                r -> { UserManager.INSTANCE.setUserInfo(r); seen.set("ok"); return Unit.INSTANCE; },
                (c, m) -> { seen.set(c + " " + m); return Unit.INSTANCE; }, () -> Unit.INSTANCE);
        await(() -> seen.get() != null);
        return seen.get();
    }

    private static UserInfoResponse serverUserInfo() throws InterruptedException {
        AtomicReference<UserInfoResponse> info = new AtomicReference<>();
        // Asks the server for the current user's info and waits until it arrives.
        ApiClient.LoginApi.INSTANCE.fetchUserInfo(i -> { info.set(i); return Unit.INSTANCE; });
        await(() -> info.get() != null);
        return info.get();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeFromTheServersLog() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, null);
        // Ten digits are rejected on the device with a toast, and no screen is started.
        type(forget, R.id.forget_phone_number, "1380000000");
        click(forget, R.id.forget_next);
        assertEquals("请输入正确的手机号", toast());
        assertNull(started(forget));
        type(forget, R.id.forget_phone_number, "13800000000");
        click(forget, R.id.forget_next);
        Intent toSms = started(forget);

        SmsVerifyActivity sms = start(SmsVerifyActivity.class, toSms);
        click(sms, R.id.sms_send_code);
        awaitToast("验证码已发送");
        // The code is taken from the server's log rather than an SMS; find runs after the toast,
        // by which point the line has been written.
        Matcher sent = Pattern.compile("SMS to 13800000000: verify code (\\d+)").matcher(log);
        assertTrue(sent.find());
        // A lone space counts as no code, which points to the input being trimmed before it is
        // checked.
        type(sms, R.id.sms_verify_code, " ");
        click(sms, R.id.sms_next);
        assertEquals("请输入验证码", toast());
        type(sms, R.id.sms_verify_code, "000000");
        click(sms, R.id.sms_next);
        // A wrong code comes back from the server and is shown in an alert dialog rather than a
        // toast.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(sms, R.id.sms_verify_code, sent.group(1));
        click(sms, R.id.sms_next);
        // peek leaves the intent in place, so started() below can still take it.
        await(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Intent toReset = started(sms);

        ResetPasswordActivity reset = start(ResetPasswordActivity.class, toReset);
        type(reset, R.id.reset_new_password_input, "newpass1");
        type(reset, R.id.reset_confirm_password_input, "newpass2");
        click(reset, R.id.reset_done);
        assertEquals("两次输入的密码不一致", toast());
        type(reset, R.id.reset_confirm_password_input, "newpass1");
        click(reset, R.id.reset_done);
        await(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Robolectric does not pass results back between screens built by hand, so RESULT_OK is
        // delivered to each earlier screen in turn, and both of them finish.
        shadowOf(sms).receiveResult(toReset, Activity.RESULT_OK, null);
        shadowOf(forget).receiveResult(toSms, Activity.RESULT_OK, null);
        assertTrue(sms.isFinishing() && forget.isFinishing());

        // The old password is now refused with code 102 and the new one accepted, which shows the
        // reset was saved on the server.
        assertEquals("102 手机号或密码错误", logIn("13800000000", "123456"));
        assertEquals("ok", logIn("13800000000", "newpass1"));
    }

    @Test
    public void passwordChangeShowsTheServersMessageOnAWrongOldPassword() throws Exception {
        logIn("13800000000", "123456");
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
        type(modify, R.id.modify_old_password_input, "654321");
        type(modify, R.id.modify_new_password_input, "abcdef");
        type(modify, R.id.modify_confirm_password_input, "abcdef");
        click(modify, R.id.modify_done);
        // The server's error message for a wrong old password is shown as a toast, and the screen
        // stays open.
        awaitToast("原密码错误");
        type(modify, R.id.modify_old_password_input, "123456");
        click(modify, R.id.modify_done);
        await(modify::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals("ok", logIn("13800000000", "abcdef"));
    }

    /**
     * The edit screen opens filled with the row's current value; a blank input is refused locally;
     * the saved result is then handed back by hand so the row shows the new text.
     */
    private void edit(UserProfileActivity profile, int rowId, String text) throws InterruptedException {
        click(profile, rowId);
        Intent toEdit = started(profile);
        UserProfileEditActivity edit = start(UserProfileEditActivity.class, toEdit);
        assertEquals(row(profile, rowId), ((EditText) edit.findViewById(R.id.edit_content)).getText().toString());
        type(edit, R.id.edit_content, " ");
        click(edit, R.id.tv_right);
        assertEquals("输入不能为空", toast());
        type(edit, R.id.edit_content, text);
        click(edit, R.id.tv_right);
        await(edit::isFinishing);
        shadowOf(profile).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        assertEquals(text, row(profile, rowId));
    }

    private void choose(UserProfileActivity profile, int rowId, String tag, String choice) throws InterruptedException {
        click(profile, rowId);
        ProfileChoiceListDialogFragment sheet =
                (ProfileChoiceListDialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = sheet.getView().findViewById(R.id.list);
        // Calling measure and layout by hand makes the list create its row views, which the loop
        // below searches by text.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(choice)) {
                click(list.getChildAt(i));
            }
        }
        // The row only changes after the choice has been handled, so this waits for it.
        await(() -> choice.equals(row(profile, rowId)));
    }

    /** Sets the year wheel of the date picker that the row opens, and confirms. */
    private void pick(UserProfileActivity profile, int rowId, int year) {
        click(profile, rowId);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's content is walked by child index: the second child's first child is
        // the year wheel, and the first child's second child is the button that confirms.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).setValue(year);
        click(((ViewGroup) content.getChildAt(0)).getChildAt(1));
    }

    @Test
    public void profileRowsShowTheUserAndEachChangeReachesTheServer() throws Exception {
        logIn("13800000000", "123456");
        // The profile screen is opened only after UserManager holds the info the server returns
        // for this user.
        UserManager.INSTANCE.setUserInfo(serverUserInfo());
        UserProfileActivity profile = start(UserProfileActivity.class, null);
        assertEquals("乐学", row(profile, R.id.profile_nick_name));
        assertEquals("男", row(profile, R.id.profile_gender));
        assertEquals("在校学生", row(profile, R.id.profile_job));
        assertEquals("本科", row(profile, R.id.profile_education));
        assertEquals("20", ((TextView) profile.findViewById(R.id.additional_count)).getText().toString());

        edit(profile, R.id.profile_nick_name, "小乐");
        edit(profile, R.id.profile_major, "临床医学");
        choose(profile, R.id.profile_gender, "TAG_GENDER", "女");
        choose(profile, R.id.profile_job, "TAG_JOB_OR_SCHOOL", "在职人员");
        choose(profile, R.id.profile_education, "TAG_EDUCATION", "硕士及以上");

        // A birth year after the current one is refused with a toast, and the row keeps its value.
        pick(profile, R.id.profile_birthday, Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals("出生日期不得超过当前时间", toast());
        pick(profile, R.id.profile_birthday, 1995);
        await(() -> row(profile, R.id.profile_birthday).contains("1995"));
        pick(profile, R.id.profile_graduate_year, 2018);
        await(() -> row(profile, R.id.profile_graduate_year).equals("2018"));

        UserInfoResponse saved = serverUserInfo();
        // Gender, job and education come back as codes, so the labels chosen above read back as 2,
        // 2 and 4.
        assertEquals("小乐 临床医学 2 2 4 2018", String.join(" ", saved.getNickName(), saved.getMajor(),
                saved.getGender(), saved.getJobOrSchool(), saved.getEducation(), saved.getGraduationYear()));
        Calendar birthday = Calendar.getInstance();
        // The server keeps the birthday in seconds, hence the ×1000; the year is then read in the
        // default time zone.
        birthday.setTimeInMillis(Long.parseLong(saved.getBirthday()) * 1000);
        assertEquals(1995, birthday.get(Calendar.YEAR));
    }

    @Test
    public void settingsClearTheCacheCheckTheVersionAndDownloadItSendFeedbackAndLogOut() throws Exception {
        logIn("13800000000", "123456");
        SettingActivity settings = start(SettingActivity.class, null);
        assertEquals("13800000000", row(settings, R.id.setting_modify_password));
        click(settings, R.id.setting_modify_password);
        assertEquals(ModifyPasswordActivity.class.getName(), started(settings).getComponent().getClassName());

        click(settings, R.id.setting_clear_cache);
        // After clearing, the cache row reads 0MB.
        assertEquals("0MB", row(settings, R.id.setting_clear_cache));
        assertEquals("已清除缓存", toast());

        click(settings, R.id.setting_check_version);
        awaitToast("当前已是最新版本");
        // Lowering the installed versionCode to 40 makes the server's build 41 count as newer, so
        // the second check shows the update dialog.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 40;
        click(settings, R.id.setting_check_version);
        await(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.tv_update_info)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.tv_cancle).getVisibility());
        click(update.findViewById(R.id.tv_sure));
        // the stand-in's file lands, but it is no package signed as this app: the install is refused
        awaitToast("更新失败，请重试");
        assertFalse(update.isShowing());
        // The download is written under the external storage's download folder, and its content is
        // the server's small text file.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/QQK_1.3.7.apk");
        assertEquals("QQK 1.3.7 (41)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        click(settings, R.id.setting_comment_store);
        assertEquals("market://details?id=com.jallevo.app.qqk", started(settings).getDataString());

        click(settings, R.id.setting_comment_app);
        FeedbackActivity feedback = start(FeedbackActivity.class, started(settings));
        // A string of 201 characters, one over the limit, made by replacing each '\0' of a
        // 201-char array.
        type(feedback, R.id.feedback_comment, new String(new char[201]).replace('\0', '题'));
        click(feedback, R.id.feedback_done);
        assertEquals("反馈内容不能超过200字", toast());
        type(feedback, R.id.feedback_comment, "解析很清楚");
        click(feedback, R.id.feedback_done);
        await(() -> log.indexOf("feedback from user 10001: 解析很清楚") >= 0);
        // The feedback reaches the server's log before the confirmation alert is checked.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("提交成功，感谢您的反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        click(settings, R.id.setting_about);
        AboutActivity about = start(AboutActivity.class, started(settings));
        // Nine clicks, each three clock seconds apart, switch the name line to the build details.
        for (int i = 0; i < 9; i++) {
            click(about, R.id.about_name);
        }
        assertEquals("QQKV1.3.7\nbuild release QQKAliwxpayYINGYONGBAO 41",
                ((TextView) about.findViewById(R.id.about_name)).getText().toString());

        click(settings, R.id.setting_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出", shadowOf(confirm).getMessage());
        // Confirming the logout clears the login state, starts the welcome screen and finishes
        // settings.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(UserManager.INSTANCE.isLogin());
        assertEquals("com.jallevo.app.qqk.app.WelcomeActivity", started(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
