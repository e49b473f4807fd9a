/*
 * Shows a modal dialog that lists saved accounts and reports the user's choice to a
 * YwSyMoreAccountListener. The constructor stores the shared account list and listener, creates
 * the dialog, wires the back key and builds the title, list and footer; show() then displays it.
 * SlideAdapter builds one SlideView row per AccountItem and tags each row with a ViewHolder and
 * each row's holder view with its index. Tapping a row reaches onItemClick, which reports the user
 * name and closes the dialog; tapping the holder view reaches onClick, which binds a temporary
 * account or deletes another after confirmation. Once the dialog is dismissed, mDialog is null and
 * the instance cannot show again.
 */
package com.eltabex.sdk.base.ctrl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.YwSyMoreAccountListener;
import com.eltabex.sdk.base.data.AccountItem;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.ui.ListViewCompat;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.sdk.base.ui.SdkDialogFrame;
import com.eltabex.sdk.base.ui.SlideView;

import java.util.List;

/**
 * Acts as the click listener for the holder view of every row, so onClick relies on each holder's
 * tag being the Integer row index.
 */
public class MoreAccountLoginCtrl implements OnClickListener {
	private static final String TAG = "MoreAccountLoginCtrl";
	/**
	 * 选择登录弹出窗
	 */
	private Dialog mDialog = null;
	/**
	 * item的布局容器
	 */
	private ListViewCompat mListView = null;
	/**
	 * 用户选择登入的监听器
	 */
	private YwSyMoreAccountListener mAccountListener;
	/**
	 * 最先一个点击的菜单
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * 帐号列表
	 */
	private List<AccountItem> mMessageItems = null;

	/**
	 * Replaced with a fresh SlideAdapter after each deletion so the list reads the shortened
	 * mMessageItems.
	 */
	private BaseAdapter adapter = null;
	private Context mContext;
	/**
	 * Both row icons are loaded once in initContentView and shared by every row the adapter
	 * builds.
	 */
	private Drawable accountTemp;
	private Drawable account有玩科技;
	private TextView mTvTitle;
	/**
	 * Overwritten in initContentView with the content layout's width, then passed to SlideViews
	 * built for temporary accounts.
	 */
	private int mWidth = 500;

	/**
	 * Read by the back-key listener and kept equal to the dialog's own cancelable flag by
	 * setCancelable.
	 */
	private boolean cancelable = true;
	
	

	public MoreAccountLoginCtrl(Context context, List<AccountItem> msgs, YwSyMoreAccountListener ywsyMoreAccountListener) {
		mContext = context;
		this.mMessageItems = msgs;
		this.mAccountListener = ywsyMoreAccountListener;
		
		Config.init(context);
		mDialog = SdkDialog.getDialog(context);
		// The system cancel is turned off so the back key reaches the key listener below, which
		// can call onCancel before dismissing.
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed only while cancelable is true; otherwise false is returned and
				// the non-cancelable dialog stays open.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(cancelable){
						mAccountListener.onCancel();
						dialog.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		
		// Must run after mDialog is created, because initContentView ends by setting the dialog's
		// content view.
		initContentView(context);
	}
	
