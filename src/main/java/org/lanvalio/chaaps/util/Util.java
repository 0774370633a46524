/*
 * Groups mostly static Android helpers used across the app: parsing and formatting server date
 * text (including all-zero placeholder dates), converting units, timestamps and time zones,
 * downsampling and rotating images, navigating the fragment back stack, and setting up
 * floating-label input fields found through AQuery. Most date helpers catch ParseException, log it
 * through Logger and fall back to an empty string, zero or the current time, so callers get a
 * usable value instead of an exception. The shared instance returned by getInstance holds the only
 * mutable per-call state: saveExtraData stores an activity and a listener that saveExtraCallBack
 * reads when the response arrives, and uploadAndSendFile chains a file upload into saveExtraData.
 * Many input helpers build on getFloatingLabelInput, and the password, number, phone and disabled
 * variants call it before adjusting the field.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;
import com.iangclifton.android.floatlabel.FloatLabel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.doctome.telemed.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.listeners.DateCrossListener;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.listeners.OnLoadSettingListenerAbstract;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ExtraDataService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * Exposes one shared instance for the only non-static methods, saveExtraData, saveExtraCallBack
 * and uploadAndSendFile, which pass state to each other through its two instance fields; every
 * other method is static and needs no instance.
 */
public class Util {

    public static final String REASON_TYPE = "text/plain";
    public static final String CHECKIN_REASON = "checkin_reason";
    public static final String ATTACHED_DOCUMENT = "attached_document";
    /**
     * Used as the extra-data "type" when uploadAndSendFile forwards an uploaded file to
     * saveExtraData.
     */
    public static final String RECORDED_VOICE = "recorded_voice";

    public static String SPACE = " ";
    public static float IMG_WIDTH = 14.4f;
    public static float IMG_HEIGHT = 16.4f;
    /**
     * All-zero server placeholder meaning no date; the two-argument getFormattedDate answers it
     * with the current date, while the three-argument string formatters answer it with an empty
     * string.
     */
    public static String EMPTY_SERVER_DATE = "0000-00-00";
    public static String SERVICE_TAG = "BackGroundServiceTag";
    /**
     * Longest side, in pixels, that getThumbnail aims to reduce an image toward; only images whose
     * longest side is larger than this are downsampled.
     */
    private static int THUMBNAIL_SIZE = 500;
    /**
     * Placeholder date-time forms, with and without seconds, that the string formatters treat the
     * same as empty input.
     */
    private static String EMPTY_SERVER_DATETIME_SS = "0000-00-00 00:00:00";
    private static String EMPTY_SERVER_DATETIME = "0000-00-00 00:00";
    /**
     * Created once at class load and returned by getInstance; its instance fields are shared by
     * every caller of that instance, so overlapping saveExtraData calls overwrite one another's
     * activity and listener.
     */
    private static Util util = new Util();
    private static RefreshLayout mRefreshLayout;
    /**
     * Minus the number of milliseconds in a minute; getTimeZone divides the zone offset by it,
     * which yields whole minutes with the sign reversed.
     */
    private static final int TIME_D = -60000;
    /**
     * Directory name handed to Context.getDir by getDirectoryPath.
     */
    private static final String VEZO_DATA_DIR = "vezo_data_dir";
    private static String mDbCredentials = "";
    /**
     * Activity of the latest saveExtraData call, used by saveExtraCallBack for its toast; a null
     * value skips the toast.
     */
    private Activity mActivity;
    /**
     * Listener of the latest saveExtraData call; saveExtraCallBack reports to it whether the
     * response code was valid, and skips it when null.
     */
    private LoadApiListener mLoadApiListener;

    public static Util getInstance() {
        return util;
    }

    /***
     * DeviceName
     *
     * @param mSupposeToReplaceBlankWithDash : param
     * @return : DeviceName
     */
    public static String getDeviceName(boolean mSupposeToReplaceBlankWithDash) {
        // Joins manufacturer and model unless the model already begins with the manufacturer,
        // compared case-sensitively, so the brand is not repeated. Example: manufacturer "abc"
        // with model "Z1" gives "Abc Z1", or "Abc-Z1" when dashes are requested; model "abc Z1"
        // gives "Abc z1", because getFirstLetterCapital lower-cases everything after the first
        // letter.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String mDeviceTitle;
        if (model.startsWith(manufacturer)) {
            mDeviceTitle = getFirstLetterCapital(model);
        } else {
            mDeviceTitle = getFirstLetterCapital(manufacturer) + " " + model;
        }
        return mSupposeToReplaceBlankWithDash ? mDeviceTitle.replace(" ", "-") : mDeviceTitle;
    }


    public static String getFirstLetterCapital(String s) {
        // Upper-cases the first character and lower-cases all the rest, e.g. "hELLO wORLD" becomes
        // "Hello world"; an empty string is returned unchanged.
        if (s.length() > 0) {
            return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
        }
        return s;
    }

    /**
     * @param pf      : the format of the input timestamp.
     * @param text    : the timestamp text
     * @param timeStr : the timestamp format you want to get.
     * @return : "timeStr" format timestamp
     * @throws ParseException : if format can not parse.
     */
    public static String TimeStampConverter(String pf, String text, String timeStr) throws ParseException {
        // Unlike the other date helpers here, a ParseException reaches the caller instead of being
        // logged. Both formatters use the default locale and zone, e.g. pf "HH:mm", text "18:30"
        // and timeStr "h:mm a" give "6:30 PM" where the locale's markers are AM and PM.
        Date d = new SimpleDateFormat(pf).parse(text);
        return new SimpleDateFormat(timeStr).format(d);
    }

    public static Date getFormattedDate(String date) {
        // Reads the text as "MM/dd/yyyy", so it shares every fallback to the current date of the
        // two-argument form.
        return getFormattedDate(date, "MM/dd/yyyy");
    }


