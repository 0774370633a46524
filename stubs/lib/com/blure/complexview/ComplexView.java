// Stand-in for blure's ComplexView (not served here): the real one draws shadows and rounded
// corners around its children; this one is a plain RelativeLayout container.
package com.blure.complexview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ComplexView extends RelativeLayout {

    public ComplexView(Context context) {
        super(context);
    }

    public ComplexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComplexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
