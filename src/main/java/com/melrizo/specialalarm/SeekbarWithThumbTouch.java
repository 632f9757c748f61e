/*
 * A SeekBar that only accepts a drag when it begins near the thumb. setThumb keeps its own
 * reference to the thumb drawable, and onTouchEvent reads that drawable's bounds to judge each
 * press. Once a press is accepted, later events of the same gesture pass straight to the normal
 * SeekBar handling.
 */
package com.melrizo.specialalarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SeekbarWithThumbTouch extends SeekBar {
    private Drawable mThumb;

    public SeekbarWithThumbTouch(Context context) {
        super(context);
    }

    public SeekbarWithThumbTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Kept so onTouchEvent can read the thumb's current bounds.
        mThumb = thumb;
    }

    //Only start sliding when the touch begins near the thumb
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press is tested. The hit box is the thumb bounds widened by 100 pixels on
            // every side; for example, bounds with left 200 and right 240 accept x from 100 to
            // 340.
            if(event.getX() >= mThumb.getBounds().left - 100
                    && event.getX() <= mThumb.getBounds().right + 100) {
                if(event.getY() <= mThumb.getBounds().bottom + 100
                        && event.getY() >= mThumb.getBounds().top - 100) {
                    super.onTouchEvent(event);
                }
                else {
                    // Returning false on the press declines the gesture, so its move and up events
                    // are not delivered to this view.
                    return false;
                }
            }
            else {
                return false;
            }
        }
        else {
            // Moves and ups of an accepted gesture get the normal SeekBar behaviour.
            super.onTouchEvent(event);
        }

        return true;
    }
}
