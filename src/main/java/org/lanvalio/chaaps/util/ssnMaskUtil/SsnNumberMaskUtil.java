/*
 * Formats SSN input with the input-mask library using Constants.SSN_MASK. setMaskListener attaches
 * a live mask that reports the extracted value on each change. setDefaultData and getMaskedText
 * format a stored number, and getUnMaskedText removes the dashes again.
 */
package org.lanvalio.chaaps.util.ssnMaskUtil;

import android.widget.EditText;

import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class SsnNumberMaskUtil {

    /**
     * Must be called once per EditText, because each call adds another text watcher and replaces
     * the focus listener.
     */
    public static void setMaskListener(EditText editText, String ssnNumber, final SsnNumberMaskListener listener) {
        MaskedTextChangedListener maskListener = new MaskedTextChangedListener(
                Constants.SSN_MASK,
                false,
                editText,
                null,
                (maskFilled, extractedValue) -> {
                    // Called on every masked text change with the value stripped of mask
                    // characters, whether the mask is filled or not; listener must not be null.
                    listener.passSsn(extractedValue);
                }
        );
        // The same object serves as text watcher and focus listener, so the mask is applied while
        // typing and also when focus changes.
        editText.addTextChangedListener(maskListener);
        editText.setOnFocusChangeListener(maskListener);
        ssnNumber = Util.getPlanPhoneNumber(ssnNumber);
        // Prefills only when the normalized value is valid and exactly 9 characters long. The
        // setText call runs through the mask listener, so the caller's listener also receives this
        // initial value.
        if (TextUtils.isValidValues(ssnNumber) && ssnNumber.length() == 9) {
            editText.setText(getMaskedText(ssnNumber));
        }
    }

    /**
     * Same prefill as setMaskListener but with no listener attached, so no callback fires.
     */
    public static void setDefaultData(EditText editText, String ssnNumber) {
        ssnNumber = Util.getPlanPhoneNumber(ssnNumber);
        if (TextUtils.isValidValues(ssnNumber) && ssnNumber.length() == 9) {
            editText.setText(getMaskedText(ssnNumber));
        }
    }

    /**
     * Applies the mask with the caret placed after the last character and returns only the
     * formatted text.
     */
    public static String getMaskedText(String number) {
        return new Mask(Constants.SSN_MASK).apply(
                new CaretString(
                        number,
                        number.length()
                ),
                true
        ).getFormattedText().getString();
    }

    /**
     * Removes every "-" from the text, so "12-34" becomes "1234". Text that fails
     * TextUtils.isValidValues gives "".
     */
    public static String getUnMaskedText(String maskedText) {
        //to remove - symbol
        return TextUtils.isValidValues(maskedText) ? maskedText.replace("-", "") : "";
    }
}
