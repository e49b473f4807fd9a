/* Runs the example under Robolectric: starts the game, presses its first button, prints the SDK window's texts and
 * writes a screenshot to target/demo/. */
package com.eltabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoRun {

    @Test
    public void run() throws Exception {
        // setup() drives creation through resume, so the content view and buttons exist.
        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        // The content frame's first child is the LinearLayout from onCreate, and its first child
        // is the login button.
        ViewGroup buttons = (ViewGroup) game.findViewById(android.R.id.content);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick();
        // Twenty rounds of idling the main looper with 20 ms sleeps, about 400 ms, let posted work
        // and background replies run before the dialog is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Takes the most recently shown dialog and assumes the login click opened one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        System.out.println("SDK window texts:");
        print(root);
        // A window not yet laid out reports 0, so 720 by 1280 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with an opaque colour first so transparent parts of the window show
        // against it.
        bitmap.eraseColor(0xFF404040);
        root.draw(new Canvas(bitmap));
        File out = new File("target/demo/login_choice.png");
        // Creates target/demo under the working directory if missing.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View v) {
        // A view that is not visible is skipped with all its children; otherwise non-empty text,
        // including button labels, prints depth first.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
