/*
 * Covers buying goods, coupons, paying through Ping++, the order tabs, diamond composition and
 * bank cards, run through Robolectric against the test server. Most tests begin with
 * buyFromOrders, which signs in, opens the first finished order's goods from the orders tab, and
 * taps buy to reach the place-order screen. home holds the current MainActivity, and meTab
 * finishes the previous one before building a new one. Pingpp.paid is static state that decides
 * whether the payment screen reports success; one test sets it, and notPaid resets it after every
 * test.
 */
package com.beldevia.colligate;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevia.colligate.local.GoodsInfoActivity;
import com.beldevia.colligate.local.MyShopActivity;
import com.beldevia.colligate.local.PayListActivity;
import com.beldevia.colligate.local.PlaceOrderActivity;
import com.beldevia.colligate.local.ShopCouponSelectActivity;
import com.beldevia.colligate.local.ShopInfoActivity;
import com.beldevia.colligate.my.AddBankCardActivity;
import com.beldevia.colligate.my.ComposeDiamondActivity;
import com.beldevia.colligate.my.MyBankCardActivity;
import com.beldevia.colligate.my.MyDiamondsActivity;
import com.beldevia.colligate.my.MyOrderActivity;
import com.beldevia.colligate.order.MyOrderFrag;
import com.beldevia.colligate.order.OrderFragItem;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order and payment, diamonds, bank cards and the orders list. */
public class OrderTest extends AppTest {
    private ActivityController<MainActivity> home;

    @After
    public void notPaid() {
        // Resets the static flag so that each test starts with payments failing unless it sets the
        // flag itself.
        Pingpp.paid = false;
    }

    @Test
    public void placeOrderCountsQuantityAndOpensPayment() {
        PlaceOrderActivity order = buyFromOrders();
        // A new order starts at one unit priced 28.00.
        assertEquals("1 ￥28.00", text(order, R.id.product_num) + " " + text(order, R.id.total_price));
        tap(order, R.id.btn_reduce);
        // At one unit, reduce is refused, so the quantity never drops below one.
        assertEquals("最小购买单位为1", toast());
        tap(order, R.id.btn_add);
        tap(order, R.id.btn_add);
        // Two adds give 3 × 28.00 = 84.00, which shows as both the total and the order price.
        assertEquals("3 ￥84.00 ￥84.00 +8.0", text(order, R.id.product_num) + " " + text(order, R.id.total_price)
                + " " + text(order, R.id.order_price) + " " + text(order, R.id.diamond_increase));
        tap(order, R.id.btn_ok);
        PayListActivity pay = next(order, PayListActivity.class);
        // The order ID handed to payment is exactly 14 digits.
        assertTrue(pay.getIntent().getStringExtra("orderId").matches("\\d{14}"));
    }

    @Test
    public void couponFittingTheOrderLowersThePrice() {
        // The shop-owning account claims both of its shop's coupons first, so both are in its hand
        // when ordering.
        tap(meTab("13800000002"), R.id.btn_shop);
        MyShopActivity myShop = next(home.get(), MyShopActivity.class);
        tap(myShop, R.id.item_shop_home);
        ShopInfoActivity shop = next(myShop, ShopInfoActivity.class);
        AdapterView<?> claim = shop.findViewById(R.id.coupons);
        for (int i = 0; i < 2; i++) {
            clickRow(claim, i);
            assertEquals("领取成功", toast());
        }
        tap(row(shop.findViewById(R.id.list), 0), R.id.item);
        GoodsInfoActivity goods = next(shop, GoodsInfoActivity.class);
        tap(goods, R.id.btn_buy);
        PlaceOrderActivity order = next(goods, PlaceOrderActivity.class);
        // Three adds from one unit give 4 × 28.00 = 112.00, which is enough for both coupons to
        // apply.
        for (int i = 0; i < 3; i++) {
            tap(order, R.id.btn_add);
        }
        assertEquals("2张可用", text(order, R.id.counpn));
        tap(order, R.id.item_coupon);
        ShopCouponSelectActivity select = next(order, ShopCouponSelectActivity.class);
        AdapterView<?> coupons = select.findViewById(R.id.coupons);
        assertEquals(2, coupons.getAdapter().getCount());
        assertEquals("￥10.0 满100元使用", text(row(coupons, 1), R.id.money) + " " + text(row(coupons, 1), R.id.condition));
        clickRow(coupons, 1);
        answer(order, select);
        // The coupon at row 1 takes 10 off once the order reaches 100, so 112.00 becomes 102.00.
        assertEquals("满100减10 ￥112.00 ￥102.00", text(order, R.id.counpn) + " " + text(order, R.id.total_price)
                + " " + text(order, R.id.order_price));
        // below the coupon's threshold the server refuses it
        tap(order, R.id.btn_reduce);
        // Reducing to three units gives 84.00, under the 100 needed for the chosen coupon.
        assertEquals("优惠券不可用", toast());
    }

