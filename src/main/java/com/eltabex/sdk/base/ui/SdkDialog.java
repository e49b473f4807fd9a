/*
 * Creates dialogs with no title and a transparent window background, and records each one so
 * onActivityDestroy can dismiss every dialog still showing. The list is only cleared in that
 * method, so dialogs accumulate until it is called.
 */
package com.eltabex.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 对话框：无标题、透明背景，界面退出时统一关闭
 */
public class SdkDialog {

    /**
     * Every read and write of this list synchronizes on the list itself.
     */
    private static final List<Dialog> mDialogs = new ArrayList<Dialog>();

    public static Dialog getDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        synchronized (mDialogs) {
            mDialogs.add(dialog);
        }
        return dialog;
    }

    public static void onActivityDestroy() {
        List<Dialog> dialogs;
        synchronized (mDialogs) {
            // The list is copied and cleared under the lock and the dialogs are dismissed outside
            // it. Dismiss callbacks that call getDialog therefore neither wait on the lock nor
            // change the list being iterated.
            dialogs = new ArrayList<Dialog>(mDialogs);
            mDialogs.clear();
        }
        for (Dialog d : dialogs) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
