/*
 * End-to-end Robolectric tests of the SDK calls a game makes, run against the game activity and
 * fake server from SdkTestBase. They cover server and role logging, permission checks, orientation
 * switching and observers, plugin actions, the logout dialog, the account picker, the store rating
 * prompt, picking, cropping, uploading and fetching an image, and the event-log viewer. Callbacks
 * append short strings to heard, so each test checks by index both what was reported and in what
 * order. Helpers such as settle and waitFor are called before assertions that depend on posted or
 * background work.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltabex.net.RequestPermissionListenter;
import com.eltabex.net.YwHaiWaiParams;
import com.eltabex.net.YwSyLogoutListener;
import com.eltabex.sdk.base.ctrl.ExInvokeCtrl;
import com.eltabex.sdk.base.ctrl.MoreAccountLoginCtrl;
import com.eltabex.sdk.base.data.AccountDataHelper;
import com.eltabex.sdk.base.data.AccountItem;
import com.eltabex.sdk.base.data.OverSeasUserGameDataHelper;
import com.eltabex.sdk.base.login.ViewLogout;
import com.eltabex.sdk.base.social.ImagePicker;
import com.eltabex.sdk.base.ui.ListViewCompat;
import com.eltabex.sdk.base.ui.ViewStorePraiseGuide;
import com.eltabex.sdk.base.util.MsgUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class GameCallsTest extends SdkTestBase {

    /**
     * JUnit builds a new test instance for each test method, so heard starts empty in every test.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void serverAndRoleAreSavedAndSent() throws Exception {
        // A logged-in user is needed because the chosen server is stored locally per user id.
        String userId = loginAsGuest();
        game.sdk.serverLog(game, "s8");
        game.sdk.createRoleLog(game, "role-9", "hero");
        // Both log requests are sent asynchronously. Waiting until each endpoint has a request
        // keeps the get(0) calls below from failing on an empty list.
        waitFor(() -> !server.on("log/sdk/create_role").isEmpty() && !server.on("log/sdk/choose_server").isEmpty());
        assertEquals("s8", server.on("log/sdk/choose_server").get(0).params.get("server_id"));
        assertEquals("role-9", server.on("log/sdk/create_role").get(0).params.get("role_id"));
        assertEquals("hero", server.on("log/sdk/create_role").get(0).params.get("role_name"));
        // create_role also carries the server chosen earlier, so the role is tied to "s8".
        assertEquals("s8", server.on("log/sdk/create_role").get(0).params.get("server_id"));
        // The server id is also stored locally under the user id and "1001"; setServerId then
        // overwrites that stored value in place.
        assertEquals("s8", OverSeasUserGameDataHelper.getUserGameData(OverSeasUserGameDataHelper.getDB(), userId, "1001").serverId);
        game.sdk.setServerId("s9");
        assertEquals("s9", OverSeasUserGameDataHelper.getUserGameData(OverSeasUserGameDataHelper.getDB(), userId, "1001").serverId);
    }

    /**
     * Each call makes a fresh listener, but all of them write to heard, so every checkPermissions
     * call adds exactly one entry and heard.get(n) is the answer to the nth check.
     */
    private RequestPermissionListenter recorder() {
        return new RequestPermissionListenter() {
            public void onGranted() { heard.add("granted"); }

            public void onDenied() { heard.add("denied"); }
        };
    }

    @Test
    public void permissionsAreGrantedAskedOrExplained() throws Exception {
        // The permission is already granted, so the listener hears "granted" at once and no
        // request is made.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.sdk.checkPermissions(game, Manifest.permission.RECORD_AUDIO, "录音", recorder());
        assertEquals("granted", heard.get(0));

        // Not granted and no rationale needed, so the SDK requests the permission with request
        // code 8. A denied answer to that code reaches the listener as "denied".
        game.sdk.checkPermissions(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", recorder());
        assertEquals(8, shadowOf(game).getLastRequestedPermission().requestCode);
        answerPermissions(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PackageManager.PERMISSION_DENIED);
        assertEquals("denied", heard.get(1));

        // Once a rationale is required, an explanation dialog shows the caller's text first. Its
        // positive button leads to the request, and a granted answer for code 8 gives "granted".
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        game.sdk.checkPermissions(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储说明", recorder());
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限请求", shadowOf(why).getTitle().toString());
        assertEquals("存储说明", shadowOf(why).getMessage().toString());
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissions(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", heard.get(2));

        // The rationale was shown once; now the system no longer asks: only the settings screen can help.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // Here the help dialog's 设置 button, on the negative side, reports denied and also opens
        // the app-details settings screen for this package.
        game.sdk.checkPermissions(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, "去设置", recorder());
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帮助", shadowOf(help).getTitle().toString());
        assertEquals("设置", help.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("denied", heard.get(3));
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getData().toString());

        // The same dialog's positive button, labelled 取消, only reports denied.
        game.sdk.checkPermissions(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, "去设置", recorder());
        AlertDialog help2 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", help2.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        help2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("denied", heard.get(4));
    }

    @Test
    public void screenObserversVersionAndDestroy() throws Exception {
        // switchScreen returns true when it turns the game to landscape and false when it turns it
        // to portrait. The "+land" qualifier makes the current configuration landscape, so the
        // second call flips back.
        assertTrue(game.sdk.switchScreen(game));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(game.sdk.switchScreen(game));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        final List<Object[]> seen = new ArrayList<Object[]>();
        // Each notification arrives as an Object[] whose first element is a Bundle header with
        // from, to and action, and whose second element is the payload.
        game.sdk.getObservable().addObserver((Observer) (o, data) -> seen.add((Object[]) data));
        game.sdk.updateUserInfoToAssistant();
        assertTrue("nothing is sent while logged out", seen.isEmpty());
        game.sdk.notifyChanged("assistant", "open", "payload");
        // notifyChanged always sends with from set to "base", and the target, action and payload
        // come from its three arguments.
        Bundle head = (Bundle) seen.get(0)[0];
        assertEquals("base", head.getString("from"));
        assertEquals("assistant", head.getString("to"));
        assertEquals("open", head.getString("action"));
        assertEquals("payload", seen.get(0)[1]);
        String userId = loginAsGuest();
        // Once logged in, the same call notifies with action responseUser and a Bundle payload
        // carrying the user's id.
        game.sdk.updateUserInfoToAssistant();
        assertEquals("responseUser", ((Bundle) seen.get(1)[0]).getString("action"));
        assertEquals(userId, ((Bundle) seen.get(1)[1]).getString("userId"));
        assertEquals("1.0.0.0", game.sdk.getSdkVersion());

        // onDestroy must dismiss the login-choice dialog opened here, which matches SdkDialog
        // closing every dialog it created.
        openLoginChoice();
        assertTrue(anyDialogShowing());
        game.sdk.onDestroy();
        assertFalse(anyDialogShowing());
    }

    @Test
    public void invokePluginActions() throws Exception {
        openLoginChoice();
        // Action names are trimmed, so " onDestroy " works and closes open dialogs just like the
        // SDK's onDestroy. Unknown or empty names return false.
        assertEquals(true, ExInvokeCtrl.invokePlugin(game, " onDestroy ", null));
        assertFalse(anyDialogShowing());
        // openDebugLog with true switches DebugUtil's debug logging on.
        assertEquals(true, ExInvokeCtrl.invokePlugin(game, "openDebugLog", true));
        assertTrue(DebugUtil.isDebugLog());
        assertEquals(false, ExInvokeCtrl.invokePlugin(game, "unknown", null));
        assertEquals(false, ExInvokeCtrl.invokePlugin(game, "", null));
    }

    /**
     * init runs before show, and settle lets the dialog appear before getLatestDialog picks it up.
     */
    private Dialog showLogout() throws Exception {
        ViewLogout.init(game);
        ViewLogout.show(game, new YwSyLogoutListener() {
            public void onLogout() { heard.add("logout"); }
        });
        settle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * A down and up pair, so the dialog sees one complete back press.
     */
    private static void pressBack(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void logoutDialog() throws Exception {
        Dialog d = showLogout();
        // 返回游戏 closes the dialog without calling onLogout.
        click(d.getWindow().getDecorView(), "返回游戏");
        assertFalse(d.isShowing());
        assertTrue(heard.isEmpty());

        d = showLogout();
        // btnClose is a private static field, read by reflection so its click can be tested;
        // clicking it closes the dialog.
        java.lang.reflect.Field close = ViewLogout.class.getDeclaredField("btnClose");
        close.setAccessible(true);
        ((View) close.get(null)).performClick();
        assertFalse(d.isShowing());

        d = showLogout();
        // The 1100 ms sleep puts the first back press more than a second after the dialog was
        // shown. That press leaves the dialog open, the second one closes it, and neither logs
        // out.
        SystemClock.sleep(1100);
        pressBack(d);
        assertTrue("one press does not close it", d.isShowing());
        pressBack(d);
        assertFalse(d.isShowing());
        assertTrue(heard.isEmpty());

        d = showLogout();
        // Only 确认退出 calls onLogout.
        click(d.getWindow().getDecorView(), "确认退出");
        assertFalse(d.isShowing());
        assertEquals("logout", heard.get(0));
    }

    /**
     * The timestamp is the current time minus ageMs, in milliseconds as a string, so the picker
     * shows a relative age. auto is "auto-" plus the name, which onSelected later receives as the
     * password.
     */
    private static AccountItem account(String suid, String name, long ageMs, String tmp) {
        AccountItem a = new AccountItem();
        a.suid = suid;
        a.userName = name;
        a.auto = "auto-" + name;
        a.is_tmp_account = tmp;
        a.timestamp = String.valueOf(System.currentTimeMillis() - ageMs);
        return a;
    }

    /**
     * Sends DOWN at fromX, then moves evenly spaced ACTION_MOVE events 10 ms apart, then UP at
     * toX. For example, 8 moves from 300 to 20 step 35 px each. With 0 moves the loop is skipped
     * and the DOWN and UP land at the same point, which acts as a tap.
     */
    private static void swipe(View list, float fromX, float toX, float y, int moves) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= moves; i++) {
            float x = fromX + (toX - fromX) * i / moves;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 10 + 10, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Depth-first search that returns the first ListViewCompat in the view tree, or null if there
     * is none.
     */
    private static ListViewCompat findList(View v) {
        if (v instanceof ListViewCompat) return (ListViewCompat) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListViewCompat l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void accountPickerListsTapsSwipesAndDeletes() throws Exception {
        // Ages of two hours and three days must render as "2 小时前" and "3 天前", one row each.
        AccountDataHelper.saveAccount(AccountDataHelper.getDB(), account("u1", "alice", 2 * 3600 * 1000L, "0"));
        AccountDataHelper.saveAccount(AccountDataHelper.getDB(), account("u2", "bob", 3 * 86400 * 1000L, "0"));
        List<AccountItem> accounts = AccountDataHelper.loadAccounts(AccountDataHelper.getDB());
        assertEquals(2, accounts.size());
        YwSyMoreAccountListener listener = new YwSyMoreAccountListener() {
            public void onSelected(String name, String pw) { heard.add("selected " + name + " " + pw); }

            public void onNewAccount() { heard.add("new"); }

            public void onDelAccount(String name) { heard.add("deleted " + name); }

            public void onBindAccount(String name, String password) { heard.add("bind " + name); }

            public void onCancel() { heard.add("cancel"); }
        };
        new MoreAccountLoginCtrl(game, accounts, listener).show();
        settle();
        View root = dialogRoot();
        assertEquals(1, withText(root, "2 小时前").size());
        assertEquals(1, withText(root, "3 天前").size());

        ListViewCompat list = findList(root);
        View row0 = list.getChildAt(0);
        float y = row0.getTop() + row0.getHeight() / 2f;
        // A right-to-left swipe across the first row, starting 20 px inside the right edge, opens
        // that row's SlideView; the open state shows as a positive scrollX.
        swipe(list, list.getWidth() - 20, 20, y, 8);
        settle();
        assertTrue("the row slid open", row0.getScrollX() > 0);
        ((View) withText(row0, "删除").get(0).getParent()).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        settle();
        assertEquals("deleted u1", heard.get(0));

        // After the deletion, bob's row is first. A zero-move swipe is a tap, and it selects bob
        // with his auto value as the password.
        View row = list.getChildAt(0);
        swipe(list, 100, 100, row.getTop() + row.getHeight() / 2f, 0);
        assertEquals("selected bob auto-bob", heard.get(1));

        // A second picker over the same list; the 其他帐号 row reports a new account.
        MoreAccountLoginCtrl again = new MoreAccountLoginCtrl(game, accounts, listener);
        again.show();
        settle();
        ((View) withText(dialogRoot(), "其他帐号").get(0).getParent()).performClick();
        assertEquals("new", heard.get(2));
        // Only ACTION_DOWN of the back key is dispatched, and that alone already reports cancel.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel", heard.get(3));
    }

    @Test
    public void storeRatingPrompt() throws Exception {
        // 稍后 reports code 3 and 马上前往评价 reports code 1. The final size check shows each click
        // reported exactly once.
        ViewStorePraiseGuide.getInstance().show(game, (code, msg, p) -> heard.add("code " + code));
        click(dialogRoot(), "稍后");
        settle();
        assertEquals("code 3", heard.get(0));
        ViewStorePraiseGuide.getInstance().show(game, (code, msg, p) -> heard.add("code " + code));
        click(dialogRoot(), "马上前往评价");
        settle();
        assertEquals("code 1", heard.get(1));
        assertEquals(2, heard.size());
    }

    @Test
    public void pickCropUploadAndFetchAnImage() throws Exception {
        loginAsGuest();
        // External storage must report mounted before the pick flow starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        final List<YwHaiWaiParams> results = new ArrayList<YwHaiWaiParams>();
        game.imagePicker = ImagePicker.getInstance();
        game.imagePicker.pickAndUploadImage(game, "pickImageFromLocal", (code, msg, p) -> {
            heard.add("code " + code);
            results.add(p);
        });
        // The flow first starts ACTION_PICK. The test writes the picked PNG and returns its file
        // URI; the SDK then starts a crop on that same file, whose output extra names where the
        // crop result must be written.
        Intent pick = nextForResult(Intent.ACTION_PICK);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(game.getCacheDir(), "picked.png");
        writePng(picked, 0xFF336699);
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextForResult("com.android.camera.action.CROP");
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked.getPath(), crop.getData().getPath());
        writePng(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 0xFF993366);
        shadowOf(game).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // After the cropped file is uploaded, the callback reports code 1 with an imageId, and the
        // fake server holds an image under that id.
        waitFor(() -> !heard.isEmpty());
        assertEquals("code 1", heard.get(0));
        String id = (String) results.get(0).values.get("imageId");
        assertTrue(server.images.containsKey(id));
        assertEquals("a.demo.gamesdk.example", server.on("sdk/game/upload_img").get(0).host);

        // getImage fetches by that id and reports code 1 with a decoded Bitmap under imageData.
        game.imagePicker.getImage(game, id, (code, msg, p) -> {
            heard.add("image " + code);
            results.add(p);
        });
        waitFor(() -> heard.size() == 2);
        assertEquals("image 1", heard.get(1));
        assertTrue(results.get(1).values.get("imageData") instanceof Bitmap);

        game.imagePicker.pickAndUploadImage(game, "pickImageFromLocal", (code, msg, p) -> heard.add("code " + code));
        Intent pick2 = nextForResult(Intent.ACTION_PICK);
        // Cancelling the pick reports code 3 straight away, since the assertion follows without
        // any waiting.
        shadowOf(game).receiveResult(pick2, Activity.RESULT_CANCELED, null);
        assertEquals("code 3", heard.get(2));
    }

    /** The next activity the game started for a result with this action, skipping others (permission requests). */
    private Intent nextForResult(String action) {
        while (true) {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            assertNotNull("nothing started for " + action, next);
            if (action.equals(next.intent.getAction())) return next.intent;
        }
    }

    private static void writePng(File f, int color) throws Exception {
        // The parent directories are created because the crop output path may point into a
        // directory that does not exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void eventLogViewerCopiesAndClears() throws Exception {
        // One event is recorded. The positive button of the MsgUtil dialog opens a second dialog
        // that lists events in the bracketed form, without the final flag.
        EventLog.record(game, "login_01", "guest", "ok", true);
        MsgUtil.showDialog(game, "标题", "内容");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内容", shadowOf(first).getMessage().toString());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, withText(more.getWindow().getDecorView(), "[login_01,guest,ok]").size());
        // The log dialog's positive button copies the listed text to the clipboard and confirms
        // with a toast.
        more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals("[login_01,guest,ok]",
                ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        MsgUtil.showDialog(game, "标题", "内容");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The log dialog's negative button clears the log, so reading it afterwards gives an empty
        // string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("", EventLog.readEventLog(game));
    }
}
