/*
 * Builds and drives a full-screen payment panel with three parts: an orange header holding a
 * country selector and a close button, a scrolling middle section showing the current trade's
 * product name and price above WeChat and Alipay choices, and a bottom pay button, all under a
 * hidden overlay for a loading indicator. The constructor records itself as the static instance
 * and calls initView, which builds the three sections first and then stacks them in a vertical
 * layout beneath the overlay; the finished root is exposed through mLayoutAll. One shared click
 * listener tells buttons apart by identity: the pay button starts an Alipay or Wxpay payment for
 * the trade info held by YwSyBase, and the close button closes the dialog through
 * YwXinMaPayDialogCtrl. The LoadingProvider methods show and hide the overlay.
 */
package com.eltabex.sdk.pay.xinma;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.base.login.ViewLoading;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.ui.LoadingProvider;
import com.eltabex.sdk.pay.Alipay;
import com.eltabex.sdk.pay.PayBase;
import com.eltabex.sdk.pay.Wxpay;

public class YwXinMaPayFrame implements LoadingProvider{

	/**
	 * Last frame constructed; set in the constructor and read by getInstance, which returns null
	 * until a frame exists.
	 */
	private static YwXinMaPayFrame instance;
	/**
	 * Field initializers run before the constructor body, so this value is already set when
	 * weixinPay and aliPay below are created; the constructor then replaces it with its argument,
	 * which every view built later uses.
	 */
	private Context mContext = YwSyBase.getContext();

	/**
	 * Static, so shared by all frames; it starts as "Global" and is overwritten by the
	 * country-change listener.
	 */
	public static String mCountryName = "Global";
	FrameLayout.LayoutParams All;
	public FrameLayout mLayoutAll;
	/**
	 * Value stored into CURRENT_PAY_WAY when the Google button is clicked.
	 */
	public static final int PAY_BY_GOOGLE_WALLET=4;
	/**
	 * The checkBox states of these two options decide which payment the pay button starts;
	 * initLeftLayout adds them to the middle section.
	 */
	PaymentLayout weixinPay=new PaymentLayout(mContext, "cc_tup_weixin.png", "微信支付");
	PaymentLayout aliPay=new PaymentLayout(mContext, "cc_tup_msp.png", "支付宝支付");
	/**
	 * Sized in the constructor to YwXinMaPayConfig.MaxPayViewList; its entries start as null.
	 */
	public PayLinearLayout	mPayCountList[];          //每一个充值礼包View
	public RelativeLayout		mLayout;
    private ScrollView mMidView;
	public TextView mOwnCoinsTxt;//Your own coins
	public Button payBtn;//立即充值
	public Button googleBtn;//google支付
	public Button closeBtn;//关闭页面

	/**
	 * Starts at 0; only the Google branch of the click handler assigns it.
	 */
	public int CURRENT_PAY_WAY;

	public TextView noticeView;
	private RelativeLayout mBottomLayout;
	private LinearLayout mTopLayout;
    private ViewLoading mViewLoading = null;
    private FrameLayout mLayoutPop = null;

	private XinMaDialogListener mXinMaDialogListener;
	
	/**
	 * Builds the whole view tree immediately, so YwSyBase's trade info must be set before
	 * construction, because initLeftLayout reads its productName and money.
	 */
	public YwXinMaPayFrame(Context context) {
		mContext = context;
		// Each new frame replaces the one getInstance returns.
		instance =this;
		mAll = new FrameLayout(mContext);
		All = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mAll.setLayoutParams(All);

		mPayCountList = new PayLinearLayout[YwXinMaPayConfig.MaxPayViewList];
		initView();
	}
	
	public static YwXinMaPayFrame getInstance(){
		return instance;
	}
	
	/**
	 * Copies the name passed on a country change into the static mCountryName; initTopLayout hands
	 * this listener to YwChangePayCountryUI.
	 */
	YwChangePayCountryListenter mChangePayCountryListenter = new YwChangePayCountryListenter(){
		public void onChangeCoutry(String countryname) {
			mCountryName = countryname;
		}
	};
	
	/**
	 * Wrap-content frame created in the constructor; the panel's content is built under mLayoutAll
	 * instead, in initView.
	 */
	FrameLayout mAll;
	//for quick change view 
	public void onWindowFocusChangedForDialog(boolean hasFocus){
	}
	
