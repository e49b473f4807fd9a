/*
 * Tests account creation, phone binding, password reset and the real-name check by driving the
 * SDK's dialogs through their visible texts and hints, while the stub server holds accounts, sms
 * codes and captcha codes. Captcha answers are read back from the rendered bitmap, which depends
 * on the native graphics mode set by the base class. Each successful flow ends by waiting for the
 * game's "login" event, then checking the game's login values or the server's stored account.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.eltabex.sdk.base.login.ViewFrame;
import com.eltabex.sdk.base.login.ViewLogin;
import com.eltabex.sdk.base.login.ViewVerificationCode;
import com.eltabex.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterJobsTest extends SdkTestBase {

    @Test
    public void registerByNameWithTheCaptcha() throws Exception {
        // The name already exists, so the first registration attempt must fail with the taken-name
        // toast.
        server.newAccount("taken01", "secret1", "");
        click(openLoginChoice(), "会员注册");
        settle();
        View bind = dialogRoot();
        edit(bind, "请输入有玩科技手游会员账号").setText("taken01");
        edit(bind, "请输入登录密码").setText("secret9");
        click(bind, "注册并绑定");
        waitFor(() -> !server.captchaCodes.isEmpty());
        View captcha = dialogRoot();
        // Confirming with an empty code only gives a toast and leaves the captcha screen showing.
        click(captcha, "确定");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // The drawable is compared by identity; asking for a new image must make a second captcha
        // request.
        Object first = captchaImage(captcha).getDrawable();
        click(captcha, "看不清楚换一张");
        waitFor(() -> captchaImage(captcha).getDrawable() != first);
        assertEquals(2, server.on("user/user/captcha").size());
        edit(captcha, "请输入验证码").setText(captchaShown(captcha));
        click(captcha, "确定");
        waitFor(() -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration sends the game no event at all.
        assertTrue(game.events.isEmpty());

        // btnBack is taken from the ViewFrame found as a view tag; its drawable must cover the
        // whole button, from 0,0 to its width and height.
        ImageButton back = (ImageButton) screenField(captcha, ViewFrame.class, "btnBack");
        assertEquals("the back arrow fills its button", new android.graphics.Rect(0, 0, back.getWidth(), back.getHeight()),
                back.getDrawable().getBounds());
        // Tapped through the window's touch dispatch rather than performClick, so the button's
        // real hit area is exercised.
        tap(back);
        settle();
        edit(bind, "请输入有玩科技手游会员账号").setText("newname1");
        edit(bind, "请输入登录密码").setText("secret9");
        click(bind, "注册并绑定");
        View captcha2 = dialogRoot();
        // The new captcha screen first shows a placeholder drawable, which is replaced once the
        // image arrives; the wait compares identity.
        Object blank = captchaImage(captcha2).getDrawable();
        waitFor(() -> captchaImage(captcha2).getDrawable() != blank);
        String code = captchaShown(captcha2);
        // A code sure to differ from the real one: 0000, or 1111 when the real code is 0000.
        edit(captcha2, "请输入验证码").setText(code.equals("0000") ? "1111" : "0000");
        click(captcha2, "确定");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        edit(captcha2, "请输入验证码").setText(code);
        click(captcha2, "确定");
        waitFor(() -> game.events.contains("login"));
        assertEquals("newname1", game.loginValues.getString("username"));
        assertEquals("secret9", server.account("newname1").pwd);
    }

    /** The four digits a person reads in the captcha image: which of each digit's seven bars are dark. */
    private static String captchaShown(View captcha) throws Exception {
        // The drawable must be a BitmapDrawable; anything else makes the cast throw.
        Bitmap b = ((BitmapDrawable) captchaImage(captcha).getDrawable()).getBitmap();
        // Each pair is an x offset inside a digit and an absolute y; digit i starts at x = 20*i +
        // 5, so for digit 1 the first pair samples pixel (20+5+5, 4) = (30, 4).
        int[][] bars = {{5, 4}, {9, 9}, {9, 20}, {5, 26}, {1, 20}, {1, 9}, {5, 15}};
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int lit = 0;
            for (int s = 0; s < 7; s++) {
                // A bar counts as dark when its red channel is below 128; bar s sets bit s, giving
                // a seven-bit mask per digit.
                if (Color.red(b.getPixel(20 * i + 5 + bars[s][0], bars[s][1])) < 128) lit |= 1 << s;
            }
            // The mask is looked up in StubServer.SEGMENTS; a mask matching no digit appends
            // nothing, so the length check below fails instead of returning a short code.
            for (int d = 0; d < 10; d++) if (StubServer.SEGMENTS[d] == lit) code.append(d);
        }
        assertEquals(4, code.length());
        return code.toString();
    }

    private static ImageView captchaImage(View captcha) throws Exception {
        return (ImageView) screenField(captcha, ViewVerificationCode.class, "ivCode");
    }

    @Test
    public void phoneRegisterSendsTheCodeAndLogsIn() throws Exception {
        View login = openAccountLogin();
        // The phone login button is read from the ViewLogin screen's field rather than found by
        // text.
        screenField(login, ViewLogin.class, "btnPhoneLogin").performClick();
        settle();
        View reg = dialogRoot();
        // A malformed number gets a toast and no send_code request reaches the server.
        edit(reg, "请输入手机号").setText("123");
        click(reg, "获取验证码");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.on("user/phone/send_code").isEmpty());

        edit(reg, "请输入手机号").setText("13800000001");
        click(reg, "获取验证码");
        // Either 90 or 89 seconds is accepted, since the countdown can tick once before the poll
        // looks.
        waitFor(() -> !withText(reg, "90秒后可操作").isEmpty() || !withText(reg, "89秒后可操作").isEmpty());
        assertEquals("reg", server.on("user/phone/send_code").get(0).params.get("code_type"));
        edit(reg, "验证码").setText(server.smsCodes.get("13800000001"));
        edit(reg, "请输入6~18位的密码").setText("phonepw1");
        click(reg, "注册");
        waitFor(() -> game.events.contains("login"));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("phonepw1", server.account("13800000001").pwd);
    }

    @Test
    public void bindAPhoneToTheGuestThenLogInWithIt() throws Exception {
        click(openLoginChoice(), "游客试玩");
        waitFor(() -> !withText(dialogRoot(), "绑定手机号").isEmpty());
        // The guest's id is taken from the LoginManager's current user once a direct_login request
        // has been recorded; its server token is kept for the bind check.
        String guestId = server.on("user/user/direct_login").isEmpty() ? null
                : com.eltabex.sdk.base.login.LoginManager.getInstance().getUser().userId;
        String guestToken = server.accounts.get(guestId).token;
        click(dialogRoot(), "绑定手机号");
        settle();
        View reg = dialogRoot();
        edit(reg, "请输入手机号").setText("13900000002");
        click(reg, "获取验证码");
        waitFor(() -> server.smsCodes.containsKey("13900000002"));
        edit(reg, "验证码").setText(server.smsCodes.get("13900000002"));
        edit(reg, "请输入6~18位的密码").setText("bindpw1");
        click(reg, "绑定");
        waitFor(() -> game.events.contains("login"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The bind request carries the guest's own token, so the phone is attached to the guest
        // account rather than to a new one.
        assertEquals(guestToken, server.on("user/phone/register").get(0).params.get("bind_token"));
        assertEquals("", game.loginValues.getString("userType"));

        game.sdk.logOut(game);
        game.events.clear();
        View login = openAccountLogin();
        openDropList(login);
        // The saved-user list shows the bound user exactly once.
        assertEquals(1, withText(login, game.loginValues.getString("username")).size());
        edits(login).get(0).setText("13900000002");
        edits(login).get(1).setText("bindpw1");
        click(login, "登录");
        waitFor(() -> game.events.contains("login"));
        // Logging in with the phone gives back the guest's user id, showing the bind reused that
        // account.
        assertEquals(guestId, game.loginValues.getString("userId"));
    }

    @Test
    public void resetThePasswordBySms() throws Exception {
        StubServer.Account a = server.newAccount("13700000003", "oldpass1", "");
        // Setting the phone on the account lets the reset flow find it by that number.
        a.phone = "13700000003";
        View login = openAccountLogin();
        click(login, "忘记密码");
        settle();
        View change = dialogRoot();
        edit(change, "手机号").setText("13700000003");
        click(change, "获取验证码");
        waitFor(() -> server.smsCodes.containsKey("13700000003"));
        assertEquals("change_pwd", server.on("user/phone/send_code").get(0).params.get("code_type"));
        edit(change, "请输入6~18位新密码").setText("newpass1");
        edit(change, "验证码").setText(server.smsCodes.get("13700000003"));
        click(change, "提交");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset returns to the login screen, recognised by its one-tap trial button.
        assertEquals(1, withText(dialogRoot(), "一键试玩").size());

        View back = dialogRoot();
        edits(back).get(0).setText("13700000003");
        edits(back).get(1).setText("oldpass1");
        click(back, "登录");
        // The old password is refused after the reset, and only the new one logs in.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        edits(back).get(1).setText("newpass1");
        click(back, "登录");
        waitFor(() -> game.events.contains("login"));
    }

    @Test
    public void realNameCheckAfterALoginThatNeedsIt() throws Exception {
        StubServer.Account a = server.newAccount("player05", "secret5", "");
        // needNameAuth makes the login stop at the real-name form instead of sending the login
        // event.
        a.needNameAuth = true;
        View login = openAccountLogin();
        edits(login).get(0).setText("player05");
        edits(login).get(1).setText("secret5");
        click(login, "登录");
        waitFor(() -> !withText(dialogRoot(), "实名认证").isEmpty());
        View auth = dialogRoot();
        edit(auth, "手机号").setText("13600000005");
        click(auth, "获取验证码");
        waitFor(() -> server.smsCodes.containsKey("13600000005"));
        assertEquals("name_auth", server.on("user/phone/send_code").get(0).params.get("code_type"));
        edit(auth, "验证码").setText(server.smsCodes.get("13600000005"));
        edit(auth, "请输入真实姓名").setText("张三");
        // A five-character id number is answered with a toast and no login event.
        edit(auth, "身份证").setText("12345");
        click(auth, "提交");
        assertEquals("请重新输入身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(game.events.contains("login"));

        edit(auth, "身份证").setText("110101199003070000");
        String code = server.smsCodes.get("13600000005");
        // Replaces the sixth character so the code is wrong: "123450" becomes "123451" and any
        // other final character becomes '0'; it relies on the code having six characters.
        edit(auth, "验证码").setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        click(auth, "提交");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("a refused check keeps the form", game.events.contains("login"));
        // The refused code keeps a dialog showing, so the same form can be corrected and sent
        // again.
        assertTrue(anyDialogShowing());
        edit(auth, "验证码").setText(server.smsCodes.get("13600000005"));
        click(auth, "提交");
        waitFor(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.events.contains("login"));
        // Success clears the server's flag and stores the id number on the account.
        assertFalse(a.needNameAuth);
        assertEquals("110101199003070000", a.idNumber);
    }
}
