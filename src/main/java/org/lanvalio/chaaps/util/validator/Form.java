package org.lanvalio.chaaps.util.validator;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * A set of field validations checked together.
 */
public class Form {

    private final ArrayList<Validate> mValidates = new ArrayList<>();

    public void addValidates(Validate validate) {
        mValidates.add(validate);
    }

    /**
     * Checks every field, so each invalid one shows its error; true only when all pass.
     */
    public boolean validate() {
        boolean valid = true;
        for (Validate validate : mValidates) {
            if (!validate.isValid()) {
                valid = false;
            }
        }
        return valid;
    }

    public void closeError(EditText editText) {
        editText.setError(null);
    }
}