    @Test
    public void payNeedsMethodAndShowsWhatPingppAnswers() throws Exception {
        PlaceOrderActivity order = buyFromOrders();
        tap(order, R.id.btn_ok);
        PayListActivity pay = next(order, PayListActivity.class);
        tap(pay, R.id.btn_ok);
        // Without a payment method, ok is refused and no payment screen starts.
        assertEquals("请选择支付方式", toast());
        tap(pay, R.id.item_wx);
        tap(pay, R.id.btn_ok);
        answer(pay, next(pay, PaymentActivity.class));
        // With Pingpp.paid still false, the Ping++ screen's result is reported as a failure.
        assertEquals("支付失败", toast());
        Pingpp.paid = true;
        tap(pay, R.id.item_ali);
        tap(pay, R.id.btn_ok);
        PaymentActivity payment = next(pay, PaymentActivity.class);
        answer(pay, payment);
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing());
        // the order counts as paid once Ping++ calls the server's webhook: it leaves 待支付
        String charge = new JSONObject(payment.getIntent().getStringExtra("charge")).getString("id");
        String event = "{\"type\":\"charge.succeeded\",\"data\":{\"object\":{\"id\":\"" + charge + "\"}}}";
        // Posts a charge.succeeded event to the local test server's webhook endpoint and closes
        // the response without reading it.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/api/pay/webhooks")
                .post(RequestBody.create(MediaType.get("application/json"), event)).build()).execute().close();
        tap(meTab("13800000001"), R.id.btn_item3);
        // Tab 1 lists orders waiting for payment, and it is empty once the webhook has marked the
        // order paid.
        assertEquals("", rows(page(next(home.get(), MyOrderFrag.class), 1)));
    }

    @Test
    public void ordersTabsListByStatusWithTotals() {
        PlaceOrderActivity order = buyFromOrders();
        // Two adds give three units, so the new pending order totals 84.00, next to the existing
        // finished one at 56.00.
        tap(order, R.id.btn_add);
        tap(order, R.id.btn_add);
        tap(order, R.id.btn_ok);
        String orderId = shadowOf(order).getNextStartedActivity().getStringExtra("orderId");
        tap(meTab("13800000001"), R.id.btn_item3);
        MyOrderFrag orders = next(home.get(), MyOrderFrag.class);
        ViewGroup tabs = orders.findViewById(R.id.tl);
        // Expected rows per tab index: all orders, pending, two empty tabs, and the finished order
        // on tab 4.
        String[] shown = {"84.00 立即支付|56.00 立即评价", "84.00 立即支付", "", "", "56.00 立即评价"};
        for (int t = 0; t < 5; t++) {
            tabs.getChildAt(t).performClick();
            settle();
            assertEquals(shown[t], rows(page(orders, t)));
        }
        tap(row(page(orders, 4), 0), R.id.item);
        // The finished order's row opens its goods, ID 301.
        assertEquals(301, next(orders, GoodsInfoActivity.class).getIntent().getIntExtra("goodsID", 0));
        tabs.getChildAt(1).performClick();
        settle();
        // btn1 on the pending row is the pay button, and it reopens payment for the order just
        // created.
        tap(row(page(orders, 1), 0), R.id.btn1);
        assertEquals(orderId, next(orders, PayListActivity.class).getIntent().getStringExtra("orderId"));
        // turned, the pager restores its pages, each with its own filter
        ActivityController<MyOrderFrag> turned = Robolectric.buildActivity(MyOrderFrag.class, orders.getIntent()).setup();
        turned.recreate();
        settle();
        assertEquals(shown[0], rows(page(turned.get(), 0)));
    }

    @Test
    public void noAnswerLeavesTheOrderUnconfirmedAndALeftListQuiet() throws Exception {
        PlaceOrderActivity checked = buyFromOrders();
        PlaceOrderActivity[] order = new PlaceOrderActivity[1];
        // The order screen is built inside ShopTest.unanswered, and the server-error toast follows
        // once it settles.
        ShopTest.unanswered(() -> order[0] = Robolectric.buildActivity(PlaceOrderActivity.class, checked.getIntent()).setup().get());
        settle();
        assertEquals("服务器错误，请稍后重试", toast());
        tap(order[0], R.id.btn_ok);
        tap(order[0], R.id.item_coupon);
        // After the failed load, neither ok nor the coupon row starts any screen.
        assertEquals(null, shadowOf(order[0]).getNextStartedActivity());
        // Records the toast count, so the checks below show that the left list adds no toast.
        int toasts = ShadowToast.shownToastCount();
        ActivityController<?>[] left = new ActivityController<?>[1];
        ShopTest.unanswered(() -> left[0] = Robolectric.buildActivity(MyOrderFrag.class).setup());
        left[0].pause().stop().destroy();   // its request has gone out and fails only now
        settle();
        // The list screen's request fails only after the screen is destroyed, and no toast is
        // shown for it.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void diamondsComposeAsTheServerCounts() {
        tap(meTab("13800000001"), R.id.btn_item2);
        MyDiamondsActivity diamonds = next(home.get(), MyDiamondsActivity.class);
        tap(diamonds, R.id.item_diamonds);
        ActivityController<ComposeDiamondActivity> c = Robolectric.buildActivity(ComposeDiamondActivity.class,
                shadowOf(diamonds).getNextStartedActivity()).setup();
        // The loading dialog is checked before settle, while the balances are still loading.
        assertEquals("数据加载...", text(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数据加载...")));
        settle();
        ComposeDiamondActivity compose = c.get();
        // The balances read as white diamonds, red diamonds and the third coin.
        assertEquals("120 3 50", balances(compose));
        for (String n : new String[]{"", "0", "20"}) {
            ((EditText) compose.findViewById(R.id.editNum)).setText(n);
            tap(compose, R.id.btnCompose);
            // Empty and "0" both give the zero message; 20 red would need 200 white at 10 each,
            // more than 120.
            assertEquals(n.equals("20") ? "白钻不足，合成1个红钻需要10个白钻" : "数量不能为0", toast());
        }
        ((EditText) compose.findViewById(R.id.editNum)).setText("2");
        tap(compose, R.id.btnCompose);
        assertEquals("合成成功", toast());
        // Composing 2 red uses 20 white: 120 becomes 100, and 3 red becomes 5.
        assertEquals("100 5 50", balances(compose));
    }

    @Test
    public void bankCardChecksEachFieldAndIsListed() {
        tap(meTab("13800000001"), R.id.btn_item2);
        MyDiamondsActivity diamonds = next(home.get(), MyDiamondsActivity.class);
        tap(diamonds, R.id.item_diamonds);
        ComposeDiamondActivity compose = next(diamonds, ComposeDiamondActivity.class);
        tap(compose, R.id.btnMyBankCard);
        MyBankCardActivity cards = next(compose, MyBankCardActivity.class);
        assertEquals("中国工商银行 3445", cardRows(cards));
        tap(cards, R.id.btnAddBankCard);
        AddBankCardActivity add = next(cards, AddBankCardActivity.class);
        // Each step is a name, a card number and the expected message; the last number ends in
        // 3445 like the card already listed, so it is refused as already bound.
        String[][] steps = {{"", "", "请选择银行"}, {"林", "", "请输入正确的姓名"}, {"林小", "62258801", "请输入正确的银行卡号"},
                {"林小", "6222020200112233445", "该银行卡已绑定"}};
        for (String[] s : steps) {
            ((EditText) add.findViewById(R.id.editName)).setText(s[0]);
            ((EditText) add.findViewById(R.id.editNumber)).setText(s[1]);
            tap(add, R.id.btnSubmit);
            assertEquals(s[2], toast());
            // The empty-name step is where the bank gets chosen; item 3 of the four stays selected
            // for every later step.
            if (s[0].isEmpty()) {
                tap(add, R.id.btnSelectBank);
                AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(4, banks.getListView().getCount());
                shadowOf(banks).clickOnItem(3);
                assertEquals("招商银行", text(add, R.id.btnSelectBank));
            }
        }
        ((EditText) add.findViewById(R.id.editNumber)).setText("6225880112345678");
        tap(add, R.id.btnSubmit);
        assertEquals("添加成功", toast());
        // Delivers the add screen's result to the card list, which then shows the new card ending
        // in 5678.
        answer(cards, add);
        assertEquals("中国工商银行 3445|招商银行 5678", cardRows(cards));
        row(cards.findViewById(R.id.list), 1).findViewById(R.id.item).performClick();
        // Tapping a card row finishes the list with the bank name as the result extra.
        assertTrue(cards.isFinishing());
        assertEquals("招商银行", shadowOf(cards).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void myOrderScreenListsAllOrders() {
        signIn("13800000001");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        settle();
        ViewPager pager = orders.findViewById(R.id.myviewPager);
        // This screen has only one page, the list of all orders.
        assertEquals(1, pager.getAdapter().getCount());
        OrderFragItem all = (OrderFragItem) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals("56.00 立即评价", rows(all.getView().findViewById(R.id.list)));
    }

    // ---- helpers ----

    /** 小林 opens his finished order's goods from 我的订单 and taps 立即购买. */
    private PlaceOrderActivity buyFromOrders() {
        // This account's first order on tab 0 is the finished one whose goods are bought again.
        tap(meTab("13800000001"), R.id.btn_item3);
        MyOrderFrag orders = next(home.get(), MyOrderFrag.class);
        tap(row(page(orders, 0), 0), R.id.item);
        GoodsInfoActivity goods = next(orders, GoodsInfoActivity.class);
        tap(goods, R.id.btn_buy);
        return next(goods, PlaceOrderActivity.class);
    }

    private View meTab(String phone) {
        // Finishes the previous MainActivity before building another one, so each call leaves only
        // one running.
        if (home != null) {
            home.get().finish();
        }
        signIn(phone);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) home.get().findViewById(R.id.main_tab)).getChildAt(3).performClick();
        settle();
        return home.get().getSupportFragmentManager().findFragmentByTag("main_tab_3").getView();
    }

    private AdapterView<?> page(MyOrderFrag orders, int tab) {
        // Maps a tab index to OrderFragItem.type: tab 0 gives -1, tab 1 gives 0, and tabs 2 to 4
        // keep their index, so type 1 is never looked up.
        int[] fenli = {-1, 0, 2, 3, 4};
        for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Only a fragment with a view counts, because the pager may hold fragments whose view
            // does not exist.
            if (f instanceof OrderFragItem && ((OrderFragItem) f).type == fenli[tab] && f.getView() != null) {
                return f.getView().findViewById(R.id.list);
            }
        }
        // Fails the test if no fragment of that type has a view.
        throw new AssertionError("no page " + tab);
    }

    /**
     * Each row reads as total and button text; rows are joined with "|", with no trailing
     * separator, and an empty list gives "".
     */
    private static String rows(AdapterView<?> list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            b.append(i > 0 ? "|" : "").append(text(row, R.id.txtTotalMoney)).append(" ").append(text(row, R.id.btn1));
        }
        return b.toString();
    }

    /**
     * Each card reads as bank name and last four digits, joined the same way as rows().
     */
    private static String cardRows(MyBankCardActivity cards) {
        AdapterView<?> list = cards.findViewById(R.id.list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(i > 0 ? "|" : "").append(text(row(list, i), R.id.name)).append(" ").append(text(row(list, i), R.id.txtWeihao));
        }
        return b.toString();
    }

    private static String balances(ComposeDiamondActivity c) {
        return text(c, R.id.txtWhiteDiamond) + " " + text(c, R.id.txtRedDiamond) + " " + text(c, R.id.txtRongJiCoin);
    }

    private static View row(AdapterView<?> list, int i) {
        // Renders a fresh row with no recycled view.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view) {
        // Assumes the view is a TextView; any other view makes the cast fail.
        return ((TextView) view).getText().toString();
    }
}
