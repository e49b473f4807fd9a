/*
 * Passes each touch gesture in the account list to the SlideView of the row where it began, while
 * ListView still handles the event as usual. The row is chosen on ACTION_DOWN from that position's
 * AccountItem, and that row keeps receiving the MOVE and UP events that follow.
 */
package com.eltabex.sdk.base.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import com.eltabex.sdk.base.data.AccountItem;

/**
 * 把每行的触摸交给该行的 SlideView
 */
public class ListViewCompat extends ListView {

    /**
     * The row that owns the current gesture; it is reset on every press and stays null when the
     * press lands on no AccountItem row.
     */
    private SlideView mFocusedItemView;

    public ListViewCompat(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // Cleared first, so a press outside every row does not forward the gesture to the
            // previously touched row.
            mFocusedItemView = null;
            if (position != INVALID_POSITION) {
                Object item = getItemAtPosition(position);
                if (item instanceof AccountItem) {
                    mFocusedItemView = ((AccountItem) item).slideView;
                }
            }
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
        }
        // The event is always passed to ListView as well, so item clicks and scrolling keep
        // working alongside the row's slide.
        return super.onTouchEvent(event);
    }
}
