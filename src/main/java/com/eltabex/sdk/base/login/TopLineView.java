/*
 * Draws a one-color top edge: an upper half-disc in each top corner and a filled rectangle between
 * the two disc centers, sized by the corner value.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TopLineView extends View {
    /**
     * Size of each corner's arc box, which is twice the radius, so the default gives radius 5.
     */
    private int conner = 10;
    private int color = Color.RED;

    public TopLineView(Context context) {
        super(context);
    }

    public TopLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores twice the given radius, e.g. setConner(10) gives 20×20 arc boxes, half-discs of
     * radius 10 and a rectangle 20 pixels tall.
     */
    public void setConner(int conner) {
        this.conner = conner * 2;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private RectF rectF = new RectF();
    private Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(color);
        int mw = getWidth();

        rectF.left = 0;
        rectF.top = 0;
        rectF.right = conner;
        rectF.bottom = conner;
        canvas.drawArc(rectF, 180, 180, false, paint);

        rectF.left = mw - conner;
        rectF.top = 0;
        rectF.right = mw;
        rectF.bottom = conner;
        canvas.drawArc(rectF, 180, 180, false, paint);

        canvas.drawRect(conner / 2 + 1, 0, mw - conner / 2 - 1, conner, paint);
    }
}
