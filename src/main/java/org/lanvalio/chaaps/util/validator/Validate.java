package org.lanvalio.chaaps.util.validator;

import android.widget.EditText;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.validator.validator.NotEmptyValidator;

/**
 * The validators of one field. The first one that fails puts its message on the field as an error.
 */
public class Validate {

    private final EditText mEditText;
    private final ArrayList<NotEmptyValidator> mValidators = new ArrayList<>();

    public Validate(EditText editText) {
        mEditText = editText;
    }

    public void addValidator(NotEmptyValidator validator) {
        mValidators.add(validator);
    }

    public boolean isValid() {
        String text = mEditText.getText().toString();
        for (NotEmptyValidator validator : mValidators) {
            if (!validator.isValid(text)) {
                mEditText.setError(validator.getMessage());
                return false;
            }
        }
        return true;
    }
}
