/*
 * Builds an update-confirmation dialog in code, with no layout files. It has a gradient title bar,
 * a scrollable version and description area, a hidden network warning, a progress bar with a
 * centered percentage label, and cancel and update buttons. The constructor gets the dialog from
 * SdkDialog, makes it non-cancelable and calls initContentView, which assembles the view tree and
 * stores the views that outside code fills or toggles in public fields. The progress bar is a
 * SeekBar subclass whose setProgress and setVisibility keep the label and its container in step.
 * Its fill is a looping frame animation clipped to the current progress, started and stopped
 * through startProgressAnim.
 */
package com.eltabex.sdk.base.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.ui.SdkDialog;

/**
 * 更新确认
 */
public class UpdateDialogCtrl {
    /**
     * Assigned inside initContentView, so each of these view fields is set once the constructor
     * returns; they are public so other code can set text, progress and visibility.
     */
    public TextView tvVersion;
    public TextView tvTitle;
    public TextView tvSize;
    public TextView tvDescribe;
    public ProgressBar progressBar;
    public TextView tvTips;
    public Button btnCancel;
    public Button btnUpdate;

    /**
     * Created by SdkDialog.getDialog in the constructor; the cancel button's listener also
     * dismisses it.
     */
    private Dialog mDialog = null;
    private Context mContext = null;

    /**
     * setCancelable(false) means the back key does not close the dialog, so the cancel button's
     * listener is the only dismiss path here.
     */
    public UpdateDialogCtrl(Context context) {
        mContext = context;
        mDialog = SdkDialog.getDialog(context);
        mDialog.setCancelable(false);

        initContentView(context);
    }

    /**
     * The frame animation inside the progress drawable; stays null until initContentView builds
     * it, which is why startProgressAnim checks for null.
     */
    private AnimationDrawable progressAnim;
    private void initContentView(Context context) {
        // 初始化界面配置信息
        Config.init(context);
        // 界面各部分使用相同的圆角
        float conner = Config.dpiToPx(4);
        // 外层容器
        FrameLayout layoutAll = new FrameLayout(context);

        /////整体外框
        LinearLayout layoutFrame = new LinearLayout(context);
        // The frame is fixed at 340x270 dp, then clamped to the screen minus 10 dp on each side;
        // e.g. if dpiToPx(340) is 680 and dpiToPx(10) is 20 on a 600-px-wide screen, minW is 560
        // and the width drops to 560.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = Config.dpiToPx(340);
        params.height = Config.dpiToPx(270);
        // 控制dialog对话框不超出屏幕
        int minW = Config.screenWidth-Config.dpiToPx(10)*2;
        int minH = Config.screenHeight-Config.dpiToPx(10)*2;
        if(params.width>minW)
            params.width = minW;
        if(params.height>minH)
            params.height = minH;

        layoutFrame.setLayoutParams(params);
        layoutFrame.setOrientation(LinearLayout.VERTICAL);
        layoutFrame.setGravity(Gravity.CENTER_HORIZONTAL);

        // 标题
        TextView tv = new TextView(context);
        tv.setText(BaseLanguageUtils.getValue("更新提示"));
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.height = Config.dpiToPx(42);
        tv.setLayoutParams(params2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
        tv.setTextColor(Color.WHITE);
        tv.getPaint().setFakeBoldText(true);
        GradientDrawable gd;
        gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xFF23B9EA, 0xFF08A1D3});
        // Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the title's top corners are rounded; the content area below rounds only the bottom
        // four, and together they form one rounded card.
        gd.setCornerRadii(new float[] {conner,conner,conner,conner,0,0,0,0});
        tv.setBackgroundDrawable(gd);
        tvTitle = tv;
        layoutFrame.addView(tv);