	/**
	 * Does nothing after dismiss or a row selection, since both set mDialog to null.
	 */
	public void show(){
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	public void setCancelable(boolean flag){
		this.cancelable = flag;
		if(mDialog != null){
			mDialog.setCancelable(flag);
		}
	}
	
	private void initContentView(Context context){
		Config.init(context);
		SdkDialogFrame df = new SdkDialogFrame(context);
		// Title text size is two fifths of the frame's title height in pixels; for example, a 100
		// px title gives 40 px text.
		df.setTitleHeight(Config.pxToDpi(100));
		df.setContentHeight(Config.pxToDpi(350));
		df.setFootHeight(Config.pxToDpi(100));

		mTvTitle = new TextView(context);
		FrameLayout.LayoutParams  titleTextViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextViewParams.gravity = Gravity.CENTER;
		mTvTitle.setLayoutParams(titleTextViewParams);
		mTvTitle.setGravity(Gravity.CENTER);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (df.titleHeightPx*2/5));
		mTvTitle.setTextColor(Color.WHITE);
		mTvTitle.setText(BaseLanguageUtils.getValue("选择帐号"));
		mTvTitle.setOnLongClickListener(new OnLongClickListener() {
			
			// The count belongs to this one listener; long clicks 1 to 3 do nothing and every one
			// from the fourth on shows the toast.
			int cnt = 0;
			
			@Override
			public boolean onLongClick(View v) {
				if(cnt > 2){
					Toast.makeText(mContext, "ok", Toast.LENGTH_SHORT).show();
				}
				cnt++;
				return true;
			}
		});
		
		df.titleLayout.addView(mTvTitle);
		
		accountTemp = Config.getDrawable("account_temper_icon.png");
		account有玩科技 = Config.getDrawable("account_有玩科技_icon.png");
		
		LinearLayout linearLayoutMain = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutMain.setLayoutParams(layoutParams);
		
		mListView = new ListViewCompat(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) ;
		mListView.setLayoutParams(params);					        
		mListView.setCacheColorHint(0);
		mListView.setFadingEdgeLength(0);
		mListView.setDrawSelectorOnTop(false);
		mListView.setDividerHeight(1);
		adapter = new SlideAdapter();
		mListView.setAdapter(adapter);
		
		linearLayoutMain.addView(mListView);
		
		df.contentLayout.setPadding(1, 0, 1, 0);
		df.contentLayout.addView(linearLayoutMain);
		// Read after the list is added so it reflects the frame's content layout params;
		// SlideAdapter uses it for temporary-account rows.
		mWidth = (int)df.contentLayout.getLayoutParams().width;
		
		ImageView icon = new ImageView(context);
		Drawable iconD = Config.getDrawable("account_more.png");
		LinearLayout.LayoutParams iconparams = Config.getLinearLayoutParamsFitHeightDpi(iconD, 28);
		iconparams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		iconparams.width = Config.dpiToPx(30);
		iconparams.height = Config.dpiToPx(30);
		icon.setLayoutParams(iconparams);
		icon.setBackgroundDrawable(iconD);
		
		TextView msg = new TextView(context);
		msg.setTextSize(20);
		msg.setTextColor(0xff12aadc);
		msg.setText(BaseLanguageUtils.getValue("其他帐号"));
		msg.setPadding(Config.dpiToPx(10), 0, 0, 0);
		// Returning false lets the footer's click listener still fire after the background changes
		// from grey on press to white on release.
		df.footLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(0xffdcdcdc);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(0xffffffff);
                        break;
                }

