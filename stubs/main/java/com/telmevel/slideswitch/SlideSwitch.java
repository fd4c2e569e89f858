// Stand-in for the SlideSwitch library (com.telmevel.slideswitch), which no package registry
// serves: a plain on/off switch with only the members this app calls. Its R class stays in
// src/main/java as the first commit gave it.
package com.telmevel.slideswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shapeType = 1;
    private boolean slideable = true;
    private SlideListener listener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 draws a rectangle, 2 a rounded track with a round knob. */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /** The state is kept as the view's activated state; the listener hears every change. */
    public void setState(boolean isOpen) {
        setActivated(isOpen);
        if (listener != null) {
            if (isOpen) listener.open();
            else listener.close();
        }
    }

    /** When false, a touch is only a click for the OnClickListener and leaves the state alone. */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (slideable) setState(!isActivated());
            else performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = shapeType == 2 ? h / 2 : 0;
        paint.setColor(isActivated() ? Color.rgb(0x43, 0xA0, 0x47) : Color.GRAY);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        float left = isActivated() ? w - h : 0;
        canvas.drawRoundRect(left + 3, 3, left + h - 3, h - 3, r, r, paint);
    }
}
