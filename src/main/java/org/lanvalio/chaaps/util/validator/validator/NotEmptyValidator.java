package org.lanvalio.chaaps.util.validator.validator;

import android.content.Context;

/**
 * Fails for empty or blank text.
 */
public class NotEmptyValidator {

    /**
     * The message is fixed text, so the context is not kept.
     */
    public NotEmptyValidator(Context context) {
    }

    public boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public String getMessage() {
        return "This field is required";
    }
}
