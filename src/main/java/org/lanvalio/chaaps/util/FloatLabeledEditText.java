package org.lanvalio.chaaps.util;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Frame around one EditText (or a subclass such as an AutoCompleteTextView or MaterialSpinner)
 * that floats the hint above the field as a small label once the field holds text. While the
 * field is empty the hint shows inside it as usual. Other children, such as a clear button, are
 * laid out as in any FrameLayout.
 */
public class FloatLabeledEditText extends FrameLayout {

    private static final float LABEL_TEXT_SIZE_SP = 12f;

    private final TextView mLabel;
    private EditText mEditText;

    public FloatLabeledEditText(Context context) {
        this(context, null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP);
        mLabel.setSingleLine(true);
        mLabel.setVisibility(INVISIBLE);
        super.addView(mLabel, -1, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /**
     * Every addView overload ends here. The first EditText child becomes the labelled field and
     * is pushed down by one label line, so the floating label has room above it.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mEditText == null && child instanceof EditText) {
            mEditText = (EditText) child;
            LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
            lp.topMargin += mLabel.getLineHeight();
            params = lp;
            mEditText.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    updateLabel();
                }
            });
        }
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * The hint shows inside the empty field and, once text is entered, as the label above it.
     */
    public void setHint(CharSequence hint) {
        mLabel.setText(hint);
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
        updateLabel();
    }

    public void setHintColor(int color) {
        mLabel.setTextColor(color);
        if (mEditText != null) {
            mEditText.setHintTextColor(color);
        }
    }

    private void updateLabel() {
        boolean show = mEditText != null && mEditText.length() > 0 && mLabel.length() > 0;
        mLabel.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
