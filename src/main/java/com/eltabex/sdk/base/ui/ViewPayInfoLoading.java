/*
 * A modal loading dialog that shows a message beside a spinning icon. The constructor builds the
 * panel inside the inherited layoutAll, puts it in a dialog from initDialog, and keeps the text
 * view and the icon in fields. show sets the message and, only when the dialog is not already
 * visible, starts the rotation and shows the dialog. hide closes the dialog and stops the
 * rotation. Neither the back key nor an outside touch closes the dialog, but hide does.
 */
package com.eltabex.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.sdk.base.login.ViewBase;

public class ViewPayInfoLoading extends ViewBase {
    Dialog mDialog = null;


    final TextView tvMsg;
    final View viewLoading;
    public ViewPayInfoLoading (Context context) {
        super(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the panel within its parent.
        params.gravity = Gravity.CENTER; //设置显示的位置
        
        int padding_tb=Config.dpiToPx(20);
        int padding_lr=Config.dpiToPx(20);
        if (Config.screenWidth>Config.screenHeight) {
        }
     
        layoutAll.setLayoutParams(params);
        layoutAll.setPadding(padding_lr,padding_tb,padding_lr,padding_tb);
        // Returns true for every touch, so the panel consumes all touch events it receives.
        layoutAll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        final LinearLayout layout = new LinearLayout(context);
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);
        // Both gradient stops use the same translucent dark colour, which gives a flat backdrop
        // with rounded corners.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x8F000000, 0x8F000000 });
        gd.setCornerRadius(Config.dpiToPx(5));
        layout.setBackgroundDrawable(gd);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layoutAll.addView(layout);

        final LinearLayout layoutLoading = new LinearLayout(context);
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(
                Config.dpiToPx(5),
                Config.dpiToPx(3),
                Config.dpiToPx(5),
                Config.dpiToPx(3));
        layoutLoading.setLayoutParams(linearParam);
        // The message is added first and the icon second, so the spinner sits to the right of the
        // text.
        layoutLoading.setOrientation(LinearLayout.HORIZONTAL);
        layoutLoading.setGravity(Gravity.CENTER);
        layout.addView(layoutLoading);

        final TextView tv = newTextView(16, Color.WHITE);
        LinearLayout.LayoutParams paramtv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(paramtv);
        // Starts empty until show replaces it.
        tv.setText("");
        tvMsg = tv;
        layoutLoading.addView(tvMsg);

        final View loading = new View(context);
        linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fixed 16 dp square holds the icon image as its background.
        linearParam.width = Config.dpiToPx(16);
        linearParam.height = Config.dpiToPx(16);
        loading.setLayoutParams(linearParam);

        final Drawable d = Config.getDrawable("base_login_loading_circle.png");
        loading.setBackgroundDrawable(d);
        viewLoading = loading;
        layoutLoading.addView(viewLoading);

        // The content is set once here; show and hide only toggle this same dialog.
        mDialog = initDialog(context);
        mDialog.setContentView(layoutAll);
    }
    
    


    /*
     * hightLight 部分以高亮加粗显示，拼接在 prefix 与 suffix 之间
     */
    protected void setMsg(String prefix, String hightLight, String suffix) {
        // Example: prefix "Total " with highlight "100" and suffix " coins" puts the spans over
        // characters 6 to 9, and the suffix is then appended outside them.
        if (hightLight == null || hightLight.length() == 0) {
            tvMsg.setText(prefix + suffix);
        } else {
        	SpannableStringBuilder sb = new SpannableStringBuilder();
        	sb.append(prefix);
        	sb.append(hightLight);
        	// Both spans run from the end of the prefix to the current end, so they cover exactly
        	// the highlight because the suffix is appended only afterwards.
        	sb.setSpan(new ForegroundColorSpan(0xFFFF7800), prefix.length(), sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        	sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), prefix.length(), sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        	sb.append(suffix);
        	tvMsg.setText(sb);
        }
    }

    /**
     * The text is always updated. Repeated calls while the dialog is visible only change the
     * message and leave the running rotation alone.
     */
    public void show(String prefix) {
        setMsg(prefix, "", "");
        
        
        if (!mDialog.isShowing()) {
        	// One full turn per second about the view's centre, at constant speed, repeating until
        	// hide clears it.
        	RotateAnimation a = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            a.setRepeatCount(Animation.INFINITE);
            a.setDuration(1000);
            a.setInterpolator(new LinearInterpolator());
            viewLoading.clearAnimation();
            viewLoading.startAnimation(a);            
        	mDialog.show();
        }
    }

    public void hide() {
    	if (mDialog.isShowing())
    		mDialog.cancel();
    	// Runs even when the dialog was not showing, so the icon is always left still.
    	viewLoading.clearAnimation();
    }
    

    /**
     * Builds a dialog with no title, sized to its content and centred. Its window and decor are
     * transparent, so only the rounded panel shows.
     */
    public Dialog initDialog(Context context){
        final int theme = 0;
        final Dialog dlg = new Dialog(context, theme);
        final Window window = dlg.getWindow();
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (theme > 0){
            dlg.getContext().setTheme(theme);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        lp.horizontalWeight = 0f;
        lp.verticalWeight = 0f;
        lp.alpha = 1f;
        window.setAttributes(lp);
        window.setBackgroundDrawable(null);
        dlg.onWindowAttributesChanged(lp);
        // Neither touches outside the dialog nor the back key close it; it stays up until hide is
        // called.
        dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
        // Clears the decor's padding and colour so the content sits flush, with no window edge
        // showing.
        View dlgv = window.getDecorView();
        dlgv.setBackgroundColor(0x00000000);
        dlgv.setPadding(0, 0, 0, 0);
        
        return dlg;
    }
}
