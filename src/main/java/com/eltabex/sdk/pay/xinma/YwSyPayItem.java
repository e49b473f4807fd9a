/*
 * LinearLayout subclass for a pay option row, with a public checkbox field that starts as null.
 * Each of its four constructors passes its context, plus any attributes and styles, to the
 * matching LinearLayout constructor.
 */
package com.eltabex.sdk.pay.xinma;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class YwSyPayItem  extends LinearLayout {
	public CheckBox checkbox = null;
    public YwSyPayItem(Context context, String imageUrl, String payName, String paykey) {
        super(context);
    }

    public YwSyPayItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YwSyPayItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API level 21 on.
     */
    public YwSyPayItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
