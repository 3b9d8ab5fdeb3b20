/*
 * Auto-complete text field that acts like a drop-down. Because enoughToFilter always returns true,
 * filtering runs at any text length, including empty text. Gaining focus runs the filter on the
 * current text straight away, so suggestions can appear before the user types, and the null check
 * skips this when no filter is set.
 */
package com.misania.lafitah.installer.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class SpinnerAutoComplete extends AppCompatAutoCompleteTextView {
    public SpinnerAutoComplete(Context context) {
        super(context);
    }

    public SpinnerAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getFilter() != null) {
            performFiltering(getText(), 0);
        }
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
