/*
 * Follows one unpaid order, created directly through ApiClient. It goes from the order list into
 * OrderInfoActivity, through an address change in ModifyAddressActivity, through repeated payment
 * attempts, and finally into cancellation. Each screen is built from the intent the previous one
 * recorded, so the walk follows the app's own navigation. Lifecycle steps are driven by hand
 * through ActivityController: a stop and restart reloads the detail, a save and recreate happens
 * while the chooser shows, and a pause and resume of the list shows the cancelled order gone.
 */
package com.jallevo.app.qqk.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.crypto.CreateOrderResponse;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: my orders, an order's detail, changing its address, paying again and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends StandInScreenTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void anUnpaidOrderIsListedShownReaddressedOfferedForPaymentAndCancelled() throws InterruptedException {
        AtomicReference<CreateOrderResponse> created = new AtomicReference<>();
        // Only the success callback records anything; the failure callback ignores its arguments,
        // so a failed create leaves created unset.
        ApiClient.AppApi.INSTANCE.createOrder("101", "10001", "0", "张三", "13800000000", "北京市海淀区1号", "", "",
                r -> { created.set(r); return Unit.INSTANCE; }, (c, m) -> Unit.INSTANCE);
        String orderId = await(created).getOrderId();

        ActivityController<OrderListActivity> listController = Robolectric.buildActivity(OrderListActivity.class).setup();
        OrderListActivity list = listController.get();
        RecyclerView rows = list.findViewById(R.id.order_list);
        // This order is the only one expected in the list, so exactly one row must appear.
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("订单号：" + orderId, text(row, R.id.item_id));
        assertEquals("待支付", text(row, R.id.item_status));
        assertEquals("待付款 ¥199.00", text(row, R.id.item_price));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_pay).getVisibility());
        // Tapping goods_detail records the detail intent, which carries the order id under
        // ARG_ORDER_ID.
        row.findViewById(R.id.goods_detail).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(orderId, detail.getStringExtra("ARG_ORDER_ID"));

        ActivityController<OrderInfoActivity> infoController = Robolectric.buildActivity(OrderInfoActivity.class, detail).setup();
        OrderInfoActivity info = infoController.get();
        waitFor(() -> text(info, R.id.order_name).equals("张三"));
        assertEquals("配套资料：临床执业医师考试大纲、历年真题精讲", text(info, R.id.order_additional_info));

        click(info, R.id.iv_edit_address);
        // The edit screen is started for a result, and its recorded intent is replayed into a real
        // ModifyAddressActivity.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        ModifyAddressActivity address = Robolectric.buildActivity(ModifyAddressActivity.class, edit).setup().get();
        // Submitting with empty fields is refused with a toast, so the fields are filled before
        // the second submit.
        click(address, R.id.tv_right);
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        type(address, R.id.tv_receiver, "李四");
        type(address, R.id.tv_cell, "13900000000");
        type(address, R.id.tv_address, "上海市浦东新区2号");
        click(address, R.id.tv_right);
        waitFor(address::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // The address result is never handed back with receiveResult; after stopping and
        // restarting the detail screen, the new name and address show, as the waits below check.
        infoController.pause().stop().restart().resume();
        waitFor(() -> text(info, R.id.order_name).equals("李四"));
        assertEquals("上海市浦东新区2号", text(info, R.id.order_address));

        // Paying again opens the chooser; closing it leaves the order waiting.
        click(info, R.id.tv_pay);
        waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("PaymentListDialog") != null);
        PaymentListDialogFragment payment = (PaymentListDialogFragment)
                info.getSupportFragmentManager().findFragmentByTag("PaymentListDialog");
        payment.getView().findViewById(R.id.iv_close).performClick();
        // Waiting until the chooser is no longer added makes sure it is gone before the next tap
        // opens another.
        waitFor(() -> !payment.isAdded());
        // Turned while the chooser shows, it still closes; a pay answer landing after a close pays nowhere.
        click(info, R.id.tv_pay);
        waitFor(() -> chooser(info) != null);
        Bundle state = new Bundle();
        // State is saved while the chooser shows and the screen is destroyed; a new
        // OrderInfoActivity is built from the same detail intent and that state, so the chooser
        // found on it is the one the fragment manager restored.
        infoController.pause().stop().saveInstanceState(state).destroy();
        OrderInfoActivity turned = Robolectric.buildActivity(OrderInfoActivity.class, detail).setup(state).get();
        chooser(turned).getView().findViewById(R.id.iv_close).performClick();
        waitFor(() -> chooser(turned) == null && text(turned, R.id.order_name).equals("李四"));
        // With WeChat installed, the loop below tries it, the chooser's first choice, and then
        // Alipay.
        installWeChat(turned);
        for (boolean alipay : new boolean[] {false, true}) {
            click(turned, R.id.tv_pay);
            waitFor(() -> chooser(turned) != null);
            if (alipay) chooser(turned).getView().findViewById(R.id.payment_alipay).performClick();
            // Pay is pressed and the chooser closed straight away; executePendingTransactions
            // commits the close at once, so any payment reply arrives only after the chooser is
            // gone.
            chooser(turned).getView().findViewById(R.id.payment_pay).performClick();
            chooser(turned).getView().findViewById(R.id.iv_close).performClick();
            turned.getSupportFragmentManager().executePendingTransactions();
            // Twenty-five rounds of 20 ms real sleep plus 20 ms of looper time give about half a
            // second for late replies to land; no assertion follows, so the screen only has to
            // survive them.
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }

        click(turned, R.id.tv_pay_cancle);
        // Cancelling asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(turned::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        // The list shows the order gone only after this pause and resume.
        listController.pause().resume();
        waitFor(() -> rows.getChildCount() == 0);
    }

    /**
     * Looks the chooser up by tag each time, because a recreated screen holds a different fragment
     * instance.
     */
    private static PaymentListDialogFragment chooser(OrderInfoActivity screen) {
        return (PaymentListDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PaymentListDialog");
    }

    /**
     * An overload for a view root, used to read the list row.
     */
    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
