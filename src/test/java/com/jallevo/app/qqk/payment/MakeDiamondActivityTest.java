/*
 * Drives the diamond screens with Robolectric and checks them against the server that ApiClient
 * talks to, where the user starts at 20000 diamonds. The first test claims a task reward. It then
 * follows the buy path from MakeDiamondActivity through BuyDiamondActivity and the payment chooser
 * into OrderListActivity, and reads the new order back through ApiClient. The second test makes
 * the same claim from GetDiamondActivity's first pager page and checks that screen's total. Lists
 * and counts fill in asynchronously, so every check that depends on loaded data waits with waitFor
 * first.
 */
package com.jallevo.app.qqk.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.jallevo.app.qqk.R;
import com.jallevo.app.qqk.StandInScreenTest;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.network.OrderListResponse;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 4: the diamond tasks, a done task's reward reaching the balance, and buying diamonds. */
@RunWith(RobolectricTestRunner.class)
public class MakeDiamondActivityTest extends StandInScreenTest {

    /**
     * The child index is used as the row number, which matches the adapter position only while the
     * list is unscrolled and every row is attached.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void aDoneTasksRewardReachesTheBalanceAndBuyingDiamondsPlacesAnOrder() {
        MakeDiamondActivity make = Robolectric.buildActivity(MakeDiamondActivity.class).setup().get();
        RecyclerView tasks = make.findViewById(R.id.diamond_list);
        // Rows and balance are awaited together so nothing is read half-loaded; row 0 is read
        // through tv_title and task rows through item_title, so tasks begin at row 1.
        waitFor(() -> tasks.getChildCount() == 6 && text(make, R.id.diamond_count).equals("20000"));
        assertEquals("每日任务", row(tasks, 0, R.id.tv_title));
        assertEquals("每日登录(1/1)", row(tasks, 1, R.id.item_title));
        assertEquals("完善个人资料(4/5)", row(tasks, 4, R.id.item_title));

        // A task not done yet is refused; a done one pays its reward once.
        assertEquals("+20钻石", row(tasks, 2, R.id.item_count));
        // Clicking the unfinished task in row 2 must pay nothing: if its 20 were added, the
        // balance would reach 20030 and the wait for 20010 below would never hold.
        tasks.getChildAt(2).findViewById(R.id.item_count).performClick();
        assertEquals("领取10钻石", row(tasks, 1, R.id.item_count));
        tasks.getChildAt(1).findViewById(R.id.item_count).performClick();
        // 20000 plus row 1's reward of 10 gives 20010.
        waitFor(() -> text(make, R.id.diamond_count).equals("20010"));
        waitFor(() -> row(tasks, 1, R.id.item_count).equals("已领取"));

        click(make, R.id.diamond_buy);
        // The buy button starts its screen for a result, and that recorded intent is replayed into
        // a real BuyDiamondActivity so the shop gets the same extras.
        ShadowActivity.IntentForResult buy = shadowOf(make).getNextStartedActivityForResult();
        BuyDiamondActivity shop = Robolectric.buildActivity(BuyDiamondActivity.class, buy.intent).setup().get();
        RecyclerView packages = shop.findViewById(R.id.buy_list);
        waitFor(() -> packages.getChildCount() == 2);
        assertEquals("¥6.00", row(packages, 0, R.id.item_price));
        // Tapping the first package (¥6.00) both opens the chooser and sets RESULT_OK on the shop,
        // as the next two checks show.
        packages.getChildAt(0).performClick();
        waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag("PaymentListDialog") != null);
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        PaymentListDialogFragment payment = (PaymentListDialogFragment)
                shop.getSupportFragmentManager().findFragmentByTag("PaymentListDialog");
        // Closing the chooser without paying sends the user on to the order list.
        payment.getView().findViewById(R.id.iv_close).performClick();
        Intent orders = shadowOf(shop).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());

        AtomicReference<ArrayList<OrderListResponse>> list = new AtomicReference<>();
        // loadOrders answers through a callback, so the list is caught in an AtomicReference and
        // read once await has it; the new order comes first and still waits for payment.
        ApiClient.AppApi.INSTANCE.loadOrders("1", l -> { list.set(l); return Unit.INSTANCE; });
        assertEquals("60钻石", await(list).get(0).getTitle());
        assertEquals("钻石", list.get().get(0).getGoodsType());
        assertEquals(true, list.get().get(0).isPayWaiting());
    }

    @Test
    public void aClaimOnTheUserCentresDiamondPageRaisesItsTotal() {
        GetDiamondActivity get = Robolectric.buildActivity(GetDiamondActivity.class).setup().get();
        ViewPager pages = get.findViewById(R.id.vp);
        // The pager's first child is cast to RecyclerView, so the wait checks that it exists
        // before counting its rows.
        waitFor(() -> pages.getChildCount() > 0 && ((RecyclerView) pages.getChildAt(0)).getChildCount() == 6
                && text(get, R.id.tv_diamond_total).equals("20000"));
        RecyclerView tasks = (RecyclerView) pages.getChildAt(0);
        tasks.getChildAt(1).findViewById(R.id.item_count).performClick();
        // The same row-1 claim as above, 20000 to 20010, must also mark the row as claimed on this
        // screen.
        waitFor(() -> row(tasks, 1, R.id.item_count).equals("已领取") && text(get, R.id.tv_diamond_total).equals("20010"));
    }
}
