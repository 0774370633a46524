/*
 * Small text helpers that map an ACL flag string to 1 or 0, reduce phone numbers to digits while
 * keeping any extension, reformat dates through Util, and title-case words.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ERXUtils {
    public static int getACLIntValue(String strAclValue) {
        // Matches "1" only, ignoring case, so every other value gives 0, and a null argument
        // throws.
        return strAclValue.equalsIgnoreCase("1") ? 1 : 0;
    }

    public static String getFormattedPhoneNumber(Activity a, String phoneNumber) {
        String number = "";
        String ext = "";
        String original;
        try {
            if(!phoneNumber.contains("x") && !phoneNumber.contains("X")) {
                original = phoneNumber;
            } else {
                original = phoneNumber.toLowerCase();
                String[] split = original.split("x");
                if(split.length > 0) {
                    number = split[0];
                }
                if(split.length > 1) {
                    ext = split[1];
                }
                phoneNumber = number;
            }

            // Keeps only digits and '?'. For "555-123-4567 x12" the part before the x becomes
            // "5551234567" and the method returns "5551234567 x 12".
            number = phoneNumber.replaceAll("[^?0-9]+", "");
            // A number whose digits start with 1, such as "1 (555) 123-4567", is returned as
            // given, lowercased if it contained an x.
            if(number.startsWith("1")) {
                return original;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        if(!ext.isEmpty()) {
            number = number + " x " + ext;
            return number;
        }
        return number;
    }

    public static String getCustomDate(String date) {
        return Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", date.replace("T", " "));
    }


    public static String capitalizeFirstLetterOfEachWord(String text) {

        StringBuffer sb = new StringBuffer();
        String val = TextUtils.getFormatText(text);
        if(val.isEmpty()) return val;
        // Each run of ASCII letters counts as one word, so "o'NEIL-smith" becomes "O'Neil-Smith",
        // while digits and punctuation stay as they are.
        Pattern p = Pattern.compile("([a-z])([a-z]*)",Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(val);
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase()
                    + m.group(2).toLowerCase());
        }
        return m.appendTail(sb).toString();
    }
}
