/*
 * Runs WeChat login, the pay window, Alipay and WeChat Pay through library stubs and the stub
 * server. WeChat answers are played by taking the intent the WeChat stub started and building the
 * host's entry activity from it, which hands the answer to YwSyBase. WXAPIFactory's static fields
 * set the answer code and keep the last request. The pay tests log in as a guest, open the window
 * from the game's 支付 button, and tick a method through the check box at the end of its row before
 * pressing 立刻支付.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.eltabex.net.YwWXEntryActivity;
import com.eltabex.net.YwWXPayEntryActivity;
import com.eltabex.sdk.base.login.ViewLogin;
import com.eltabex.stub.StubServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatAndPayTest extends SdkTestBase {

    /** Plays Android delivering the intent that the WeChat stand-in started. */
    private void deliverWeChatAnswer(Class<? extends android.app.Activity> entry) throws Exception {
        // The next started activity must be the given entry class before it is created with that
        // intent; settle then lets the plug-in act on the answer.
        Intent answer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(entry.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(entry, answer).setup();
        settle();
    }

    @Test
    public void weChatLoginTurnsTheCodeIntoAnAccount() throws Exception {
        View login = openAccountLogin();
        // A denied answer first: no wx/login request may follow, and the login screen with 一键试玩
        // must still show.
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        screenField(login, ViewLogin.class, "btnWXLogin").performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
        deliverWeChatAnswer(YwWXEntryActivity.class);
        assertTrue(server.on("user/wx/login").isEmpty());
        assertEquals(1, withText(dialogRoot(), "一键试玩").size());

        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_OK;
        // With ERR_OK the code wxcode42 must reach user/wx/login unchanged, and the username
        // reported to the game is that code with wx in front.
        WXAPIFactory.answerCode = "wxcode42";
        screenField(login, ViewLogin.class, "btnWXLogin").performClick();
        deliverWeChatAnswer(YwWXEntryActivity.class);
        waitFor(() -> game.events.contains("login"));
        assertEquals("wxcode42", server.on("user/wx/login").get(0).params.get("code"));
        assertEquals("wxwxcode42", game.loginValues.getString("username"));
    }

    private View openPayWindow() throws Exception {
        click(game.getWindow().getDecorView(), "支付");
        settle();
        return dialogRoot();
    }

    private static CheckBox row(View pay, String name) {
        // Takes the label's parent layout and casts its last child to the row's CheckBox; any
        // other last child makes the cast throw.
        android.view.ViewGroup layout = (android.view.ViewGroup) withText(pay, name).get(0).getParent();
        return (CheckBox) layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void payWindowShowsTheTradeAndTicksOneRow() throws Exception {
        loginAsGuest();
        View pay = openPayWindow();
        assertEquals(1, withText(pay, "60 钻石").size());
        assertEquals(1, withText(pay, "6元").size());
        // Paying with no row ticked must toast 请选择充值方式.
        click(pay, "立刻支付");
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());
        // Ticking Alipay after WeChat must untick WeChat, so only one row stays checked.
        row(pay, "微信支付").performClick();
        row(pay, "支付宝支付").performClick();
        assertTrue(row(pay, "支付宝支付").isChecked());
        assertFalse(row(pay, "微信支付").isChecked());
        assertFalse(game.events.contains("dismiss"));
        // Closing by the frame's close button must report dismiss to the game and leave no dialog
        // showing.
        screenCloseButton(pay).performClick();
        settle();
        assertTrue(game.events.contains("dismiss"));
        assertFalse(anyDialogShowing());
    }

    private static View screenCloseButton(View pay) throws Exception {
        // Reads the private closeBtn of the frame from getInstance; renaming that field makes
        // getDeclaredField throw.
        java.lang.reflect.Field f = com.eltabex.sdk.pay.xinma.YwXinMaPayFrame.class.getDeclaredField("closeBtn");
        f.setAccessible(true);
        return (View) f.get(com.eltabex.sdk.pay.xinma.YwXinMaPayFrame.getInstance());
    }

    @Test
    public void alipayStaysOpenUnpaidAndClosesWhenPaid() throws Exception {
        String userId = loginAsGuest();
        View pay = openPayWindow();
        row(pay, "支付宝支付").performClick();
        click(pay, "立刻支付");
        // PayTask.paid is false here, so the Alipay stub answers 6001, which must surface as 支付未完成
        // and leave the window open.
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Received order = server.on("pay/center/create_order").get(0);
        assertEquals("alipay", order.params.get("pay_type_key"));
        assertEquals("6", order.params.get("money"));
        assertEquals("order-from-game-1", order.params.get("callback_info"));
        assertEquals("role-1", order.params.get("role_id"));
        assertEquals("1001", order.params.get("game_id"));
        // The order string handed to Alipay must carry total_amount=6, and the order the server
        // stored must belong to the guest just logged in.
        assertTrue(PayTask.lastOrderInfo.contains("total_amount=6"));
        assertEquals(userId, server.orders.values().iterator().next().get("user_id"));
        assertFalse(game.events.contains("dismiss"));

        // Once paid the stub answers 9000, and the same window must close with dismiss and toast
        // 支付成功.
        PayTask.paid = true;
        click(pay, "立刻支付");
        waitFor(() -> game.events.contains("dismiss"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedOrderShowsTheServerMessage() throws Exception {
        loginAsGuest();
        View pay = openPayWindow();
        // Money of -1 must be refused by the server with its own message. lastOrderInfo still
        // being null shows that Alipay was never reached.
        game.sdk.getTradeInfo().money = "-1";
        row(pay, "支付宝支付").performClick();
        click(pay, "立刻支付");
        waitFor(() -> "充值金额错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, PayTask.lastOrderInfo);
    }

    @Test
    public void weChatPayAnswersThroughTheShellsPayEntry() throws Exception {
        loginAsGuest();
        View pay = openPayWindow();
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_OK;
        row(pay, "微信支付").performClick();
        click(pay, "立刻支付");
        // The wait ends when the WeChat stub has received a PayReq, which must carry package
        // Sign=WXPay and a prepay id starting with wxod.
        waitFor(() -> WXAPIFactory.lastReq instanceof PayReq);
        assertEquals("wxpay", server.on("pay/center/create_order").get(0).params.get("pay_type_key"));
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.startsWith("wxod"));
        deliverWeChatAnswer(YwWXPayEntryActivity.class);
        // lastErrCode is set only in onResp, so 0 (ERR_OK) shows the pay answer reached the
        // entry's handler.
        assertEquals(0, YwWXPayEntryActivity.lastErrCode);
        // onSuccessPay is called directly here and must close the pay window with dismiss.
        game.sdk.onSuccessPay();
        settle();
        assertTrue(game.events.contains("dismiss"));
    }
}
