package org.lanvalio.chaaps.util.spinnerUtil;

import android.content.Context;
import android.util.AttributeSet;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

/**
 * The app's dropdown field, inflated from layouts inside a FloatLabeledEditText. SpinnerUtil
 * gives it a SpinnerAdapter of SpinnerItems.
 */
public class MaterialSpinner extends MaterialBetterSpinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
