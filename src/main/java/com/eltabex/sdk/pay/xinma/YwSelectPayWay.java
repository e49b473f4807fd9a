/*
 * Singleton that shows a dialog asking the user to pay through Google or through a third-party
 * channel, and reports the choice to a YwSelectPayWayListener. init stores the context and
 * listener, builds the view tree (title bar, prompt line, two side-by-side buttons), creates and
 * shows an AlertDialog and puts that tree in its window. The shared click listener compares the
 * tapped view with the two stored buttons, calls the matching callback, and then closes the
 * dialog. Each init call rebuilds the views and replaces the stored listener and dialog.
 */
package com.eltabex.sdk.pay.xinma;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.ui.Config;

public class YwSelectPayWay {

    private Context mContext;
    private ImageView mbtnGoogle;
    private TextView mbtnOther;
    private AlertDialog alertDialog;
    private YwSelectPayWayListener mlistener;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static YwSelectPayWay mYwSelectPayWay = null;

    public static YwSelectPayWay getInstance() {
        if (mYwSelectPayWay == null) {
            mYwSelectPayWay = new YwSelectPayWay();
        }
        return mYwSelectPayWay;
    }

    /**
     * Must run before any button tap, because click reads mlistener, the two buttons and
     * alertDialog that are set here.
     */
    public void init(Context context, final YwSelectPayWayListener listener) {
        mContext = context;
        mlistener = listener;
        LinearLayout frame = new LinearLayout(mContext);
        frame.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutTopParams = new LinearLayout.LayoutParams(Config.dpiToPx(400), LinearLayout.LayoutParams.WRAP_CONTENT);

        frame.setLayoutParams(layoutTopParams);

        int conner = Config.dpiToPx(2);

        // Colors of -1 are opaque white, so with the 2dp corner radius the whole dialog body is a
        // white rounded rectangle.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1, -1});

        gd.setCornerRadius(conner);

        LinearLayout topLinearLayout = new LinearLayout(mContext);

        LinearLayout.LayoutParams txtlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(50));
        GradientDrawable gdTitle = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffe3ebed, 0xffe3ebed});

        topLinearLayout.setBackgroundDrawable(gdTitle);

        topLinearLayout.setLayoutParams(txtlayoutParams);

        TextView titletxtView = new TextView(mContext);
        LinearLayout.LayoutParams txtlayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(50));
        txtlayoutParams1.leftMargin = Config.dpiToPx(10);
        titletxtView.setLayoutParams(txtlayoutParams1);

        titletxtView.setGravity(Gravity.CENTER_VERTICAL);
        // The single-argument setTextSize takes scaled sp units, unlike YwChangePayCountryUI,
        // which passes pixels.
        titletxtView.setTextSize(20);
        String region = AppInfo.getDefault(context).region;
        // Region "5" selects the TH title; any other value, including null, selects the EN title.
        if ("5".equals(region)) {
            titletxtView.setText("Demo Studio TH Game");
        } else {
            titletxtView.setText("Demo Studio EN Game");

        }
        titletxtView.setTextColor(0xff137f94);

        topLinearLayout.addView(titletxtView);

        frame.setBackgroundDrawable(gd);

        frame.addView(topLinearLayout);

        LinearLayout payLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams paylayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(70));

        payLinearLayout.setLayoutParams(paylayoutParams);

        frame.addView(payLinearLayout);
        TextView txtView = new TextView(mContext);

        LinearLayout.LayoutParams layoutTopParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(70));

        layoutTopParams1.leftMargin = Config.dpiToPx(10);
        txtView.setLayoutParams(layoutTopParams1);
        txtView.setTextSize(20);
        txtView.setGravity(Gravity.CENTER_VERTICAL);
        txtView.setText(BaseLanguageUtils.getValue("请选择充值方式"));
        txtView.setTextColor(0xFF000000);

        payLinearLayout.addView(txtView);


        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        frame.addView(layout);


        ImageView btnGoogle = new ImageView(mContext);
        // Two 180dp buttons plus the 4dp gap take 364dp of the frame's 400dp width.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(Config.dpiToPx(180), Config.dpiToPx(50));
        btnGoogle.setLayoutParams(layoutParams1);
        btnGoogle.setBackgroundDrawable(Config.getDrawable("googlepay.png"));
        btnGoogle.setOnClickListener(click);
        mbtnGoogle = btnGoogle;
        layout.addView(btnGoogle);

        TextView btnOther = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(Config.dpiToPx(180), Config.dpiToPx(50));
        layoutParams2.leftMargin = Config.dpiToPx(4);
        btnOther.setLayoutParams(layoutParams2);
        GradientDrawable gdOther = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffe3ebed, 0xffe3ebed});

        btnOther.setBackgroundDrawable(gdOther);
        btnOther.setGravity(Gravity.CENTER);
        btnOther.setTextSize(20);
        btnOther.setTextColor(Color.BLACK);
        btnOther.setText(BaseLanguageUtils.getValue("第三方充值"));
        btnOther.setOnClickListener(click);
        mbtnOther = btnOther;
        layout.addView(btnOther);

        // The content is set after show because AlertDialog installs its default layout when it is
        // first shown; setting the content afterwards replaces that layout with frame.
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();

        window.setContentView(frame);

    }


    /**
     * Tells the listener first and only then hides and dismisses the dialog, so the callback runs
     * while the dialog is still showing.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mbtnGoogle) {
                mlistener.onSetlectGoogle();

                alertDialog.hide();
                alertDialog.dismiss();
            } else if (v == mbtnOther) {
                mlistener.onSelectOther();
                alertDialog.hide();
                alertDialog.dismiss();
            }
        }
    };
}
