/*
 * Shows user-facing messages: a centered short toast that is reused across calls, and a two-step
 * dialog flow. In that flow the first dialog's positive button reads the event log and opens an
 * editable view of it with copy and clear actions. Toast state is static and tied to the last
 * Context passed in. Button labels come from BaseLanguageUtils.getValue, keyed by fixed strings.
 */
package com.eltabex.sdk.base.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.EventLog;
import com.eltabex.sdk.base.ui.Config;

public class MsgUtil {

	/**
	 * Used by toastClear; it is replaced whenever a different Context arrives, so only the toast
	 * for the latest Context is reused.
	 */
	private static Toast mToast = null;
	private static Context mContext = null;

	private static int ID_TEXT = 0x01000001;



	/**
	 * Updates the text of one shared Toast instead of making a new one on each call. Gravity is
	 * set only when the toast is created; duration and text are set on every call.
	 */
	public static void toastClear(Context context, String content) {
		// Compared by reference, so a new Context, such as another Activity, drops the cached
		// toast.
		if(mContext != context) {
			mContext = context;
			mToast = null;
		}
		if(mToast == null) {
			mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER,0, 0); 
		}
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(content);
		mToast.show();
	}


    private static View getToastView(Context context, String content) {
        FrameLayout layoutAll = new FrameLayout(context);
        LinearLayout layout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Config.dpiToPx(10);
		params.rightMargin = Config.dpiToPx(10);
		params.width = Config.screenWidth - Config.dpiToPx(25)*2;
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		int p = Config.dpiToPx(10);
		layout.setPadding(p, p, p, p);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x9f111111,0x9f111111});
		gd.setCornerRadius(Config.dpiToPx(5));
		layout.setBackgroundDrawable(gd);
        TextView tv = new TextView(context);
        tv.setId(ID_TEXT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params2);
        tv.setTextColor(0xdff9f9f9);
        tv.setText(content);
        layout.addView(tv);
        layoutAll.addView(layout);
        return layoutAll;
    }



    public static void showDialog(final Context context, String title,String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A title that TextUtil.isNotEmpty rejects leaves the dialog untitled.
        if(TextUtil.isNotEmpty(title)) {
        	builder.setTitle(title);
        }
        builder.setMessage(content);
        builder.setNegativeButton(BaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}
        });

        builder.setPositiveButton(BaseLanguageUtils.getValue("更多"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The log is read when the button is pressed, not when the dialog was built; this
                // local content shadows the message parameter.
                String content = EventLog.readEventLog(context);
                showDialog(context, content);
            }
        });

        builder.show();
    }

    private static void showDialog(final Context context, final String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The EditText lets the log be scrolled and selected; edits are not read back.
        EditText contentEdit = new EditText(context);
        contentEdit.setText(content);
        builder.setView(contentEdit);
        builder.setTitle("google data");

        builder.setPositiveButton(BaseLanguageUtils.getValue("复制"), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
                try {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the content string captured when the dialog was built, not the
                    // EditText's current text.
                    cm.setText(content);
                    Toast.makeText(context, BaseLanguageUtils.getValue("已经复制到剪贴板"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton(BaseLanguageUtils.getValue("清除"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored event log before closing.
                EventLog.clearEventLog(context);
                dialog.dismiss();
            }
        });

        builder.show();
    }


}