	public void initView(){
		
		// Anonymous subclass so that focus changes on the root reach
		// onWindowFocusChangedForDialog, whose body here is empty.
		FrameLayout layoutAll = new FrameLayout(mContext){
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				onWindowFocusChangedForDialog(hasFocus);
			}
		};

		// Root fills the whole screen, using the sizes kept in Config.
		FrameLayout.LayoutParams paramsAll = new FrameLayout.LayoutParams(Config.screenWidth,Config.screenHeight);
		layoutAll.setLayoutParams(paramsAll);
        // These three calls must run before the addView calls below, because they assign
        // mTopLayout, mMidView and mBottomLayout, which would otherwise still be null.
        initTopLayout();
        initLeftLayout();
        initBottomLayout();
        LinearLayout mainLayout = new LinearLayout(mContext);
        FrameLayout.LayoutParams paramsMain = new FrameLayout.LayoutParams(Config.screenWidth,Config.screenHeight);
        mainLayout.setLayoutParams(paramsMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);

        // Overlay covering the whole root; it starts GONE and only showLoading makes it visible.
        mLayoutPop = new FrameLayout(mContext);
        mLayoutPop.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        mLayoutPop.setVisibility(View.GONE);

        mViewLoading = new ViewLoading(mContext);
        mLayoutPop.addView(mViewLoading.getView());
        mainLayout.addView(mTopLayout);
        mainLayout.addView(mMidView);
        mainLayout.addView(mBottomLayout);

        // The overlay is added after mainLayout, so the FrameLayout draws it on top and it covers
        // the panel while loading.
        layoutAll.addView(mainLayout);
        layoutAll.addView(mLayoutPop);

