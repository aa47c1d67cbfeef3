// Stand-in for this build: com.github.angads25.toggle.widget.LabeledSwitch (toggle), not served
// here. A drawn switch labelled ON/OFF; a tap flips it and tells the OnToggledListener.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    /**
     * Only plain View attributes reach this stub; the library's own attributes, such as the on/off
     * texts and colours, are ignored, so the labels stay ON/OFF and the colours fixed.
     */
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        isOn = !isOn;
        invalidate();
        if (onToggledListener != null) onToggledListener.onSwitched(this, isOn);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (64 * dp), widthMeasureSpec), resolveSize((int) (32 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(isOn ? 0xFF2E7D32 : 0xFF9E9E9E);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(isOn ? w - r : r, r, r * 0.8f, paint);
        canvas.drawText(isOn ? "ON" : "OFF", isOn ? (w - h) / 2 : w - (w - h) / 2, r - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
