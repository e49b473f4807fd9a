/*
 * InputBar for a six-character verification code, with an extra text button after a divider that
 * runs a caller-supplied click handler. startCountDownForGetCode disables that button and starts a
 * Timer that posts updateBtnGetCode to a Handler once per second. Each tick counts down and
 * updates the label until zero, when the button is enabled again and the timer cancelled.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 简述：手机号验证码输入框
 */
public class InputBarPhoneCode extends InputBar {
    Timer getCodeTimer = null;
    public final TextView btnGetCode;
    private Handler handler = null;
    private int remainTimeForGetCode;
    /**
     * Runs on the Handler's thread; at zero or below it restores the label, enables the button and
     * cancels the timer, so no further ticks arrive.
     */
    Runnable updateBtnGetCode = new Runnable() {

        @Override
        public void run() {
            remainTimeForGetCode -= 1;
            if (remainTimeForGetCode <= 0) {
                btnGetCode.setEnabled(true);
                btnGetCode.setText("获取验证码");

                stopCountDownForGetCode();
            } else {
                btnGetCode.setText(remainTimeForGetCode + "秒后可操作");
            }
        }
    };

    public InputBarPhoneCode(Context context, View.OnClickListener clickListener) {
        super(context);
        edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        edtInput.setHint("验证码");

        TextView getCodeButton;
        {
            layoutTop.addView(ViewUtil.getVerticalLine(context, 25));

            getCodeButton = new TextView(context);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(ViewUtil.createColorStateList(0xffff6c00, 0xffcccccc,
                    0xffcccccc, 0xffcccccc));
            getCodeButton.setOnClickListener(clickListener);
        }
        this.btnGetCode = getCodeButton;
        this.layoutTop.addView(this.btnGetCode);

        // The no-argument Handler is tied to the constructing thread's Looper, so the view must be
        // built on the UI thread for the label updates to be valid.
        handler = new Handler();
    }

    public void startCountDownForGetCode(final int countDownSeconds) {
        // Cancels a running countdown first, so calling this again restarts the count instead of
        // running two timers; e.g. with 60 the label shows 60 at once, 59 after one second, and
        // the button is enabled again after 60 seconds.
        stopCountDownForGetCode();
        getCodeTimer = new Timer();
        btnGetCode.setEnabled(false);
        remainTimeForGetCode = countDownSeconds;
        btnGetCode.setText(remainTimeForGetCode + "秒后可操作");

        getCodeTimer.schedule(new TimerTask() {
            protected int remainTime = countDownSeconds;

            @Override
            public void run() {
                handler.post(updateBtnGetCode);
            }
        }, 1000, 1000);
    }

    protected void stopCountDownForGetCode() {
        if (getCodeTimer != null) {
            getCodeTimer.cancel();
            getCodeTimer = null;
        }
    }
}
