/*
 * A list row that slides sideways to reveal a fixed-width action area on its right, labelled for
 * binding in temporary mode and for deletion otherwise. onRequireTouchEvent receives the touch
 * stream from outside and drags the row by scrolling itself. On release it snaps the row open or
 * shut through a Scroller that computeScroll drives frame by frame. A release after fewer than
 * five moves goes to the controller as an item click. In temporary mode the row never drags, so
 * only the click path and the release snap apply.
 */
package com.eltabex.sdk.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ctrl.MoreAccountLoginCtrl;

public class SlideView extends LinearLayout {
    /**
     * Example: dx 10 with dy 4 passes because 10 >= 8, but with dy 6 it fails because 10 < 12, and
     * that move is ignored.
     */
    private static final int TAN = 2;// 水平位移需达到垂直位移的倍数才算横向滑动

    private Scroller mScroller;// 滑动控制控件

    /**
     * This width is also the drag limit, and three quarters of it is the snap-open threshold.
     */
    private int mHolderWidth = 80;// 提示信息宽度dp

    /**
     * Updated after every event, including ACTION_DOWN, so the first move is measured from the
     * touch-down point.
     */
    private int mLastX = 0;// 水平记录上一次滑动的坐标

    private int mLastY = 0;// 垂直记录上一次滑动的坐标

    private Context mContext;// 上下文

    private LinearLayout mViewContent;// 主体内容，即listview的item中间显示的内容
    private RelativeLayout mDelLayout;// 删除按钮外部布局

    private TextView mDelText;
    private boolean isTemp;
    private MoreAccountLoginCtrl mCtrl;
    private boolean onItemClickFlg = true;
    /**
     * Counts move events since the last ACTION_DOWN; fewer than five at release counts as a click.
     */
    private int moveCount;

    private static final String TAG = "SlideView";

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(0, false);
    }

    public SlideView(MoreAccountLoginCtrl ctrl, Context context) {
        super(context);

        mCtrl = ctrl;
        initView(0, false);
    }

    public SlideView(MoreAccountLoginCtrl ctrl, Context context, int width) {
        super(context);

        mCtrl = ctrl;
        initView(width, true);
    }

    /**
     * In temporary mode the content is given the passed width minus the action area, so together
     * they span that width. Otherwise the content matches the parent and the action area sits
     * beyond it, visible only once the row is scrolled.
     */
    private void initView(int width, boolean tempFlg) {
        isTemp = tempFlg;

        mContext = getContext();
        mScroller = new Scroller(mContext);

        setOrientation(LinearLayout.HORIZONTAL);
        //listview的item中间显示的内容
        mViewContent = new LinearLayout(mContext);
        mViewContent.setBackgroundColor(Color.WHITE);
        final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(tempFlg ? width - Config.dpiToPx(mHolderWidth) : ViewGroup.LayoutParams.MATCH_PARENT, Config.dpiToPx(48));
        addView(mViewContent, contentParams);

        //"删除按钮外部布局"
        mDelLayout = new RelativeLayout(mContext);
        final FrameLayout.LayoutParams holderParams = new FrameLayout.LayoutParams(Config.dpiToPx(mHolderWidth), ViewGroup.LayoutParams.MATCH_PARENT);
        mDelLayout.setGravity(Gravity.CENTER);
        //删除按钮文字
        mDelText = new TextView(mContext);
        mDelText.setGravity(Gravity.CENTER);
        mDelText.setTextColor(Color.WHITE);
        Drawable d = null;
        if (tempFlg) {
            d = Config.getDrawable("account_temper_bg.png");
            mDelLayout.setBackgroundDrawable(d);
            mDelText.setText(BaseLanguageUtils.getValue("绑定"));
            d = Config.getDrawable("account_temp_bind.png");
            d.setBounds(0, 0, Config.dpiToPx(40), Config.dpiToPx(15));
        } else {
            mDelLayout.setBackgroundColor(0xFF333333);
            mDelText.setText(BaseLanguageUtils.getValue("删除"));
            d = Config.getDrawable("account_有玩科技_del.png");
            d.setBounds(0, 0, Config.dpiToPx(40), Config.dpiToPx(35));
        }

        // The icon chosen in either branch goes left of the label, at the bounds set there.
        mDelText.setCompoundDrawables(d, null, null, null);
        mDelLayout.addView(mDelText);
        addView(mDelLayout, holderParams);
    }

    public ViewGroup getHolder() {
        return mDelLayout;
    }

    /**
     * Each call adds another 48 dp tall child to the content row.
     */
    public void setContentView(View view) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.dpiToPx(48));
        mViewContent.addView(view, params);
    }

    // 缩回。
    public void shrink() {
        // Only animates when the row is scrolled open.
        if (getScrollX() != 0) {
            this.smoothScrollTo(0, 0);
        }
    }

    // 滑动的核心逻辑
    public void onRequireTouchEvent(MotionEvent event) {
        // 当前的滑动的坐标x,y
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveCount = 0;
                // Stops a running snap so it does not keep moving the row under the new touch.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveCount++;
                onItemClickFlg = false;

                // Temporary rows still count moves for click detection but never drag.
                if(isTemp) {
                    break;
                }

                int dx = x - mLastX;
                int dy = y - mLastY;

                // 调用scrollTo滑动到具体位置
                int to = scrollX - dx;
                if(Math.abs(dx) < Math.abs(dy) * TAN || dx == 0) {
                    break;
                }

                // Keeps the offset between 0, which is closed, and the action width, which is
                // fully open.
                if (to < 0) {
                    to = 0;
                } else {
                    if (to > Config.dpiToPx(mHolderWidth)) {
                        to = Config.dpiToPx(mHolderWidth);
                    }
                }

                this.scrollTo(to, 0);
                break;
            case MotionEvent.ACTION_UP:
                int newScrollX = 0;
                // With a 240 px action area the threshold is 180, so a release at 200 snaps open
                // to 240 and a release at 150 snaps shut to 0.
                double len = scrollX - (Config.dpiToPx(mHolderWidth) * 0.75d);
                if (len > 0) {
                    newScrollX = Config.dpiToPx(mHolderWidth);
                }

                smoothScrollTo(newScrollX, 0);
                // 移动次数很少时视为点击
                if (moveCount < 5) {
                    // mCtrl is set only by the constructors that take a controller.
                    mCtrl.onItemClick(this);
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    private void smoothScrollTo(int destX, int destY) {
        final int scrollX = getScrollX();
        final int delta = destX - scrollX;
        // The duration is 3 ms per pixel, so closing a 240 px opening takes 720 ms.
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        // Requests a redraw, during which computeScroll starts applying the scroller's positions.
        mViewContent.invalidate();
    }

    // 派遣动作
    @Override
    public void computeScroll() {
        // Applies the scroller's current position and asks for another frame until the scroller
        // reports it has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
