// Stand-in for RedMadRobot input-mask (com.redmadrobot:inputmask), not served here: a text
// watcher that keeps an EditText formatted by a Mask and reports the value typed into its slots.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    /** Called after every change with whether all mandatory slots are filled and the slot value. */
    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final Mask mask;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private Mask.Result result;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.mask = new Mask(format);
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean deletion = before > 0 && count == 0;
        int caret = deletion ? start : start + count;
        // Literals are not auto-appended while deleting, so the user can erase past them.
        result = mask.apply(new CaretString(s.toString(), caret), autocomplete && !deletion);
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable edit) {
        if (result != null) {
            CaretString formatted = result.getFormattedText();
            // Detached while rewriting so the replacement does not come back through this watcher.
            field.removeTextChangedListener(this);
            edit.replace(0, edit.length(), formatted.getString());
            field.setSelection(Math.min(formatted.getCaretPosition(), edit.length()));
            field.addTextChangedListener(this);
        }
        if (listener != null) listener.afterTextChanged(edit);
        if (valueListener != null && result != null) {
            valueListener.onTextChanged(result.getComplete(), result.getExtractedValue());
        }
    }

    /** With autocomplete on, focusing the field shows the leading literals of the mask. */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (autocomplete && hasFocus) {
            String text = field.getText() != null ? field.getText().toString() : "";
            Mask.Result focused = mask.apply(new CaretString(text, text.length()), true);
            field.setText(focused.getFormattedText().getString());
            field.setSelection(focused.getFormattedText().getCaretPosition());
        }
    }
}