                return false;
			}
		});
		df.footLayout.setOrientation(LinearLayout.HORIZONTAL);
		df.footLayout.setPadding(Config.dpiToPx(20),0,0,0);
		df.footLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		df.footLayout.addView(icon);
		df.footLayout.addView(msg);
		df.footLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAccountListener.onNewAccount();
			}
		});
		
		mDialog.setContentView(df.topLayout);
	}
	
	/**
	 * 关闭弹出菜单
	 */
	public void dismiss(){
		// Only a showing dialog is dismissed and released; if it was never shown, mDialog is kept
		// and show() still works.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * Turns a login time in epoch milliseconds, stored as a string, into a relative label; null,
	 * empty or "null" give the long-ago label, and a non-numeric string makes Long.parseLong throw
	 * NumberFormatException.
	 */
	protected static String calcuTime(String loginTime) {
	    String result = null;
	    if(loginTime == null || "".equals(loginTime) || "null".equals(loginTime.trim())){
	        result = BaseLanguageUtils.getValue("很久前");
	    }else{
	        long currTime = System.currentTimeMillis();
	        long loginTimeMills = Long.parseLong(loginTime);
	        long timestamp = currTime - loginTimeMills;
	        long tenMinute = 1000 * 60 * 10;
	        long hour = 1000 * 60 * 60;
	        long day = 1000 * 60 * 60 * 24;
	        int times = 0;
	        // Tests are strict, so exactly one day falls to the hour branch and gives 24 hours;
	        // 90,000,000 ms gives 1 day, and 1,500,000 ms gives 2 ten-minute steps, shown as 20
	        // minutes.
	        if(timestamp > day) {
	            times = (int) (timestamp / day);
	            result = times +BaseLanguageUtils.getValue(" 天前");
	        } else if(timestamp > hour) {
	            times = (int) (timestamp / hour);
	            result = times + BaseLanguageUtils.getValue(" 小时前");
	        } else if(timestamp > tenMinute) {
	            times = (int) (timestamp / tenMinute);
	                    result = times * 10 +BaseLanguageUtils.getValue(" 分钟前");
	        } else {
	            result = BaseLanguageUtils.getValue("刚刚");
	        }
	    }
	    return result;
	}

	/**
	 * 菜单点击监听器
	 * @param view
	 */
	public void onItemClick(SlideView view) {
		// The ViewHolder tag set in getView gives the row's index into mMessageItems.
		ViewHolder holder = (ViewHolder) view.getTag();
		AccountItem item = mMessageItems.get(holder.position);
		// The account is reported before closing, and mDialog is then nulled as in dismiss().
		mAccountListener.onSelected(item.userName, item.auto);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Position stores the index of the clicked AccountItem
		int position = (Integer) v.getTag();
		final AccountItem item = mMessageItems.get(position);
		// Temporary accounts are passed to the bind callback with their suid; any other account
		// needs confirmation before it is removed.
		if(item.isTempAccount()){
			mAccountListener.onBindAccount(item.userName, item.suid);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(BaseLanguageUtils.getValue("確認删除该帐号的登錄信息吗？"));
			builder.setTitle(BaseLanguageUtils.getValue("提示"));
			builder.setPositiveButton(BaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removal is by object, then a new adapter forces the list to rebuild every
					// row so each stored index matches the shortened list before the listener
					// hears of the deletion.
					mMessageItems.remove(item);
					adapter = new SlideAdapter();
					mListView.setAdapter(adapter);
					mListView.postInvalidate();
					mAccountListener.onDelAccount(item.suid);
				}
			});
			builder.setNegativeButton(BaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView time;
		public TextView msg;
		public ViewGroup deleteHolder;
		public int position;
		
		ViewHolder(Context context, SlideView itemView, LinearLayout base) {
			// The holder view comes from the SlideView; icon, name and time are stacked
			// horizontally into the base layout in that order.
			deleteHolder = itemView.getHolder();
			
			icon = new ImageView(context);
			LinearLayout lytem = new LinearLayout(context);
			lytem.setPadding(Config.dpiToPx(20), 0, 0, 0);
			lytem.addView(icon);
			base.addView(lytem);
			
			msg = new TextView(context);
			msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
			msg.setTextColor(0xff333333);
			msg.setPadding(Config.dpiToPx(20), 0, 0, 0);
			base.addView(msg);
			
			time = new TextView(context);
			time.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12));
			time.setTextColor(0xffcccccc);
			time.setPadding(Config.dpiToPx(20), 0, 0, 0);
			base.addView(time);
		}
	}

	private class SlideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The recycled convertView is replaced on the next lines, so each call builds a new
			// SlideView; temporary accounts use the constructor that takes mWidth.
			SlideView slideView = (SlideView) convertView;
			AccountItem item = mMessageItems.get(position);
			if(item.isTempAccount()){
				slideView = new SlideView(MoreAccountLoginCtrl.this, mContext ,mWidth);
			}else{
				slideView = new SlideView(MoreAccountLoginCtrl.this, mContext);
			}
			
			LinearLayout layout = new LinearLayout(mContext);
			FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(48));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setLayoutParams(baseParams);
			
			ViewHolder holder = new ViewHolder(mContext, slideView, layout);
			holder.position = position;
			slideView.setContentView(layout);
			slideView.setTag(holder);
			
			// The item keeps a reference to its newest row view, and shrink is called on it before
			// the row is returned.
			item.slideView = slideView;
			item.slideView.shrink();
			
			if(item.isTempAccount()){
				LinearLayout.LayoutParams params = Config.getLinearLayoutParamsFitHeightDpi(accountTemp, Config.dpiToPx(28));
				params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				params.width = Config.dpiToPx(20);
				params.height = Config.dpiToPx(20);
				
				holder.icon.setLayoutParams(params);
				holder.icon.setBackgroundDrawable(accountTemp);
			}else{
				LinearLayout.LayoutParams params = Config.getLinearLayoutParamsFitHeightDpi(account有玩科技, Config.dpiToPx(28));
				params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				params.width = Config.dpiToPx(20);
				params.height = Config.dpiToPx(20);
				
				holder.icon.setLayoutParams(params);
				holder.icon.setBackgroundDrawable(account有玩科技);
			}
			
			// The name text uses a color list built from the two given colors instead of the plain
			// color set in ViewHolder.
			ColorStateList allWhite = Config.getColorStateList(0xff333333, 0xffcccccc);
			holder.msg.setTextColor(allWhite);
			
			holder.msg.setText(item.userName);
			holder.time.setText(calcuTime(item.timestamp));

			// Stores the row index for onClick, which reads it back as an Integer to pick the
			// AccountItem.
			holder.deleteHolder.setTag(Integer.valueOf(position));
			holder.deleteHolder.setOnClickListener(MoreAccountLoginCtrl.this);
			return slideView;
		}

	}


}
