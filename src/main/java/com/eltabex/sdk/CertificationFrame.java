/*
 * Builds a form labelled 实名布局 entirely in code and makes it the activity's content view as soon as
 * the object is constructed. A ScrollView holds a vertical LinearLayout, which holds one
 * fixed-height RelativeLayout. That RelativeLayout contains a title, a banner text and four
 * horizontal rows. Each row wraps a RelativeLayout with a label and an EditText, and the last row
 * also has a button. No listeners are attached and no view is kept in a field, so the inputs are
 * reachable only through the view tree. Sizes come from Config.dpiToPx, except for a few raw pixel
 * values.
 */
package com.eltabex.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltabex.sdk.base.ui.Config;

public class CertificationFrame {
	/**
	 * The activity whose content view is replaced.
	 */
	public Activity mactivity;
	public CertificationFrame(Activity activity){
		mactivity = activity;
		// Construction alone replaces the activity's content.
		InitCertificationFrame();
		}
	public void InitCertificationFrame(){//////实名布局
		ScrollView certification = new ScrollView(mactivity);
		// Applied to the ScrollView further down, so the scroll area fills its parent.
		LinearLayout.LayoutParams sv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		
		
		LinearLayout l1 = new LinearLayout(mactivity);
		l1.setOrientation(LinearLayout.VERTICAL);
		
		// Every row becomes a direct child of this RelativeLayout, whose height is
		// Config.dpiToPx(20). No child gets a below or above rule, so vertical placement comes
		// only from each child's topMargin and rules. Children added later are drawn over earlier
		// ones where they overlap.
		RelativeLayout l2 = new RelativeLayout(mactivity);   //标题下面的层
		l2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Config.dpiToPx(20)));
	        TextView tex1 = new TextView(mactivity);////实名认证标题
	        tex1.setText("实名认证");
	        // The pixel count from dpiToPx(0.2f) is passed to setTextSize(float), which reads the
	        // value in sp.
	        tex1.setTextSize(Config.dpiToPx(0.2f));
	        tex1.setTextColor(Color.RED);
	        RelativeLayout.LayoutParams lp0by0 = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT,
			        RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp0by0.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        // Raw 48 px added on top of horizontal centering, not converted through dpiToPx.
	        lp0by0.leftMargin = 48;
	        tex1.setLayoutParams(lp0by0);
	    TextView tex2 = new TextView(mactivity);
	        tex2.setText("123456712345678123456781234567812345678123456781234567889");
	        tex2.setBackgroundColor(Color.RED);
	        // Fixed height of 100 raw pixels, with width following the text.
	        RelativeLayout.LayoutParams lp0by1 = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT,
	        		100);
	        lp0by1.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp0by1.topMargin = Config.dpiToPx(1f);//文字提示距离上一个控件的距离
	        lp0by1.leftMargin = Config.dpiToPx(0.5f);
	        lp0by1.rightMargin = Config.dpiToPx(0.5f);
	        tex2.setLayoutParams(lp0by1);
	    LinearLayout l3 = new LinearLayout(mactivity);   ////名字的层 
	        l3.setOrientation(LinearLayout.HORIZONTAL);

	            RelativeLayout relativeLayout0 = new RelativeLayout(mactivity);  
	            RelativeLayout.LayoutParams RelativeLayout0by0 = new RelativeLayout. LayoutParams(
	                    RelativeLayout.LayoutParams.WRAP_CONTENT,
	                    RelativeLayout.LayoutParams.WRAP_CONTENT);
	            // The row's field params. Here they carry only a left margin, while the later rows
	            // also add CENTER_VERTICAL.
	            RelativeLayout.LayoutParams RelativeLayout0by1 = new RelativeLayout. LayoutParams(
	                    RelativeLayout.LayoutParams.WRAP_CONTENT,
	                    RelativeLayout.LayoutParams.WRAP_CONTENT);
	            // Label params, reused by the labels of all four rows. Changing them moves every
	            // label.
	            RelativeLayout.LayoutParams RelativeLayout0by2 = new RelativeLayout. LayoutParams(
	                    RelativeLayout.LayoutParams.WRAP_CONTENT,
	                    RelativeLayout.LayoutParams.WRAP_CONTENT);

	            // Row offsets step down the parent by topMargin: 2, 3, 4 and 5 in dpiToPx units
	            // for the four rows.
	            RelativeLayout0by0.topMargin = Config.dpiToPx(2);
	            RelativeLayout0by0.leftMargin = Config.dpiToPx(0.5f);
	            RelativeLayout0by0.rightMargin = Config.dpiToPx(0.5f);
	            RelativeLayout0by2.topMargin = Config.dpiToPx(0.2f);

	        TextView textView0 = new TextView(mactivity);
	            textView0.setText("名字");
	        EditText editText0 = new EditText(mactivity);
	            // Field width is dpiToPx(30), the same in each row.
	            editText0.setWidth(Config.dpiToPx(30));
	            RelativeLayout0by1.leftMargin = Config.dpiToPx(0.5f);
	            textView0.setLayoutParams(RelativeLayout0by2);
	            editText0.setLayoutParams(RelativeLayout0by1);
	        relativeLayout0.addView(textView0);
	        relativeLayout0.addView(editText0);
	        // Params are attached after the children are added, and the order does not matter to
	        // the layout.
	        relativeLayout0.setLayoutParams(RelativeLayout0by0);
	        
	    l3.addView(relativeLayout0);
	    
	 
	    // Second row. Its label text repeats the first row's.
	    LinearLayout l4 = new LinearLayout(mactivity);   ////名字的层 
	        l4.setOrientation(LinearLayout.HORIZONTAL);

	            RelativeLayout RelativeLayout1 = new RelativeLayout(mactivity);  
	            RelativeLayout.LayoutParams RelativeLayout1by0 = new RelativeLayout. LayoutParams(
	                    RelativeLayout.LayoutParams.WRAP_CONTENT,
	                    RelativeLayout.LayoutParams.WRAP_CONTENT);
	            RelativeLayout.LayoutParams RelativeLayout1by1 = new RelativeLayout. LayoutParams(
	                    RelativeLayout.LayoutParams.WRAP_CONTENT,
	                    RelativeLayout.LayoutParams.WRAP_CONTENT);


	            RelativeLayout1by0.topMargin = Config.dpiToPx(3);
	            RelativeLayout1by0.leftMargin = Config.dpiToPx(0.5f);
	            RelativeLayout1by0.rightMargin = Config.dpiToPx(0.5f);

	        TextView textView1 = new TextView(mactivity);
	            textView1.setText("名字");
	        EditText editText1 = new EditText(mactivity);
	            editText1.setWidth(Config.dpiToPx(30));
	            RelativeLayout1by1.addRule(RelativeLayout.CENTER_VERTICAL);
	            RelativeLayout1by1.leftMargin = Config.dpiToPx(0.5f);
	            // Shares the label params from the first row.
	            textView1.setLayoutParams(RelativeLayout0by2);
	            editText1.setLayoutParams(RelativeLayout1by1);
	        RelativeLayout1.addView(textView1);
	        RelativeLayout1.addView(editText1);
	        RelativeLayout1.setLayoutParams(RelativeLayout1by0);
	        
	    l4.addView(RelativeLayout1);

	 
	    // Third row, for the phone number.
	    LinearLayout l5 = new LinearLayout(mactivity);   ////电话号码的层
	    l5.setOrientation(LinearLayout.HORIZONTAL);

	        RelativeLayout RelativeLayout2 = new RelativeLayout(mactivity);  
	        RelativeLayout.LayoutParams RelativeLayout2by0 = new RelativeLayout. LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
	        RelativeLayout.LayoutParams RelativeLayout2by1 = new RelativeLayout. LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);



	        RelativeLayout2by0.topMargin = Config.dpiToPx(4);
	        RelativeLayout2by0.leftMargin = Config.dpiToPx(0.5f);
	        RelativeLayout2by0.rightMargin = Config.dpiToPx(0.5f);
	        RelativeLayout2by1.addRule(RelativeLayout.CENTER_VERTICAL);
	        RelativeLayout2by1.leftMargin = Config.dpiToPx(0.5f);
	    // Params set before the children are added, unlike the first two rows, with the same
	    // effect.
	    RelativeLayout2.setLayoutParams(RelativeLayout2by0); 
	    TextView textView2 = new TextView(mactivity);
	        textView2.setText("手机号码");
	    EditText editText2 = new EditText(mactivity);
	        editText2.setWidth(Config.dpiToPx(30));
	        textView2.setLayoutParams(RelativeLayout0by2);
	        editText2.setLayoutParams(RelativeLayout2by1);
	    RelativeLayout2.addView(textView2);
	    RelativeLayout2.addView(editText2);
	    l5.addView(RelativeLayout2);

	  
	    // Fourth row, which also holds the button that requests a verification code.
	    LinearLayout l6 = new LinearLayout(mactivity);   ////获取验证码布局的层
	    l6.setOrientation(LinearLayout.HORIZONTAL);

	        RelativeLayout RelativeLayout3 = new RelativeLayout(mactivity);  
	        RelativeLayout.LayoutParams RelativeLayout3by0 = new RelativeLayout. LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
	        RelativeLayout.LayoutParams RelativeLayout3by1 = new RelativeLayout. LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
	        RelativeLayout.LayoutParams RelativeLayout3by2 = new RelativeLayout. LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);


	        RelativeLayout3by0.topMargin = Config.dpiToPx(5);
	        RelativeLayout3by0.leftMargin = Config.dpiToPx(0.5f);
	        RelativeLayout3by0.rightMargin = Config.dpiToPx(0.5f);


	        RelativeLayout3by1.addRule(RelativeLayout.CENTER_VERTICAL);
	        RelativeLayout3by1.leftMargin = Config.dpiToPx(0.5f);
	    RelativeLayout3.setLayoutParams(RelativeLayout3by0);
	    TextView textView3 = new TextView(mactivity);
	        textView3.setText("手机号码");
	    EditText editText3 = new EditText(mactivity);
	        editText3.setWidth(Config.dpiToPx(30));
	        textView3.setLayoutParams(RelativeLayout0by2);
	        editText3.setLayoutParams(RelativeLayout3by1);
	    Button button3 = new Button(mactivity);//////获取验证码按钮
	        // Pinned to the row's right edge. The negative margin from dpiToPx(-0.15f) lifts it
	        // slightly above the row's top.
	        RelativeLayout3by2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        RelativeLayout3by2.topMargin = Config.dpiToPx(-0.15f);
	        button3.setLayoutParams(RelativeLayout3by2);
	        button3.setText("点击获取验证码");
	    RelativeLayout3.addView(textView3);
	    RelativeLayout3.addView(editText3);
	    RelativeLayout3.addView(button3);
	    l6.addView(RelativeLayout3);
	    // All six children share the parent's top-left origin and are separated only by their
	    // margins and centering rules.
	    l2.addView(tex1);
	    l2.addView(tex2);
	    l2.addView(l3);
	    l2.addView(l4);
	    l2.addView(l5);
	    l2.addView(l6);
	    
	    // A ScrollView accepts a single child, so the rows are wrapped in l1 first.
	    l1.addView(l2);
	    certification.setLayoutParams(sv);
	    certification.addView(l1);
		// Hides only the scrollbar. Content taller than the screen still scrolls.
		certification.setVerticalScrollBarEnabled(false); 
		
		
		

		// Replaces whatever the activity was showing.
		mactivity.setContentView(certification);
		
	}
	
}
