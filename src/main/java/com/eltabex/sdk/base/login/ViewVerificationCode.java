/*
 * Shows a captcha image with an input box and a submit button inside the ViewFrame content area.
 * refreshCode stores a URL, clears the input, and loads the image from that URL with caching off,
 * while a text view under the image shows loading or failure text. Tapping the image or the
 * refresh text reloads the stored URL at most once per 750 ms. The submit button and the keyboard
 * Done action both run doSubmit, which hides the keyboard, checks the trimmed input, and passes a
 * four-character code to the listener set by setOnViewVerificationCode.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.util.MsgUtil;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.xutils.BitmapUtils;
import com.eltabex.xutils.bitmap.BitmapDisplayConfig;
import com.eltabex.xutils.bitmap.callback.BitmapLoadCallBack;
import com.eltabex.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 图片验证码界面.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class ViewVerificationCode extends ViewFrame
{

    /**
     * The last URL given to refreshCode, which refresh taps load again.
     */
    private String requestUrl = "";
    private String captchaId = "";

    private View.OnClickListener onClick = new View.OnClickListener()
    {
        // A single listener instance serves both the image and the refresh text, so they share one
        // throttle timestamp.
        long lastClickTime = 0;

        @Override
        public void onClick(View v)
        {
            if ((v == tvRefresh) || (v == ivCode))
            {
                // The timestamp moves only when a tap is accepted. For example, a tap at 1000 ms
                // loads, a tap at 1500 ms is ignored, and a tap at 1800 ms loads because 800 is
                // more than 750.
                if (System.currentTimeMillis() - lastClickTime > 750)
                {
                    lastClickTime = System.currentTimeMillis();
                    refreshCode(requestUrl);
                }
            }
            else if (v == btnSubmit)
            {
                doSubmit();
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean b = false;
            // Only the Done action submits and reports the event handled. Other actions return
            // false and are left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                doSubmit();
                b = true;
            }
            return b;
        }
    };

    // ////////////////////////////////////////////////////////////////////////////////
    // Listener

    private OnViewVerificationCode mOnViewVerificationCode = null;

    /**
     * Sits in the same frame behind the image and shows the loading or failure text.
     */
    final TextView tvCode;
    final ImageView ivCode;
    final TextView tvRefresh;
    final InputBarCode inputBarCode; // 验证码
    final Button btnSubmit; // 提交按钮

    protected ViewVerificationCode(Context context)
    {
        super(context);
        // Config is set up with this context before the Config size and drawable calls below.
        Config.init(context);
        btnBack.setVisibility(View.VISIBLE);
        setTitleImage("base_login_title_reg.png");
        // Linear.
        LinearLayout layoutCode;
        this.layoutContent.addView(layoutCode = new LinearLayout(context));
        {
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lParam.topMargin = dpToPx(10);
            layoutCode.setLayoutParams(lParam);
        }
        layoutCode.setOrientation(LinearLayout.HORIZONTAL);
        layoutCode.setGravity(Gravity.CENTER);
        FrameLayout layoutImg;
        layoutCode.addView(layoutImg = new FrameLayout(context));
        {
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(dpToPx(150), dpToPx(56));
            layoutImg.setLayoutParams(lParam);
            layoutImg.setBackgroundColor(Color.LTGRAY);
            // The frame params copy the 150 by 56 dp size, so the text and the image both fill the
            // frame centred, with the image drawn on top because it is added last.
            FrameLayout.LayoutParams fParam = new FrameLayout.LayoutParams(lParam);
            fParam.gravity = Gravity.CENTER;
            // 验证码
            TextView tv = newTextView(14, Color.WHITE, 0xffeeeeee);
            tv.setText(BaseLanguageUtils.getValue("验证码加载中..."));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(fParam);
            tv.setClickable(true);
            this.tvCode = tv;
            layoutImg.addView(tvCode);
            // 验证码图片
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(fParam);
            // A loading image shows until the captcha arrives, and FIT_XY stretches the captcha to
            // fill the whole frame.
            iv.setImageDrawable(Config.getDrawable("base_login_loading_circle.png"));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            this.ivCode = iv;
            ivCode.setOnClickListener(onClick);
            layoutImg.addView(ivCode);
        }
        // 看不清换一张
        {
            TextView tv = newTextView(18, 0xff2ab5f5, 0xff0082be);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lParam);
            tv.setGravity(Gravity.CENTER);
            tv.setText(BaseLanguageUtils.getValue("看不清楚换一张"));
            tv.setPadding(0, dpToPx(10), 0, dpToPx(10));
            this.tvRefresh = tv;
            tvRefresh.setOnClickListener(onClick);
            layoutCode.addView(tvRefresh);
        }
        // Linear.
        LinearLayout layoutInput;
        layoutContent.addView(layoutInput = new LinearLayout(context));
        {
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lParam.topMargin = dpToPx(20);
            layoutInput.setLayoutParams(lParam);
        }
        layoutInput.setOrientation(LinearLayout.VERTICAL);
        layoutInput.setGravity(Gravity.CENTER);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
        {
            0x00000000, 0x00000000
        });
        // The input area gets a transparent fill with a 1 dp border in the input-bar line colour
        // and 3 dp corners.
        gd.setCornerRadius(Config.dpiToPx(3));
        gd.setStroke(Config.dpiToPx(1), InputBar.COLOR_LINE);
        layoutInput.setBackgroundDrawable(gd);
        // 验证码
        layoutInput.addView((inputBarCode = new InputBarCode(context)).layoutTop);
        inputBarCode.edtInput.setHint(BaseLanguageUtils.getValue("请输入验证码"));
        inputBarCode.edtInput.setOnEditorActionListener(onEditorActionListener);
        // Button.
        Button btn = new Button(context);
        {
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(45));
            lParam.topMargin = Config.dpiToPx(15);
            btn.setLayoutParams(lParam);
        }
        // The button text size is given in pixels from dpiToPx, so it scales with screen density
        // rather than with the font-size setting.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
        btn.setTextColor(Color.WHITE);
        btn.setText(BaseLanguageUtils.getValue("确定"));
        btn.setPadding(0, 0, 0, 0);
        // 设置圆角边框
        GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
        {
            0xffff7800, 0xffff7800
        });
        GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
        {
            0xffe66c00, 0xffe66c00
        });
        gd1.setCornerRadius(Config.dpiToPx(3));
        gd2.setCornerRadius(Config.dpiToPx(3));
        // The two rounded orange fills are combined by Config.getDrawable into the button's
        // background.
        btn.setBackgroundDrawable(Config.getDrawable(gd1, gd2));
        this.btnSubmit = btn;
        btnSubmit.setOnClickListener(onClick);
        layoutContent.addView(btnSubmit);
    }

    void refreshCode(String url)
    {
        YwSyLog.i("refreshCode, " + url);
        // The URL is stored so later taps reload it, and the input is cleared so an answer typed
        // for the old image is not submitted.
        requestUrl = url;
        inputBarCode.edtInput.setText("");
        BitmapUtils bitmapUtils = new BitmapUtils(getContext());
        // Disk and memory caching are off because the same URL is reused for every new captcha.
        bitmapUtils.configDiskCacheEnabled(false);
        bitmapUtils.configMemoryCacheEnabled(false);
        BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>()
        {
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable)
            {
                // On failure only the status text changes, and ivCode is left as it was.
                tvCode.setText(BaseLanguageUtils.getValue("验证码加载失败"));
            }

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig config, BitmapLoadFrom from)
            {
                // The status text is cleared and the new bitmap is drawn over it.
                tvCode.setText("");
                container.setImageBitmap(bitmap);
            }
        };
        bitmapUtils.display(ivCode, "" + url, callBack);
    }

    private void doSubmit()
    {
        // The keyboard is hidden before validation, so it closes even when the input is rejected.
        hideImm(inputBarCode.edtInput);
        String code = inputBarCode.edtInput.getText().toString().trim();
        // Input is trimmed first, so whitespace-only input gets the empty-input toast, " 12ab "
        // passes as "12ab", and "123" gets the wrong-code toast. If no listener is set, a valid
        // code is silently dropped.
        if(TextUtil.isEmpty(code))
        {
            MsgUtil.toastClear(getContext(), BaseLanguageUtils.getValue("请输入验证码"));
        }
        else if(code.length() != 4)
        {
            MsgUtil.toastClear(getContext(), BaseLanguageUtils.getValue("请输入正确的验证码"));
        }
        else if (mOnViewVerificationCode != null)
        {
            mOnViewVerificationCode.onSubmit(code);
        }
    }

    protected void setOnViewVerificationCode(OnViewVerificationCode listener)
    {
        // Replaces any earlier listener, and null turns submits into no-ops.
        this.mOnViewVerificationCode = listener;
    }

    /**
     * Receives the trimmed four-character code from doSubmit.
     */
    protected static interface OnViewVerificationCode
    {
        void onSubmit(String code);
    }
}