    /**
     * Parses the date with the given format; falls back to the current date.
     *
     * @param date   : the date text
     * @param format : format of the date text
     * @return : parsed date
     */
    public static Date getFormattedDate(String date, String format) {
        // Starts from the present moment so that the placeholder, an empty string and an
        // unparsable value all return the current date and time instead of null; a parse failure
        // is logged first.
        Date convertedDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        date = TextUtils.getFormatText(date);
        if (date.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return convertedDate;
        }
        try {
            // Server text "null" or "false", in any letter case, also keeps the current-date
            // fallback.
            if (("" + date).equalsIgnoreCase("null") || ("" + date).equalsIgnoreCase("false") || ("" + date).equalsIgnoreCase("")) {
                return convertedDate;
            }
            convertedDate = formatter.parse(date);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return convertedDate;
    }

    /**
     * Converts the date from the input format to the output format.
     *
     * @param inputFormat  : format of the date text
     * @param outputFormat : wanted format
     * @param date         : the date text
     * @return : formatted date, or empty string
     */
    public static String getFormattedDate(String inputFormat, String outputFormat, String date) {
        Date convertedDate;
        SimpleDateFormat formatter = new SimpleDateFormat(inputFormat);
        date = TextUtils.getFormatText(date);
        // Empty text and each of the three all-zero placeholder forms produce an empty string
        // before any parsing is tried.
        if (date.isEmpty() || date.equalsIgnoreCase(EMPTY_SERVER_DATE) || date.equalsIgnoreCase(EMPTY_SERVER_DATETIME) || date.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return "";
        }
        try {
            if (("" + date).equalsIgnoreCase("null") || ("" + date).equalsIgnoreCase("false") || ("" + date).equalsIgnoreCase("")) {
                return "";
            }
            convertedDate = formatter.parse(date);
            // Output is rendered with the platform DateFormat rather than SimpleDateFormat; e.g.
            // input format "HH:mm", text "14:05" and output format "hh:mm" give "02:05". A
            // ParseException is logged and falls through to the empty-string return below.
            return DateFormat.format(outputFormat, convertedDate).toString();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Converts the date from the input format to the output format.
     *
     * @param inputFormat  : format of the date text
     * @param outputFormat : wanted format
     * @param date         : the date text
     * @return : formatted date, or empty string
     */
    public static String getSimpleFormattedDate(String inputFormat, String outputFormat, String date) {
        Date convertedDate;
        SimpleDateFormat formatter = new SimpleDateFormat(inputFormat);
        // Same checks and results as the three-argument getFormattedDate, except the text is used
        // as given without TextUtils.getFormatText, so date must not be null, and the output is
        // rendered with SimpleDateFormat.
        if (date.isEmpty() || date.equalsIgnoreCase(EMPTY_SERVER_DATE) || date.equalsIgnoreCase(EMPTY_SERVER_DATETIME) || date.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return "";
        }
        try {
            if (("" + date).equalsIgnoreCase("null") || ("" + date).equalsIgnoreCase("false") || ("" + date).equalsIgnoreCase("")) {
                return "";
            }
            convertedDate = formatter.parse(date);
            return new SimpleDateFormat(outputFormat).format(convertedDate);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return "";
    }

    public static String getTimeFormattedString(String text, String outputTime) {
        // Input is read as "yyyy-MM-dd HH:mm", except that when the output pattern is exactly
        // "MM/dd/yyyy", in any letter case, the input is read as date only, "yyyy-MM-dd". Example:
        // a text whose time part is 13:05 with output "h:mm a" gives "1:05 PM". A parse failure is
        // logged and leaves the empty string.
        String finalTime = "";
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (outputTime.equalsIgnoreCase("MM/dd/yyyy")) {
            format1 = new SimpleDateFormat("yyyy-MM-dd");
        }
        try {
            Date dt1 = format1.parse(text);
            SimpleDateFormat format2 = new SimpleDateFormat(outputTime);
            finalTime = format2.format(dt1);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return finalTime;
    }

    public static boolean isTimeAfter(String newTime) {
        long currentTime = System.currentTimeMillis();
        Logger.log("Current Time Millis == " + currentTime);
        return false;
    }

    /**
     * If user tap aomething then Keyboard should be hidden
     */
    public static void hideKeyboardOfEditText(EditText editText, Context context) {
        // Hides the soft keyboard using the window token of the given field; the context only
        // supplies the InputMethodManager.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(EditText editText) {
        Context mContext = editText.getContext();
        // Takes the context from the field itself, so no context argument is needed; a null
        // context returns without calling the input method manager.
        if (mContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * @param DateString : string containing Date
     * @return : milliseconds
     */
    public static Long getTimeStampToMilli(String DateString) {
        // Parses "yyyy-MM-dd HH:mm" in the device's default time zone and returns epoch
        // milliseconds; text that fails to parse is logged and yields 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date mdate = formatter.parse(DateString);
            return mdate.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return (long) 0;
    }

    /**
     * @param context
     * @param dpi
     * @return @PX
     */
    public static int dpToPx(Context context, int dpi) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: at density 1.5, 15
        // dp gives 22.5 + 0.5, truncated to 23 px, and at density 2.0, 10 dp gives 20.5, truncated
        // to 20 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpi * density + 0.5);
    }

    /**
     * @param context
     * @param pixels
     * @return @DP
     */
    public static int pxToDp(Context context, int pixels) {
        // Reverse of dpToPx with the same rounding: at density 1.5, 23 px gives 15.33 + 0.5,
        // truncated to 15 dp.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pixels / density + 0.5);
    }

    /***
     * DateString : the date string in given format
     *
     * @return : milliseconds
     */
    public static Long getTimeToMilli(String DateString) {
        // Parses a date-only "yyyy-MM-dd" value, so the result is local midnight of that day in
        // epoch milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Prefixing with "" turns a null argument into the text "null", so null, "null",
            // "false" and an empty string all return 0 without parsing.
            if (("" + DateString).length() == 0 || ("" + DateString).equalsIgnoreCase("null") || ("" + DateString).equalsIgnoreCase("false")) {
                return (long) 0;
            }
            Date mdate = formatter.parse(DateString);
            return mdate.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return (long) 0;
    }

    /**
     * @param uri     : input uri
     * @param context : application's context.
     * @return : Bitmap
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Bitmap getThumbnail(Uri uri, Context context) throws FileNotFoundException, IOException {
        // Decodes in two passes: the first sets inJustDecodeBounds so only the width and height
        // are read, without allocating pixels. The stream is closed after each pass and a fresh
        // one is opened, because the first decode has already consumed it.
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // A size of -1 means the bounds pass could not read the data as an image, so null is
        // returned and no second stream is opened.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
        // The division is between two ints, so the ratio is truncated: a 1200-pixel longest side
        // gives 2, a 1600-pixel side gives 3, and a 400-pixel side gives 1.0 because it is not
        // larger than THUMBNAIL_SIZE.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The sample size is reduced to a power of two, so a ratio of 3 becomes 2 and the
        // 1600-pixel image decodes at 800 pixels; ARGB_4444 then stores two bytes per pixel
        // instead of four.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Floors the ratio and keeps only its highest set bit, e.g. 3.0 becomes 2 and 5.0 becomes
        // 4; a ratio below 1 floors to 0, which is mapped to 1 so the decoder never gets a zero
        // sample size.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

    /**
     * Make any number 0 to 9 toString format to 00 to 09 like that
     *
     * @param x
     * @return
     */
    public static String getNumberFormat(int x) {
        // Prepends a zero for any value up to 9, so 7 becomes "07" while 12 stays "12"; negative
        // values take the prefix as well, e.g. -3 becomes "0-3".
        if (x <= 9) {
            return "0" + x;
        } else {
            return "" + x;
        }
    }

    public static void setExpandableListViewEmptyViewText(AQuery aq, String message) {
        // AQuery looks up the platform empty-view id in its root view; when no such view is found
        // the message is dropped.
        TextView textView = aq.id(android.R.id.empty).getTextView();
        if (textView != null) {
            textView.setText(message);
        }
    }

    public static RefreshLayout getRefreshLayout() {
        return mRefreshLayout != null ? mRefreshLayout : null;
    }

    /**
     * @return : Current date and time
     */
    public static String getCurrentDate() {
        // Builds "MM/dd/yyyy" from the device's local calendar; Calendar.MONTH is zero-based,
        // hence the + 1.
        Calendar c = Calendar.getInstance();
        int mCurrentMonth = c.get(Calendar.MONTH) + 1;
        int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
        int mCurrentYear = c.get(Calendar.YEAR);
        return (getNumberFormat(mCurrentMonth) + "/" + getNumberFormat(mCurrentDay) + "/" + mCurrentYear);
    }

    public static String getCustomDate(int n) {
        // Shifts today by n days before reading the fields, so Calendar rolls over month and year
        // boundaries: n = -1 on the first of a month gives the last day of the previous month,
        // formatted "yyyy-MM-dd".
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        return year + "-" + getNumberFormat(month) + "-" + getNumberFormat(day);
    }

    public static String getDateForDirectory() {
        // Same zero-padded "yyyy-MM-dd" text as getCurrentDate(false), a form whose plain text
        // order matches date order when used as a directory name.
        Calendar c = Calendar.getInstance();
        int mCurrentMonth = c.get(Calendar.MONTH) + 1;
        int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
        int mCurrentYear = c.get(Calendar.YEAR);
        return (mCurrentYear + "-" + getNumberFormat(mCurrentMonth) + "-" + getNumberFormat(mCurrentDay));
    }

    /**
     * @param context             : the activity context
     * @param drawableResourcesID : drawable is
     * @param color               : the color you wanted to apply
     * @return : colored drawable
     */
    public static Drawable getColoredDrawable(Context context, int drawableResourcesID, int color) {
        // Mutating the drawable first gives it its own state, so the color filter does not carry
        // over to other users of the same resource. LightingColorFilter multiplies each channel by
        // the color and adds 0, so a white icon takes the color exactly while black stays black.
        Drawable drawable = context.getResources().getDrawable(drawableResourcesID);
        LightingColorFilter filter = new LightingColorFilter(color, 0);
        drawable.mutate().setColorFilter(filter);
        return drawable;
    }

    /**
     * @param postServiceUrl : the end point url
     * @return : HttpURLConnection response builder
     */
    public static StringBuilder callServiceWithHttpConnection(String postServiceUrl) {
        // Issues a plain GET to the URL after BaseService.getTimeZoneOffSet has rewritten it, and
        // reads the body as text in 1024-character chunks using the platform default charset.
        // Failures are logged rather than thrown to the caller, and an opened connection is
        // disconnected in every case.
        StringBuilder builder = new StringBuilder();
        postServiceUrl = BaseService.getTimeZoneOffSet(postServiceUrl);
        Logger.log("callServiceWithHttpConnection :: " + postServiceUrl);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(postServiceUrl);
            connection = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(connection.getInputStream());
            char[] buffer = new char[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } catch (MalformedURLException e) {
            // Return whatever was read so far.
            Logger.logException(e);
        } catch (IOException e) {
            // Return whatever was read so far.
            Logger.logException(e);
        } finally {
            if (connection != null) {
                // Disconnect HTTP connection.
                connection.disconnect();
            }
        }
        return builder;
    }

    /**
     * @param strBirthDate   : Patient's birthday
     * @param strOccurreDate : event occurence date
     * @return : age between start and end date
     */
    public static int getAge(String strBirthDate, String strOccurreDate) {
        // Expects both texts as "yyyy-MM-dd"; a part that is missing or not a number throws to the
        // caller, since nothing here is caught.
        String arrFirstDate[] = strBirthDate.split("-");
        String arrSecondDate[] = strOccurreDate.split("-");
        int intBirthYear = Integer.parseInt(arrFirstDate[0]);
        int intBirthMonth = Integer.parseInt(arrFirstDate[1]);
        int intBirthDay = Integer.parseInt(arrFirstDate[2]);
        int intOccurredYear = Integer.parseInt(arrSecondDate[0]);
        int intOccurredMonth = Integer.parseInt(arrSecondDate[1]);
        int intOccurredDay = Integer.parseInt(arrSecondDate[2]);
        int age = 0;
        // Counts whole years: the year difference drops by one when the birth month is later, or
        // when the months match and the birth day is later. Example: years 30 apart, birth month 8
        // day 20, occurrence month 8 day 19 gives 29. A birth year equal to or after the
        // occurrence year returns 0.
        if (intBirthYear < intOccurredYear) {
            age = intOccurredYear - intBirthYear;

            if (intBirthMonth == intOccurredMonth) {
                if (intBirthDay > intOccurredDay) {
                    age = age - 1;
                }
            } else if (intBirthMonth > intOccurredMonth) {
                age = age - 1;
            }
        }
        return age;
    }

    /**
     * Get Current date with time i.e. 02/15/2019 12:45 AM
     *
     * @return dateTime
     */
    public static String getCurrentDateTime() {
        // Builds a 12-hour clock by hand: hour 0 becomes 12 AM, 1 to 11 stay AM, 12 is 12 PM, and
        // 13 to 23 lose 12 and become PM, so 15:07 gives "3:07 PM". Minutes are zero-padded but
        // the hour is not, so 9:05 gives "9:05 AM".
        Calendar c = Calendar.getInstance();
        int mCurrentMonth = c.get(Calendar.MONTH) + 1;
        int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
        int mCurrentYear = c.get(Calendar.YEAR);
        int mCurrentMinute = c.get(Calendar.MINUTE);
        String serverMin;
        if (mCurrentMinute < 10) {
            serverMin = "0" + mCurrentMinute;
        } else {
            serverMin = mCurrentMinute + "";
        }
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        String dateTime;
        if (mHour == 0) {
            dateTime = "12:" + serverMin + " AM";
        } else if (mHour < 12) {
            dateTime = mHour + ":" + serverMin + " AM";
        } else if (mHour == 12) {
            dateTime = "12:" + serverMin + " PM";
        } else {
            dateTime = (mHour - 12) + ":" + serverMin + " PM";
        }
        Logger.log("Selected Time :::" + dateTime);

        return (getNumberFormat(mCurrentMonth) + "/" + getNumberFormat(mCurrentDay) + "/" + mCurrentYear + " " + dateTime);
    }


    /**
     * Get Current date with time i.e. 2019-02-15 01:41
     *
     * @return Current DateTime in "yyyy-MM-dd HH:mm" format
     */
    public static String getDateTimeInServerFormat() {
        // Every field is zero-padded, so 9:05 in the morning appears as "09:05", unlike the
        // 12-hour text of getCurrentDateTime.
        Calendar c = Calendar.getInstance();
        int mCurrentMonth = c.get(Calendar.MONTH) + 1;
        int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
        int mCurrentYear = c.get(Calendar.YEAR);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mCurrentMinute = c.get(Calendar.MINUTE);

        return mCurrentYear + "-" + getNumberFormat(mCurrentMonth) + "-"
                + getNumberFormat(mCurrentDay) + " " + getNumberFormat(mHour) + ":" + getNumberFormat(mCurrentMinute);
    }

    /**
     * Convert time into 12 hours Format
     *
     * @param _24HourTime : time in 24 formats
     * @return 12 hour format string   time. Format is hh:mm aa
     */
    public static String convert12HourFormat(String _24HourTime) {
        String _12HourTime = "";
        try {
            // Reads "HH:mm:ss" and writes "hh:mm aa", e.g. "13:45:00" becomes "01:45 PM" and
            // "00:10:00" becomes "12:10 AM"; any exception is logged and leaves an empty string.
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            System.out.println(_12HourSDF.format(_24HourDt));
            _12HourTime = _12HourSDF.format(_24HourDt);
            // Where the locale renders the day-period markers as "a.m." and "p.m.", these two
            // replacements turn them into "AM" and "PM" so the output has one form.
            _12HourTime = _12HourTime.replace("a.m.", "AM");
            _12HourTime = _12HourTime.replace("p.m.", "PM");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return _12HourTime;
    }

    /**
     * If past date and time then return true.
     *
     * @param date : input date formatted in dd-MM-yyyy HH:mm
     * @return : true if the date is before the current date and time.
     */
    public static boolean isPastDateAndTime(String date) {
        String DATE_FORMAT = "dd-MM-yyyy HH:mm";
        boolean isPast = false;
        // Formatting now and parsing it back with the same pattern drops seconds and milliseconds,
        // so the comparison is made at minute precision and a time in the current minute is not
        // past. A parse failure is logged and leaves the result false.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        try {
            Date strDate = sdf.parse(date);
            String currentDate = sdf.format(new Date());
            Date parsedCurrentDate = sdf.parse(currentDate);
            if (strDate.before(parsedCurrentDate)) {
                isPast = true;
            } else {
                isPast = false;
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return isPast;
    }

    /**
     * @param txtVPercent  : the text view you want to change border.
     * @param colorBoarder : The Background color
     * @param colorBgr     : The text color
     */
    public static void changeTextViewBorder(TextView txtVPercent, String colorBoarder, int colorBgr) {
        GradientDrawable border = new GradientDrawable();
        // colorBoarder is parsed with Color.parseColor and used as the fill, colorBgr is applied
        // as the text color, and the stroke is always 1 pixel of black with a 5-pixel corner
        // radius; Color.parseColor throws IllegalArgumentException for text it cannot read.
        border.setColor(Color.parseColor(colorBoarder));
        // specify border width and color
        border.setCornerRadius(5);
        border.setStroke(1, Color.BLACK);
        txtVPercent.setBackgroundDrawable(border);
        txtVPercent.setTextColor(colorBgr);
    }

    public static void setCustomTextView(TextView text, final String bgColor, int txtColor, int padding) {
        // specify border width and color
        // line width: 2 pixel
        int LineColor = padding;
        // create a new GradientDrawable
        GradientDrawable gd = new GradientDrawable();
        // The int named padding is used as the color of the 2-pixel border; the actual padding is
        // always 10 pixels left and right and none top and bottom.
        gd.setColor(Color.parseColor(bgColor));
        gd.setCornerRadius(10);
        gd.setStroke(2, LineColor); // line width: 2 pixel
        text.setBackgroundDrawable(gd);
        text.setTextColor(txtColor);
        text.setPadding(10, 0, 10, 0);
    }

    /**
     * @param inputTime : the input date time string.
     * @param format    : format of the input date
     * @return : milli second of date time
     */
    public static Long getDateTimeToMilli(String inputTime, String format) {
        // Same null, "null", "false" and empty handling as getTimeToMilli, but with a
        // caller-supplied pattern; a parse failure is logged and also returns 0.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            if (("" + inputTime).length() == 0 || ("" + inputTime).equalsIgnoreCase("null") || ("" + inputTime).equalsIgnoreCase("false")) {
                return (long) 0;
            }
            Date mdate = formatter.parse(inputTime);
            return mdate.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return (long) 0;
    }

    /**
     * @param context : the applications context
     * @return : get's device id string.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * @param context : the applications context
     * @return : blink animation
     */
    public static Animation getBlinkAnimation(Context context) {
        Animation blinkAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        return blinkAnimation;
    }

    public static AlphaAnimation getBlinkAnimation() {
        // Dims from full opacity to 70% over 100 ms, then the single reverse repeat brings it back
        // to full, so one blink lasts about 200 ms at a constant rate.
        AlphaAnimation blinkingAnim = new AlphaAnimation(1.0f, 0.7f);
        blinkingAnim.setDuration(100);
        blinkingAnim.setInterpolator(new LinearInterpolator()); //to change animation speed
        blinkingAnim.setRepeatCount(1);
        blinkingAnim.setRepeatMode(Animation.REVERSE);
        return blinkingAnim;
    }

    /**
     * Masks the size bits out of screenLayout and compares them numerically, so any size constant
     * at or above LARGE counts; normal and small screens return false.
     */
    public static boolean isTablet(Context context) {
        // Large or extra large screens count as tablets
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static void setSpinnerSelection(Spinner spin, String keyword) {
        // Selects the first item whose toString contains the keyword, matched case-sensitively;
        // with no match, or an empty spinner, index 0 is selected. An empty keyword matches the
        // first item because every string contains it.
        int count = spin.getCount();
        int selectedIndex = 0;
        for (int i = 0; i < count; i++) {
            if (spin.getItemAtPosition(i).toString().contains(keyword)) {
                selectedIndex = i;
                break;
            }
        }
        spin.setSelection(selectedIndex);

    }

    /**
     * @param fa      : Activity on which we are working
     * @param fragTag : tag of the back stack entry to pop to, inclusive
     */
    public static void popupSpecificFragment(FragmentActivity fa, String fragTag) {
        // Scans from the bottom of the back stack upward and stops at the first entry whose name
        // equals fragTag, so with duplicate names the lowest one wins and everything above it goes
        // too. The pop is queued rather than run immediately, and nothing happens when no entry
        // matches.
        FragmentManager fm = fa.getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(i);
            if (fragTag.equals(backEntry.getName())) {
                //Remove all fragments on top
                fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            }
        }
    }


    public static void flushStack(FragmentActivity fa) {
        FragmentManager fm = fa.getSupportFragmentManager();
        // Popping the bottom entry inclusively empties the whole back stack in one queued
        // operation; an empty stack is left alone.
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            int startNum = 0;
            fm.popBackStack(fm.getBackStackEntryAt(startNum).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * @param fa      : Active activity
     * @param fragTag : Fragment tag up to which the stack is popped
     */
    public static void popupUntilPassingFragment(FragmentActivity fa, String fragTag) {
        if (fa == null) {
            return;
        }
        FragmentManager fm = fa.getSupportFragmentManager();
        int num = fm.getBackStackEntryCount();
        if (num > 0) {
            // Walks from the top entry downward and pops each one until an entry named fragTag is
            // reached, which is kept. The loop stops before index 0, so the bottom entry is never
            // compared or removed, even when fragTag is absent.
            for (int i = num - 1; i > 0; i--) {
                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(i);
                String tag = backEntry.getName();
                if (fragTag.equals(tag)) {
                    return;
                }
                // Remove each fragment above the requested one
                performPopBack(fa, fm, tag);
            }
        } else {
            Logger.log("popupUntilPassingFragment :: entry count ::" + num);

        }
    }


    private static void performPopBack(FragmentActivity fa, FragmentManager fm, String tag) {
        try {
            // A finishing activity is left alone. Otherwise the fragment registered under the tag,
            // if any, is removed, then one entry is popped synchronously, so the entry at the next
            // lower index is the new top when popupUntilPassingFragment reads it. Any exception is
            // logged.
            if (fa.isFinishing()) {
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            Fragment frg = fm.findFragmentByTag(tag);
            if (ft != null && frg != null) {
                ft.remove(frg);
                ft.commit();
            }
            fm.popBackStackImmediate();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static boolean isFragOnTop(FragmentActivity fa, String tagName) {
        if (fa == null) {
            return false;
        }
        if (fa.isFinishing()) {
            return false;
        }
        FragmentManager fm = fa.getSupportFragmentManager();
        if (fm == null) {
            return false;
        }
        int num = fm.getBackStackEntryCount();
        // Needs at least two entries: with one entry on the back stack even a matching top returns
        // false. Names compare ignoring case.
        if (num > 1) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(num - 1);
            String tag = backEntry.getName();
            if (tagName.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }


    /**
     * @param emailID : email input text.
     * @return : true or false.
     */
    public static boolean isEmailValid(String emailID) {
        // The pattern is anchored at both ends, so find() acts as a full match. The domain must
        // end in a dot followed by two or more letters, so a domain without a dot, or ending in a
        // single letter, fails.
        Pattern p = Pattern
                .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE);
        return p.matcher(emailID).find();
    }

    public static boolean isValidMail(String checkValue) {
        boolean isValid;

        try {
            // A null input throws on trim and is caught, so it counts as invalid; surrounding
            // spaces are removed before the platform email pattern is applied.
            checkValue = checkValue.trim();
            isValid = Patterns.EMAIL_ADDRESS.matcher(checkValue).matches();
        } catch (Exception e) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * To enable scrolling with touch event inside listview
     *
     * @param listView
     */
    public static void updateListViewHeight(ListView listView) {
        // Sizes the list to show every row at once: each row is built by the adapter, given layout
        // params, measured with measure(0, 0), which sets no size limit, and the heights are
        // summed.
        ListAdapter myListAdapter = listView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //get listview height
        int totalHeight = 0;
        int adapterCount = myListAdapter.getCount();
        for (int size = 0; size < adapterCount; size++) {
            View listItem = myListAdapter.getView(size, null, listView);
            listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //Change Height of ListView
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider sits between each pair of rows, hence count - 1 dividers: three rows of 50
        // px with a 2 px divider give 150 + 4 = 154 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adapterCount - 1));
        listView.setLayoutParams(params);
    }


    /**
     * @param bitmap          : the orientation source bitmap
     * @param imagePathString : Path string to load images from
     * @return a fixed orientation bitmap
     */
    public static Bitmap getPortraitImage(Bitmap bitmap, String imagePathString) {
        Bitmap scaledBitmap = bitmap;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePathString);
            // Reads the orientation tag from the file at imagePathString and rotates the given
            // bitmap to match; a normal orientation, any other tag value including mirrored ones,
            // or an unreadable file returns the input unchanged.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    scaledBitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    scaledBitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    scaledBitmap = rotateImage(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        return scaledBitmap;
    }

    private static Bitmap rotateImage(Bitmap bitmap, float degree) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap newBitmap = null;
        try {
            // Rotates the whole bitmap with filtering; if memory runs out the error is printed and
            // null is returned, which getPortraitImage passes on to its caller.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            // OOM exception for greater size bitmap.
            e.printStackTrace();
        }
        return newBitmap;
    }

    /**
     * @param context  : requresting activity's context.
     */
    public static void setDbCredentials(Context context) {
    }

    public static void setNavigationMode(FragmentActivity activity, int appInterface) {
    }

    public static void toggleServerConfigurations(Context context) {

        String prevBaseUrl = DocToMeApplication.prefs.getBaseUrl();

        // In a live build the production URLs and key are written whenever the stored base URL is
        // empty or lacks "api"; in other builds the development URLs are written only when nothing
        // is stored, so a stored URL is kept there.
        if (BuildUtil.isLive()) {

            if (prevBaseUrl.isEmpty() || !prevBaseUrl.contains("api")) {

                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
                DocToMeApplication.prefs.setPusherApiKey("YOUR_PUSHER_API_KEY");
            }
        } else {

            if (prevBaseUrl.isEmpty()) {

                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-dev2"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
            }
        }
    }

    public static String getTimeForSavingLog() {
        Calendar c = Calendar.getInstance();
        int mCurrentMonth = c.get(Calendar.MONTH) + 1;
        int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
        int mCurrentYear = c.get(Calendar.YEAR);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mCurrentMinute = c.get(Calendar.MINUTE);
        String dateTime = mCurrentYear + "-" + getNumberFormat(mCurrentMonth) + "-"
                + getNumberFormat(mCurrentDay) + " "
                + getNumberFormat(mHour) + ":"
                + getNumberFormat(mCurrentMinute);

        // Parsing and formatting with the same pattern the text was built in returns the same
        // "yyyy-MM-dd HH:mm" text; the result would be empty only if parsing failed.
        return getTimeFormattedString(dateTime, "yyyy-MM-dd HH:mm");
    }

    /**
     * @param aq      : Activity context on which you want the value to be set.
     * @param id      : id of the layout on which you want to set the value
     * @param hint    : the value
     * @param isFloat : true if the field should be enabled else false.
     */
    public static EditText getFloatingLabelView(AQuery aq, int id, String hint, boolean isFloat) {
        // Casts the view at id to FloatLabel, so a different view type throws ClassCastException.
        // The field is set up as one line of plain text, and isFloat enables or disables it.
        FloatLabel layoutSSN = (FloatLabel) aq.id(id).getView();
        layoutSSN.setLabel(hint);
        EditText editText = layoutSSN.getEditText();
        editText.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        int inptuTextType = (InputType.TYPE_CLASS_TEXT);
        editText.setInputType(inptuTextType);
        // Keeps the input method from opening its full-screen extract editor, which it may
        // otherwise do in landscape.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setEnabled(isFloat);
        return editText;
    }


    /**
     * @param mBinding     : Activity context on which you want the value to be set.
     * @param id           : id of the layout on which you want to set the value
     * @param hint         : the value
     * @param inputForText : input type of the field.
     */
    public static EditText getFloatingLabelView(AQuery mBinding, int id, String hint, int inputForText) {
        // Sets only the label, the caller's input type and a 14 sp text size, leaving gravity,
        // line count and enabled state as the layout defines them.
        FloatLabel layoutSSN = (FloatLabel) mBinding.id(id).getView();
        layoutSSN.setLabel(hint);
        EditText editText = layoutSSN.getEditText();
        editText.setInputType(inputForText);
        editText.setTextSize(14f);
        return editText;
    }

    /**
     * @param mBinding : Activity context on which you want the value to be set.
     * @param id       : id of the layout on which you want to set the value
     * @param hint     : the value
     */
    public static EditText getDecimalFloatingLabel(AQuery mBinding, int id, String hint) {
        FloatLabel layoutSSN = (FloatLabel) mBinding.id(id).getView();
        layoutSSN.setLabel(hint);
        EditText editText = layoutSSN.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setTextSize(14f);
        return editText;
    }

    public static String capitalizeFirstLetterOfEachWord(String sentence) {
        Pattern otpPattern;
        Matcher matcher;
        StringBuffer capitalizeText = new StringBuffer();
        sentence = TextUtils.getFormatText(sentence);
        if (sentence.isEmpty())
            return sentence;
        // Each run of letters gets its first letter upper-cased and the rest lower-cased; any
        // other character, such as a digit, apostrophe or hyphen, ends a word and is copied
        // through by appendReplacement and appendTail. Example: "o'NEIL-smith 2nd" becomes
        // "O'Neil-Smith 2Nd". Only ASCII letters match, so an accented letter also splits a word.
        otpPattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        matcher = otpPattern.matcher(sentence);
        while (matcher.find()) {

            matcher.appendReplacement(capitalizeText, matcher.group(1).toUpperCase()
                    + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(capitalizeText).toString();
    }

    /**
     * @param mBinding : Activity context on which you want the value to be set.
     * @param id       : id of the layout on which you want to set the value
     * @param hint     : the value
     */
    public static EditText getFloatingLabelView(AQuery mBinding, int id, String hint, int inputForText, int rightDrawableId) {
        // Like the input-type overload but without the text size change, and with rightDrawableId
        // shown on the right of the field; 0 in the other three slots means no drawable there.
        FloatLabel labelSSN = (FloatLabel) mBinding.id(id).getView();
        labelSSN.setLabel(hint);
        EditText editText = labelSSN.getEditText();
        editText.setInputType(inputForText);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightDrawableId, 0);
        return editText;
    }

    public static EditText getFloatingLabelCommentsView(AQuery mBinding, int id, String hint) {
        FloatLabel labelSSN = (FloatLabel) mBinding.id(id).getView();
        labelSSN.setLabel(hint);
        EditText editText = labelSSN.getEditText();
        // Lets the comment text start at the top-left and wrap across up to five visible lines;
        // the text size is the value ViewScaler.getDpFromPercentageOfHeight returns for 3, applied
        // in dip units.
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setMaxLines(5);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewScaler.getDpFromPercentageOfHeight(3));
        editText.setSingleLine(false);
        return editText;
    }

    /**
     * @param mBinding : Activity context on which you want the value to be set.
     * @param id       : id of the layout on which you want to set the value
     * @param hint     : the value
     */
    public static EditText getPasswordFloatingLabelView(AQuery mBinding, int id, String hint) {
        FloatLabel labelSSN = (FloatLabel) mBinding.id(id).getView();
        labelSSN.setLabel(hint);
        EditText editText = labelSSN.getEditText();
        // Masks the characters through the password transformation but leaves the input type as
        // the layout set it.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return editText;
    }

    public static EditText transformPasswordField(EditText editTextPwd, boolean isCheckBoxChecked) {

        // A checked box shows the characters, otherwise they are masked. Swapping the
        // transformation method resets the cursor, so it is moved back to the end of any existing
        // text.
        if (isCheckBoxChecked) {
            editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String editTextString = editTextPwd.getText().toString();
        if (!editTextString.isEmpty() && editTextString.length() > 0) {
            editTextPwd.setSelection(editTextString.length());
        }
        return editTextPwd;
    }


    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Divides the current offset, daylight saving included, by -60000, giving whole minutes
        // with the sign flipped: a zone five and a half hours ahead of UTC yields "-330", one five
        // hours behind yields "300".
        String timeZone = String.valueOf(tz.getOffset(System.currentTimeMillis()) / TIME_D);
        return timeZone;
    }

    /**
     * @return : Time zone display formatted string.
     */
    public static String getTimeZoneShort() {
        try {
            TimeZone tz = TimeZone.getDefault();
            // Gives the default zone's short standard-time name, ignoring daylight saving, in the
            // default locale; any exception is logged and returns an empty string.
            return tz.getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return "";
    }

    public static String getTimeZoneLong() {
        try {
            // SimpleTimeZone.getDefault is the inherited TimeZone.getDefault, so this returns the
            // default zone's ID, such as "Europe/Paris".
            return SimpleTimeZone.getDefault().getID();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return "";
    }

    public static boolean isFutureTime(String timeStr, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date convertedDate = sdf.parse(timeStr);
            // The current moment is formatted and reparsed with the same pattern, so both values
            // lose whatever the pattern leaves out. With "HH:mm" both land on the same epoch day
            // and only the time of day is compared; equal times, or any failure, return false.
            Date currentDate = sdf.parse(sdf.format(new Date()));
            if (convertedDate.getTime() > currentDate.getTime()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getUTCDateTimeAsString() {
        // Formats the current instant in UTC rather than in the device zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(new Date());

        return utcTime;
    }


    public static AudioManager getAudioManager(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    public static String convertToRoman(int number) {
        String[] RNChars = {"M", "CM", "D", "C", "XC", "L", "X", "IX", "V", "I"};
        int[] RNVals = {1000, 900, 500, 100, 90, 50, 10, 9, 5, 1};
        String roman = "";
        for (int i = 0; i < 10; i++) {
            int matches = number / RNVals[i];
            if (matches != 0) {
                // new char[matches] is a run of NUL characters, and replacing each of them repeats
                // the symbol matches times.
                String numeral = matches == 4 && i > 0 ? RNChars[i] + RNChars[i - 1] : new String(new char[matches]).replace("\0", RNChars[i]);
                roman += numeral;
                number %= RNVals[i];
            }
        }
        return roman;
    }

    public static float getFloatValue(String floatStr) {
        // null and empty give 0.0; any other text goes to Float.parseFloat, whose
        // NumberFormatException is not caught here.
        return floatStr != null && !floatStr.isEmpty() ? Float.parseFloat(floatStr) : 0.0f;
    }


    public static String getCommaSeparatedArray(ArrayList<String> arrayList) {
        String commaSeparateStr = "";
        int size = arrayList.size();
        // Whether a comma is needed is decided by the result so far being empty, so empty items at
        // the start vanish while later ones stay: ["", "a", "b"] gives "a,b" but ["a", "", "b"]
        // gives "a,,b".
        for (int i = 0; i < size; i++) {
            if (commaSeparateStr.isEmpty()) {
                commaSeparateStr = arrayList.get(i);
            } else {
                commaSeparateStr = commaSeparateStr + "," + arrayList.get(i);
            }
        }
        return commaSeparateStr;
    }


    public static String getCustomMilliSeconds(String sentence, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        long startTime;
        try {
            // Parses the text with the caller's pattern and renders the gap to now as relative
            // text such as "5 minutes ago" or "in 2 hours"; a parse failure is logged and the gap
            // is measured from epoch 0 instead.
            startTime = formatter.parse(sentence).getTime();
        } catch (ParseException e) {
            Logger.logException(e);
            startTime = 0;
        }
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(startTime, now, DateUtils.SECOND_IN_MILLIS).toString();
    }

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }


    public static String getRightsReservedText(Context context) {
        // The fallback year text is used only if reading the calendar throws; when just the
        // version lookup throws, the current year is kept and the version part stays empty.
        // Otherwise the version name is appended followed by the version code in parentheses.
        String version = "", mDateYear = "\u00a9 2017";
        try {
            Calendar calendar = Calendar.getInstance();
            mDateYear = "\u00a9 " + calendar.get(Calendar.YEAR);
            version = " " + BaseService.getAppVesionName(context) + " (" + BaseService.getAppVersionCode(context) + ")";
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mDateYear + " Example Health Inc. All rights reserved." + version;
    }


    public static void openLinkIntoBrowser(FragmentActivity mActivity, String weblink) {
        try {
            // Only text that fully matches the platform WEB_URL pattern is opened, through a view
            // intent; anything else shows a toast. A missing browser or any other exception is
            // logged.
            if (Patterns.WEB_URL.matcher(weblink).matches()) { //Valid
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
                mActivity.startActivity(browserIntent);
            } else {
                BaseFragment.showToast(mActivity, "Please provide a valid link. ");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static String getAppName(Context mContext) {
        // Lower-cases the app_name string so isNotPatApp can compare it.
        return mContext.getString(R.string.app_name).toLowerCase();
    }

    public static SpannableStringBuilder getSpannedString(Context mContext, String hintText, boolean isRequired) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannable = new SpannableString(hintText);
        // Colors the whole hint with summary_text_color; when required, a separate " *" span is
        // appended in red so only the star stands out.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.summary_text_color)), 0, hintText.length(), 0);
        builder.append(spannable);
        if (isRequired) {
            final String STAR_SYMBOL = " *";
            SpannableString red_spannable = new SpannableString(STAR_SYMBOL);
            red_spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, STAR_SYMBOL.length(), 0);
            builder.append(red_spannable);
        }
        return builder;
    }

    public static SpannableStringBuilder getSpannedColorString(Context mContext, String hintText, int textColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannable = new SpannableString(hintText);
        spannable.setSpan(new ForegroundColorSpan(textColor), 0, hintText.length(), 0);
        builder.append(spannable);
        return builder;
    }

    public static String getPlanPhoneNumber(String email) {
        // Removes every run of non-digits, e.g. "+1 (22) 333-44" becomes "12233344".
        return TextUtils.getFormatText(email).replaceAll("\\D+", "");
    }

    public static EditText getFloatingLabelInput(AQuery mBinding, String tag, int id, int length, boolean isRequired) {
        // Returns null when mBinding is null; otherwise casts the view at id to
        // FloatLabeledEditText and configures its inner etFloating field. A length of 0 or less
        // leaves existing input filters alone, while a positive length replaces them with one
        // LengthFilter.
        EditText floatEditText = null;
        if (mBinding != null) {
            FloatLabeledEditText labelEditText = (FloatLabeledEditText) mBinding.id(id).getView();
            labelEditText.setHintColor(Color.WHITE);
            labelEditText.setHint(getSpannedString(mBinding.getContext(), tag, isRequired));
            floatEditText = labelEditText.findViewById(R.id.etFloating);
            floatEditText.setSingleLine(true);
            floatEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            if (length > 0) {
                floatEditText = setInputTextLength(floatEditText, length);
            }
            floatEditText.setMaxLines(1); // Always single line fixed length
        }
        return floatEditText;
    }

    public static EditText setInputTextLength(EditText floatEditText, int length) {
        // setFilters replaces the whole filter array, so any filter set on the field earlier is
        // dropped.
        floatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return floatEditText;
    }

    public static void setHintColor(AQuery mBinding, int id, int color) {
        if (mBinding != null) {
            FloatLabeledEditText floatLayout = (FloatLabeledEditText) mBinding.id(id).getView();
            floatLayout.setHintColor(color);
        }
    }

    public static EditText getInputFieldForDemographics(AQuery mBinding, String tag, int id, int length, boolean isRequired) {
        EditText floatEditText = null;
        if (mBinding != null) {
            // Shows a read-only field: the hint takes the accent color with no required star, the
            // field is disabled, and its text size comes from ViewScaler rather than TextUtils.
            FloatLabeledEditText labelEditText = (FloatLabeledEditText) mBinding.id(id).getView();
            labelEditText.setHint(getSpannedColorString(mBinding.getContext(), tag, ContextCompat.getColor(mBinding.getContext(), R.color.colorAccent)));
            floatEditText = labelEditText.findViewById(R.id.etFloating);
            floatEditText.setSingleLine(true);
            floatEditText.setEnabled(false);
            floatEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewScaler.getDpFromPercentageOfHeight(2.4f));
            if (length > 0) {
                floatEditText = setInputTextLength(floatEditText, length);
            }
            floatEditText.setMaxLines(1); // Always single line fixed length
        }
        return floatEditText;
    }

    public static EditText getPasswordFloatingInput(AQuery mBinding, String tag, int id, int length, boolean isRequired) {
        EditText floatingLabelInput = getFloatingLabelInput(mBinding, tag, id, length, isRequired);
        if (floatingLabelInput != null) {
            // Replaces the input type chosen during setup with masked password text; the decimal,
            // number and phone variants below follow the same pattern with their own types.
            floatingLabelInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return floatingLabelInput;
    }

    public static String getTimeAsString() {
        // The pattern has no separator between date and hour, so a time of 13:05 yields eight date
        // digits followed directly by "13:05".
        return TextUtils.getSimpleDateFormat("yyyyMMddHH:mm").format(new Date());
    }

    public static String concatString(String... incomingStrings) {
        String cocatedStrings = "";
        // Skips every value TextUtils.isValidValues rejects and joins the rest with commas; no
        // arguments or a null array give an empty string.
        if (incomingStrings != null && incomingStrings.length != 0) {
            for (String pairValues : incomingStrings) {
                if (TextUtils.isValidValues(pairValues)) {
                    if (TextUtils.isValidValues(cocatedStrings)) {
                        pairValues = cocatedStrings + "," + pairValues;
                    }
                    cocatedStrings = pairValues;
                }
            }
        }
        return cocatedStrings;
    }

    public static EditText getDecimalNumberFloatingInput(AQuery mBinding, String tag, int id, int length, boolean isRequired) {
        EditText floatingLabelInput = getFloatingLabelInput(mBinding, tag, id, length, isRequired);
        if (floatingLabelInput != null) {
            floatingLabelInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        return floatingLabelInput;
    }

    public static EditText getNumberFloatingInput(AQuery mBinding, String tag, int id, int length, boolean isRequired) {
        EditText floatingLabelInput = getFloatingLabelInput(mBinding, tag, id, length, isRequired);
        if (floatingLabelInput != null) {
            floatingLabelInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return floatingLabelInput;
    }

    public static String getCurrentDateWithFormat(String format) {
        // Builds today as "MM/dd/yyyy" and reformats it, so the result holds only date fields; a
        // pattern with hours and minutes shows midnight.
        return getFormattedDate("MM/dd/yyyy", format, getCurrentDate(true));
    }

    public static String getCurrentDate(boolean newFormat) {
        Calendar c = Calendar.getInstance();
        int mCurrentMonth = c.get(Calendar.MONTH) + 1;
        int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
        int mCurrentYear = c.get(Calendar.YEAR);
        // true gives "MM/dd/yyyy", false gives "yyyy-MM-dd", both zero-padded.
        return newFormat ? (getNumberFormat(mCurrentMonth) + "/" + getNumberFormat(mCurrentDay) + "/" + mCurrentYear) : (mCurrentYear + "-" + getNumberFormat(mCurrentMonth) + "-" + getNumberFormat(mCurrentDay));
    }

    public static String makeAmPmSmall(String ampmDate) {
        ampmDate = TextUtils.getValidText(ampmDate);
        // Replaces every uppercase "AM" and "PM" anywhere in the text, not only the marker at the
        // end, so other words containing them change too.
        ampmDate = ampmDate.replace("AM", "am");
        ampmDate = ampmDate.replace("PM", "pm");

        return ampmDate;
    }

    /**
     * @param fa  : Active activity.
     * @param tag : Fragment tag which we are looking on top of activity
     * @return : true or false.
     */
    public static boolean isFragmentOnTop(FragmentActivity fa, String tag) {
        if (fa == null) {
            return false;
        }
        if (fa.isFinishing()) {
            return false;
        }
        FragmentManager fm = fa.getSupportFragmentManager();
        int num = fm.getBackStackEntryCount();
        // Same rule as isFragOnTop: a lone entry never counts as on top, and names compare
        // ignoring case.
        if (num > 1) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(num - 1);
            String str = backEntry.getName();
            if (tag.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static Drawable getAppLogo(FragmentActivity mActivity) {
        return getDrawable(mActivity, R.drawable.ic_app_logo);
    }

    public static Drawable getDrawable(FragmentActivity mActivity, int logoId) {
        Drawable logo;
        ViewScaler viewScaler = new ViewScaler(mActivity);
        logo = viewScaler.getDrawable(logoId, (short) 1);
        return logo;
    }

    public static void setRightReserve(AQuery aq) {
        // Fills the tvRights view with the text from getRightsReservedText.
        aq.id(R.id.tvRights).text(getRightsReservedText(aq.getContext()));
    }

    public static String getDbCredential() {
        return mDbCredentials;
    }

    public static boolean isNotPatApp(Context appContext) {
        // Compares the lower-cased app name with one fixed name, ignoring case.
        return !getAppName(appContext).equalsIgnoreCase("vezo");
    }

    public static EditText getPhoneFloatingInput(AQuery mBinding, String tag, int id, int length, boolean isRequired) {
        EditText floatingLabelInput = getFloatingLabelInput(mBinding, tag, id, length, isRequired);
        if (floatingLabelInput != null) {
            floatingLabelInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        return floatingLabelInput;
    }


    public static void setOnClickForDisabledViews(AQuery mBinding, int id, View.OnClickListener onClickListener) {
        if (mBinding != null) {
            FloatLabeledEditText floatLayout = (FloatLabeledEditText) mBinding.id(id).getView();
            // Turns off clicks on the wrapper and attaches the listener to the inner field, which
            // markDisableEditText keeps clickable.
            floatLayout.setClickable(false);
            floatLayout.getEditText().setOnClickListener(onClickListener);
        }
    }

    public static EditText getDisableFloatingInput(AQuery mBinding, String tag, int id, boolean isStar, DateCrossListener dateCrossListener, boolean isDate) {
        // Builds the field with no length limit, then makes it read-only but clickable. The clear
        // button is wired only for optional date fields, that is when isStar is false and isDate
        // is true.
        EditText floatingLabelInput = getFloatingLabelInput(mBinding, tag, id, 0, isStar);
        ImageView imgDateCross = getCrossImage(mBinding, id);
        floatingLabelInput = markDisableEditText(floatingLabelInput);
        if (!isStar && isDate) {
            setCrossImageForEditText(floatingLabelInput, imgDateCross, dateCrossListener, false);
        }
        return floatingLabelInput;
    }

    public static ImageView getCrossImage(AQuery mBinding, int id) {
        // Finds the imgDateCross view inside the wrapper at id; returns null when mBinding is
        // null.
        return mBinding != null ? (ImageView) ((FloatLabeledEditText) mBinding.id(id).getView()).findViewById(R.id.imgDateCross) : null;
    }

    public static EditText markDisableEditText(EditText editText) {
        if (editText != null) {
            // Removing the key listener stops typing while code can still set the text; focus is
            // turned off so no keyboard opens, and clicks stay on so the field still reports taps.
            editText.setKeyListener(null);
            editText.setFocusable(false);
            editText.setClickable(true);
        }
        return editText;
    }

    public static void setCrossImageForEditText(EditText editInput, ImageView imgView, DateCrossListener dateCrossListener, final boolean isYear) {
        if (editInput != null && imgView != null) {
            // Clearing the field through the cross also fires the watcher below, which hides the
            // cross because the text is now empty.
            imgView.setOnClickListener(view -> {
                editInput.setText("");
                if (dateCrossListener != null) {
                    dateCrossListener.crossClicked();
                }
            });
            editInput.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        // Looks only at the part before the first space, such as the date of a
                        // date-and-time value. Unless isYear is set, that part must contain "/"
                        // and parse as "MM/dd/yyyy"; a value that fails leaves the cross's
                        // visibility unchanged rather than hiding it.
                        String endDto = s.toString().split(" ")[0];
                        String endDate = "";
                        String dateText = "" + endDto;
                        if (!isYear) {
                            if (dateText.contains("/")) {
                                endDate = getFormattedDate("MM/dd/yyyy", "MM/dd/yyyy", dateText);
                            }
                        } else {
                            endDate = dateText;
                        }
                        if (!endDate.isEmpty()) {
                            imgView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public static String appendNewLine(String medicationDetails) {
        // Appends Constants.NEW_LINE only to non-empty text, so "" stays "" while "a" gets a
        // trailing separator.
        return medicationDetails += (medicationDetails.length() > 0 ? Constants.NEW_LINE : "");
    }

    public static void setEditTextEnabled(AQuery mBinding, int id, String tag, boolean isStar, boolean isEnable) {
        if (mBinding != null) {
            FloatLabeledEditText labelEditText = (FloatLabeledEditText) mBinding.id(id).getView();
            EditText editText = labelEditText.getEditText();
            // Enables or disables the inner field and recolors the hint to match; a disabled hint
            // leaves out the star.
            markEnableOrDisableEditText(editText, isEnable);
            if (labelEditText != null) {
                labelEditText.setHint(getSpannedStringForEnable(mBinding.getContext(), tag, isStar, isEnable));
            }
        }
    }

    public static void setEditTextEnabled(AQuery mBinding, int id, String tag, boolean isStar, boolean isEnable, String editTextValue) {
        if (mBinding != null) {
            FloatLabeledEditText labelEditText = (FloatLabeledEditText) mBinding.id(id).getView();
            EditText editText = labelEditText.getEditText();
            markEnableOrDisableEditText(editText, isEnable);
            if (labelEditText != null) {
                labelEditText.setHint(getSpannedStringForEnable(mBinding.getContext(), tag, isStar, isEnable));
            }
            // The value is appended to "", so a null editTextValue appears as the text "null".
            labelEditText.getEditText().setText("" + editTextValue);
        }
    }

    public static EditText markEnableOrDisableEditText(EditText editText, boolean isEnable) {
        if (editText != null) {
            editText.setEnabled(isEnable);
        }
        return editText;
    }

    public static SpannableStringBuilder getSpannedStringForEnable(Context mContext, String hintText, boolean isRequired, boolean isEnable) {
        return getSpannedStringForEnable(mContext, hintText, isRequired, isEnable, R.color.summary_text_color);
    }

    public static SpannableStringBuilder getSpannedStringForEnable(Context mContext, String hintText, boolean isRequired, boolean isEnable, int color) {
        SpannableStringBuilder finalHintText = new SpannableStringBuilder();
        SpannableString spannable = new SpannableString(hintText);
        // Enabled hints take the given color resource plus a red " *" when required; disabled
        // hints use disable_auto_complete_color and never show the star.
        if (isEnable) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, color)), 0, hintText.length(), 0);
            finalHintText.append(spannable);
            if (isRequired) {
                final String STAR_SYMBOL = " *";
                SpannableString red_spannable = new SpannableString(STAR_SYMBOL);
                red_spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, STAR_SYMBOL.length(), 0);
                finalHintText.append(red_spannable);
            }
        } else {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.disable_auto_complete_color)), 0, hintText.length(), 0);
            finalHintText.append(spannable);
        }
        return finalHintText;
    }

    public static JSONArray getJsonArrayForList(List<?> diagnosisList) throws JSONException {
        GsonUtil.getGson();
        JSONArray array = new JSONArray();
        // Each item is turned into JSON by Gson and parsed back as a JSONObject, so every item
        // must serialize to a JSON object; a plain string or number makes the JSONObject
        // constructor throw JSONException.
        for (Object item : diagnosisList) {
            JSONObject obj = getJsonForObj(item);
            array.put(obj);
        }
        return array;
    }


    public static JSONObject getJsonForObj(Object item) throws JSONException {
        JSONObject obj = new JSONObject(GsonUtil.getGson().toJson(item));
        return obj;
    }

    public static void setRecyclerViewEmptyViewText(AQuery mBinding, int rcViewId, String emptyText) {
        if (mBinding != null) {
            View view = mBinding.id(rcViewId).getView();
            if (view != null) {
                // Looks for the platform empty-view id inside the view at rcViewId, not across the
                // whole screen.
                TextView textView = view.findViewById(android.R.id.empty);
                if (textView != null) {
                    textView.setText(emptyText);
                }
            }
        }
    }

    public static int getIntegerValue(String data) {
        int value = 0;
        // null, empty or non-numeric text gives 0; only parse failures are logged.
        if (data != null && !data.isEmpty()) {
            try {
                value = Integer.parseInt(data);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return value;
    }

    public static EditText getCommentLayoutWithFixedLength(AQuery aq, String commentText, int commentInputView, int maxLength, boolean required) {
        EditText commentInput = null;
        if (aq != null) {
            // Returns null when aq is null or the wrapper has no etFloating child; maxLength is
            // always applied, replacing any earlier filters.
            FloatLabeledEditText labelEditText = ((FloatLabeledEditText) aq.id(commentInputView).getView());
            labelEditText.setHint(getSpannedString(aq.getContext(), commentText, required));
            commentInput = labelEditText.findViewById(R.id.etFloating);
            if (commentInput != null) {
                // Each call gives the field a fresh id from the shared InputUtil counter, so
                // repeated calls assign increasing ids.
                commentInput.setId(++InputUtil.sFieldsIdCount);
                commentInput.setGravity(Gravity.TOP | Gravity.START);
                commentInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                commentInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
                commentInput.setSingleLine(false);
                setInputTextLength(commentInput, maxLength);
                commentInput.setMaxLines(5);
                // While a finger is down the parent is told not to intercept touches, so a
                // scrolling container does not take the drag and the five-line field can scroll
                // its own text; ACTION_UP hands touches back. Returning false lets the EditText
                // handle the event as usual, and ACTION_MASK strips pointer-index bits from
                // multi-touch actions.
                commentInput.setOnTouchListener((v, event) -> {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    int action = event.getAction();
                    int actionCode = action & MotionEvent.ACTION_MASK;
                    if (actionCode == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                });
            }
        }
        return commentInput;
    }


    /**
     * @param fa          : active Fragment Activity
     * @param chooserText : Text to be show to user for sharing
     * @param pdfLink     : Pdf Link needs to be share.
     */
    public static void shareString(FragmentActivity fa, String chooserText, String pdfLink) {
        if (fa == null) {
            return;
        }
        // Shares the link as plain text through a chooser titled chooserText, with a fixed subject
        // line.
        String subject = "vezo";
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, pdfLink);
        fa.startActivity(Intent.createChooser(share, chooserText));
    }

    public void saveExtraData(Activity activity, String mHospitalId, String mPatientUuid, String type, String mimeType, String fileId, boolean needToShowLoader, LoadApiListener callback) {
        // Stores the activity and callback on this instance before sending, because
        // saveExtraCallBack reads them when the response arrives; a second call in between makes
        // both responses report to the newer caller.
        mActivity = activity;
        mLoadApiListener = callback; // Save callback listener.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("visitor_id", mHospitalId);
            mJsonObject.put("visitor_uuid", mPatientUuid);
            mJsonObject.put("type", type);
            mJsonObject.put("mimetype", mimeType);
            mJsonObject.put("contents", fileId);
            ExtraDataService messageContainer = new ExtraDataService(mActivity);
            // The name passed to ServiceCallBack is the name of the method below. A JSONException
            // while building the body is logged and no request is sent.
            messageContainer.saveExtraData(mJsonObject, new ServiceCallBack(this, "saveExtraCallBack"), needToShowLoader);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void saveExtraCallBack(Object respone, Object model) {
        // Copies the response model into the shared GeneralModel instance, shows its general
        // message, then reports ServiceUtil.isGeneralCodeValid to the listener.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (mActivity != null) {
            ToastUtil.getInstance().showToastMsg(mActivity, Constants.getGeneralMsg());
        }
        if (mLoadApiListener != null) {
            mLoadApiListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
    }

    /**
     * @param mActivity        : active activity
     * @param currentFilePath  : file to upload
     * @param needToShowLoader : whether a loader is shown
     * @param callback         : result listener
     */
    public void uploadAndSendFile(FragmentActivity mActivity, File currentFilePath, boolean needToShowLoader, LoadApiListener callback) {
        try {
            // Upload file which needs to be show on UI
            UploadFileUtil.getInstance().uploadFile(mActivity, currentFilePath, needToShowLoader, new OnLoadSettingListenerAbstract() {
                @Override
                public void onLoadSuccess() {
                    if (UploadFileModel.getInstance().isValidData()) {
                        // Send This file as extra data to the server
                        saveExtraData(mActivity, OpenVidManager.getInstance().getVisitorId(), OpenVidManager.getInstance().getVisitorUUID(), RECORDED_VOICE, UploadFileModel.getInstance().response.data.fileType, UploadFileModel.getInstance().response.data.attachmentId, needToShowLoader, callback);
                    } else {
                        // A successful upload without valid model data reports false, so the
                        // caller still learns the outcome.
                        if (callback != null) { // In case we have to detect failure in getting service response
                            callback.onLoadData(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the upload land here; they are logged and
            // shown as a toast.
            Logger.logException(e);
            ToastUtil.getInstance().showToastMsg(mActivity, "Error: " + e.getMessage());
        }
    }

    /*Getting directory path where we can save the recorded files*/
    public static String getDirectoryPath(Context context) {
        // Context.getDir returns the private directory and creates it when absent; the exists
        // check and mkdirs act as an extra guard.
        File subDir = context.getDir(VEZO_DATA_DIR, Context.MODE_PRIVATE); //Creating an internal dir;
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir.getAbsolutePath();
    }

    /**
     * @param aq      : Activity context on which you want the value to be set.
     * @param message : text for the empty view
     */
    public static void setListViewEmptyViewText(AQuery aq, String message) {
        if (aq != null) {
            TextView textView = aq.id(android.R.id.empty).getTextView();
            if (textView != null) {
                textView.setText(message);
            }

            try {
                ListView listView = aq.id(R.id.customListView).getListView();
                String formatText = TextUtils.getFormatText(message);
                // Detaches the adapter of customListView whenever a non-empty message is set, so
                // the list holds no rows next to the empty text.
                if (listView != null && !formatText.isEmpty()) {
                    listView.setAdapter(null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * @param aq : Activity context on which you want the value to be set.
     * @return : List of the view.
     */
    public static ListView getListViewWithEmptyView(AQuery aq) {
        ListView listView = aq.id(R.id.customListView).getListView();
        if (listView != null) {
            // Turns off the footer divider and detaches any adapter, leaving an empty list for the
            // caller to fill.
            listView.setFooterDividersEnabled(false);
            listView.setAdapter(null);
        }
        return listView;
    }

    /**
     * @param aq : Activity context on which you want the value to be set.
     * @return : List of the view.
     */
    public static ListView getListViewWithEmptyView(AQuery aq, int llLayoutId) {
        // Looks up customListView inside the LinearLayout at llLayoutId; any other view type at
        // that id throws ClassCastException.
        LinearLayout llVw = (LinearLayout) aq.id(llLayoutId).getView();
        ListView listView = llVw.findViewById(R.id.customListView);
        if (listView != null) {
            listView.setFooterDividersEnabled(false);
            listView.setAdapter(null);
        }
        return listView;
    }


    public static String getPatientImgUrl(String patientUuid) {
        return getPatientImgUrlBySize(patientUuid, "100x100");

    }

    public static String getPatientImgUrlBySize(String patientUuid, String size) {

        String token = AppData.getUserToken();
        // Fills the profile-image URL template in order with the user token, the patient UUID and
        // the size such as "100x100".
        return String.format(AppUrls.patientProfileImageUrl(), token, patientUuid, size);
    }

    public static long getTimeInMilli() {
        return System.currentTimeMillis();
    }

    public static ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> suggestionList = new ArrayList<>();
        try {
            JSONArray jArray = GsonUtil.getData(response);
            for (int i = 0; i < jArray.length(); i++) {
                // Each element must hold a "User" object whose fields GsonUtil reads into one
                // suggestion. Any exception ends the loop, and the suggestions built so far are
                // returned.
                JSONObject dataObj = jArray.getJSONObject(i).getJSONObject("User");
                AutoCompleteObject obj = AutoCompleteObject
                        .getAutoObj(GsonUtil.getId(dataObj), GsonUtil.getName(dataObj), GsonUtil.getSpeciality(dataObj));
                obj.specialityId = GsonUtil.getSpecialityId(dataObj);
                obj.phone = GsonUtil.getPhone(dataObj);
                obj.fax = GsonUtil.getFax(dataObj);
                obj.location = GsonUtil.getLocation(dataObj);
                suggestionList.add(obj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return suggestionList;
    }

    public static void showHideRecyclerViewEmptyViewText(AQuery mBinding, boolean needToShow, int rcViewId) {
        if (mBinding != null) {
            View view = mBinding.id(rcViewId).getView();
            if (view != null) {
                TextView textView = view.findViewById(android.R.id.empty);
                if (textView != null) {
                    // needToShow set to true hides the empty text with GONE, while false makes it
                    // visible.
                    textView.setVisibility(needToShow ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_call_notification;
    }

    public static String getRelativeMonth(int month) {
        String relativeMonth = "";
        // Takes a month number from 1 to 12, so a Calendar.MONTH value needs + 1 first; any other
        // number gives an empty string.
        switch (month) {
            case 1:
                relativeMonth = "Jan";
                break;
            case 2:
                relativeMonth = "Feb";
                break;
            case 3:
                relativeMonth = "Mar";
                break;
            case 4:
                relativeMonth = "Apr";
                break;
            case 5:
                relativeMonth = "May";
                break;
            case 6:
                relativeMonth = "Jun";
                break;
            case 7:
                relativeMonth = "Jul";
                break;
            case 8:
                relativeMonth = "Aug";
                break;
            case 9:
                relativeMonth = "Sep";
                break;
            case 10:
                relativeMonth = "Oct";
                break;
            case 11:
                relativeMonth = "Nov";
                break;
            case 12:
                relativeMonth = "Dec";
                break;
        }
        return relativeMonth;
    }
}
