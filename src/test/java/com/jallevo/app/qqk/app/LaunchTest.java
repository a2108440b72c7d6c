package com.jallevo.app.qqk.app;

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
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import com.huawei.android.hms.agent.push.HwNotificationActivity;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.user.ExamGoalActivity;
import com.jallevo.app.qqk.user.LoginActivity;
import com.jallevo.app.qqk.user.RegisterActivity;
import com.jallevo.app.qqk.user.RegisterInfoActivity;
import com.jallevo.app.qqk.user.UserCenterActivity;
import com.jallevo.app.qqk.user.UserManager;
import com.tencent.mmkv.MMKV;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The program's start, each job from the launcher or the screen it leads to, against the backend stand-in in-process. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final StringBuilder log = new StringBuilder();
    private Backend backend;
    /** The clock of the screens' click throttles. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // The server's latest version is newer than the app's 41.
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        // Only that exact text is replaced; 42, above the app's 41, makes home find a newer
        // version and show its update dialog.
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8")
                .replace("\"versionCode\": \"41\"", "\"versionCode\": \"42\"").getBytes("UTF-8"));
        backend = new Backend(data.getPath(), log);
        System.setProperty("qqk.api.url", backend.start(0));
        // Every computation scheduler becomes clock until tearDown resets the hooks; without the
        // reset, later tests would keep a clock that never moves.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // Stored state persists across tests in one process; clearing it makes each test start
        // with no user, as splashWithoutLoginGoesToEntry needs.
        MMKV.mmkvWithID("USER").clearAll();
        MMKV.mmkvWithID("LIST").clearAll();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        backend.stop();
    }

    /**
     * Advances the looper clock, running delayed work such as the splash timers as it falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 10 ms looper time and 10 ms sleep, about 3 s of each, before the assertion
        // fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Real time for the server's answers to reach the main looper, whose clock stands still meanwhile. */
    private static void settle() throws InterruptedException {
        // About 1 s of real time in 40 sleeps of 25 ms; idle runs only work already due, so the
        // splash's timers have not moved when the countdown checks begin.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume until it is visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen a screen started, checked to be the expected one. */
    private static Intent next(Activity screen, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls read the
        // starts in order; with none left it returns null and the test fails at getComponent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(View view) {
        // Each click first moves the throttle clock 3 s, so repeated clicks on one view in a test
        // are not swallowed as too quick.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    private void logIn() throws InterruptedException {
        AtomicReference<String> done = new AtomicReference<>();
        ApiClient.LoginApi.INSTANCE.login("13800000000", "123456", "",
                r -> { UserManager.INSTANCE.setUserInfo(r); done.set("ok"); return Unit.INSTANCE; },
                (c, m) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        await(() -> done.get() != null);
    }

    /** The goal list of the exam goal screen, once the server's goals are in; picks the named one. */
    private void pickGoal(ExamGoalActivity goals, String name) throws InterruptedException {
        RecyclerView list = goals.findViewById(R.id.goal_list);
        // Waits for all 7 server goals and for rows to be laid out; the loop below sees only
        // laid-out children, not the whole adapter.
        await(() -> list.getAdapter().getItemCount() == 7 && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // There is no break, so every matching row is clicked; if none matches, nothing is
            // clicked and the await below fails.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) click(list.getChildAt(i));
        }
        await(goals::isFinishing);
    }

    /** The text of a view in one of the dialogs shown. */
    private static String shownText(int id) {
        // The first shown dialog holding the id wins; the result is null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(id);
            if (view != null) return view.getText().toString();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> pushTags() throws Exception {
        // Reads the static field tags by reflection; tests look in it for the tag of the chosen
        // goal.
        Field tags = JPushInterface.class.getDeclaredField("tags");
        tags.setAccessible(true);
        return (Set<String>) tags.get(null);
    }

    @Test
    public void splashWithoutLoginGoesToEntry() {
        WelcomeActivity splash = start(WelcomeActivity.class, null);
        // The splash waits about 3 s: nothing has started at 2.9 s, and the entry screen has
        // started by 3.1 s.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        next(splash, EntryActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftOrPausedStartsOneScreenAtMostAndLessonsLackingTheChosenOneKeepOne() {
        org.robolectric.android.controller.ActivityController<WelcomeActivity> paused =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Pausing and resuming at 1 s neither restarts nor doubles the wait: one screen starts and
        // no second follows.
        idle(1000);
        paused.pause().resume();
        idle(3100);
        next(paused.get(), EntryActivity.class);
        assertNull(shadowOf(paused.get()).getNextStartedActivity());
        org.robolectric.android.controller.ActivityController<WelcomeActivity> left =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back followed by destruction cancels the wait, so nothing starts even after 3.1 s.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(3100);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // The server's lessons lack the chosen (second) one, or there are none.
        UserManager.INSTANCE.setExamOneLessonIndex(1);
        LessonListCallback.INSTANCE.invoke(new java.util.ArrayList<>(java.util.List.of(
                new com.jallevo.app.qqk.crypto.ExamLessonResponse("41", "内科学"))));
        assertEquals("41", UserManager.INSTANCE.getExamLessonId());
        LessonListCallback.INSTANCE.invoke(new java.util.ArrayList<>());
    }

    @Test
    public void splashShowsTheServersAdThenHome() throws Exception {
        logIn();
        WelcomeActivity splash = start(WelcomeActivity.class, null);
        // settle lets the ad answer arrive before time moves; 3 s in, the skip label counts 3,
        // then 2 a second later, and 2.1 s more reach home.
        settle();
        idle(3000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.welcome_jump).getVisibility());
        assertEquals("跳过 3", text(splash, R.id.welcome_jump));
        idle(1000);
        assertEquals("跳过 2", text(splash, R.id.welcome_jump));
        idle(2100);
        next(splash, MainActivity.class);
        assertTrue(pushTags().contains("linchuang"));
        await(() -> log.toString().contains("track login by user 10001"));

        // A tap on the ad opens home and what its link names (course 101).
        WelcomeActivity again = start(WelcomeActivity.class, null);
        settle();
        idle(3000);
        // The ad tap starts two screens in order, the course its link names and then home, which
        // the two next calls read in turn.
        click(again, R.id.tv_splash);
        assertEquals("101", next(again, com.jallevo.app.qqk.course.CourseDetailActivity.class).getStringExtra("courseId"));
        next(again, MainActivity.class);

        // Skip: home at once.
        WelcomeActivity skipped = start(WelcomeActivity.class, null);
        settle();
        idle(3000);
        // A click on skip goes home at once, without waiting out the countdown.
        click(skipped, R.id.welcome_jump);
        next(skipped, MainActivity.class);
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void splashWithoutGoalPicksOneThenHome() throws Exception {
        logIn();
        // An empty goal id counts as no goal, so the splash sends the user to choose one with
        // TARGET_MAIN, which makes the goal screen open home afterwards.
        UserManager.INSTANCE.setExamGoalId("");
        WelcomeActivity splash = start(WelcomeActivity.class, null);
        idle(3100);
        Intent intent = next(splash, ExamGoalActivity.class);
        assertEquals("TARGET_MAIN", intent.getStringExtra("KEY_TARGET"));
        ExamGoalActivity goals = start(ExamGoalActivity.class, intent);
        pickGoal(goals, "护士执业资格");
        next(goals, MainActivity.class);
        assertEquals("12", UserManager.INSTANCE.getExamGoalId());
        // The server now holds goal 12: the lessons loaded are that goal's.
        await(() -> UserManager.INSTANCE.getExamLessonList().size() == 1);
        assertEquals("基础护理学", UserManager.INSTANCE.getExamLessonList().get(0).getName());
        assertTrue(pushTags().contains("hushi"));
    }

    @Test
    public void entryRegistersWithTheServersSmsCode() throws Exception {
        EntryActivity entry = start(EntryActivity.class, null);
        assertEquals(3, ((RecyclerView) entry.findViewById(R.id.entry_intro_list)).getAdapter().getItemCount());
        click(entry, R.id.entry_register);
        RegisterActivity register = start(RegisterActivity.class, next(entry, RegisterActivity.class));
        type(register, R.id.register_phone_number, "13900000000");
        click(register, R.id.register_send_code);
        Pattern sms = Pattern.compile("SMS to 13900000000: verify code (\\d{6})");
        await(() -> sms.matcher(log).find());
        Matcher code = sms.matcher(log);
        assertTrue(code.find());
        type(register, R.id.register_verify_code, code.group(1));
        click(register, R.id.register_done);
        // peek leaves the intent queued, so next below can still take it and check it.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        RegisterInfoActivity info = start(RegisterInfoActivity.class, next(register, RegisterInfoActivity.class));
        assertEquals("13900000000", text(info, R.id.register_phone_number));
        type(info, R.id.register_nick_name, "新同学");
        type(info, R.id.register_password, "abc12");
        click(info, R.id.register_done);
        // Five characters are refused on the spot with a toast; six pass.
        assertEquals("密码至少6个字符", ShadowToast.getTextOfLatestToast());
        type(info, R.id.register_password, "abc123");
        click(info, R.id.register_done);
        await(info::isFinishing);
        assertEquals("新同学", UserManager.INSTANCE.userNickName());
        ExamGoalActivity goals = start(ExamGoalActivity.class, next(info, ExamGoalActivity.class));
        pickGoal(goals, "临床执业/助理医师");
        next(goals, MainActivity.class);
    }

    @Test
    public void entryLogsInByPhoneAndPassword() throws Exception {
        EntryActivity entry = start(EntryActivity.class, null);
        click(entry, R.id.entry_login);
        LoginActivity login = start(LoginActivity.class, next(entry, LoginActivity.class));
        type(login, R.id.login_phone_number, "13800000000");
        click(login, R.id.login_action);
        // An empty password is refused at once; a wrong one needs the server's answer, so its
        // toast is awaited.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_action);
        awaitToast("手机号或密码错误");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_action);
        await(login::isFinishing);
        next(login, MainActivity.class);
        // The goal name is filled in by the login, since the stores were cleared in setUp.
        assertEquals("临床执业/助理医师", UserManager.INSTANCE.getExamGoalName());
    }

    @Test
    public void entryOffersHuaweiAndXiaomiAccounts() throws Exception {
        // With this brand, entry_login opens an account choice dialog: its login_hw button ends in
        // a cancel toast here, and login_qqk leads to the phone login screen.
        ShadowBuild.setBrand("HUAWEI");
        EntryActivity entry = start(EntryActivity.class, null);
        click(entry, R.id.entry_login);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.login_hw));
        assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
        click(entry, R.id.entry_login);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.login_qqk));
        next(entry, LoginActivity.class);

        // With a generic brand, channel 5 in the app's meta-data makes the same dialog's login_hw
        // button offer the other account, which also ends in a cancel toast.
        ShadowBuild.setBrand("generic");
        Bundle channel = new Bundle();
        channel.putString("CHANNEL", "5");
        // The meta-data is set on the shadow's stored package info, so the app's next lookup sees
        // it.
        shadowOf(entry.getPackageManager()).getInternalMutablePackageInfo(entry.getPackageName()).applicationInfo.metaData = channel;
        click(entry, R.id.entry_login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("小米账号", ((TextView) dialog.findViewById(R.id.login_hw)).getText().toString());
        click(dialog.findViewById(R.id.login_hw));
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeTabsGoalUnreadPromoVersionUserCentreAndExit() throws Exception {
        logIn();
        MainActivity home = start(MainActivity.class, null);
        ViewGroup tabs = home.findViewById(R.id.navigation);
        assertEquals(4, tabs.getChildCount());
        assertEquals("福利", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertEquals("临床执业/助理医师", text(home, R.id.toolbar_title));
        // The permissions the app needs are asked.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(5, asked.length);
        // ...and declared: a device refuses an undeclared permission without asking.
        assertTrue(Set.of(home.getPackageManager().getPackageInfo(home.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).containsAll(Set.of(asked)));
        // The server: lessons, unread messages, a promo dialog, a newer version.
        await(() -> UserManager.INSTANCE.getExamLessonList().size() == 2);
        await(() -> home.findViewById(R.id.iv_msg_red_icon).getVisibility() == View.VISIBLE);
        // Two dialogs: the update dialog, since 42 is newer than 41, and the promo.
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals("修复已知问题", shownText(R.id.tv_update_info));
        assertEquals("公开课今晚开讲", shownText(R.id.tv_title));
        assertTrue(UserManager.INSTANCE.getCheckUpdate());
        await(() -> log.toString().contains("study day") && log.toString().contains("push token of user 10001"));
        // The promo comes once.
        start(MainActivity.class, null);
        settle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Goal switch: the title follows.
        click(home, R.id.toolbar_title);
        Intent goal = next(home, ExamGoalActivity.class);
        ExamGoalActivity goals = start(ExamGoalActivity.class, goal);
        // Cleared so the check below sees only what the pick starts: opened from home, the goal
        // screen finishes without starting home again.
        shadowOf(goals).clearNextStartedActivities();
        pickGoal(goals, "执业西药师");
        assertNull(shadowOf(goals).getNextStartedActivity());
        // The result is handed to home by hand; the test starts each screen itself, so no result
        // comes back on its own.
        shadowOf(home).receiveResult(goal, Activity.RESULT_OK, null);
        assertEquals("执业西药师", text(home, R.id.toolbar_title));

        click(home, R.id.toolbar_message);
        next(home, com.jallevo.app.qqk.message.MessageCenterActivity.class);

        // User centre: its rows, and log out from its settings -> home closes, the launcher opens.
        click(home, R.id.toolbar_user);
        Intent centreIntent = next(home, UserCenterActivity.class);
        UserCenterActivity centre = start(UserCenterActivity.class, centreIntent);
        await(() -> "乐学".equals(text(centre, R.id.user_name)));
        click(centre, R.id.user_profile);
        next(centre, com.jallevo.app.qqk.user.UserProfileActivity.class);
        click(centre, R.id.user_order);
        next(centre, com.jallevo.app.qqk.payment.OrderListActivity.class);
        click(centre, R.id.user_diamond);
        next(centre, com.jallevo.app.qqk.payment.GetDiamondActivity.class);
        click(centre, R.id.user_setting);
        Intent settingIntent = next(centre, SettingActivity.class);
        SettingActivity setting = start(SettingActivity.class, settingIntent);
        click(setting, R.id.setting_logout);
        // Confirming the logout dialog starts the splash.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        next(setting, WelcomeActivity.class);
        // The chain back: settings return CANCELED, yet the centre finishes with RESULT_OK, and
        // that OK makes home finish too.
        shadowOf(centre).receiveResult(settingIntent, Activity.RESULT_CANCELED, null);
        assertTrue(centre.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
        shadowOf(home).receiveResult(centreIntent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeExitsOnTheSecondBack() throws Exception {
        logIn();
        MainActivity home = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two back presses with no looper time between them: the first only warns with a toast,
        // the second closes home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushLinksOpenTheirScreens() throws Exception {
        // While signed out, even a course link leads to the entry screen.
        HwNotificationActivity loggedOut = start(HwNotificationActivity.class, push("3", "101"));
        next(loggedOut, EntryActivity.class);
        logIn();
        // Each row holds url_type, url_con, the expected screen, an extra key and its expected
        // value; a null key skips the extra check.
        Object[][] routes = {
                {"0", "", MainActivity.class, null, null},
                {"1", "2", com.jallevo.app.qqk.welfare.ExamSignUpActivity.class, "examId", "2"},
                {"2", "jp", com.jallevo.app.qqk.course.AllCourseActivity.class, "type", 1},
                {"2", "gkk", com.jallevo.app.qqk.course.PublicLiveCourseActivity.class, null, null},
                {"2", "mock", com.jallevo.app.qqk.welfare.ExamActivity.class, null, null},
                {"3", "101", com.jallevo.app.qqk.course.CourseDetailActivity.class, "courseId", "101"},
                {"4", "http://localhost/a.html", WebActivity.class, "KEY_URL", "http://localhost/a.html"},
                {"5", "201", com.jallevo.app.qqk.question.vip.VipExamActivity.class, "courseId", "201"}};
        for (Object[] route : routes) {
            HwNotificationActivity link = start(HwNotificationActivity.class, push((String) route[0], (String) route[1]));
            Intent opened = next(link, (Class<?>) route[2]);
            // equals compares the boxed values, so the jp row expects the Integer 1, not a string.
            if (route[3] != null) assertEquals(route[4], opened.getExtras().get((String) route[3]));
            assertTrue(link.isFinishing());
        }
        // A home link without its content, and a link without its type.
        next(start(HwNotificationActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("qqk://push?url_type=0"))), MainActivity.class);
        assertTrue(start(HwNotificationActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("qqk://push?url_con=101"))).isFinishing());
    }

    private static Intent push(String type, String value) {
        // Uri.encode escapes the value, so an http link's colon and slashes stay inside url_con.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("qqk://push?url_type=" + type + "&url_con=" + Uri.encode(value)));
    }
}
