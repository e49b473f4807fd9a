/*
 * A View that only stores LinearLayout parameters built from l as width and t as height.
 */
package com.eltabex.sdk.pay.xinma;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class viewConfig extends View {

	LinearLayout.LayoutParams params;
	public viewConfig(Context context,View view,int l, int t) {
		super(context);
		params = new LinearLayout.LayoutParams(l, t);
	}

}
