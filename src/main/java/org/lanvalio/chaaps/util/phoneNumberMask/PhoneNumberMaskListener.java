/*
 * Single-method callback that receives the value extracted from a masked phone-number field.
 */
package org.lanvalio.chaaps.util.phoneNumberMask;

public interface PhoneNumberMaskListener {
    void passPhoneNumber(String number);
}
