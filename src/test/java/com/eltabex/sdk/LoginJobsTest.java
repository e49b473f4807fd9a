package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginJobsTest extends SdkTestBase {

    private String guestLogin() throws Exception {
        click(openLoginChoice(), "游客试玩");
        waitFor(() -> !withText(dialogRoot(), "继续游戏").isEmpty());
        assertEquals(1, withText(dialogRoot(), "绑定手机号").size());
        click(dialogRoot(), "继续游戏");
        settle();
        assertEquals("login", game.events.get(game.events.size() - 1));
        return game.loginValues.getString("userId");
    }

    @Test
    public void guestLoginReachesTheGameAndTheSameDeviceGetsTheSameAccount() throws Exception {
        String first = guestLogin();
        StubServer.Account guest = server.accounts.get(first);
        assertEquals("TMP", guest.userType);
        assertEquals(guest.token, game.loginValues.getString("oauthToken"));
        assertEquals(guest.username, game.loginValues.getString("username"));
        assertFalse("the SDK window closed", anyDialogShowing());
        assertEquals(DEVICE_ID, server.on("user/user/direct_login").get(0).params.get("did"));

        game.sdk.logOut(game);
        new com.eltabex.sdk.base.login.UserManager(game).deleteUser(2, guest.username);
        assertEquals(first, guestLogin());
    }

    @Test
    public void untickedAgreementStopsTheGuestLogin() throws Exception {
        View choice = openLoginChoice();
        clickAgreementBox(choice);
        click(choice, "游客试玩");
        settle();
        assertEquals("请先阅读会员规章和隐私协议，并将其选中", ShadowToast.getTextOfLatestToast());
        assertTrue(server.on("user/user/direct_login").isEmpty());
    }

    private static void clickAgreementBox(View root) {
        View text = withText(root, "我已阅读并接受").get(0);
        android.view.ViewGroup row = (android.view.ViewGroup) text.getParent();
        row.getChildAt(row.indexOfChild(text) - 1).performClick();
    }

    @Test
    public void unknownDeviceAsksForThePhonePermissionAndGoesOnOrStops() throws Exception {
        org.robolectric.Shadows.shadowOf(game.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        com.eltabex.sdk.base.data.AppInfo.instance().deviceId = "0000000000000";
        View choice = openLoginChoice();
        click(choice, "游客试玩");
        settle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                org.robolectric.Shadows.shadowOf(game).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        answerPermissions(8, request.requestedPermissions, PackageManager.PERMISSION_DENIED);
        settle();
        assertEquals("游客登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.on("user/user/direct_login").isEmpty());

        click(choice, "游客试玩");
        settle();
        org.robolectric.Shadows.shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        answerPermissions(8, request.requestedPermissions, PackageManager.PERMISSION_GRANTED);
        waitFor(() -> !withText(dialogRoot(), "继续游戏").isEmpty());
        assertEquals(DEVICE_ID, server.on("user/user/direct_login").get(0).params.get("did"));
    }

    @Test
    public void accountLoginWithTheRightPasswordOnly() throws Exception {
        server.newAccount("player01", "secret1", "");
        View login = openAccountLogin();
        List<EditText> fields = edits(login);
        fields.get(0).setText("player01");
        fields.get(1).setText("wrong!");
        click(login, "登录");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.events.isEmpty());
        assertEquals(1, withText(dialogRoot(), "一键试玩").size());

        fields.get(1).setText("secret1");
        click(login, "登录");
        waitFor(() -> game.events.contains("login"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("player01", game.loginValues.getString("username"));
        assertTrue(game.sdk.isLogin());

        game.sdk.logOut(game);
        assertFalse(game.sdk.isLogin());
        game.sdk.createRoleLog(game, "r1", "hero");
        waitFor(() -> !server.on("log/sdk/create_role").isEmpty());
        assertFalse(server.on("log/sdk/create_role").get(0).params.containsKey("oauth_token"));
    }

    @Test
    public void oneClickPlayOnTheLoginScreenLogsInAsTheGuest() throws Exception {
        click(openAccountLogin(), "一键试玩");
        waitFor(() -> !withText(dialogRoot(), "继续游戏").isEmpty());
        click(dialogRoot(), "继续游戏");
        settle();
        assertEquals("TMP", server.accounts.get(game.loginValues.getString("userId")).userType);
    }

    @Test
    public void savedAccountLogsInWithItsAutoLoginStringAndCanBeDeleted() throws Exception {
        StubServer.Account a = server.newAccount("player02", "secret2", "");
        View login = openAccountLogin();
        edits(login).get(0).setText("player02");
        edits(login).get(1).setText("secret2");
        click(login, "登录");
        waitFor(() -> game.events.contains("login"));
        game.sdk.logOut(game);
        game.events.clear();

        login = openAccountLogin();
        openDropList(login);
        ((View) withText(login, "player02").get(0).getParent()).performClick();
        assertEquals("player02", edits(login).get(0).getText().toString());
        assertEquals("****************", edits(login).get(1).getText().toString());
        click(login, "登录");
        waitFor(() -> !withText(dialogRoot(), "继续游戏").isEmpty());
        assertEquals(a.autoLoginStr, server.on("user/user/auto_login").get(0).params.get("auto_login_str"));
        click(dialogRoot(), "继续游戏");
        settle();
        assertEquals("player02", game.loginValues.getString("username"));

        game.sdk.logOut(game);
        login = openAccountLogin();
        openDropList(login);
        View del = withText(login, "player02").get(0);
        android.view.ViewGroup row = (android.view.ViewGroup) del.getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除用户player02?", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new com.eltabex.sdk.base.login.UserManager(game).getUsers(1).isEmpty());
    }

    private void openDropList(View login) throws Exception {
        android.view.ViewGroup userBar = (android.view.ViewGroup) edits(login).get(0).getParent();
        userBar.getChildAt(userBar.getChildCount() - 1).performClick();
        settle();
    }

    @Test
    public void returningUserIsLoggedInAgainAndSwitchOpensTheChoice() throws Exception {
        guestLogin();
        game.sdk.logOut(game);
        int guests = server.on("user/user/direct_login").size();
        click(openLoginChoice(), "游客试玩");
        waitFor(() -> !withText(dialogRoot(), "切换").isEmpty());
        assertEquals(guests, server.on("user/user/direct_login").size());
        assertEquals(1, server.on("user/user/auto_login").size());
        assertTrue(LoginManager.getInstance().isLogin());
        click(dialogRoot(), "切换");
        settle();
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals(1, withText(dialogRoot(), "会员登入").size());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        click(openLoginChoice(), "有玩科技服务规章");
        settle();
        android.webkit.WebView web = findWebView(dialogRoot());
        assertNotNull(web);
        assertEquals("http://a.demo.gamesdk.example/page/user_agreement.html ",
                org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
