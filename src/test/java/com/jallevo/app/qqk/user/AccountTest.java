/*
 * Exercises registration, login, password change and profile update through ApiClient against an
 * in-process Backend whose events, such as the verification SMS, are appended to a shared log.
 * Each helper starts one call, records its outcome in an AtomicReference from the callbacks and
 * polls it with await while idling the main looper. A phone must pass verifyPhone before register
 * accepts it. verifyPhone reads the code the Backend logged and feeds it to checkCode. A
 * successful login stores the response in UserManager, and the UserManager assertions that follow
 * read from there.
 */
package com.jallevo.app.qqk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.Backend;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.crypto.RegisterResponse;
import com.jallevo.app.qqk.crypto.UserInfoResponse;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls through ApiClient against the backend stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final StringBuilder log = new StringBuilder();
    /**
     * The Backend writes into this builder, and verifyPhone scans it for the code it sent.
     */
    private final Backend backend = new Backend("stubs/backend/data.json", log);
    private final ApiClient.LoginApi loginApi = ApiClient.LoginApi.INSTANCE;
    private final ApiClient.AppApi tracker = ApiClient.AppApi.INSTANCE;

    @Before
    public void setUp() {
        // Set before any API call. Port 0 gives a different address each run, so the value
        // returned by start(0) is what qqk.api.url must hold.
        System.setProperty("qqk.api.url", backend.start(0));
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's setUp can start a fresh one.
        backend.stop();
    }

    /**
     * Polls up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
     * all. If no callback fires it returns null, so the caller's assertEquals fails instead of
     * hanging.
     */
    private static <T> T await(AtomicReference<T> seen) throws InterruptedException {
        for (int i = 0; i < 500 && seen.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return seen.get();
    }

    private String verifyPhone(String phone) throws InterruptedException {
        AtomicReference<String> sent = new AtomicReference<>();
        tracker.sendVerifyCode(phone, () -> { sent.set("sent"); return Unit.INSTANCE; }, (c, m) -> Unit.INSTANCE);
        assertEquals("sent", await(sent));
        // The log accumulates across calls, so every match is walked and the last code wins. If a
        // code was sent twice, the later one is used.
        Matcher sms = Pattern.compile("SMS to " + phone + ": verify code (\\d+)").matcher(log);
        String code = null;
        while (sms.find()) {
            code = sms.group(1);
        }
        // If no SMS line matched, code stays null and is submitted as is.
        return checkCode(phone, code);
    }

    private String checkCode(String phone, String code) throws InterruptedException {
        AtomicReference<String> checked = new AtomicReference<>();
        // Success stores "ok" and failure stores only the message, so callers compare against one
        // or the other.
        tracker.checkVerifyCode(phone, code, () -> { checked.set("ok"); return Unit.INSTANCE; },
                (c, m) -> { checked.set(m); return Unit.INSTANCE; });
        return await(checked);
    }

    private String login(String phone, String password, String hwOpenId) throws InterruptedException {
        AtomicReference<String> seen = new AtomicReference<>();
        // Success stores the response in UserManager for the assertions that follow. Server
        // failures yield "code message", for example "102 …", and network failures yield "net".
        loginApi.login(phone, password, hwOpenId,
                r -> { UserManager.INSTANCE.setUserInfo(r); seen.set("ok"); return Unit.INSTANCE; },
                (c, m) -> { seen.set(c + " " + m); return Unit.INSTANCE; },
                () -> { seen.set("net"); return Unit.INSTANCE; });
        return await(seen);
    }

    private String register(String phone, String plat) throws InterruptedException {
        AtomicReference<String> seen = new AtomicReference<>();
        // Password is fixed at secret1, which the login calls rely on. plat carries a Huawei open
        // id or is empty, and success yields the new user id.
        loginApi.register(phone, "小林", "secret1", plat, "QqkSite", "", "",
                r -> { seen.set(r.getUserId()); return Unit.INSTANCE; },
                (c, m) -> { seen.set(c + " " + m); return Unit.INSTANCE; },
                () -> { seen.set("net"); return Unit.INSTANCE; });
        return await(seen);
    }

    @Test
    public void registerLogInChangePasswordAndUpdateProfile() throws Exception {
        // Registering before the phone is verified fails with code 102.
        assertEquals("102 请先验证手机号", register("13900000001", ""));
        assertEquals("ok", verifyPhone("13900000001"));
        // After a successful verification, a wrong code yields only the failure message.
        assertEquals("验证码错误", checkCode("13900000001", "000000"));
        String userId = register("13900000001", "");

        assertEquals("ok", login("13900000001", "secret1", ""));
        assertEquals(userId, UserManager.INSTANCE.userId());
        assertEquals("13900000001", UserManager.INSTANCE.userName());
        assertFalse(UserManager.INSTANCE.userToken().isEmpty());
        assertEquals("102 手机号或密码错误", login("13900000001", "wrong1", ""));

        AtomicReference<String> changed = new AtomicReference<>();
        // modifyPassword takes the old password and then the new one. The next two logins show the
        // old one is refused.
        ApiClient.INSTANCE.modifyPassword("secret1", "secret2", () -> { changed.set("ok"); return Unit.INSTANCE; },
                (c, m) -> { changed.set(m); return Unit.INSTANCE; });
        assertEquals("ok", await(changed));
        assertEquals("102 手机号或密码错误", login("13900000001", "secret1", ""));
        assertEquals("ok", login("13900000001", "secret2", ""));

        AtomicReference<String> updated = new AtomicReference<>();
        loginApi.updateNickName("小林医生", () -> { updated.set("ok"); return Unit.INSTANCE; }, (c, m) -> Unit.INSTANCE);
        assertEquals("ok", await(updated));
        AtomicReference<UserInfoResponse> info = new AtomicReference<>();
        loginApi.fetchUserInfo(i -> { info.set(i); return Unit.INSTANCE; });
        assertEquals("小林医生", await(info).getNickName());
        // The fetched info is only reflected by UserManager once it is stored back there.
        UserManager.INSTANCE.setUserInfo(info.get());
        assertEquals("小林医生", UserManager.INSTANCE.userNickName());
    }

    @Test
    public void huaweiLoginWithoutABoundPhoneAnswers101UntilThePhoneIsBound() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        // An open id not yet bound to a phone fails with code 101.
        loginApi.loginHw("hw-open-id", r -> Unit.INSTANCE, (c, m) -> { seen.set(String.valueOf(c)); return Unit.INSTANCE; });
        assertEquals("101", await(seen));

        assertEquals("ok", verifyPhone("13900000002"));
        // Registering with the open id as plat binds it, so the next loginHw returns this user.
        String userId = register("13900000002", "hw-open-id");
        AtomicReference<RegisterResponse> bound = new AtomicReference<>();
        loginApi.loginHw("hw-open-id", r -> { bound.set(r); return Unit.INSTANCE; }, (c, m) -> Unit.INSTANCE);
        assertEquals(userId, await(bound).getUserId());
    }
}
