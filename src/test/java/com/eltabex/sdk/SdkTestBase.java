package com.eltabex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eltabex.example.DemoGameActivity;
import com.eltabex.net.YwSyAppInfo;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the example game (which starts the SDK as its host does) and gives the helpers a test needs. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected DemoGameActivity game;
    protected StubServer server;

    @Before
    public void startGame() throws Exception {
        Field f = YwSyAppInfo.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        server = DemoGameActivity.server;
        LoginManager.getInstance().logout();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static View dialogRoot() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** The visible views under root whose text is exactly text. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, text, out);
        return out;
    }

    private static void collect(View v, String text, List<TextView> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    protected static void click(View root, String text) {
        List<TextView> found = withText(root, text);
        assertTrue("no view shows " + text, !found.isEmpty());
        found.get(found.size() - 1).performClick();
    }

    /** The visible edit texts under root, in layout order. */
    protected static List<EditText> edits(View root) {
        List<EditText> out = new ArrayList<EditText>();
        edits(root, out);
        return out;
    }

    private static void edits(View v, List<EditText> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
