/*
 * A process-wide singleton that opens material date and time picker dialogs for one TextView at a
 * time and writes the chosen value back into that view's text and tag. Each show method stores the
 * target in tvShowDateTime, reads its current text through getPreText, splits it into preDate and
 * preTime, dismisses any earlier dialog of the same kind and shows a new one with this object as
 * the callback. onDateSet writes month/day/year; onTimeSet writes hour:minute, prefixed by any
 * non-empty tag the view holds. Optional listeners run after a set or a time cancel. Static and
 * string helpers list years and build yesterday or tomorrow strings.
 */
package org.lanvalio.chaaps.util;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.listeners.OnLoadDataListener;

public class DateTimePickerUtil implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

  /**
   * Oldest year included by getYears.
   */
  public static final int START_YEAR = 1900;
  public static final int DEFAULT_START_YEAR = 1960;
  /**
   * One-shot flag a caller sets before a past-only date picker to cap it at yesterday; onDateSet
   * and every date cancel listener clear it.
   */
  public boolean isDisableCurrent = false;
  /**
   * Created lazily by getInstance; the private constructor makes that the only way to get one, so
   * every caller shares the fields below.
   */
  private static DateTimePickerUtil instance;
  private static final String DATE_PICKER_DIALOG_TAG = "datePickerDialog";
  private static final String TIME_PICKER_DIALOG_TAG = "timePickerDialog";
  /**
   * Latest dialogs, kept so a new show call can dismiss the old one and a date cancel can close an
   * open time dialog.
   */
  private DatePickerDialog mDatePickerDialog = null;
  private TimePickerDialog mTimePickerDialog = null;
  /**
   * View that the next onDateSet or onTimeSet writes into; every show call replaces it, so only
   * the most recently shown picker's view receives results.
   */
  private TextView tvShowDateTime;
  private String DONE = "Done", CANCEL = "Cancel";
  /**
   * Date and time parts of the view's text before the picker opened; preTime is appended back when
   * a time dialog is cancelled.
   */
  private String preDate = "";
  private String preTime = "";
  private OnTimeSetCustomListener mOnTimeSetCustomListener;
  private OnDateSetCustomListener mOnDateSetCustomListener;
  private OnDateCancelListener mOnDateCancelListener;

  private OnTimeCancelListener mOnTimeCancelListener;

  /**
   * Lazily creates the shared instance on first call.
   */
  public static DateTimePickerUtil getInstance() {
    if (instance == null)
      instance = new DateTimePickerUtil();
    return instance;
  }

  private DateTimePickerUtil() {

  }

  public void showDatePickerDialog(FragmentActivity mAct, View view,
                                   boolean isFutureTime, boolean isPastTime) {
    // Same as the five-argument form with no default date.
    showDatePickerDialog(mAct, view, isFutureTime, isPastTime, false);
  }

  /**
   * Opens a date picker on the date already in the view, or now. Text of three space-separated
   * tokens (date, time, AM/PM marker) gives preDate from the first and preTime from the last two
   * joined by a space; two tokens give preTime from the second alone.
   */
  public void showDatePickerDialog(FragmentActivity mAct, View view,
                                   boolean isFutureTime, boolean isPastTime, boolean isShowDefaultTime) {

    tvShowDateTime = (TextView) view;
    String text = getPreText();
    preTime = "";
    preDate = "";
    Date date = null;
    if (!text.isEmpty()) {
      date = DateTimeUtil.getFormattedDate(text, isShowDefaultTime);
      String[] arr = text.split(" ");
      preDate = arr[0];

      if (arr.length > 1) {
        preTime = arr[1];

        if (arr.length > 2)
          preTime = preTime + " " + arr[2];
      }

    } else if (isShowDefaultTime) {
      // With an empty view and isShowDefaultTime, the dialog opens on DateTimeUtil's default date
      // and preDate records it as MM/dd/yyyy.
      date = DateTimeUtil.getDefaultPickerDate();
      preDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date);
    }
    // Falls back to today when the view was empty or its text did not parse to a date.
    Calendar calendar = Calendar.getInstance();
    if (date != null)
      calendar.setTime(date);


    // Dismissed before the field is overwritten, otherwise the old dialog would stay on screen
    // with nothing referencing it.
    dismissDialog(mDatePickerDialog);
    mDatePickerDialog = DatePickerDialog.newInstance(this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE));
    mDatePickerDialog.vibrate(false);
    mDatePickerDialog.setAccentColor(ContextCompat.getColor(mAct, R.color.colorPrimaryDark));
    // Thirteen slots: offsets -6 to 6 map to indices 0 to 12 through i + 6.
    final Calendar[] weeks = new Calendar[3 * 4 + 1];
    for (int i = -6; i <= 6; i++) {  // highlights the current day's weekday over the past 6 and next 6 weeks
      Calendar newCalendar = Calendar.getInstance();
      newCalendar.add(Calendar.WEEK_OF_YEAR, i);
      weeks[i + 6] = newCalendar;
    }
    mDatePickerDialog.setHighlightedDays(weeks);


    // Minimum of now disables every earlier day. If isPastTime is also true, only today stays
    // selectable.
    if (isFutureTime)
      mDatePickerDialog.setMinDate(Calendar.getInstance());

    if (isPastTime) {
      // isDisableCurrent moves the latest date back to yesterday. It is reset when the date
      // dialog is cancelled or a date is set.
      if (getInstance().isDisableCurrent)
        disableCurrentDate();
      else
        mDatePickerDialog.setMaxDate(Calendar.getInstance());
    }
    mDatePickerDialog.setCancelable(true);
    mDatePickerDialog.setCancelText(CANCEL);
    mDatePickerDialog.setOkText(DONE);
    // Clears the one-shot flag and closes a time dialog that may have been opened to follow this
    // date.
    mDatePickerDialog.setOnCancelListener(dialog -> {
      getInstance().isDisableCurrent = false;
      if (mTimePickerDialog != null) mTimePickerDialog.dismiss();
    });
    mDatePickerDialog.show(getFragManager(mAct), DATE_PICKER_DIALOG_TAG);
  }


  /**
   * Variant whose bounds come from strings. Each bound is applied only when both it and format are
   * valid values, parsed with DateTimeUtil.getFormattedDate(format, value); text parsing matches
   * the other variant without a default date.
   */
  public void showDatePickerDialog(FragmentActivity mAct, View view,
                                   String minDate,
                                   String maxDate, String format) {

    tvShowDateTime = (TextView) view;
    String text = getPreText();
    preTime = "";
    preDate = "";
    Date date = null;
    if (!text.isEmpty()) {
      date = DateTimeUtil.getFormattedDate(text, false);
      String[] arr = text.split(" ");
      preDate = arr[0];

      if (arr.length > 1) {
        preTime = arr[1];

        if (arr.length > 2)
          preTime = preTime + " " + arr[2];
      }

    }

    Calendar calendar = Calendar.getInstance();
    if (date != null)
      calendar.setTime(date);


    dismissDialog(mDatePickerDialog);
    mDatePickerDialog = DatePickerDialog.newInstance(this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE));
    mDatePickerDialog.vibrate(false);
    mDatePickerDialog.setAccentColor(ContextCompat.getColor(mAct, R.color.colorPrimaryDark));
    final Calendar[] weeks = new Calendar[3 * 4 + 1];
    for (int i = -6; i <= 6; i++) {  // highlights the current day's weekday over the past 6 and next 6 weeks
      Calendar newCalendar = Calendar.getInstance();
      newCalendar.add(Calendar.WEEK_OF_YEAR, i);
      weeks[i + 6] = newCalendar;
    }
    mDatePickerDialog.setHighlightedDays(weeks);


    if (TextUtils.isValidValues(minDate) && TextUtils.isValidValues(format)) {
      Date minDateInDate = DateTimeUtil.getFormattedDate(format, minDate);
      Calendar minDateCal = Calendar.getInstance();
      minDateCal.setTime(minDateInDate);
      mDatePickerDialog.setMinDate(minDateCal);
    }

    if (TextUtils.isValidValues(maxDate) && TextUtils.isValidValues(format)) {
      Date maxDate1 = DateTimeUtil.getFormattedDate(format, maxDate);
      Calendar maxDateCal = Calendar.getInstance();
      maxDateCal.setTime(maxDate1);
      mDatePickerDialog.setMaxDate(maxDateCal);
    }

    mDatePickerDialog.setCancelable(true);
    mDatePickerDialog.setCancelText(CANCEL);
    mDatePickerDialog.setOkText(DONE);
    mDatePickerDialog.setOnCancelListener(dialog -> {
      getInstance().isDisableCurrent = false;
      if (mTimePickerDialog != null) mTimePickerDialog.dismiss();
    });
    mDatePickerDialog.show(getFragManager(mAct), DATE_PICKER_DIALOG_TAG);
  }


  /**
   * Opens a 12-hour time picker at the current time. It does not read the view's text, so preTime
   * is whatever the last date show left. Clearing the tag means onTimeSet writes only the time
   * unless the caller sets a tag after this call.
   */
  public void showTimePickerDialog(FragmentActivity mAct, View view) {

    tvShowDateTime = (TextView) view;

    if (tvShowDateTime != null)
      tvShowDateTime.setTag("");

    Calendar calendar = Calendar.getInstance();

    dismissDialog(mTimePickerDialog);
    mTimePickerDialog = TimePickerDialog.newInstance(this, calendar
            .get(Calendar.HOUR_OF_DAY), calendar
            .get(Calendar.MINUTE), false);
    mTimePickerDialog.vibrate(false);
    mTimePickerDialog.enableSeconds(false);
    mTimePickerDialog.enableMinutes(true);
    mTimePickerDialog.setCancelable(true);
    mTimePickerDialog.setCancelText(CANCEL);
    mTimePickerDialog.setOkText(DONE);
    mTimePickerDialog.setAccentColor(ContextCompat.getColor(mAct, R.color.colorPrimaryDark));
    // Cancel appends preTime to the view's current text. Example: a date pick replaced "D T" with
    // "D2", so cancelling the time dialog yields "D2 T".
    mTimePickerDialog.setOnCancelListener(dialog -> {
      String date = tvShowDateTime.getText().toString();
      if (TextUtils.isValidValues(preTime))
        date = date + " " + preTime;

      date = date.trim();
      tvShowDateTime.setText(date);
      tvShowDateTime.setTag(date);
      preTime = "";
      if (mOnTimeCancelListener != null)
        mOnTimeCancelListener.onTimeCancel();
    });
    mTimePickerDialog.show(getFragManager(mAct), TIME_PICKER_DIALOG_TAG);

  }

  /**
   * monthOfYear from the picker is zero-based, hence the + 1; the view gets month/day/year in both
   * text and tag so a later onTimeSet can prefix it.
   */
  @Override
  public void onDateSet(DatePickerDialog datePickerDialog, int year,
                        int monthOfYear, int dayOfMonth) {

    String date = Util.getNumberFormat(monthOfYear + 1) + "/"
            + Util.getNumberFormat(dayOfMonth) + "/" + year;
    if (tvShowDateTime != null) {
      tvShowDateTime.setText(date);
      tvShowDateTime.setTag(date);
    }
    isDisableCurrent = false;
    if (mOnDateSetCustomListener != null)
      mOnDateSetCustomListener.onDateSetCustom();
  }

  public void setOnTimeSetCustomListener(
          OnTimeSetCustomListener onTimeSetCustomListener) {
    mOnTimeSetCustomListener = onTimeSetCustomListener;
  }

  public void setOnDateSetCustomListener(
          OnDateSetCustomListener onDateSetCustomListener) {
    mOnDateSetCustomListener = onDateSetCustomListener;
  }

  public void setOnDateCancelListener(
          OnDateCancelListener onDateCancelListener) {
    mOnDateCancelListener = onDateCancelListener;
  }

  public void setOnTimeCancelListener(
          OnTimeCancelListener onTimeCancelListener) {
    mOnTimeCancelListener = onTimeCancelListener;
  }

  /**
   * hourOfDay is 0 to 23 even though the dialog shows 12-hour mode, so the written time is 24-hour
   * hours:minutes.
   */
  @Override
  public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay,
                        int minute, int second) {

    String time = Util.getNumberFormat(hourOfDay) + ":" + Util.getNumberFormat(minute);
    if (tvShowDateTime != null) {
      // Concatenating a null tag yields the string "null", which the check below treats like an
      // empty tag.
      String date = "" + tvShowDateTime.getTag();
      if (!date.equalsIgnoreCase("null") && !date.isEmpty()) {
        // prefix the previously selected date
        time = date + " " + time;
      }
      tvShowDateTime.setText(time);
      tvShowDateTime.setTag(time);
      if (mOnTimeSetCustomListener != null)
        mOnTimeSetCustomListener.onTimeSetCustom();
      // Reset only when a target view exists, so with no view preTime survives for a later cancel.
      preTime = "";
    }
  }

  /**
   * Returns the second slash-separated field parsed as an integer, which is the day for
   * month/day/year text; text with no slash returns -1.
   */
  public int getDayFromText(String selectData) {
    int day = -1;
    String[] dates = selectData.split("/");
    if (dates.length > 1) {
      day = TextUtils.getIntegerValue(dates[1]);
    }
    return day;
  }

  /**
   * Date picker limited to the first day of the current month through today. Unlike
   * showDatePickerDialog, preTime takes only the second space-separated token.
   */
  public void showDatePickerForCurrentMonth(FragmentActivity mAct,
                                            EditText et) {

    tvShowDateTime = et;
    String text = getPreText();
    preTime = "";
    preDate = "";
    Date date = null;

    if (!text.isEmpty()) {
      date = DateTimeUtil.getFormattedDate(text, false);
      String[] arr = text.split(" ");
      preDate = arr[0];

      if (arr.length > 1)
        preTime = arr[1];
    }

    Calendar calendarI = Calendar.getInstance();
    if (date != null)
      calendarI.setTime(date);

    dismissDialog(mDatePickerDialog);
    mDatePickerDialog = DatePickerDialog.newInstance(this,
            calendarI.get(Calendar.YEAR),
            calendarI.get(Calendar.MONTH),
            calendarI.get(Calendar.DATE));
    mDatePickerDialog.vibrate(false);
    mDatePickerDialog.setAccentColor(ContextCompat.getColor(mAct, R.color.colorPrimaryDark));
    final Calendar[] weeks = new Calendar[3 * 4 + 1];
    for (int i = -6; i <= 6; i++) {  // highlights the current day's weekday over the past 6 and next 6 weeks
      Calendar newCalendar = Calendar.getInstance();
      newCalendar.add(Calendar.WEEK_OF_YEAR, i);
      weeks[i + 6] = newCalendar;
    }
    mDatePickerDialog.setHighlightedDays(weeks);

    disablePastMonAndFuture();
    mDatePickerDialog.setCancelable(true);
    mDatePickerDialog.setCancelText(CANCEL);
    mDatePickerDialog.setOkText(DONE);
    mDatePickerDialog.setOnCancelListener(dialog -> {
      getInstance().isDisableCurrent = false;
      if (mTimePickerDialog != null) mTimePickerDialog.dismiss();
    });
    mDatePickerDialog.show(getFragManager(mAct), DATE_PICKER_DIALOG_TAG);

  }

  private FragmentManager getFragManager(FragmentActivity mAct) {
    return mAct.getSupportFragmentManager();
  }

  /**
   * Reads and normalises the view's text; clearing the tag as a side effect stops onTimeSet from
   * prefixing a stale date.
   */
  private String getPreText() {

    String text = "";

    if (tvShowDateTime != null) {
      tvShowDateTime.setTag("");
      text = tvShowDateTime.getText() + "";
      text = TextUtils.getFormatText(text);
    }
    return text;
  }

  /**
   * Installs a time-set listener on the shared instance. After each time pick it checks the field
   * against now using "yyyy-MM-dd HH:mm"; a future value shows a toast and reopens the time
   * picker, else onLoadSuccess runs.
   */
  public void setValidationForFutureTime(FragmentActivity mAct, EditText et, OnLoadDataListener onLoadDataListener) {

    getInstance().setOnTimeSetCustomListener(() -> {
      String mEncDateTime = TextUtils.getFieldText(et);
      Logger.log("mEncDateTime :: " + mEncDateTime);
      if (!DateTimeUtil.isPastEqualDateTime("yyyy-MM-dd HH:mm", mEncDateTime)) {
        ToastUtil.getInstance().showToastMsg(mAct, "Cannot select future time");
        getInstance().showTimePickerDialog(mAct, et);
        // Must follow showTimePickerDialog, which clears the tag; setting the date part here makes
        // the next onTimeSet prefix it again.
        et.setTag(mEncDateTime.split(" ")[0]);
      } else if (onLoadDataListener != null)
        onLoadDataListener.onLoadSuccess();

    });
    // On the activity's destroy the listener is cleared only if it is still this one, so a
    // listener set later by another screen is kept while the singleton stops holding this
    // activity's.
    final OnTimeSetCustomListener listener = mOnTimeSetCustomListener;
    mAct.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY && mOnTimeSetCustomListener == listener)
        mOnTimeSetCustomListener = null;
    });

  }

  /**
   * Expects hours:minutes text and returns tomorrow at that hour and minute, keeping the current
   * seconds, formatted with formatNeeded. Example: "9:30" gives tomorrow 09:30 in that format.
   */
  public String getTomorrowDate(String selectedGivenTime, String formatNeeded) {

    if (selectedGivenTime == null || selectedGivenTime.isEmpty())
      return "";

    String timeArray[] = selectedGivenTime.split(":");

    // Splitting ":" alone gives an empty array, which this check turns into "". Text without a
    // colon throws ArrayIndexOutOfBoundsException at timeArray[1].
    if (timeArray == null || timeArray.length <= 0)
      return "";

    int hrs = Integer.valueOf(timeArray[0]);
    int min = Integer.valueOf(timeArray[1]);

    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.HOUR_OF_DAY, hrs);
    calendar.set(Calendar.MINUTE, min);

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatNeeded);
    return simpleDateFormat.format(calendar.getTime());

  }

  /**
   * Same as getTomorrowDate but one day back.
   */
  public String getYesterdayDate(String selectedGivenTime, String formatNeeded) {

    if (selectedGivenTime == null || selectedGivenTime.isEmpty())
      return "";

    String timeArray[] = selectedGivenTime.split(":");

    if (timeArray == null || timeArray.length <= 0)
      return "";

    int hrs = Integer.valueOf(timeArray[0]);
    int min = Integer.valueOf(timeArray[1]);

    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, -1);
    calendar.set(Calendar.HOUR_OF_DAY, hrs);
    calendar.set(Calendar.MINUTE, min);

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatNeeded);
    return simpleDateFormat.format(calendar.getTime());

  }

  /**
   * Years as strings from the current year down to 1900 inclusive, newest first, so their count is
   * the current year minus 1899.
   */
  public static ArrayList<String> getYears() {
    int maxYear = Calendar.getInstance().get(Calendar.YEAR);
    ArrayList<String> allYears = new ArrayList<>();

    for (int i = maxYear; i >= START_YEAR; i--)
      allYears.add(i + "");

    return allYears;
  }

  /**
   * Time picker that opens at the time parsed from the view's text when it is valid in dateFormat,
   * otherwise at now. Cancel restores the text with preTime appended, as in the other time picker.
   */
  public void showTimePickerDialog(FragmentActivity mAct, View view, String dateFormat) {

    tvShowDateTime = (TextView) view;
    String dateString = getPreText();

    Date date = null;
    if (TextUtils.isValidValues(dateString) && DateTimeUtil.isDateValid(dateString, dateFormat))
      date = DateTimeUtil.getFormattedDate(dateFormat, dateString);

    Calendar calendar = Calendar.getInstance();
    if (date != null)
      calendar.setTime(date);

    dismissDialog(mTimePickerDialog);
    mTimePickerDialog = TimePickerDialog.newInstance(this, calendar
            .get(Calendar.HOUR_OF_DAY), calendar
            .get(Calendar.MINUTE), false);
    mTimePickerDialog.vibrate(false);
    mTimePickerDialog.enableSeconds(false);
    mTimePickerDialog.enableMinutes(true);
    mTimePickerDialog.setCancelable(true);
    mTimePickerDialog.setCancelText(CANCEL);
    mTimePickerDialog.setOkText(DONE);
    mTimePickerDialog.setAccentColor(ContextCompat.getColor(mAct, R.color.colorPrimaryDark));
    mTimePickerDialog.setOnCancelListener(dialog -> {
      String time = tvShowDateTime.getText().toString();
      if (TextUtils.isValidValues(preTime))
        time = time + " " + preTime;

      time = time.trim();
      tvShowDateTime.setText(time);
      tvShowDateTime.setTag(time);
      preTime = "";
    });
    mTimePickerDialog.show(getFragManager(mAct), TIME_PICKER_DIALOG_TAG);
  }


  /**
   * Dismisses only a dialog that is currently added; any exception from dismiss is logged, not
   * thrown, so a show call always goes on.
   */
  private void dismissDialog(DatePickerDialog datePickerDialog) {
    try {
      if (datePickerDialog != null && datePickerDialog.isAdded()) {
        datePickerDialog.dismiss();
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private void dismissDialog(TimePickerDialog timePickerDialog) {
    try {
      if (timePickerDialog != null && timePickerDialog.isAdded()) {
        timePickerDialog.dismiss();
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  /**
   * Caps the picker at yesterday, keeping today and later days unselectable.
   */
  private void disableCurrentDate() {
    if (mDatePickerDialog != null) {
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DAY_OF_YEAR, -1);
      mDatePickerDialog.setMaxDate(calendar);
    }
  }

  /**
   * Range from the first day of the current month to now.
   */
  private void disablePastMonAndFuture() {
    if (mDatePickerDialog != null) {
      mDatePickerDialog.setMaxDate(Calendar.getInstance());
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      mDatePickerDialog.setMinDate(calendar);
    }
  }

  /**
   * Called after onTimeSet has written the view.
   */
  public interface OnTimeSetCustomListener {
    public void onTimeSetCustom();
  }

  /**
   * Called after onDateSet has written the view.
   */
  public interface OnDateSetCustomListener {
    public void onDateSetCustom();
  }

  public interface OnDateCancelListener {
    public void onDateCancel();
  }

  /**
   * Called after a time cancel has restored the view text.
   */
  public interface OnTimeCancelListener {
    public void onTimeCancel();
  }
}
