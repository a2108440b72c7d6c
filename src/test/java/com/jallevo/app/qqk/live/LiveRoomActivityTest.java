/*
 * Tests LiveRoomActivity with a second client in the same room. Before each test, a teacher
 * LiveRoom and a BJYRtcAdapter join the room, publish, and send a chat line and an announcement;
 * an order for course 108 is also created for the logged-in user. Each test enters by walking
 * PackageDetailActivity's schedule to its live lesson and keeps every room controller in rooms.
 * The tests cover the video and slides, chat both ways, course pop-ups, orders paid with diamonds
 * or left unpaid, orientation, a second login of the same account, leaving, and an x86 device.
 * Afterwards every room is destroyed and both teacher clients leave.
 */
package com.jallevo.app.qqk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.baijiayun.bjyrtcengine.BJYRtcAdapter;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import com.jallevo.app.qqk.app.ShareListDialogFragment;
import com.jallevo.app.qqk.app.WebActivity;
import com.jallevo.app.qqk.course.CourseDetailActivity;
import com.jallevo.app.qqk.course.PackageDetailActivity;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.network.OrderListResponse;
import com.jallevo.app.qqk.payment.PaymentListDialogFragment;
import com.jallevo.app.qqk.user.UserManager;
import com.jallevo.app.qqk.view.LiveCourseDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The BaiJiaYun live room, entered from a lesson of the class schedule, with its teacher as a second client of the room server. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest extends StandInScreenTest {
    /**
     * Every room entered through enterFromSchedule, destroyed in order after the test.
     */
    private final List<ActivityController<LiveRoomActivity>> rooms = new ArrayList<>();
    private LiveRoom teacher;
    private BJYRtcAdapter camera;
    /**
     * The live lesson's intent, recorded on the first entry of a test and reused by later entries.
     */
    private Intent enter;

    /** The teacher is in room 20261031 (course 108's lesson), speaking, and has greeted the class; the student takes the free course. */
    @Before
    public void teacherInTheRoom() {
        teacher = LiveRoom.enter(RuntimeEnvironment.getApplication(), 20261031L, new LPUserModel("t1", "王老师", "", LPUserType.Teacher));
        camera = new BJYRtcAdapter(RuntimeEnvironment.getApplication());
        // The engine is initialised before the observer is set and the room is joined; the
        // observer ignores errors and preview changes.
        camera.initEngine(new HashMap<>());
        camera.setRtcEngineObserver(new BJYRtcEventObserver() {
            @Override public void onOccurError(BJYRtcErrors error) { }
            @Override public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object value) { }
        });
        Map<String, Object> config = new HashMap<>();
        config.put("token", "t1");
        config.put("uid", "t1");
        // The signal server address carries the same room number the teacher's LiveRoom entered,
        // so both clients meet in one room.
        config.put("bjy_signal_server", "local://20261031");
        camera.joinRoom(config);
        // The teacher publishes with both flags on; the student's page then shows the teacher
        // video.
        camera.publish(true, true);
        teacher.getChatVM().sendMessage("同学们好");
        // The announcement carries "101", which tapping the note later opens as a course.
        teacher.changeAnnouncement("今晚串讲内科学", "101");
        AtomicReference<String> taken = new AtomicReference<>();
        // The free course 108 is taken through createOrder. The wait ends when the answer's pay
        // channel comes back, and it is expected to be "1".
        ApiClient.AppApi.INSTANCE.createOrder("108", UserManager.INSTANCE.userId(), "0", "", "", "", "", "",
                r -> { taken.set(r.getPayChannel()); return Unit.INSTANCE; }, (c, m) -> Unit.INSTANCE);
        assertEquals("1", await(taken));
    }

    @After
    public void leave() {
        // The rooms are destroyed first, then the teacher's room client quits and the RTC engine
        // leaves.
        for (ActivityController<LiveRoomActivity> room : rooms) {
            room.pause().stop().destroy();
        }
        teacher.quitRoom();
        camera.leaveRoom();
    }

    /** The study page's schedule: chapter, section, then the live lesson, which opens the room. */
    private LiveRoomActivity enterFromSchedule() {
        // Only the first call of a test walks the schedule. Later calls build a new room from the
        // same intent, which is how one account enters twice.
        if (enter == null) {
            PackageDetailActivity study = Robolectric.buildActivity(PackageDetailActivity.class,
                    new Intent().putExtra("product_id", "108")).setup().get();
            ViewGroup container = study.findViewById(R.id.ll_container);
            waitFor(() -> container.getChildCount() == 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() == 1);
            RecyclerView tree = (RecyclerView) container.getChildAt(0);
            tree.getChildAt(0).performClick();
            waitFor(() -> tree.getChildCount() == 2);
            tree.getChildAt(1).performClick();
            // Chapter, section and live lesson, one row each; the third tap opens the room.
            waitFor(() -> tree.getChildCount() == 3);
            tree.getChildAt(2).performClick();
            waitFor(() -> shadowOf(study).peekNextStartedActivity() != null);
            enter = shadowOf(study).getNextStartedActivity();
            assertEquals(LiveRoomActivity.class.getName(), enter.getComponent().getClassName());
            assertEquals("20261031", enter.getStringExtra("roomID"));
            // The room signature is expected to be 32 characters long.
            assertEquals(32, enter.getStringExtra("roomSign").length());
        }
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class, enter).setup();
        rooms.add(room);
        LiveRoomActivity live = room.get();
        // The loading cover is gone once the room has been entered.
        waitFor(() -> live.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return live;
    }

    /**
     * Reads each visible row's name view, which shows the line as "name:content".
     */
    private static List<String> chat(LiveRoomActivity live) {
        RecyclerView chat = live.findViewById(R.id.chat_rcy);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < chat.getChildCount(); i++) {
            lines.add(((TextView) chat.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return lines;
    }

    /**
     * Waits for the fragment and then for its view, since a fragment can be found before its view
     * exists. The cast to the caller's type is unchecked.
     */
    private static <T extends DialogFragment> T dialog(LiveRoomActivity live, String tag) {
        waitFor(() -> live.getSupportFragmentManager().findFragmentByTag(tag) != null);
        @SuppressWarnings("unchecked") T dialog = (T) live.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> dialog.getView() != null);
        return dialog;
    }

    /**
     * Taps a view inside a dialog, then idles the main looper so the work the tap posted runs
     * before the next assert.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text only; the caller's next tap is what reads it.
     */
    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    /**
     * Waits for the list from loadOrders("1"); the tests read its first entry as the order just
     * placed.
     */
    private static ArrayList<OrderListResponse> orders() {
        AtomicReference<ArrayList<OrderListResponse>> list = new AtomicReference<>();
        ApiClient.AppApi.INSTANCE.loadOrders("1", l -> { list.set(l); return Unit.INSTANCE; });
        return await(list);
    }

    /** The course pop-up's quick order for course 101, which ships books: the address is checked, then it is placed. */
    private static OrderInfoDialog addressedOrder(LiveRoomActivity live) {
        OrderInfoDialog order = dialog(live, "OrderInfoDialog");
        assertEquals(View.VISIBLE, order.getView().findViewById(R.id.ll_receiver).getVisibility());
        // Validation is checked in order: an empty receiver is reported first, then a seven-digit
        // phone. With an eleven-digit phone and a detail address, the dialog is returned filled
        // but unpaid.
        click(order, R.id.order_pay);
        assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
        type(order, R.id.address_receiver, "张三");
        type(order, R.id.address_phone, "1380000");
        click(order, R.id.order_pay);
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        type(order, R.id.address_phone, "13800000000");
        type(order, R.id.address_detail, "北京市海淀区1号");
        return order;
    }

    @Test
    public void enteringShowsTheTeachersVideoThePptTheOnlineCountTheChatAndTheAnnouncement() {
        LiveRoomActivity live = enterFromSchedule();
        ViewGroup ppt = live.findViewById(R.id.fr_ppt_container);
        assertTrue(ppt.getChildAt(0) instanceof PPTView);
        waitFor(() -> ((ViewGroup) ppt.getChildAt(0)).getChildCount() == 2); // the room's whiteboard page and the page label
        assertTrue(((ViewGroup) live.findViewById(R.id.ll_video_container)).getChildAt(0) instanceof LPVideoView);
        assertEquals("2人", text(live, R.id.tv_people_num));
        waitFor(() -> chat(live).equals(List.of("王老师:同学们好")));
        assertEquals("今晚串讲内科学", text(live, R.id.tv_note));
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_note).getVisibility());
        // Tapping the announcement opens the course it carries, 101.
        click(live, R.id.tv_note);
        Intent course = shadowOf(live).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("101", course.getStringExtra("courseId"));
    }

    @Test
    public void chatLinesGoBothWaysAndTheTeachersCourseIsBoughtFromItsPopUp() {
        LiveRoomActivity live = enterFromSchedule();
        List<String> heard = new ArrayList<>();
        // Collects the content of every message the teacher's client receives.
        teacher.getChatVM().getObservableOfReceiveMessage().subscribe(m -> heard.add(m.getContent()));
        click(live, R.id.tv_input);
        BottomChatDialog input = dialog(live, "BottomChatDialog");
        // Whitespace alone is not sent: the input stays open, and the teacher later has heard only
        // the real line.
        type(input, R.id.et_chat, "  ");
        click(input, R.id.tv_send);
        assertTrue(input.isAdded());
        type(input, R.id.et_chat, "老师好");
        click(input, R.id.tv_send);
        assertEquals(List.of("老师好"), heard);
        teacher.getChatVM().sendMessage("请看黑板");
        // The student's line appears under the account's name, between the teacher's two lines.
        waitFor(() -> chat(live).equals(List.of("王老师:同学们好", "乐学:老师好", "王老师:请看黑板")));

        // A "QQKKC_" message with a course id opens the course pop-up instead of adding a chat
        // line, as the last chat assert shows.
        teacher.getChatVM().sendMessage("QQKKC_101");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveCourseDialog);
        Dialog course = ShadowDialog.getLatestDialog();
        assertEquals("临床执业医师全程班", ((TextView) course.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("¥199.00", ((TextView) course.findViewById(R.id.tv_price)).getText().toString());
        course.findViewById(R.id.btn_buy).performClick();
        OrderInfoDialog order = addressedOrder(live);
        click(order, R.id.order_diamond_cost_label);
        DiamondCostDialog diamonds = dialog(live, "DiamondCostDialog");
        type(diamonds, R.id.diamond_count_input, "15");
        click(diamonds, R.id.diamond_confirm);
        // 15 is refused because it is not a multiple of ten.
        assertEquals("钻石数量须为10的倍数", ShadowToast.getTextOfLatestToast());
        type(diamonds, R.id.diamond_count_input, "19900");
        click(diamonds, R.id.diamond_confirm);
        // With 19900 diamonds the payable amount drops to ¥0, so the pay tap ends in the success
        // toast and the order is no longer waiting.
        assertEquals("应付金额：¥0", ((TextView) order.getView().findViewById(R.id.order_pay_price)).getText().toString());
        click(order, R.id.order_pay);
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isAdded());
        assertFalse(orders().get(0).isPayWaiting());
        refreshUserInfo();
        // After the user info is refreshed, 100 diamonds remain.
        assertEquals("100", UserManager.INSTANCE.userDiamondCount());

        // Bought now: the pop-up's order says so and closes.
        teacher.getChatVM().sendMessage("QQKKC_101");
        // Waits for a second pop-up, a Dialog instance different from the first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveCourseDialog && ShadowDialog.getLatestDialog() != course);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy).performClick();
        // Course 101 is bought now, so ordering it again only shows the already-bought toast.
        waitFor(() -> "您已购买过啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("王老师:同学们好", "乐学:老师好", "王老师:请看黑板"), chat(live));
    }

    @Test
    public void aRecommendedCourseIsOrderedAndLeftUnpaidAndConsultAndShareOpen() {
        LiveRoomActivity live = enterFromSchedule();
        click(live, R.id.iv_course);
        DialogFragment courses = dialog(live, "GoodCourseDialog");
        RecyclerView list = courses.getView().findViewById(R.id.rcy_course_dialog);
        // The pop-up lists two recommended courses; the first, tagged with books, is course 101 at
        // ¥199.00.
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("临床执业医师全程班", ((TextView) first.findViewById(R.id.tv_welfare_title)).getText().toString());
        assertEquals("含教材", ((TextView) first.findViewById(R.id.tv_book_tag)).getText().toString());
        assertEquals("128人已购买", ((TextView) first.findViewById(R.id.tv_person_num)).getText().toString());
        assertEquals("¥199.00", ((TextView) first.findViewById(R.id.tv_course_price)).getText().toString());
        assertEquals("¥399.00", ((TextView) list.getChildAt(1).findViewById(R.id.tv_course_price)).getText().toString());
        first.performClick();
        OrderInfoDialog order = addressedOrder(live);
        // A non-zero payable amount opens the payment list, tagged "PaymentListDialog".
        click(order, R.id.order_pay);
        PaymentListDialogFragment payment = dialog(live, "PaymentListDialog");
        click(payment, R.id.payment_alipay);
        click(payment, R.id.payment_pay);
        waitFor(() -> !payment.isAdded()); // Alipay's stand-in: the user left without paying
        // The order just placed is first in the list, still waiting for payment at the full price.
        assertTrue(orders().get(0).isPayWaiting());
        assertEquals("199.00", orders().get(0).getPrice());

        click(live, R.id.iv_consult);
        Intent consult = shadowOf(live).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), consult.getComponent().getClassName());
        // toUri(0) writes the extras into the string too, so the check finds the consult page
        // wherever the intent carries it.
        assertTrue(consult.toUri(0).contains("consult.html"));
        click(live, R.id.iv_share);
        assertTrue(dialog(live, "ShareListDialogFragment") instanceof ShareListDialogFragment);
    }

    @Test
    public void pptAndVideoSwitchFullscreenComesBackALoginElsewhereEndsTheRoomAndLeavingIsConfirmed() {
        LiveRoomActivity live = enterFromSchedule();
        ViewGroup ppt = live.findViewById(R.id.fr_ppt_container);
        ViewGroup video = live.findViewById(R.id.ll_video_container);
        // Switching swaps the teacher video and the slides between the large and the small
        // container.
        click(live, R.id.iv_switch);
        assertTrue(ppt.getChildAt(0) instanceof LPVideoView);
        assertTrue(video.getChildAt(0) instanceof PPTView);
        View shown = ppt.getChildAt(0);
        camera.publish(true, true); // the teacher publishes again: the slides stay in the small window
        // A new video view replaces the old one in the large container. The single child shows it
        // was not added beside the old view, and the slides stay in the small window.
        waitFor(() -> ppt.getChildAt(0) != shown);
        assertTrue(ppt.getChildAt(0) instanceof LPVideoView);
        assertEquals(1, ppt.getChildCount());
        assertTrue(video.getChildAt(0) instanceof PPTView);
        click(live, R.id.iv_switch);
        assertTrue(ppt.getChildAt(0) instanceof PPTView);

        click(live, R.id.iv_fullscreen);
        // The fullscreen tap only requests landscape. The test then delivers the landscape
        // configuration through the controller, so the layout changes.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        Configuration landscape = new Configuration(live.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        rooms.get(0).configurationChange(landscape);
        // In landscape the consult icon is hidden and the landscape share icon shows.
        assertEquals(View.GONE, live.findViewById(R.id.iv_consult).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_share_landSpace).getVisibility());
        // Back in fullscreen returns to portrait instead of finishing.
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(live.isFinishing());
        landscape.orientation = Configuration.ORIENTATION_PORTRAIT;
        rooms.get(0).configurationChange(landscape);
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_consult).getVisibility());

        // The same account enters from another screen: this one is logged out.
        LiveRoomActivity again = enterFromSchedule();
        // Once the same account's second entry lands, the first room finishes and shows the
        // logged-in-elsewhere toast.
        waitFor(live::isFinishing);
        assertEquals("该账号在其他端登录", ShadowToast.getTextOfLatestToast());
        click(again, R.id.iv_back);
        // The back icon asks for confirmation, and its positive button finishes the room.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要离开直播间", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
    }

    @Test
    public void anX86DeviceClosesTheRoomWithoutEnteringIt() {
        // With only x86 in the supported ABIs, only create runs; the room finishes at once while
        // its loading cover still shows.
        ShadowBuild.setSupportedAbis(new String[] {"x86"});
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent().putExtra("roomID", "20261031").putExtra("roomSign", "s")).create();
        assertTrue(room.get().isFinishing());
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.rl_loading).getVisibility()); // the room was not entered
        room.destroy();
    }
}
