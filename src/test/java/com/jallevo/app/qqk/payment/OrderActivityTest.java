/*
 * Exercises OrderActivity for a course order opened with the COURSE extras: address checks,
 * diamonds chosen through DiamondCostActivity, and the two ways an order ends. The first test
 * leaves part of the price to pay, picks Alipay in the chooser and backs out. It then checks
 * through ApiClient that one order waits at the reduced price and that the balance of 20000
 * diamonds is untouched. The second test covers the whole price with diamonds, so paying completes
 * on the server, finishes the screen and opens PackageDetailActivity. Both tests build the screen
 * through order() and feed each DiamondCostActivity result back through spendDiamonds.
 */
package com.jallevo.app.qqk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import com.jallevo.app.qqk.course.PackageDetailActivity;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.network.OrderListResponse;
import com.jallevo.app.qqk.user.UserManager;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: confirming an order with an address and diamonds, paying through the chooser, or completing it with diamonds. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends StandInScreenTest {

    /**
     * The price 199.00 is the base every diamond deduction below is taken from, and PRODUCT_ID
     * "101" is what the study page later receives.
     */
    private static final Intent COURSE = new Intent().putExtra("ARG_SHOW_ADDRESS", true).putExtra("PRODUCT_ID", "101")
            .putExtra("ARG_PRICE", "199.00").putExtra("ARG_TITLE", "临床执业医师全程班").putExtra("discount", "")
            .putExtra("discount_price", "199.00");

    /**
     * Waits until address_receiver can be found, since typing into a view that does not exist yet
     * would throw a NullPointerException.
     */
    private OrderActivity order() {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, COURSE).setup().get();
        waitFor(() -> order.findViewById(R.id.address_receiver) != null);
        return order;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Chooses diamonds on DiamondCostActivity and hands its result back to the order. */
    private static String spendDiamonds(OrderActivity order, String count) {
        // Returns the latest toast when DiamondCostActivity refuses the count and stays open;
        // otherwise returns the order's pay-price text after the result is delivered.
        click(order, R.id.order_diamond_cost_label);
        Intent choose = shadowOf(order).getNextStartedActivityForResult().intent;
        DiamondCostActivity cost = Robolectric.buildActivity(DiamondCostActivity.class, choose).setup().get();
        if (count != null) type(cost, R.id.diamond_count_input, count);
        click(cost, R.id.diamond_confirm);
        // A screen still open after confirm refused the count, so no result is passed on and the
        // order keeps its earlier price.
        if (!cost.isFinishing()) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Robolectric does not route results between activities built separately, so the chosen
        // count is handed to the order by hand.
        shadowOf(order).receiveResult(choose, shadowOf(cost).getResultCode(), shadowOf(cost).getResultIntent());
        return text(order, R.id.order_pay_price);
    }

    /**
     * Blocks through await until the asynchronous loadOrders callback has set the list.
     */
    private static ArrayList<OrderListResponse> orders() {
        AtomicReference<ArrayList<OrderListResponse>> list = new AtomicReference<>();
        ApiClient.AppApi.INSTANCE.loadOrders("1", l -> { list.set(l); return Unit.INSTANCE; });
        return await(list);
    }

    @Test
    public void anOrderWithAnAddressAndSomeDiamondsIsPaidThroughTheChooserAndStaysUnpaidWhenCancelled() {
        OrderActivity order = order();
        assertEquals("应付金额：¥199.00", text(order, R.id.order_pay_price));
        click(order, R.id.order_pay);
        assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
        type(order, R.id.address_receiver, "张三");
        type(order, R.id.address_phone, "1380000");
        click(order, R.id.order_pay);
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        type(order, R.id.address_phone, "13800000000");
        type(order, R.id.address_detail, "北京市海淀区1号");

        // Worked cases against 20000 diamonds: 15 is not a multiple of 10; 30000 exceeds the
        // balance; 5000 takes ¥50 off ¥199.00, leaving ¥149.00, so 100 diamonds make one yuan;
        // confirming with nothing typed leaves ¥149.00.
        assertEquals("钻石数量须为10的倍数", spendDiamonds(order, "15"));
        assertEquals("钻石数量不足", spendDiamonds(order, "30000"));
        assertEquals("应付金额：¥149.00", spendDiamonds(order, "5000"));
        assertEquals("应付金额：¥149.00", spendDiamonds(order, null));

        click(order, R.id.order_pay);
        waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("PaymentListDialog") != null);
        PaymentListDialogFragment payment = (PaymentListDialogFragment)
                order.getSupportFragmentManager().findFragmentByTag("PaymentListDialog");
        // WeChat comes chosen, but is not installed here.
        payment.getView().findViewById(R.id.payment_pay).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        payment.getView().findViewById(R.id.payment_alipay).performClick();
        payment.getView().findViewById(R.id.payment_pay).performClick();
        // Alipay's stand-in answers that the user left without paying.
        waitFor(() -> !payment.isAdded());
        // Backing out of Alipay closes the chooser but must not finish the order screen.
        assertFalse(order.isFinishing());

        ArrayList<OrderListResponse> orders = orders();
        assertEquals(1, orders.size());
        assertTrue(orders.get(0).isPayWaiting());
        // The order is stored at the price after diamonds, 149.00, not 199.00.
        assertEquals("149.00", orders.get(0).getPrice());
        refreshUserInfo();
        // The balance is still 20000, so diamonds chosen for an unpaid order have not been taken.
        assertEquals("20000", UserManager.INSTANCE.userDiamondCount());
    }

    @Test
    public void anOrderAllPaidWithDiamondsCompletesOnTheServerAndOpensTheStudyPage() {
        OrderActivity order = order();
        type(order, R.id.address_receiver, "张三");
        type(order, R.id.address_phone, "13800000000");
        type(order, R.id.address_detail, "北京市海淀区1号");
        // 19900 / 100 = ¥199.00, the whole price, so nothing is left to pay.
        assertEquals("应付金额：¥0", spendDiamonds(order, "19900"));
        click(order, R.id.order_pay);
        waitFor(order::isFinishing);
        Intent study = shadowOf(order).getNextStartedActivity();
        assertEquals(PackageDetailActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("101", study.getStringExtra("product_id"));

        assertFalse(orders().get(0).isPayWaiting());
        refreshUserInfo();
        // 20000 - 19900 = 100 diamonds remain once the order completes.
        assertEquals("100", UserManager.INSTANCE.userDiamondCount());
    }
}
