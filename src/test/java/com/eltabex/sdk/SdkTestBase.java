/*
 * Base of the SDK tests: before each test it clears the SDK's static singletons and the shared
 * stub server's state, builds the demo game activity (which starts the SDK), and denies the
 * permission request made at start. Helpers then find views in the latest dialog by text, hint or
 * screen tag, click or tap them, and pump the main looper either a fixed number of rounds (settle)
 * or until a condition holds (waitFor). Tests check results through the game's fields and the
 * server's recorded requests.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eltabex.example.DemoGameActivity;
import com.eltabex.net.YwSyAppInfo;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.login.ViewSelectLoginType;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.stub.StubServer;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the example game (which starts the SDK as its host does) and gives the helpers a test needs. Graphics are
 * native, so text has its real size and screens are laid out as a device lays them out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SdkTestBase {
    protected static final String DEVICE_ID = "356938035643809";
    protected DemoGameActivity game;
    protected org.robolectric.android.controller.ActivityController<DemoGameActivity> gameController;
    /**
     * The same object as DemoGameActivity.server, a static that survives between tests; startGame
     * copies it after the activity is built.
     */
    protected StubServer server;

    @Before
    public void startGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so the SDK can read the device id placed on the telephony
        // shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        // The SDK keeps its singletons in static fields; each test starts from none.
        clearStatic(YwSyAppInfo.class, "_instance");
        clearStatic(LoginManager.class, "mInstance");
        clearStatic(ViewSelectLoginType.class, "mViewSelectLoginType");
        clearStatic(Config.class, "mContext");
        // Set back to 0 along with the cleared Config context, so screen values are worked out
        // again for this test.
        Config.screenWidth = 0;
        // SdkDialog keeps its dialogs in a static list; clearing it stops a previous test's
        // dialogs from leaking into this one.
        Field dialogs = SdkDialog.class.getDeclaredField("mDialogs");
        dialogs.setAccessible(true);
        ((List<?>) dialogs.get(null)).clear();
        // The server is null before the first game is built; later tests reuse it after dropping
        // its recorded requests and settings.
        if (DemoGameActivity.server != null) {
            DemoGameActivity.server.received.clear();
            DemoGameActivity.server.resetSettings();
        }
        // The payment stubs start each test the same way: WeChat answers with a user cancel,
        // Alipay has not paid and no request is remembered.
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        PayTask.paid = false;
        PayTask.lastOrderInfo = null;
        WXAPIFactory.lastReq = null;
        // setup() takes the activity through create, start and resume, so the SDK has started
        // before the test body runs.
        gameController = Robolectric.buildActivity(DemoGameActivity.class).setup();
        game = gameController.get();
        server = DemoGameActivity.server;
        // The user answers the permission request the SDK makes at start.
        ShadowActivity.PermissionsRequest startup = shadowOf(game).getLastRequestedPermission();
        // Every permission in that request is answered with a denial.
        if (startup != null) answerPermissions(startup.requestCode, startup.requestedPermissions, PackageManager.PERMISSION_DENIED);
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Delivers the answer to a permission request the way the system does, through the activity. */
    protected void answerPermissions(int requestCode, String[] permissions, int result) throws Exception {
        // Every listed permission gets the same result code.
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public, so it is found by name; some platform
        // levels take a third int, passed here as 0.
        for (Method m : Activity.class.getDeclaredMethods()) {
            if (m.getName().equals("dispatchRequestPermissionsResult")) {
                m.setAccessible(true);
                Object[] args = m.getParameterCount() == 2 ? new Object[]{requestCode, data}
                        : new Object[]{requestCode, data, 0};
                m.invoke(game, args);
                return;
            }
        }
        throw new AssertionError("no dispatchRequestPermissionsResult");
    }

    protected View openLoginChoice() throws Exception {
        // The result is the decor view of the dialog that logIn showed, or null if none is
        // showing.
        game.sdk.logIn(game, game.authListener);
        settle();
        return dialogRoot();
    }

    protected View openAccountLogin() throws Exception {
        click(openLoginChoice(), "会员登入");
        settle();
        return dialogRoot();
    }

    /** Opens the login screen's drop-down list of saved users. */
    protected void openDropList(View login) throws Exception {
        // The row holding the user-name field has the drop-down toggle as its last child.
        ViewGroup userBar = (ViewGroup) edits(login).get(0).getParent();
        userBar.getChildAt(userBar.getChildCount() - 1).performClick();
        settle();
    }

    /** A guest login through the login choice, ending with "继续游戏"; gives the user id the game got. */
    protected String loginAsGuest() throws Exception {
        click(openLoginChoice(), "游客试玩");
        waitFor(() -> !withText(dialogRoot(), "继续游戏").isEmpty());
        click(dialogRoot(), "继续游戏");
        settle();
        return game.loginValues.getString("userId");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds (or the seconds given). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10);
    }

    protected void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        // The condition is checked after each looper pass and before the deadline check, so a
        // condition met on the last pass still succeeds; the 20 ms sleep gives background threads
        // time to deliver their replies.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Ten looper passes with 20 ms pauses, about 200 ms, for work that has no condition to wait
     * on.
     */
    protected void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static boolean anyDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) return true;
        }
        return false;
    }

    protected static View dialogRoot() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown; the search helpers treat a null root as having no
        // views.
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** The visible views under root whose text is exactly text. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, text, out);
        return out;
    }

    private static void collect(View v, String text, List<TextView> out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    protected static void click(View root, String text) {
        List<TextView> found = withText(root, text);
        assertTrue("no view shows " + text, !found.isEmpty());
        // The last match in depth-first order is clicked, so when a title and a button share a
        // text the later one in the layout wins.
        found.get(found.size() - 1).performClick();
    }

    /** A finger's tap on the middle of the view, through its window, as a user gives it. */
    protected static void tap(View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The tap lands on the view's centre in window coordinates; down and up come 50 ms apart
        // at the same point, and the idle runs the click the up posts.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view shows whole, inside the card, and so does its text. */
    protected static void assertWholeIn(View card, View v) {
        android.graphics.Rect shown = new android.graphics.Rect(), inCard = new android.graphics.Rect();
        assertTrue(v + " shows", v.getGlobalVisibleRect(shown) && card.getGlobalVisibleRect(inCard));
        // The visible rectangle must equal the view's full size, so nothing is clipped, and must
        // lie inside the card's.
        assertTrue(v + " is whole inside the card", shown.width() == v.getWidth() && shown.height() == v.getHeight()
                && inCard.contains(shown));
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The text layout's height must fit between the top and bottom padding.
            assertTrue(t.getText() + " has room for its text", t.getLayout().getHeight()
                    <= t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom());
        }
    }

    /** The visible edit text under root whose hint is hint. */
    protected static EditText edit(View root, String hint) {
        for (EditText e : edits(root)) {
            // Fields without a hint are skipped, and the first match in layout order is returned.
            if (e.getHint() != null && hint.equals(e.getHint().toString())) return e;
        }
        throw new AssertionError("no field with hint " + hint);
    }

    /** A field of the screen (a ViewBase) shown under root, as the screen holds it. */
    protected static View screenField(View root, Class<?> screen, String name) throws Exception {
        // A screen is found as the tag of some view under root, the first one in depth-first order
        // whose tag is an instance of the class.
        Object owner = findTag(root, screen);
        assertTrue("no " + screen.getSimpleName() + " shown", owner != null);
        Field f = screen.getDeclaredField(name);
        f.setAccessible(true);
        return (View) f.get(owner);
    }

    private static Object findTag(View v, Class<?> type) {
        if (v == null) return null;
        if (type.isInstance(v.getTag())) return v.getTag();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Object o = findTag(((ViewGroup) v).getChildAt(i), type);
                if (o != null) return o;
            }
        }
        return null;
    }

    /** The visible edit texts under root, in layout order. */
    protected static List<EditText> edits(View root) {
        List<EditText> out = new ArrayList<EditText>();
        edits(root, out);
        return out;
    }

    private static void edits(View v, List<EditText> out) {
        // Hidden views and their children are left out, so indexes such as get(0) count only
        // visible fields.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
