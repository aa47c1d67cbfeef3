// Stand-in for this build: com.ebanx.swipebtn.SwipeButton (swipe-button), not served here. A bar
// with the android:text label and a thumb: dragging the thumb past 80% of the width, or a tap,
// toggles the state and tells the OnStateChangeListener.
package com.ebanx.swipebtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SwipeButton extends FrameLayout {

    private final View thumb;
    private OnStateChangeListener listener;
    private boolean active;
    private float downX;

    /**
     * This stub reads only android:text for the label; the library's own styling attributes are
     * ignored, and the sizes and colours here are fixed.
     */
    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = (int) (56 * getResources().getDisplayMetrics().density);
        TextView label = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, side, Gravity.CENTER));
        thumb = new View(context);
        thumb.setBackgroundColor(0xFF2E7D32);
        addView(thumb, new LayoutParams(side, side));
        setBackgroundColor(0xFFE0E0E0);
        setClickable(true);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private void toggleState() {
        active = !active;
        thumb.setTranslationX(active ? getWidth() - thumb.getWidth() : 0);
        if (listener != null) listener.onStateChange(active);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        float travel = Math.max(0, Math.min(e.getX() - downX, getWidth() - thumb.getWidth()));
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!active) thumb.setTranslationX(travel);
                return true;
            case MotionEvent.ACTION_UP:
                if (travel + thumb.getWidth() >= getWidth() * 0.8f || Math.abs(e.getX() - downX) < thumb.getWidth() / 4f) {
                    performClick();
                } else {
                    thumb.setTranslationX(active ? getWidth() - thumb.getWidth() : 0);
                }
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) toggleState();
        return handled;
    }
}