        /////内容容器
        LinearLayout layoutContent = new LinearLayout(context);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutContent.setLayoutParams(params1);
        int padding = Config.dpiToPx(14);
        layoutContent.setPadding(padding,0, padding, padding);
        gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xFFFFFFFF, 0xFFFFFFFF});
        gd.setStroke(Config.dpiToPx(0),0xFFB1B1B1);
        gd.setCornerRadii(new float[] {0,0,0,0,conner,conner,conner,conner});
        layoutContent.setBackgroundDrawable(gd);
        layoutFrame.addView(layoutContent);

        // 滚动正文内容**********>
        LinearLayout svContent = new LinearLayout(context);
        LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        svContent.setLayoutParams(params21);
        svContent.setOrientation(LinearLayout.VERTICAL);
        // 版本号
        TextView tv1 = new TextView(context);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(14));
        tv1.setTextColor(0xFF333333);
        tv1.setText(BaseLanguageUtils.getValue("最新版本"));
        tv1.setPadding(0, Config.dpiToPx(10), 0, 0);
        tvVersion = tv1;
        svContent.addView(tv1);
        // 线
        View v = new View(context);
        LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The divider height is forced to at least 1 pixel when dpiToPx(0) yields 0, so the line
        // stays visible.
        params22.height = Config.dpiToPx(0);
        if(params22.height==0)
            params22.height =1;
        params22.topMargin = Config.dpiToPx(5);
        v.setBackgroundColor(0xFFB8B8B8);
        v.setLayoutParams(params22);
        svContent.addView(v);
        // 更新内容
        tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
        tv.setTextColor(0xFF333333);
        tv.setText(BaseLanguageUtils.getValue("更新内容"));
        tv.getPaint().setFakeBoldText(true);
        tv.setPadding(0,Config.dpiToPx(5),0,Config.dpiToPx(5));
        svContent.addView(tv);
        // 更新内容描述
        tv = new TextView(context);
        params22 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params22);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12));
        tv.setTextColor(0xFF555555);
        tvDescribe = tv;
        tv.setText(BaseLanguageUtils.getValue("请更新"));
        tv.setPadding(0,0,0,Config.dpiToPx(10));
        svContent.addView(tv);

        // 建立滚动容器
        ScrollView sv = new ScrollView(mContext);
        // Height MATCH_PARENT with weight 1 makes the scroll view take only the space left after
        // the tips, progress row and buttons; long descriptions scroll instead of pushing the
        // buttons out of the fixed-height frame.
        LinearLayout.LayoutParams params24 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params24.weight = 1;
        sv.setLayoutParams(params24);
        sv.setScrollbarFadingEnabled(false);
        sv.setVerticalScrollBarEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);
        sv.setFadingEdgeLength(0);
        sv.addView(svContent);
        layoutContent.addView(sv);
        /////滚动正文内容**********<

        // 不稳定提示
        tv = new TextView(context);
        params22 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params22.bottomMargin=Config.dpiToPx(4);
        tv.setLayoutParams(params22);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12));
        tv.setTextColor(0xFF9F1111);
        tv.setText(BaseLanguageUtils.getValue("您的网络不稳定"));
        // Starts GONE, so the warning takes no space until other code shows it through tvTips.
        tv.setVisibility(View.GONE);
        layoutContent.addView(tv);   
        tvTips = tv;
        
        // 进度条盒子
        int progressH = 10;
        // The progress row is a FrameLayout so the bar, the two end masks and the label can
        // overlap, drawn in the order they are added.
        FrameLayout pbLayout = new FrameLayout(context);    
        params22 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params22.height = Config.dpiToPx(progressH);
        params22.topMargin = Config.dpiToPx(3);
        params22.bottomMargin=Config.dpiToPx(5);
        pbLayout.setLayoutParams(params22);
        
        // 进度条边上进度数据
        tv = new TextView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.topMargin = -Config.dpiToPx(0.5f);
        params3.gravity = Gravity.CENTER;
        tv.setLayoutParams(params3);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(8));
        tv.setTextColor(0xFF555555);
        tv.setGravity(Gravity.CENTER);
        tv.setText("0%");
        tv.setLineSpacing(0, 1);
        // Held in a final local so the anonymous SeekBar subclass below can reach the label.
        final TextView tvProgress = tv;
        
        // 正式进度条
        final FrameLayout layout = pbLayout;        
        SeekBar pb = new SeekBar(mContext, null, android.R.attr.progressBarStyleHorizontal){
            @Override
            public synchronized void setProgress(int progress) {
                super.setProgress(progress);
                if(progress<100)
                    tvProgress.setText(progress+"%");
                else
                    tvProgress.setText(BaseLanguageUtils.getValue("已完成"));
            }
            
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                // Hiding or showing the bar also hides or shows the label and the whole row,
                // including the masks, so callers only toggle progressBar.
                tvProgress.setVisibility(visibility);
                layout.setVisibility(visibility);
            }
        };
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params4.height = Config.dpiToPx(progressH);
        pb.setLayoutParams(params4);
        pb.setMax(100);
        // Disabled so the user cannot drag the thumb; progress changes only through setProgress
        // calls.
        pb.setEnabled(false);
        pb.setIndeterminate(false);
        progressBar = pb;
        pbLayout.addView(pb);
        
        // 进度条，左侧遮罩
        Drawable d = Config.getDrawable("updated_progress_bg_mask_l.png");
        // Each mask is sized by Config to the 10 dp bar height and pinned to one end; it is added
        // after the bar so it draws over the bar's ends.
        params4 = Config.getFrameLayoutParamsFitHeightDpi(d, progressH);
        params4.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        View v1 = new View(context);
        v1.setLayoutParams(params4);
        v1.setBackgroundDrawable(d);
        pbLayout.addView(v1);

        // 进度条，右侧遮罩
        d = Config.getDrawable("updated_progress_bg_mask_r.png");
        params4 = Config.getFrameLayoutParamsFitHeightDpi(d, progressH);
        params4.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        View v2 = new View(context);
        v2.setLayoutParams(params4);
        v2.setBackgroundDrawable(d);
        pbLayout.addView(v2);
        
        // 进度条边上进度数据（盖在遮罩上方）
        pbLayout.addView(tv);

        // 进度条，设置背景和滑动样式
        int radius = Config.dpiToPx(4);
        
        /// 样式1：渐变色
        Drawable[] ds = new Drawable[2];
        // Bottom layer: a gray gradient with square corners that shows where the bar is not yet
        // filled.
        gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xFFDDDDDD, 0xFFCCCCCC});
        gd.setCornerRadius(0);
        ds[0] = gd;
        gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xFF23B9EA, 0xFF08A1D3});
        gd.setCornerRadius(radius);
        
        /// 样式2：图片帧动画
        AnimationDrawable ad = new AnimationDrawable();
        this.progressAnim = ad;
        int time = 150;//毫秒
        BitmapDrawable bb;
        // Loads updated_progress_img0 to updated_progress_img4, 150 ms each, so one cycle lasts
        // 750 ms; the casts require Config.getDrawable to return a BitmapDrawable for these
        // images.
        for(int i=0;i<5;++i){
            d = Config.getDrawable("updated_progress_img"+i+".jpg");
            bb = (BitmapDrawable) d;
            // Repeats each frame horizontally across the bar's width; null leaves the vertical
            // tile mode unset.
            bb.setTileModeXY(Shader.TileMode.REPEAT, null);
            ad.addFrame(bb, time);
        }
        
        // ProgressBar sets the progress layer's level to progress/max scaled to 10000, and
        // ClipDrawable shows that share from the left, e.g. progress 30 of 100 gives level 3000
        // and 30% of the animation visible.
        ClipDrawable cd = new ClipDrawable(ad, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ds[1] = cd;
        LayerDrawable ld = new LayerDrawable(ds);
        // These ids let ProgressBar find which layer is the background and which one it clips by
        // progress.
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.progress);
        pb.setProgressDrawable(ld); 
        pb.setProgress(0);
        
        // 动画循环播放
        ad.setOneShot(false);
        
        layoutContent.addView(pbLayout);
        
        LinearLayout ll;

        //////两个按钮容器
        ll = new LinearLayout(context);
        // Each button has weight 1 and MATCH_PARENT width, so the two share the row equally; their
        // 7 dp inner margins give a 14 dp gap.
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        ll.setPadding(0,Config.dpiToPx(3),0,0);

        Button btn = new Button(context);
        params22 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Config.dpiToPx(40));
        params22.weight = 1;
        params22.rightMargin = Config.dpiToPx(7);
        btn.setLayoutParams(params22);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(18));
        btn.setTextColor(0xFF666666);
        btn.setPadding(0, 0, 0, 0);
        btn.setText(BaseLanguageUtils.getValue("以后再说"));
        // Config.getDrawable is given a normal and a pressed image, so the background changes when
        // the button is touched.
        btn.setBackgroundDrawable(Config.getDrawable("updated_btn_cancel.png", "updated_btn_cancel_pressed.png"));
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then stops the progress animation so it does not keep cycling
                // after the dialog closes.
                mDialog.dismiss();
                ad.stop();
            }
        });
        this.btnCancel = btn;
        ll.addView(btn);
        
        btn = new Button(context);
        params22 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Config.dpiToPx(40));
        params22.weight = 1;
        params22.leftMargin = Config.dpiToPx(7);
        btn.setLayoutParams(params22);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(18));
        btn.setTextColor(Color.WHITE);
        btn.setPadding(0, 0, 0, 0);
        btn.setText(BaseLanguageUtils.getValue("立即更新"));
        // Keeps the update label on a single line inside the fixed 40 dp button height.
        btn.setLines(1);
        btn.setBackgroundDrawable(Config.getDrawable("updated_btn_ok.png", "updated_btn_ok_pressed.png"));
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        this.btnUpdate = btn;
        ll.addView(btn);
        layoutContent.addView(ll);
        /////两个按钮容器**********<

        layoutAll.addView(layoutFrame);
        // layoutFrame sits inside the outer FrameLayout so its FrameLayout.LayoutParams, with
        // their fixed, screen-clamped size, take effect.
        mDialog.setContentView(layoutAll);
    }

    /**
     * Starts or stops the looping fill animation; does nothing if the animation was never built.
     */
    public void startProgressAnim(boolean isStart) {
        if(this.progressAnim!=null){
            if(isStart)
                this.progressAnim.start();
            else
                this.progressAnim.stop();
        }
    }
    
    /**
     * Returns the single dialog built in the constructor, with its content already set.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    
}