        // mLayoutAll is assigned only here, once the tree is complete.
        mLayoutAll = layoutAll;
	}
	
	private void initTopLayout()
    {
        LinearLayout layoutAll = new LinearLayout(mContext);

		// Header height comes from Config.screenTopHeight; inside it, a 60dp bar holds the country
		// selector and the close button.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Config.screenTopHeight);
		layoutAll.setLayoutParams(layoutParams);
		layoutAll.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.dpiToPx(60));
		RelativeLayout topLayout = new RelativeLayout(mContext);
		((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.setLayoutParams(params);
        // ARGB literal with full alpha, so the bar is opaque.
        topLayout.setBackgroundColor(0xfff4700b);

        // The instance itself is not kept; the header view added next is read from the class's
        // static field layoutTop.
        YwChangePayCountryUI test = new YwChangePayCountryUI(mContext,mChangePayCountryListenter);
        topLayout.addView(YwChangePayCountryUI.layoutTop);

        Button closeButton = new Button(mContext);
        // 30dp square placed against the right edge with a 30dp right margin.
        params = new RelativeLayout.LayoutParams(Config.dpiToPx(30), Config.dpiToPx(30));
        ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout.LayoutParams)params).rightMargin = Config.dpiToPx(30);
        closeButton.setLayoutParams(params);
        closeButton.setBackgroundDrawable(Config.getDrawable("close_pay_dialog.png"));
        // Shares the frame's click listener, which recognises this button through closeBtn.
        closeButton.setOnClickListener(onClick);
        closeBtn = closeButton;
        topLayout.addView(closeBtn);
        layoutAll.addView(topLayout);
        mTopLayout = layoutAll;
    }

    @Override
    public void showLoading(String msg) {
        // The null checks let this be called at any time; the message is set before the overlay
        // becomes visible.
        if (null != mViewLoading){
            mViewLoading.show(msg);
        }
        if (null != mLayoutPop){
            mLayoutPop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        // Reverse order of showLoading: the overlay is hidden first, then the loading view.
        if (null != mLayoutPop){
            mLayoutPop.setVisibility(View.GONE);
        }
        if (null != mViewLoading){
            mViewLoading.hide();
        }
    }

    @Override
    public boolean isShowingLoading() {
        // Follows the overlay's visibility alone, so it is false whenever the overlay is GONE.
        return (null != mLayoutPop) && (View.VISIBLE == mLayoutPop.getVisibility());
    }

    private void initLeftLayout()
    {
		LinearLayout showLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		showLayout.setLayoutParams(params);
		showLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Four separate divider views are needed because an Android view can have only one parent;
		// adding the same view a second time would throw.
		ImageView divide2 = new ImageView(mContext);
		divide2.setBackgroundDrawable(Config.getDrawable("divide.png"));

		ImageView divide = new ImageView(mContext);
		divide.setBackgroundDrawable(Config.getDrawable("divide.png"));

		ImageView divide3 = new ImageView(mContext);
		divide3.setBackgroundDrawable(Config.getDrawable("divide.png"));

		ImageView divide4 = new ImageView(mContext);
		divide4.setBackgroundDrawable(Config.getDrawable("divide.png"));

		LinearLayout selectLayout = new LinearLayout(mContext);
		// The sizes 200 and 150 and the 48 margins are raw pixels, unlike the dpiToPx values used
		// elsewhere.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
		selectLayout.setLayoutParams(params1);
		selectLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout itemProductDesc = new RelativeLayout(mContext);
		itemProductDesc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
		TextView prop = new TextView(mContext);
		prop.setText("道具");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.leftMargin = 48;
		prop.setLayoutParams(layoutParams);
		itemProductDesc.addView(prop);

		TextView propName = new TextView(mContext);
		// Trade info is read once here, so later changes to it do not update the text; string
		// concatenation shows a null name as "null".
		propName.setText(YwSyBase.getInstance().getTradeInfo().productName + "");
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams1.rightMargin = 48;
		propName.setLayoutParams(layoutParams1);
		itemProductDesc.addView(propName);

		RelativeLayout itemPrice = new RelativeLayout(mContext);
		itemPrice.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
		TextView price = new TextView(mContext);
		price.setText("价格");
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams2.leftMargin = 48;
		price.setLayoutParams(layoutParams2);
		itemPrice.addView(price);

		TextView needPrice = new TextView(mContext);
		// For a money value of 6, the text reads "6元".
		needPrice.setText( YwSyBase.getInstance().getTradeInfo().money + "元");
		RelativeLayout.LayoutParams layoutParams2_1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams2_1.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams2_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams2_1.rightMargin = 48;
		needPrice.setLayoutParams(layoutParams2_1);
		itemPrice.addView(needPrice);

		selectLayout.addView(itemProductDesc);
		selectLayout.addView(divide);
		selectLayout.addView(itemPrice);
		selectLayout.addView(divide2);
		// These are the same option views whose checkBox states the click handler reads.
		selectLayout.addView(weixinPay);
		selectLayout.addView(divide3);
		
		selectLayout.addView(aliPay);
		selectLayout.addView(divide4);

		ScrollView midView = new ScrollView(mContext);
		// Height is fixed to Config.screenMiddleHeight; the ScrollView lets the rows scroll when
		// they do not fit.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.screenMiddleHeight);
		midView.setLayoutParams(params3);
		midView.addView(selectLayout);
		midView.setVerticalScrollBarEnabled(false);
		mMidView = midView;
	}


	void initBottomLayout()
    {
		RelativeLayout bottomLayout = new RelativeLayout(mContext);
		// Strip height comes from Config.screenBottomHeight; the pay button spans its width, 20dp
		// below its top.
		bottomLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.screenBottomHeight));

        Button payQuickly = new Button(mContext);
        RelativeLayout.LayoutParams bottombutton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottombutton.topMargin = Config.dpiToPx(20);
        payQuickly.setLayoutParams(bottombutton);
        payQuickly.setText("立刻支付");
        payQuickly.setTextColor(Color.BLACK);
        payQuickly.setBackgroundColor(payQuickly.getResources().getColor(android.R.color.holo_orange_dark));
        // The shared listener recognises this button through payBtn, which is assigned two lines
        // below.
        payQuickly.setOnClickListener(onClick);
        bottomLayout.addView(payQuickly);
        payBtn = payQuickly;
		mBottomLayout = bottomLayout;
	}
	/**
	 * One purchase row: an amount label on the left and a price button on the right, both 46dp
	 * high; the constructor stores the fields and then builds the row into mainLayout for a caller
	 * to add.
	 */
	class PayLinearLayout
    {
		private Context mContext;
        public String productId;
		public String gold_num;
        public String priceShow;
        public String price;
        public LinearLayout mainLayout;

        public PayLinearLayout(Context context, String productId, String imageName, String gold_num, String priceShow, String price) {
            this.mContext=context;
            this.productId=productId;
            this.gold_num=gold_num;
            this.priceShow=priceShow;
            this.price = price;

            initView(imageName,gold_num,priceShow);
        }

        public Button submitBtn;

        private void initView(String imageName,String gold_num, String priceShow) {
            LinearLayout mainLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.dpiToPx(46));
            params.topMargin = Config.dpiToPx(5);
            mainLayout.setLayoutParams(params);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout layoutLeft = new RelativeLayout(mContext);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.dpiToPx(46));
            // With weight 1 here and weight 4 on the button, the row divides its width between the
            // label area and the button.
            params2.weight = 1;
            params2.gravity = Gravity.CENTER_VERTICAL;
            layoutLeft.setLayoutParams(params2);
            layoutLeft.setBackgroundDrawable(Config.getDrawable("pay_thailand_sl.9.png"));

            ImageView image = new ImageView(mContext);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Config.dpiToPx(50),Config.dpiToPx(50));
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageParams.leftMargin = Config.dpiToPx(20);
            image.setLayoutParams(imageParams);
            image.setVisibility(View.GONE);

            TextView textView = new TextView(mContext);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(Config.dpiToPx(300),ViewGroup.LayoutParams.MATCH_PARENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textParams.leftMargin = Config.dpiToPx(20);
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.RED);
            textView.setText(gold_num);
            layoutLeft.addView(textView);

            Button payButton = new Button(mContext);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.dpiToPx(46));
            params3.weight = 4;
            payButton.setLayoutParams(params3);
            payButton.setBackgroundDrawable(Config.getDrawable("pay_thailand_orgbtn.9.png"));
            payButton.setText(priceShow);
            payButton.setTextColor(Color.WHITE);
            // Uses the frame's shared listener, which compares the clicked view against payBtn,
            // googleBtn and closeBtn.
            payButton.setOnClickListener(onClick);
            this.submitBtn = payButton;

            mainLayout.addView(layoutLeft);
            mainLayout.addView(submitBtn);
            this.mainLayout = mainLayout;
        }
    }

	/**
	 * One listener serves all buttons and identifies the source by comparing references with the
	 * stored button fields, so those fields must point at the exact views that were given this
	 * listener.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == payBtn)
			{
				PayBase payBase = null;
				// Alipay is checked first, so when both boxes are ticked Alipay wins; when neither
				// is ticked, payBase stays null and a toast asks the user to choose a method.
				if(aliPay.checkBox.isChecked())
				{
					payBase = new Alipay(YwSyBase.getActivity());
				}else {
					if(weixinPay.checkBox.isChecked())
					{
						payBase = new Wxpay(YwSyBase.getActivity());
					}
				}
				if(payBase != null)
				{
					// The payment object was built with YwSyBase's activity and is given the
					// current trade info from YwSyBase.
					payBase.pay(YwSyBase.getInstance().getTradeInfo());
				}else {
					Toast.makeText(YwSyBase.getActivity(), "请选择充值方式", Toast.LENGTH_SHORT).show();
				}

			}else if(v== googleBtn){
				// Marks the Google button as current and records the way as PAY_BY_GOOGLE_WALLET
				// (4).
				googleBtn.setBackgroundDrawable(Config.getDrawable("thail_pay_google_cur.png"));
				CURRENT_PAY_WAY = PAY_BY_GOOGLE_WALLET;
			}
			else if (v == closeBtn) {
				// Closing goes through the dialog controller's singleton rather than removing this
				// view directly.
				YwXinMaPayDialogCtrl.getInstance().close();
			}

		}
	};

	/**
	 * Replaces any listener set before.
	 */
	public void setXinMaDailogListener(XinMaDialogListener xinMaDialogListener) {
		mXinMaDialogListener = xinMaDialogListener;
	}

	/**
	 * Callback that receives a type code and the button involved.
	 */
	public interface XinMaDialogListener{
		public void onType(int type, Button button);
	}
}
