/*
 * Normalizes and checks user-facing text, treating null, blank and the literal "null" (any case)
 * as missing, and builds colored HTML spans with Html.fromHtml. Most helpers go through
 * getFormatText, getValidText or getFormatTextNA, which share one trim-and-check rule and differ
 * only in returning "" or "N/A" for missing text. EditText helpers apply the same rule to field
 * contents. Tab and input sizes are computed from ViewScaler on first use and cached in static
 * fields for the life of the process.
 */
package org.lanvalio.chaaps.util;

import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;

public class TextUtils {
    public static final float HOME_PT_NAME_SIZE = 2.0f;
    public static final String N_A = "N/A";
    private static final String NULL = "null";
    /**
     * 0 means not computed yet, for this and the next two caches; once set, a value is never
     * recalculated, so later screens reuse the first result.
     */
    private static int tabLabelFontSize = 0;
    private static int tabPadding = 0;
    private static float sInputTextSize = 0;

    /**
     * fontInPercentz is a percentage of screen height, turned into dp by the static ViewScaler
     * call and applied in dip units so the system scales it by density; the viewScaler argument is
     * not read.
     */
    public static void setTextViewFont(TextView textView, ViewScaler viewScaler, float fontInPercentz) {
        float fontInDp = ViewScaler.getDpFromPercentageOfHeight(fontInPercentz);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontInDp);
    }

    /**
     * The label is rendered black and the value in colorInHex; a missing value shows as "N/A".
     */
    public static Spanned getDifferentFontTextWithColor(String applyWithBlackColorText, String applyColorText, String colorInHex) {
        return Html.fromHtml("<font color='#000000'> " + applyWithBlackColorText + " </font> " + "<font color='" + colorInHex + "'> "
                + TextUtils.getFormatTextNA(applyColorText) + " </font>");
    }

    public static boolean isTextValid(String text) {
        return !getValidText(text).isEmpty();
    }

    public static String getFormatText(String text) {
        // Concatenating with "" turns null into "null", so null, "   " and " NULL " all fall into
        // the check below and give "".
        String tempStr = "" + text;
        tempStr = tempStr.trim();
        if (tempStr.isEmpty() || tempStr.equalsIgnoreCase("null")) {
            return "";
        }
        return tempStr;
    }

    /**
     * The format must consume one int, e.g. ("%d items", 3) gives "3 items".
     */
    public static String getFormattedText(String format, int param) {
        return String.format(format, param);
    }

    public static String getValidText(String text) {
        String tempStr = "" + text;
        tempStr = tempStr.trim();
        if (tempStr.isEmpty() || tempStr.equalsIgnoreCase("null")) {
            return "";
        }
        return tempStr;
    }

    /**
     * Same rule as getFormatText, but missing text becomes "N/A" for display.
     */
    public static String getFormatTextNA(String text) {
        String tempStr = "" + text;
        tempStr = tempStr.trim();
        if (tempStr.isEmpty() || tempStr.equalsIgnoreCase("null")) {
            return N_A;
        }
        return tempStr;
    }

    public static Spanned getDifferentFontText(String str, String name) {
        return Html.fromHtml("<font color='#000000'> " + str + " </font> " + "<font color='#707070'> "
                + TextUtils.getFormatTextNA(name) + " </font>");
    }

    public static Spanned getDifferentDateFontText(String str, String name) {
        return Html.fromHtml("<font color='#000000'> " + str + " </font> " + "<font color='#AFAFAF'> " + TextUtils.getFormatTextNA(name) + " </font>");
    }

    public static String makeFirstLetterCapital(String str) {
        String tempStr = "" + str;
        tempStr = tempStr.trim();
        if (tempStr.isEmpty() || tempStr.equalsIgnoreCase("null")) {
            return N_A;
        }
        // Only the first character is uppercased and the rest is kept, e.g. " john smith " gives
        // "John smith"; missing input gives "N/A".
        return tempStr.substring(0, 1).toUpperCase() + tempStr.substring(1);
    }

    public static void setCommentsView(final FragmentActivity activity, ImageView imageView, final String comments, boolean clearSpace) {
        // The icon is hidden first; INVISIBLE keeps its space in the layout, GONE collapses it. It
        // is shown and made clickable only when comments is present.
        imageView.setVisibility(clearSpace ? View.INVISIBLE : View.GONE);
        if (isValidValues(comments)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(v -> {
                if (isValidValues(comments)) {
                    DialogUtil.showInformationDialog(activity, "Comments", comments, null);
                }
            });
        }
    }

    public static boolean areTwoStringEqual(String string1, String string2) {
        // Missing values normalize to "", so null equals " null " and "  ".
        string1 = getValidText(string1);
        string2 = getValidText(string2);
        return string1.equals(string2);
    }

    public static String getValidatedText(String value, String title) {
        // Unlike the other helpers this does not trim, so "  " is returned as "Age:   "; ("5",
        // "Age") gives "Age: 5".
        String tempStr = "" + value;
        if (tempStr.isEmpty() || tempStr.equalsIgnoreCase("null")) {
            return "";
        }

        return title + ": " + tempStr;
    }

    public static String getDateTextWithDash(String dateTime, String startDate) {
        // If dateTime is missing only startDate is returned; otherwise "dateTime - startDate".
        // startDate is not normalized.
        dateTime = getFormatText(dateTime);
        if (!dateTime.isEmpty()) {
            return dateTime + " - " + startDate;
        }
        return startDate;
    }

    public static void setEditTextMaxLength(EditText editText, int length) {
        // Replaces any filters already set on the field with this single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * Null or empty gives 0; text that fails Integer.parseInt, such as "12a", " 5" or a value past
     * the int range, is logged and also gives 0, so 0 cannot be told apart from a real "0".
     */
    public static int getIntegerValue(String value) {
        int integer = 0;
        try {
            if (value != null && !value.isEmpty()) {
                integer = Integer.parseInt(value);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return integer;
    }

    /**
     * True only when every argument is present; no arguments gives true, while a single null
     * argument gives false.
     */
    public static boolean isValidValues(String... strings) {
        boolean isValid = true;
        if (strings != null && strings.length > 0) {
            for (String value : strings) {
                if (getFormatText(value).isEmpty()) {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Parsed as a long, so "3000000000" counts as positive and returns false; "0", "-3", "1.5",
     * "abc" and blank text return true.
     */
    public static boolean isNotPositiveInt(String value) {
        value = getFormatText(value);
        if (!value.isEmpty()) {
            try {
                long lValue = Long.parseLong(value);
                if (lValue > 0) {
                    return false;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return true;
    }

    /**
     * @return font size of tab text.
     */
    public static int getTabLabelFont(FragmentActivity activity) {
        if (tabLabelFontSize == 0) {
            ViewScaler mViewScaler = new ViewScaler(activity);
            // Pixels from 2.4% of screen height, measured with the activity passed on the first
            // call only.
            tabLabelFontSize = mViewScaler.getPixelsFromPercentageOfHeight(2.4f);
        }
        return tabLabelFontSize;
    }

    /**
     * Sets padding of tabs once.
     */
    public static void setTabLabelPadding(ViewScaler mViewScaler) {
        // getTabLabelPadding returns 0 until this has been called once.
        if (tabPadding == 0) {
            tabPadding = mViewScaler.getPixelsFromPercentageOfHeight(2.0f);
        }
    }

    /**
     * @return padding of tab label
     */
    public static int getTabLabelPadding() {
        return tabPadding;
    }

    /**
     * @return input text size
     */
    public static float getInputTextSize() {
        // Kept in dp, not pixels like the tab values.
        if (sInputTextSize == 0) {
            sInputTextSize = ViewScaler.getDpFromPercentageOfHeight(2.6f);
        }
        return sInputTextSize;
    }

    public static void makeTextHypeLink(TextView textView, String str) {
        // The wrapper only colors and underlines; clickable spans come from anchor tags inside
        // str, which LinkMovementMethod then handles.
        str = "<font color='#0079F8'><u>" + str + "</u></font>";
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(str));
    }

    /**
     * Valid when the text is 10 to 12 characters long and parses as a positive long, e.g.
     * "+91123456789" (12 characters, leading plus accepted by Long.parseLong) passes, while
     * "+911234567890" (13) fails.
     */
    public static boolean isPhoneNumberLimitValid(String phoneNumber) {
        if (TextUtils.isValidValues(phoneNumber)) {
            if ((phoneNumber.length() <= 9 || phoneNumber.length() >= 13 || isNotPositiveInt(phoneNumber))) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        // A new instance is made on each call, so callers never share one; the default locale
        // applies.
        return new SimpleDateFormat(pattern);
    }

    public static Spanned setDemographicsHeadingText(String str, String name) {
        return Html.fromHtml("<font color='#FFFFFF'> " + str + " </font> " + "<font color='#FFFFFF'> " + TextUtils.getFormatTextNA(name) + " </font>");
    }

    public static Spanned setDemographicsDataText(String str, String name) {
        return Html.fromHtml("<font color='#0079F8'> " + str + " </font> " + "<font color='#707070'> " + TextUtils.getFormatTextNA(name) + " </font>");
    }

    /**
     * Drops the last character of the trimmed text, e.g. "a, b, " gives "a, b"; empty text stays
     * empty.
     */
    public static String removeCommaFromEnd(String str) {
        str = str.trim();
        if (!str.isEmpty()) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static String getFileTypeFromPath(String filePath) {
        if (!isValidValues(filePath)) {
            return "";
        }
        if (filePath.contains(".")) {
            // Keeps what follows the last dot, e.g. "dir/report.final.pdf" gives "pdf"; a path
            // with no dot is returned whole, and missing input gives "".
            filePath = filePath.substring(filePath.lastIndexOf(".") + 1);
        }
        return filePath;
    }

    public static boolean getBooleanValueFromString(String string) {
        // Only "1" or "true" in any case give true; untrimmed " 1" and "yes" give false.
        return isValidValues(string) && (string.equalsIgnoreCase("1") || string.equalsIgnoreCase("true"));
    }

    public static Spanned getTextWithRedStar(String string) {
        return Html.fromHtml(getFormatText(string) + " " + "<font color='#FF0000'>*</font>");
    }

    /**
     * Returns at the first present value; null or no arguments gives false.
     */
    public static boolean isAnyValidValues(String... values) {
        if (values != null && values.length > 0) {
            for (String value : values) {
                if (isValidValues(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getFileExtension(String fileType) {
        if (isValidValues(fileType)) {
            // pdf, doc, docx, txt and rtf map to the document type; any other present type, such
            // as "zip", maps to the image type; missing gives "".
            if (fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")
                    || fileType.equalsIgnoreCase("txt") || fileType.equalsIgnoreCase("rtf")) {
                return Constants.FILE_TYPE_DOCUMENT;
            } else {
                return Constants.FILE_TYPE_IMAGE;
            }
        }
        return "";
    }

    /**
     * Every field must hold text; a null field fails, and no arguments gives true.
     */
    public static boolean isValidEtString(EditText... etStrings) {
        boolean isValid = true;
        if (etStrings != null && etStrings.length > 0) {
            for (EditText etString : etStrings) {
                if (!isValidEditTextString(etString)) {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    private static boolean isValidEditTextString(EditText etString) {
        // Appending "" turns a null Editable into "null", which counts as missing.
        return etString != null && TextUtils.isValidValues(etString.getText() + "");
    }

    public static boolean isAnyValidEtString(EditText... etStrings) {
        if (etStrings != null && etStrings.length > 0) {

            for (EditText etString : etStrings) {
                if (isValidEditTextString(etString)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getFieldText(EditText et) {
        if (et != null && et.getText() != null) {
            // Returns trimmed text, or "" for a null field, null text or the text "null".
            return getValidText(et.getText() + "");
        }
        return "";
    }

    public static boolean areTwoStringEqualIgnoreCase(String string1, String string2) {
        string1 = getValidText(string1);
        string2 = getValidText(string2);
        return string1.equalsIgnoreCase(string2);
    }

    public static boolean areTwoStringEqualIgnoreCase(String string, String... strings) {
        string = getValidText(string);
        if (strings != null && strings.length > 0) {
            for (String title : strings) {
                // With two String arguments this resolves to the two-String overload, not back
                // into this varargs method.
                if (areTwoStringEqualIgnoreCase(string, title)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean getBoolFromStr(String str) {
        // isTextValid on one string follows the same rule as isValidValues, so this behaves like
        // getBooleanValueFromString.
        return isTextValid(str) && (str.equalsIgnoreCase("1") || str.equalsIgnoreCase("true"));
    }

    public static Spanned fromHtml(String applyWithBlackTitle) {
        return Html.fromHtml(applyWithBlackTitle);
    }

    public static String getDifferentColorTextColon(String str, String name) {
        // Returns raw markup rather than a Spanned, so it can be joined with other markup before
        // one fromHtml call.
        return "<font color='#000000'> " + str + ": </font> " + "<font color='#707070'> " + TextUtils.getFormatTextNA(name) + " </font>";
    }

    public static String getExtension(String path) {
        // With no dot lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public static boolean isPositiveInt(String text) {
        // True only for present text that parses as a long greater than 0.
        return isTextValid(text) && !isNotPositiveInt(text);
    }
}
