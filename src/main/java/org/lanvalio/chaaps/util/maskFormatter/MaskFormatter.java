package org.lanvalio.chaaps.util.maskFormatter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a field in the shape of a mask such as "rrr-rrrr-rrr": every mask character other than
 * the separator takes one typed character, and the separators are put in as the text reaches
 * them. Typed separators are dropped and re-placed, text beyond the mask is cut off, and the
 * cursor stays after the same typed character.
 */
public class MaskFormatter implements TextWatcher {

    private final String mMask;
    private final EditText mEditText;
    private final char mSeparator;
    private boolean mIsFormatting;

    public MaskFormatter(String mask, EditText editText, char separator) {
        mMask = mask;
        mEditText = editText;
        mSeparator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mIsFormatting) {
            return;
        }
        int cursor = mEditText.getSelectionEnd();
        if (cursor < 0) {
            cursor = s.length();
        }
        StringBuilder typed = new StringBuilder();
        int typedBeforeCursor = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != mSeparator) {
                typed.append(s.charAt(i));
                if (i < cursor) typedBeforeCursor++;
            }
        }

        // A separator is added only when a typed character follows it, so deleting the character
        // after a separator removes the separator too.
        StringBuilder formatted = new StringBuilder();
        int used = 0;
        int newCursor = 0;
        for (int i = 0; i < mMask.length() && used < typed.length(); i++) {
            if (mMask.charAt(i) == mSeparator) {
                formatted.append(mSeparator);
            } else {
                formatted.append(typed.charAt(used++));
                if (used == typedBeforeCursor) newCursor = formatted.length();
            }
        }
        if (typedBeforeCursor > used) {
            newCursor = formatted.length();
        }

        if (!formatted.toString().equals(s.toString())) {
            mIsFormatting = true;
            s.replace(0, s.length(), formatted);
            mIsFormatting = false;
            mEditText.setSelection(newCursor);
        }
    }
}
