/*
 * RelativeLayout that always takes its height from the width its parent offers, so it stays
 * square. For example, if it is given exactly 200 pixels of width, it measures as 200 by 200,
 * whatever height the parent allows. The four constructors only pass their arguments to
 * RelativeLayout.
 */
package com.misania.lafitah.installer.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width spec is used for both dimensions to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
