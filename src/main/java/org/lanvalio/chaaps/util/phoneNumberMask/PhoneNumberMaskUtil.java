/*
 * Formats phone numbers with the mask in Constants.PHONE_MASK and wires that mask into EditText
 * fields. setMaskListener attaches one mask listener as both text watcher and focus listener,
 * forwards each extracted value to the caller, then prefills the field with a ten-character
 * default. getMaskedText applies the mask to a raw string, and getMaskedText10Digit first strips a
 * "+1" prefix or a leading 1 from longer numbers.
 */
package org.lanvalio.chaaps.util.phoneNumberMask;

import android.widget.EditText;

import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class PhoneNumberMaskUtil {

    public static void setMaskListener(EditText editText, String defaultPhoneNumber, final PhoneNumberMaskListener listener) {
        // The mask library reports each edit with the value extracted from the masked text, and
        // only that value reaches the caller's listener.
        MaskedTextChangedListener maskedTextChangedListener =
                new MaskedTextChangedListener(Constants.PHONE_MASK, false, editText, null,
                        (maskFilled, extractedValue) -> listener.passPhoneNumber(extractedValue));

        editText.addTextChangedListener(maskedTextChangedListener);
        editText.setOnFocusChangeListener(maskedTextChangedListener);

        String phoneNumber = Util.getPlanPhoneNumber(defaultPhoneNumber);

        // The watcher is added before setText, so the prefilled number also goes through the mask
        // and reaches the listener.
        if(isValidLength(phoneNumber)) {
            editText.setText(getMaskedText(phoneNumber));
        }
    }

    public static boolean isValidLength(String number) {
        // Requires a value that TextUtils accepts as valid and does not report as a non-positive
        // int, and that is exactly ten characters long.
        return TextUtils.isValidValues(number) && !TextUtils.isNotPositiveInt(number) && number.length() == 10;
    }

    /**
     * Prefills without adding a listener, and checks only validity and a length of ten, not the
     * numeric test in isValidLength.
     */
    public static void setDefaultData(EditText editText, String defaultPhoneNumber) {
        String phoneNumber = Util.getPlanPhoneNumber(defaultPhoneNumber);

        if(TextUtils.isValidValues(phoneNumber)) {
            if(phoneNumber.length() == 10) {
                editText.setText(getMaskedText(phoneNumber));
            }
        }
    }

    public static String getMaskedText(String rawString) {
        if(!TextUtils.isValidValues(rawString)) {
            return "";
        }

        Mask mask = new Mask(Constants.PHONE_MASK);
        // The caret is placed after the last character, so the mask formats the whole input.
        CaretString caretString = new CaretString(rawString, rawString.length());
        return mask.apply(caretString, true).getFormattedText().getString();
    }

    public static String getMaskedText10Digit(String phoneNumber) {

        if(!TextUtils.isTextValid(phoneNumber)) {
            return "";
        }

        // For example, "+15551234567" becomes "5551234567" here, and "15551234567" (11 characters,
        // leading 1) loses that 1 below. A 10-character "1234567890" keeps its leading 1.
        phoneNumber = phoneNumber.replace("+1", "");

        if(phoneNumber.startsWith("1") && phoneNumber.length() > 10) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }

        return getMaskedText(phoneNumber);
    }
}
