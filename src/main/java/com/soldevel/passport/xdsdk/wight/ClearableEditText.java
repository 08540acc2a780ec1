/*
 * Keeps a clear mark as the right compound drawable exactly while the field has text. The text
 * watcher adds or removes the mark after each change, and an up event over the mark's area empties
 * the field.
 */
package com.soldevel.passport.xdsdk.wight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear mark at its end while it holds text; touching the mark empties it.
 */
public class ClearableEditText extends EditText implements TextWatcher {
    private final Drawable clearMark;

    public ClearableEditText(Context context) {
        super(context);
        clearMark = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the drawable's own bounds, so without these the mark
        // would have zero size.
        clearMark.setBounds(0, 0, clearMark.getIntrinsicWidth(), clearMark.getIntrinsicHeight());
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable; for example, width 600, right padding 20 and a 48 px mark
        // make any x from 532 a hit.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearMark.getBounds().width()) {
            // Emptying the text runs afterTextChanged, which removes the mark; returning true
            // keeps the event from the normal handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void afterTextChanged(Editable s) {
        setCompoundDrawables(null, null, s.length() > 0 ? clearMark : null, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
