/*
 * Builds one payment option row: a logo on the left, a label, and a check box on the right. All
 * rows share one static reference to the checked box, so checking one row unchecks the previously
 * checked row, which makes the boxes act like a single-choice group.
 */
package com.eltabex.sdk.pay.xinma;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.base.ui.Config;

public class PaymentLayout extends RelativeLayout {

	/**
	 * Child views are built with this context from YwSyBase, not with the constructor's argument.
	 */
	Context mContext = YwSyBase.getContext();
	CheckBox checkBox;
	// 当前选中的支付方式, 保证只有一个被选中
	public static CheckBox currentCheckBox = null;
	
	public PaymentLayout(Context mcontext, String imageUrl, String text) {
		super(mcontext);

		checkBox = new CheckBox(mContext);
		// The row height is 165 raw pixels, unlike the dp-converted sizes used elsewhere in this
		// row.
		ViewGroup.LayoutParams layoutAllParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 165);
		setLayoutParams(layoutAllParams);
		
		ImageView imgLogo = new ImageView(mContext);
		TextView textName = new TextView(mContext);
		imgLogo.setBackgroundDrawable(Config.getDrawable(imageUrl));
		RelativeLayout.LayoutParams imgParmas = new RelativeLayout.LayoutParams(Config.dpiToPx(40), Config.dpiToPx(40));
		imgParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		imgParmas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgParmas.leftMargin = 48;
		imgLogo.setLayoutParams(imgParmas);
		addView(imgLogo);

		textName.setText(text);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParams.leftMargin = Config.dpiToPx(70);
		textName.setLayoutParams(textParams);
		addView(textName);

		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		boxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		boxParams.rightMargin = Config.dpiToPx(18);
		checkBox.setLayoutParams(boxParams);
		addView(checkBox);
		
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(checkBox.isChecked()){
					// Unchecking the old box fires its own listener, but that listener does
					// nothing because its box is now unchecked.
					if(currentCheckBox != null && currentCheckBox!= checkBox && currentCheckBox.isChecked()) {
						currentCheckBox.setChecked(false);
					}
					currentCheckBox = checkBox;
				}
			}
		});
	}

}
