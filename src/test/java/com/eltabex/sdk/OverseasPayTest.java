/*
 * Drives the SDK's overseas payment flows against the stub server, each test on a fresh game built
 * by the base class. Most tests log in as a guest first, while a few call a pay method without
 * login to see it refused. Web pay ways are checked by waiting for the dialog's WebView to load a
 * URL, checking its path, and handing it the finishing scheme URL so the dialog closes. Listener
 * callbacks go into the heard list in arrival order; Handler messages go into a list local to the
 * test.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.eltabex.net.YwPurchaseCallBackListener;
import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.example.DemoGameActivity;
import com.eltabex.sdk.base.login.ViewLogout;
import com.eltabex.sdk.pay.common.YwHaiWaiGoogleWallet;
import com.eltabex.sdk.pay.common.YwHaiWaiPlatformCoinPay;
import com.eltabex.sdk.pay.xinma.YwChangePayCountryUI;
import com.eltabex.sdk.pay.xinma.YwSelectPayWay;
import com.eltabex.sdk.pay.xinma.YwSelectPayWayListener;
import com.eltabex.sdk.pay.xinma.YwXinMaCodaPay;
import com.eltabex.sdk.pay.xinma.YwXinMaGetPayConfig;
import com.eltabex.sdk.pay.xinma.YwXinMaMolPay;
import com.eltabex.sdk.pay.xinma.YwXinMaMyCardPay;
import com.eltabex.sdk.pay.xinma.YwXinMaNewEasy2Pay;
import com.eltabex.sdk.pay.xinma.YwXinMaPayConfig;
import com.eltabex.sdk.pay.xinma.YwXinMaPaypal;
import com.eltabex.sdk.pay.xinma.YwXinMaShowPayViewInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class OverseasPayTest extends SdkTestBase {

    /**
     * JUnit makes a new test object for each test method, so each test starts with this list empty
     * and indexes 0, 1 and so on count only its own callbacks.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * The demo game's trade with its currency forced to USD, which is why the codapay request
     * below carries currency_code USD.
     */
    private YwSyTradeInfo trade() {
        YwSyTradeInfo t = DemoGameActivity.demoTrade();
        t.curtype = "USD";
        return t;
    }

    @Test
    public void payConfigFillsTheProductsAndRetriesOnFailure() throws Exception {
        loginAsGuest();
        // Only the array reference is kept; the wait below compares identity, so it ends as soon
        // as the config response stores a new array, even one with the same contents.
        Object before = YwXinMaPayConfig.getInstance().getGooglePayViewList();
        YwXinMaGetPayConfig.getInstance().getPayConfig(game);
        waitFor(() -> YwXinMaPayConfig.getInstance().getGooglePayViewList() != before);
        YwXinMaShowPayViewInfo[] products = YwXinMaPayConfig.getInstance().getGooglePayViewList();
        assertEquals("gems_500", products[0].productId);
        assertEquals("4.99USD——500Gems", products[0].gems);
        assertEquals("9.99USD", products[1].priceShow);
        assertTrue(YwXinMaGetPayConfig.showGoogleWallet);
        assertEquals("USD", YwXinMaGetPayConfig.platCurrency);
        assertNotNull("the logout config ran", ViewLogout.mAppInfo);
        // Exactly one config request so far: a successful answer causes no retry.
        assertEquals(1, server.on("pay/util/config").size());

        // With failures switched on, one more call must bring the count from 1 to 3, so a failed
        // config request is sent again; the wait is widened to 15 seconds for it.
        server.payConfigFails = true;
        YwXinMaGetPayConfig.getInstance().getPayConfig(game);
        waitFor(() -> server.on("pay/util/config").size() == 3, 15);
    }

    @Test
    public void countryInThePayWindowHeader() throws Exception {
        loginAsGuest();
        YwXinMaGetPayConfig.showIdrNewE2P = YwXinMaGetPayConfig.GONE;
        Object before = YwXinMaPayConfig.getInstance().getGooglePayViewList();
        YwXinMaGetPayConfig.getInstance().getPayConfig(game);
        waitFor(() -> YwXinMaPayConfig.getInstance().getGooglePayViewList() != before);
        // Opens the pay window through the game's own button, as a player would.
        click(game.getWindow().getDecorView(), "支付");
        settle();
        // Before any country has been chosen, the header shows the generic title, not a country
        // name.
        assertEquals("充值中心", YwChangePayCountryUI.txtCountryName.getText().toString());
        tapCountryArrow();
        View row = YwChangePayCountryUI.lvCountry.getChildAt(0);
        // The first row of the country list; the confirmation that follows names that row's
        // country.
        row.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("切换你的所在地为：印度尼西亚", shadowOf(ask).getMessage().toString());
        // Declining the confirmation leaves both the header and the paycountry preference as they
        // were, the preference still missing and so read as the default "".
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("充值中心", YwChangePayCountryUI.txtCountryName.getText().toString());
        assertEquals("", game.getSharedPreferences("paycountry", 0).getString("paycountry", ""));

        tapCountryArrow();
        YwChangePayCountryUI.lvCountry.getChildAt(0).performClick();
        // Accepting stores the English name in the paycountry preferences while the header shows
        // the local name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("印度尼西亚", YwChangePayCountryUI.txtCountryName.getText().toString());
        assertEquals("Indonesia", game.getSharedPreferences("paycountry", 0).getString("paycountry", ""));

        // After a finished payment the window is opened again, and the stored choice still sets
        // the header, so the country outlives one payment.
        game.sdk.onSuccessPay();
        click(game.getWindow().getDecorView(), "支付");
        settle();
        assertEquals("印度尼西亚", YwChangePayCountryUI.txtCountryName.getText().toString());
    }

    /**
     * imageBtn is a private static field, so it is read with a null receiver; settle lets the
     * opened list lay out its rows, or lvCountry.getChildAt(0) could return null.
     */
    private void tapCountryArrow() throws Exception {
        java.lang.reflect.Field arrow = YwChangePayCountryUI.class.getDeclaredField("imageBtn");
        arrow.setAccessible(true);
        ((View) arrow.get(null)).performClick();
        settle();
    }

    @Test
    public void payWayPicker() throws Exception {
        // onSetlectGoogle keeps the spelling the listener interface declares; spelling it
        // otherwise would leave that method unimplemented.
        YwSelectPayWayListener listener = new YwSelectPayWayListener() {
            public void onSetlectGoogle() { heard.add("google"); }

            public void onSelectOther() { heard.add("other"); }
        };
        YwSelectPayWay.getInstance().init(game, listener);
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(1, withText(d.getWindow().getDecorView(), "请选择充值方式").size());
        // Choosing the third-party option must call onSelectOther and also dismiss the picker.
        click(d.getWindow().getDecorView(), "第三方充值");
        assertEquals("other", heard.get(0));
        assertFalse(d.isShowing());

        // A second init on the same singleton shows a new dialog, which is looked up again rather
        // than reusing d.
        YwSelectPayWay.getInstance().init(game, listener);
        settle();
        Dialog d2 = ShadowDialog.getLatestDialog();
        // The Google button is reached through the singleton's private mbtnGoogle field instead of
        // by its text.
        java.lang.reflect.Field google = YwSelectPayWay.class.getDeclaredField("mbtnGoogle");
        google.setAccessible(true);
        ((View) google.get(YwSelectPayWay.getInstance())).performClick();
        assertEquals("google", heard.get(1));
        assertFalse(d2.isShowing());
    }

    /**
     * Polls until the latest dialog holds a WebView that has been told to load some URL, looking
     * the WebView up again on every poll, then returns it.
     */
    private WebView pageShown() throws Exception {
        waitFor(() -> LoginJobsTest.findWebView(dialogRoot()) != null && shadowOf(LoginJobsTest.findWebView(dialogRoot())).getLastLoadedUrl() != null);
        return LoginJobsTest.findWebView(dialogRoot());
    }

    private void finishPage(WebView web, String path) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://a.demo.gamesdk.example/page/pay/" + path + "?order="));
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ywsy://finish_web_pay");
        settle();
        assertFalse(d.isShowing());
    }

    @Test
    public void webPayWaysOpenTheServersPageAndCloseOnFinish() throws Exception {
        // Without a login the request is refused: the call ends in this toast and opens no page.
        YwXinMaCodaPay.getInstance().init("1001", game, trade());
        YwXinMaCodaPay.getInstance().codaPay("1");
        waitFor(() -> "code=101 result=".equals(ShadowToast.getTextOfLatestToast()));

        loginAsGuest();
        YwXinMaCodaPay.getInstance().init("1001", game, trade());
        YwXinMaCodaPay.getInstance().codaPay("1");
        WebView coda = pageShown();
        // An sms: link inside the page is not loaded but turned into an ACTION_SENDTO intent with
        // smsto: data.
        shadowOf(coda).getWebViewClient().shouldOverrideUrlLoading(coda, "sms:10086");
        android.content.Intent sms = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getData().toString());
        finishPage(coda, "center");
        // The codapay request carries the pay way key and the trade's USD currency.
        assertEquals("codapay", server.on("pay/center/pay").get(1).params.get("pay_type_key"));
        assertEquals("USD", server.on("pay/center/pay").get(1).params.get("currency_code"));

        YwXinMaMolPay.getInstance().init(game, trade(), "1");
        YwXinMaMolPay.getInstance().molPay();
        finishPage(pageShown(), "gmol");
        // The channel id given to init travels into the request, so the second MOL payment sends
        // payment_channel_id 2.
        YwXinMaMolPay.getInstance().init(game, trade(), "2");
        YwXinMaMolPay.getInstance().molPay();
        finishPage(pageShown(), "gmol");
        assertEquals("2", server.on("pay/gmol/pay").get(1).params.get("payment_channel_id"));

        YwXinMaNewEasy2Pay.getInstance().init("1001", "demo-client-secret");
        YwXinMaNewEasy2Pay.getInstance().easy2Pay(game, trade(), "12call", null);
        finishPage(pageShown(), "easy2pay");

        YwXinMaPaypal.getInstance().init("1001", game, trade());
        YwXinMaPaypal.getInstance().paypalPay();
        finishPage(pageShown(), "paypal");
        // The amount 6 comes from the demo trade, the same value the platform coin payment
        // reports.
        assertEquals("6", server.on("pay/paypal/pay").get(0).params.get("amount"));
    }

    @Test
    public void myCardChargesOnlyAnAcceptedCard() throws Exception {
        loginAsGuest();
        YwPurchaseCallBackListener listener = new YwPurchaseCallBackListener() {
            public void onPurchaseSuccess() { heard.add("paid"); }

            public void onPurchaseFailure() { heard.add("failed"); }
        };
        YwXinMaMyCardPay card = YwXinMaMyCardPay.getInstance();
        card.init(game);
        card.initTradeInfo("1001", trade());
        // An empty card number, and then an empty password, are each answered with a toast and no
        // listener call.
        card.myCardPay("", "pw", listener);
        waitFor(() -> "请输入卡号".equals(ShadowToast.getTextOfLatestToast()));
        card.myCardPay("C-1", "", listener);
        waitFor(() -> "请输入充值卡密码".equals(ShadowToast.getTextOfLatestToast()));

        // A card not in the server's accepted set calls onPurchaseFailure and shows the error
        // alert.
        card.myCardPay("C-1", "pw1", listener);
        waitFor(() -> !heard.isEmpty());
        assertEquals("failed", heard.get(0));
        assertEquals("卡号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Accepted cards are stored as "number:password"; the paid request's order id must be one
        // the server recorded as an order.
        server.acceptedCards.add("C-2:pw2");
        card.myCardPay("C-2", "pw2", listener);
        waitFor(() -> heard.size() == 2);
        assertEquals("paid", heard.get(1));
        assertEquals("储值成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String orderId = server.on("pay/mycard/ingame_pay").get(1).params.get("order_id");
        assertTrue(server.orders.containsKey(orderId));

        // With trade type 2 the same accepted card no longer settles in place: a MyCard web page
        // opens and is finished like the other web ways.
        server.myCardTradeType = "2";
        card.myCardPay("C-2", "pw2", listener);
        finishPage(pageShown(), "mycard");
    }

    @Test
    public void platformCoinsPayAndConvert() throws Exception {
        String userId = loginAsGuest();
        server.platMoney.put(userId, 50);
        final List<Message> got = new ArrayList<Message>();
        // Looper recycles a Message after handleMessage returns, so each one is copied with
        // Message.obtain before it is kept.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { got.add(Message.obtain(msg)); }
        };
        YwHaiWaiPlatformCoinPay coins = YwHaiWaiPlatformCoinPay.getInstance();
        coins.init("1001", game, trade());
        coins.platformCoinPay(handler);
        waitFor(() -> !got.isEmpty());
        // A coin payment answers with what 0 and the amount "6", and the server balance drops from
        // 50 to 44, the same 6.
        assertEquals(0, got.get(0).what);
        assertEquals("6", got.get(0).obj);
        String order = server.on("pay/platmoney/pay_to_game").get(0).params.get("callback_info");
        // callback_info carries the game's own order from the demo trade.
        assertEquals("order-from-game-1", order);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("订单号: od"));
        assertEquals(Integer.valueOf(44), server.platMoney.get(userId));

        // Converting 100 USD answers with what 2 and 1000.
        coins.getGemsAmount(game, handler, "100", "USD");
        waitFor(() -> got.size() == 2);
        assertEquals(2, got.get(1).what);
        assertEquals("1000", got.get(1).obj);
        // Checked with no wait, so for a zero amount in PLAT_MONEY the what 0 answer must arrive
        // before the call returns.
        coins.getGemsAmount(game, handler, "0", "PLAT_MONEY");
        assertEquals(0, got.get(2).what);

        // The user's own coins are reported with what 1.
        coins.getCoinsUserOwn(game, handler);
        waitFor(() -> got.size() == 4);
        assertEquals(1, got.get(3).what);
    }

    @Test
    public void googleWalletNeedsGooglePlay() throws Exception {
        // The test environment has no Google Play services, so the wallet only shows this toast.
        YwHaiWaiGoogleWallet.getInstance().pay(game, trade());
        assertEquals("No google play service!", ShadowToast.getTextOfLatestToast());
    }
}
