/*
 * Drives the SDK's login dialogs end to end through the demo game activity and the stub server
 * provided by SdkTestBase. Each test opens a screen, clicks views found by their label, pumps the
 * main looper with settle or waitFor, then checks what the game was handed (game.events,
 * game.loginValues) and which requests the server recorded through server.on(path). guestLogin is
 * the shared path several tests use to reach a logged-in guest. Later steps in a test often depend
 * on toasts having been reset and on request counts taken earlier.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import com.eltabex.example.DemoGameActivity;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.login.ViewFrame;
import com.eltabex.sdk.base.login.ViewWelBack;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginJobsTest extends SdkTestBase {

    /**
     * Logs in as a guest from the choice screen and returns the user id the game received. Before
     * continuing, it checks that the user name and each label of the welcome card lie wholly
     * inside the card's layoutFrame. The game's last event must then be "login".
     */
    private String guestLogin() throws Exception {
        click(openLoginChoice(), "游客试玩");
        // The card appears only after the server's reply arrives asynchronously, so this polls for
        // "继续游戏" rather than relying on a single settle.
        waitFor(() -> !withText(dialogRoot(), "继续游戏").isEmpty());
        assertEquals(1, withText(dialogRoot(), "绑定手机号").size());
        View card = screenField(dialogRoot(), ViewFrame.class, "layoutFrame");
        assertWholeIn(card, screenField(dialogRoot(), ViewWelBack.class, "mCurUserName"));
        for (String text : new String[]{"切换", "绑定账号可以保护您的游戏数据不会丢失", "绑定手机号", "继续游戏"}) {
            assertWholeIn(card, withText(dialogRoot(), text).get(0));
        }
        tap(withText(dialogRoot(), "继续游戏").get(0));
        settle();
        // Only the latest event is checked, so events recorded earlier in the same test do not
        // break the helper.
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
        // The guest request carries the test device id as did; the second guestLogin returning the
        // same id rests on it.
        assertEquals(DEVICE_ID, server.on("user/user/direct_login").get(0).params.get("did"));

        // Logging out and deleting the saved guest entry stops the next guestLogin from reusing
        // the stored login. The equal ids therefore come from the server matching the device.
        game.sdk.logOut(game);
        new com.eltabex.sdk.base.login.UserManager(game).deleteUser(2, guest.username);
        assertEquals(first, guestLogin());
    }

    @Test
    public void untickedAgreementStopsTheGuestLoginAndStaysUntickedWhenReopened() throws Exception {
        View choice = openLoginChoice();
        // The box starts ticked, so a single click unticks it and the guest tap must be refused
        // with the toast.
        agreementBox(choice).performClick();
        click(choice, "游客试玩");
        settle();
        assertEquals("请先阅读会员规章和隐私协议，并将其选中", ShadowToast.getTextOfLatestToast());

        android.app.Dialog window = ShadowDialog.getLatestDialog();
        // Back is sent as a down and up pair because a dialog acts on the release of a tracked key
        // press. Afterwards the window must be closed.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(window.isShowing());
        // Reset so that the toast asserted below can only come from the reopened screen.
        ShadowToast.reset();
        choice = openLoginChoice();
        // The box's state is visible only as its background image, so it is compared pixel by
        // pixel with the "off.png" bitmap.
        assertTrue("the box is drawn unticked", ((BitmapDrawable) agreementBox(choice).getBackground()).getBitmap()
                .sameAs(((BitmapDrawable) Config.getDrawable("off.png")).getBitmap()));
        click(choice, "游客试玩");
        settle();
        assertEquals("请先阅读会员规章和隐私协议，并将其选中", ShadowToast.getTextOfLatestToast());
        // No direct_login request at all proves that both refused attempts stopped before reaching
        // the network.
        assertTrue(server.on("user/user/direct_login").isEmpty());
    }

    /**
     * Returns the checkbox as the child just before the "我已阅读并接受" text in the same row. If the
     * text were the row's first child, getChildAt(-1) would yield null.
     */
    private static View agreementBox(View root) {
        View text = withText(root, "我已阅读并接受").get(0);
        android.view.ViewGroup row = (android.view.ViewGroup) text.getParent();
        return row.getChildAt(row.indexOfChild(text) - 1);
    }

    @Test
    public void unknownDeviceAsksForThePhonePermissionAndGoesOnOrStops() throws Exception {
        // With READ_PHONE_STATE denied at the application level, the guest tap has to request the
        // permission before it can log in.
        org.robolectric.Shadows.shadowOf(game.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        com.eltabex.sdk.base.data.AppInfo.instance().deviceId = "0000000000000";
        View choice = openLoginChoice();
        click(choice, "游客试玩");
        settle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                org.robolectric.Shadows.shadowOf(game).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        // All three answers reuse the permission array from this first request, since each retry
        // asks with the same request code.
        answerPermissions(8, request.requestedPermissions, PackageManager.PERMISSION_DENIED);
        settle();
        assertEquals("游客登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.on("user/user/direct_login").isEmpty());

        // Granted, but the id can't be read: the login stops instead of sending no id.
        org.robolectric.shadows.ShadowTelephonyManager phone = org.robolectric.Shadows.shadowOf(
                (android.telephony.TelephonyManager) game.getSystemService(android.content.Context.TELEPHONY_SERVICE));
        phone.setReadPhoneStatePermission(false);
        click(choice, "游客试玩");
        settle();
        // Cleared after the click and before the answer, so the asserted toast comes from handling
        // the answer.
        ShadowToast.reset();
        answerPermissions(8, request.requestedPermissions, PackageManager.PERMISSION_GRANTED);
        settle();
        assertEquals("游客登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.on("user/user/direct_login").isEmpty());
        // Restores readable telephony state so the third attempt can obtain the device id.
        phone.setReadPhoneStatePermission(true);

        click(choice, "游客试玩");
        settle();
        // This time the permission is really granted before the callback, so the id can be read
        // and the request goes out with DEVICE_ID.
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
        // The wrong password produces the error toast and no game event. The single "一键试玩" shows
        // the account screen is still open.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.events.isEmpty());
        assertEquals(1, withText(dialogRoot(), "一键试玩").size());
        fields.get(0).setText("");
        fields.get(1).setText("");
        // Clearing the fields must not change the password field's input class.
        assertEquals("a cleared password is still a text field", android.text.InputType.TYPE_CLASS_TEXT,
                fields.get(1).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        // The right password with an empty user name still gets the same error toast and no login.
        fields.get(1).setText("secret1");
        ShadowToast.reset();
        click(login, "登录");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.events.isEmpty());

        // With both fields correct, the login succeeds, shows "登录成功" and hands the name to the
        // game.
        fields.get(0).setText("player01");
        click(login, "登录");
        waitFor(() -> game.events.contains("login"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("player01", game.loginValues.getString("username"));
        assertTrue(game.sdk.isLogin());

        game.sdk.logOut(game);
        assertFalse(game.sdk.isLogin());
        // After logOut, a create-role log is still sent, but without oauth_token, so logging out
        // drops the token that logs carry.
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
        // One-click play on the account screen creates a guest, which the server records with
        // userType "TMP".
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
        // The saved login goes through auto_login with the account's autoLoginStr, not through the
        // password.
        assertEquals(a.autoLoginStr, server.on("user/user/auto_login").get(0).params.get("auto_login_str"));
        click(dialogRoot(), "继续游戏");
        settle();
        assertEquals("player02", game.loginValues.getString("username"));

        game.sdk.logOut(game);
        login = openAccountLogin();
        openDropList(login);
        View del = withText(login, "player02").get(0);
        android.view.ViewGroup row = (android.view.ViewGroup) del.getParent();
        // The row's last child is the delete control. Its confirmation names the user, and the
        // positive button empties the saved list.
        row.getChildAt(row.getChildCount() - 1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除用户player02?", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new com.eltabex.sdk.base.login.UserManager(game).getUsers(1).isEmpty());
    }

    @Test
    public void returningUserIsLoggedInAgainSwitchOpensTheChoiceAndARefusedAutoLoginEndsThere() throws Exception {
        String id = guestLogin();
        game.sdk.logOut(game);
        // The direct_login count taken here lets the next assertion prove that the returning guest
        // made no new guest request, only one auto_login.
        int guests = server.on("user/user/direct_login").size();
        click(openLoginChoice(), "游客试玩");
        waitFor(() -> !withText(dialogRoot(), "切换").isEmpty());
        assertEquals(guests, server.on("user/user/direct_login").size());
        assertEquals(1, server.on("user/user/auto_login").size());
        // The SDK already counts as logged in while the card waits for "继续游戏".
        assertTrue(LoginManager.getInstance().isLogin());
        View card = screenField(dialogRoot(), ViewFrame.class, "layoutFrame");
        assertWholeIn(card, withText(dialogRoot(), "继续游戏").get(0));
        assertWholeIn(card, withText(dialogRoot(), "切换").get(0));
        // "切换" logs the user out and returns to the choice screen with "会员登入".
        tap(withText(dialogRoot(), "切换").get(0));
        settle();
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals(1, withText(dialogRoot(), "会员登入").size());

        // The server now rejects the stored string. The guest tap again tries auto_login, shows
        // the expiry toast and leaves the choice screen open.
        server.accounts.get(id).autoLoginStr = "expired";
        click(dialogRoot(), "游客试玩");
        waitFor(() -> "自动登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, withText(dialogRoot(), "会员登入").size());
        // Only the first login ever reached the game.
        assertEquals(1, game.events.size());
    }

    @Test
    public void aRecreatedGameShowsTheNextLoginOnItsNewActivity() throws Exception {
        openAccountLogin();
        // The first activity is destroyed while its login screen is open. The next login on the
        // new activity must build its dialogs on that activity.
        gameController.pause().stop().destroy();
        DemoGameActivity again = org.robolectric.Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        again.sdk.logIn(again, again.authListener);
        settle();
        click(dialogRoot(), "会员登入");
        settle();
        // The dialog's context wraps an activity, and that activity must be the new one, not the
        // destroyed instance.
        assertSame(again, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, withText(dialogRoot(), "一键试玩").size());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        // Tapping the agreement link must put a WebView into the dialog that loaded the agreement
        // page.
        click(openLoginChoice(), "有玩科技服务规章");
        settle();
        android.webkit.WebView web = findWebView(dialogRoot());
        assertNotNull(web);
        assertEquals("http://a.demo.gamesdk.example/page/user_agreement.html ",
                org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that checks v itself first, then its children in order, returning the
     * first WebView found or null.
     */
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
