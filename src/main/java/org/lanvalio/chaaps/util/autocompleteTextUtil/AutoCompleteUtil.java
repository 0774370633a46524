/*
 * Static helpers drive autocomplete fields built from a FrameLayout that holds a
 * FloatLabeledEditText, an AutoCompleteTextView, a spinning progress circle, an image and a cross
 * image, each found by a fixed resource id. The text view is fetched from the frame id, and the
 * progress, image and cross views are toggled by visibility around a search. Item-click and
 * text-change callbacks are attached separately. setWithLocalData instead feeds a fixed list
 * through the private LocalDataAdapter, whose filter does a case-insensitive substring match on
 * each item's toString. Delayed posts on a Handler of the calling thread let the view settle
 * before text is set or the drop-down is shown.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.FloatLabeledEditText;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.InputUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.providerSearchUtil.AutoCompleteAdapterUtil;

public class AutoCompleteUtil
{
    public static final String USER_ID = "user_id", TITLE = "title", OBJECT = "object";
    public static String ID = "id", SPECIALITY = "specialty", NAME = "name", LOCATION = "location", IMG_ID = "img_id", SPECIALITY_ID = "specialty_id", PT_IMG_ID = "pt_img_id",
            PHONE = "phone", EMAIL = "email", FAX = "fax", DESCRIPTION = "description",BILL_TYPE="billtype", LINK = "link", CODE = "code", FORMAT = "format", PID = "pid";
    /**
     * Wait in milliseconds between attaching a LocalDataAdapter and calling showDropDown in
     * setWithLocalData.
     */
    public static final int DELAY_MILLIS = 350;

    /**
     * Gets floating custom auto complete text view.
     *
     * @param aq       the aq
     * @param layoutId the layout id
     * @param hint     the hint
     * @return the floating auto complete text view
     */
    public static AutoCompleteTextView getCustomAutoCompleteTv(AQuery aq, int layoutId, String hint, boolean isRequiredField)
    {
        // The view behind layoutId must be a FrameLayout, or the cast throws. This variant does no
        // null check and assigns no new view id.
        FrameLayout autoCompleteFrame = (FrameLayout) aq.id(layoutId).getView();
        FloatLabeledEditText editText = autoCompleteFrame.findViewById(R.id.autoCompleteFloatLabeled);
        editText.setHint(Util.getSpannedString(aq.getContext(), hint, isRequiredField));
        AutoCompleteTextView autoCompleteTextView = editText.findViewById(R.id.customAutoCompleteTv);
        // Suggestions are requested only once at least three characters are typed.
        autoCompleteTextView.setThreshold(3);
        return autoCompleteTextView;
    }

    /**
     * Gets floating auto complete text view.
     *
     * @param aq         the aq
     * @param layoutId   the layout id
     * @param hintString the hint string
     * @return the floating auto complete text view
     */
    public static AutoCompleteTextView getFloatingAutoCompleteTv(AQuery aq, int layoutId, String hintString, boolean isRequiredField)
    {
        FrameLayout autoCompleteFrame = (FrameLayout) aq.id(layoutId).getView();
        AutoCompleteTextView autoCompleteTextView = getAutoCompleteLayout(autoCompleteFrame, hintString, isRequiredField);
        if (autoCompleteTextView != null)
        {
            autoCompleteTextView.setThreshold(3);
            // Gives each returned field a fresh id from the shared counter, so two fields inflated
            // from the same layout do not share that layout's fixed id.
            autoCompleteTextView.setId(++InputUtil.sFieldsIdCount);
        }
        return autoCompleteTextView;
    }

    /**
     * Adds the auto complete layout.
     *
     * @param autoCompleteFrame the auto complete frame
     * @param hintString        the hint string
     * @return the auto complete text view
     */
    private static AutoCompleteTextView getAutoCompleteLayout(FrameLayout autoCompleteFrame, String hintString, boolean isRequiredField)
    {
        FloatLabeledEditText editText = autoCompleteFrame.findViewById(R.id.autoCompleteFloatLabeled);
        // hintString must not be null. An empty hint leaves the current hint in place, which the
        // cross click handler relies on when it only needs the text view.
        if (!hintString.isEmpty())
        {
            SpannableStringBuilder builder = Util.getSpannedString(autoCompleteFrame.getContext(), hintString, isRequiredField);
            // If Util.getSpannedString returns null, the hint set in the layout is kept.
            if (builder != null) editText.setHint(builder);
        }
        return editText.findViewById(R.id.customAutoCompleteTv);
    }

    /**
     * Show auto complete progress view.
     *
     * @param aq     the aq
     * @param layout the layout
     */
    public static void showAutoCompleteProgressView(AQuery aq, int layout)
    {
        if (aq != null)
        {

            FrameLayout autoCompleteFrame = (FrameLayout) aq.id(layout).getView();
            if (autoCompleteFrame != null)
            {
                CircleProgressView circleView = autoCompleteFrame.findViewById(R.id.autoCompleteCircleView);
                if (circleView != null)
                {
                    // Text inside the circle is hidden and the circle spins indefinitely until
                    // hideAutoCompleteProgressView stops it.
                    circleView.setShowTextWhileSpinning(false);
                    circleView.spin();
                    circleView.setSpinSpeed(5);
                    circleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hide auto complete progress view.
     *
     * @param aq     the aq
     * @param layout the layout
     */
    public static void hideAutoCompleteProgressView(AQuery aq, int layout)
    {
        // Unlike the show method there is no null check on aq, so a null aq or a failed cast is
        // logged here instead of thrown.
        try
        {
            FrameLayout autoCompleteFrame = (FrameLayout) aq.id(layout).getView();
            if (autoCompleteFrame != null)
            {
                CircleProgressView circleView = autoCompleteFrame.findViewById(R.id.autoCompleteCircleView);
                if (circleView != null)
                {
                    // The spinner is stopped before it is hidden, so no animation keeps running on
                    // a GONE view.
                    circleView.stopSpinning();
                    circleView.clearAnimation();
                    circleView.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Only toggles visibility. It does nothing when aq or the frame is null, and
     * hideAutoCompleteImage mirrors it.
     */
    public static void showAutoCompleteImage(AQuery aq, int layout)
    {

        if (aq != null)
        {
            FrameLayout autoCompleteFrame = (FrameLayout) aq.id(layout).getView();
            if (autoCompleteFrame != null)
            {
                autoCompleteFrame.findViewById(R.id.customAutoCompleteImageView).setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hideAutoCompleteImage(AQuery aq, int layout)
    {
        if (aq != null)
        {
            FrameLayout autoCompleteFrame = (FrameLayout) aq.id(layout).getView();
            if (autoCompleteFrame != null)
            {
                autoCompleteFrame.findViewById(R.id.customAutoCompleteImageView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets an image in auto complete view as a cross and if click-able is set to true, Auto complete text view will be cleared.
     *
     * @param aq                    Auto query
     * @param layout                Id of the auto complete view's parent frame layout
     * @param setCrossClickListener Click-able
     */
    public static void showAutoCompleteCrossImage(AQuery aq, int layout, boolean setCrossClickListener, final AutoCompleteCrossListener mListener)
    {


        if (aq != null)
        {
            final FrameLayout mAutoCompleteFrame = (FrameLayout) aq.id(layout).getView();
            if (mAutoCompleteFrame != null)
            {
                mAutoCompleteFrame.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(View.VISIBLE);
                // Without this flag the cross is only shown. Any click listener set by an earlier
                // call stays attached, because setOnClickListener replaces listeners but is not
                // called here.
                if (setCrossClickListener)
                {
                    try
                    {
                        mAutoCompleteFrame.findViewById(R.id.customAutoCompleteCrossImage).setOnClickListener(v ->
                        {
                            // An empty hint makes getAutoCompleteLayout only look up the text view
                            // and leave the hint untouched.
                            final AutoCompleteTextView mAutoCompleteTv = getAutoCompleteLayout(mAutoCompleteFrame, "", false);
                            if (mAutoCompleteTv != null)
                            {
                                // Clearing the text fires the field's text watchers, such as the
                                // one from setAfterTextChangeListener, before the cross is hidden
                                // and the listener is told. The keyboard then opens so the user
                                // can type a new query.
                                mAutoCompleteTv.setText("");
                                KeyBoardUtil.showKeyboard(mAutoCompleteTv);
                            }
                            // Uses the same aq and layout captured when the listener was set, so
                            // the cross of this frame is the one hidden.
                            hideAutoCompleteCrossImage(aq, layout);
                            if (mListener != null) mListener.onCrossClicked();
                        });
                    }
                    catch (Exception e)
                    {
                        Logger.logException(e);
                    }

                }
            }
        }
    }

    /**
     * Hide auto complete cross image.
     *
     * @param aq     the aq
     * @param layout the layout
     */
    public static void hideAutoCompleteCrossImage(AQuery aq, int layout)
    {
        // Unlike the show methods, aq and the frame are assumed non-null here.
        final FrameLayout autoCompleteFrame = (FrameLayout) aq.id(layout).getView();
        autoCompleteFrame.findViewById(R.id.customAutoCompleteCrossImage).setVisibility(View.GONE);

    }

    /**
     * Sets item listener.
     *
     * @param mAactvName the mAactv name
     */
    public static void setItemListener(AutoCompleteTextView mAactvName, final OnAutoCompleteListener mOnAutoCompleteListener)
    {
        // The adapter must hold AutoCompleteObject items, or the cast throws on click. Null items
        // or a null callback are ignored.
        mAactvName.setOnItemClickListener((parent, view, position, id) ->
        {
            AutoCompleteObject mSelectedObj = (AutoCompleteObject) parent.getItemAtPosition(position);
            if (mSelectedObj != null && mOnAutoCompleteListener != null)
            {
                mOnAutoCompleteListener.onItemClicked(mSelectedObj);
            }
        });
    }

    /**
     * Sets after text change listener.
     *
     * @param editText the edit text
     */
    public static void setAfterTextChangeListener(AutoCompleteTextView editText, final OnDoneListener listener)
    {
        editText.addTextChangedListener(new InputTextWatcher()
        {

            @Override
            public void afterTextChanged(final Editable s)
            {
                // The parent watcher's afterTextChanged runs first, then the callback.
                super.afterTextChanged(s);
                if (listener != null)
                {
                    // Runs on every text change, including programmatic ones from setDefaultData
                    // or the cross handler, not only on user typing.
                    listener.performDone();
                }
            }

        });
    }

    /**
     * Dismiss drop down.
     *
     * @param mAutoCompleteTextView the m auto complete text view
     */
    public static void dismissDropDown(AutoCompleteTextView mAutoCompleteTextView)
    {
        if (mAutoCompleteTextView != null)
        {
            // Dismisses only when the popup is actually showing, so calling this on a closed field
            // is a no-op.
            if (mAutoCompleteTextView.isPopupShowing())
            {
                mAutoCompleteTextView.dismissDropDown();
            }
        }
    }

    /**
     * Appends one patient row to layout. The row is a vertical container tagged mViewId that holds
     * a highlighted horizontal line (round avatar, name, then a gender/DOB/age line and an
     * optional cross) followed by a 20px transparent spacer.
     */
    private void addNewPatientRow(final FragmentActivity mContext, final LinearLayout layout, Patient mPatient, final String mViewId, boolean showCross)
    {
        int padding = Util.pxToDp(mContext, 20);
        int size = Util.dpToPx(mContext, 40);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout rootLayout = new LinearLayout(mContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootParams);
        // The tag lets the cross's click handler find this container again with findViewWithTag.
        rootLayout.setTag(mViewId);


        LinearLayout innerLayout = new LinearLayout(mContext);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setPadding(padding, padding, padding, padding);
        innerLayout.setLayoutParams(rootParams);
        innerLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.row_highlight));
        innerLayout.setGravity(Gravity.CENTER_VERTICAL);

        RoundedImageView imageView = new RoundedImageView(mContext);
        // These params are shared by the avatar and the remove icon, so both are size by size with
        // 10px margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(10, 10, 10, 10);
        imageView.setBackgroundResource(R.drawable.cross);
        imageView.setBorderColor(ContextCompat.getColor(mContext, R.color.home_pt_name));
        imageView.setOval(true);
        imageView.setLayoutParams(params);
        String url = Util.getPatientImgUrl(mPatient.pid);
        // Loads the avatar by the patient's pid and falls back to the default contact picture.
        BaseService.downloadImageWithVolley(url, imageView, R.drawable.male_contact_picture_circle);
        innerLayout.addView(imageView);


        LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the text column take all width left between the avatar
        // and the cross.
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        textLayoutParam.setMargins(10, 0, 0, 0);
        textLayout.setLayoutParams(textLayoutParam);

        TextView nameTv = new TextView(mContext);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.summary_text_color));
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameTv.setGravity(Gravity.CENTER_VERTICAL);
        nameTv.setLayoutParams(nameParams);
        nameTv.setText(mPatient.name);
        textLayout.addView(nameTv);

        TextView genderDob = new TextView(mContext);
        genderDob.setTextColor(ContextCompat.getColor(mContext, R.color.summary_text_color));
        genderDob.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        genderDob.setGravity(Gravity.CENTER_VERTICAL);
        genderDob.setLayoutParams(nameParams);

        // Builds the second line. For example, gender "F" and age "30" with no DOB give "F (30)",
        // a valid DOB gives "F, <DOB> (30)", and age alone gives "30".
        String genDob = "";
        if (mPatient.gender != null && !mPatient.gender.isEmpty())
        {
            genDob += mPatient.gender;
        }
        if (TextUtils.isValidValues(mPatient.getPatientDoB()))
        {
            if (genDob.isEmpty())
            {
                // The DOB is expected in yyyy-MM-dd and is shown as MM/dd/yyyy.
                genDob += DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mPatient.getPatientDoB());
            }
            else
            {
                genDob += ", " + DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mPatient.getPatientDoB());
            }
        }
        if (mPatient.age != null && !mPatient.age.isEmpty())
        {
            if (genDob.isEmpty())
            {
                genDob += mPatient.age;
            }
            else
            {
                genDob += " (" + mPatient.age + ")";
            }

        }
        genderDob.setText(genDob);
        textLayout.addView(genderDob);
        innerLayout.addView(textLayout);


        ImageView removeIv = new ImageView(mContext);
        removeIv.setBackgroundResource(R.drawable.cross);
        removeIv.setLayoutParams(params);
        removeIv.setTag(mViewId);
        // The click listener below is attached even when the cross is not added, but then it
        // cannot be clicked.
        if (showCross) innerLayout.addView(removeIv);
        removeIv.setOnClickListener(view ->
        {
            try
            {
                // Removes the first child of layout carrying this tag. With duplicate mViewId
                // values, the first matching row goes, which may not be the clicked one.
                if (layout.findViewWithTag(view.getTag()) != null)
                {
                    layout.removeView(layout.findViewWithTag(view.getTag()));
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        });

        View divider = new View(mContext);
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        divider.setBackgroundColor(Color.TRANSPARENT);
        divider.setLayoutParams(dividerParam);

        rootLayout.addView(innerLayout);
        rootLayout.addView(divider);
        layout.addView(rootLayout);
    }

    /**
     * Sets default data.
     *
     * @param autoCompleteTv the auto complete tv
     * @param mAdapterUtil   the mr adapter util
     * @param defaultText    the default text
     */
    public static void setDefaultData(AutoCompleteTextView autoCompleteTv, final AutoCompleteAdapterUtil mAdapterUtil, final String defaultText)
    {
        // After 400 ms, sets the text with the adapter util's searchable flag turned off and turns
        // it back on immediately after. A null defaultText shows as the text "null", because of
        // the string concatenation.
        new Handler().postDelayed(() ->
        {
            if (mAdapterUtil != null && autoCompleteTv != null)
            {
                mAdapterUtil.setIsSearchable(false);
                autoCompleteTv.setText("" + defaultText);
                mAdapterUtil.setIsSearchable(true);
            }
        }, 400);
    }

    /**
     * Set with local data with provided text.
     *
     * @param mContext        the app context
     * @param autoCompleteTv  the auto complete tv
     * @param mList           local data which need to set on autocomplete
     * @param defaultSelected default selected text
     * @param mListener       the listener to perform selected item action
     */
    public static void setWithLocalData(final FragmentActivity mContext, final AutoCompleteTextView autoCompleteTv, final ArrayList<?> mList, final String defaultSelected, final OnAutoCompleteSelected mListener)
    {
        // A null text view means nothing is wired. Otherwise the default text is set, and a click,
        // a first touch or an item pick each attach a new LocalDataAdapter over the same list.
        if (autoCompleteTv != null)
        {
            autoCompleteTv.setText("" + defaultSelected);
            // The platform treats a threshold of 0 or less as 1, so filtering starts after the
            // first character.
            autoCompleteTv.setThreshold(0);
            autoCompleteTv.setOnClickListener(view ->
            {
                if (mContext != null && ListUtil.isValidList(mList))
                {
                    autoCompleteTv.setAdapter(new LocalDataAdapter(mContext, mList));
                    // The drop-down opens DELAY_MILLIS after the adapter is attached.
                    new Handler().postDelayed(() ->
                    {
                        autoCompleteTv.showDropDown();
                    }, DELAY_MILLIS);
                }
            });

            // A first tap on an unfocused field is consumed by focusing and may not produce a
            // click, so ACTION_UP on an unfocused view opens the list here too. Returning false
            // lets normal touch handling continue.
            autoCompleteTv.setOnTouchListener((v, event) ->
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!v.hasFocus() && mContext != null && ListUtil.isValidList(mList))
                    {
                        autoCompleteTv.setAdapter(new LocalDataAdapter(mContext, mList));
                        new Handler().postDelayed(() ->
                        {
                            autoCompleteTv.showDropDown();

                        }, DELAY_MILLIS);
                    }
                }
                return false;
            });

            autoCompleteTv.setOnItemClickListener((parent, view, position, id) ->
            {
                if (parent != null)
                {
                    Object object = parent.getItemAtPosition(position);
                    if (mListener != null && object != null && mContext != null && ListUtil.isValidList(mList))
                    {
                        // A new adapter restores the full list before the text changes. The
                        // listener receives the raw list item, and the box then shows its
                        // toString.
                        autoCompleteTv.setAdapter(new LocalDataAdapter(mContext, mList));
                        mListener.onItemSelected(object);
                        autoCompleteTv.setText("" + object.toString());
                        KeyBoardUtil.hideKeyboardView(autoCompleteTv);
                    }
                }
            });
        }
    }

    /**
     * Sets default data.
     *
     * @param autoCompleteTv the auto complete tv
     * @param defaultText    the default text
     */
    public static void setDefaultData(AutoCompleteTextView autoCompleteTv, final String defaultText)
    {
        // Same 400 ms delayed set as the other overload, but without toggling any adapter search
        // flag.
        new Handler().postDelayed(() ->
        {
            if (autoCompleteTv != null)
            {
                autoCompleteTv.setText("" + defaultText);
            }
        }, 400);
    }

    /**
     * Replaces the hint with label colored as selected or disabled. label must be non-null, and
     * the span covers its whole length.
     */
    public static void updateHintColor(AQuery aq, boolean isSelectedColor, int viewId, String label)
    {
        if (aq != null)
        {
            FrameLayout autoCompleteFrame = (FrameLayout) aq.id(viewId).getView();
            if (autoCompleteFrame != null)
            {
                FloatLabeledEditText editText = autoCompleteFrame.findViewById(R.id.autoCompleteFloatLabeled);
                if (editText != null)
                {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString str1 = new SpannableString(label);
                    if (isSelectedColor)
                    {
                        str1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(aq.getContext(), R.color.summary_text_color)), 0, label.length(), 0);
                        builder.append(str1);
                    }
                    else
                    {
                        str1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(aq.getContext(), R.color.disable_auto_complete_color)), 0, label.length(), 0);
                        builder.append(str1);
                    }
                    editText.setHint(builder);
                }
            }
        }
    }


    //This class is created for local search (local data) to list of any type

    //-------------------------------------------------------------------------------------------------
    private static class LocalDataAdapter extends BaseAdapter implements Filterable
    {
        /**
         * mSuggestions is what the drop-down shows. mDataList is the source list and is only read.
         */
        private ArrayList<Object> mSuggestions;
        private FragmentActivity mContext;
        private ArrayList<?> mDataList;

        private LocalDataAdapter(FragmentActivity mContext, ArrayList<?> mDataList)
        {
            this.mContext = mContext;
            this.mDataList = mDataList;
            // Starts with every source item visible, or an empty list when the source is null or
            // invalid.
            setDefaultDataForDropDown();
        }

        private void setDefaultDataForDropDown()
        {
            mSuggestions = new ArrayList<>();
            if (ListUtil.isValidList(mDataList))
            {
                mSuggestions.addAll(mDataList);
            }
        }

        @Override
        public int getCount()
        {
            return (ListUtil.isValidList(mSuggestions)) ? mSuggestions.size() : 0;
        }

        @Override
        public Object getItem(final int i)
        {
            // Indexes past the end yield null instead of throwing.
            if (ListUtil.isValidList(mSuggestions) && i < mSuggestions.size())
            {
                return mSuggestions.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(final int i)
        {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int i, final View convertView, final ViewGroup viewGroup)
        {
            View view = convertView;
            // A view is inflated only when there is no recycled view and a parent exists. If both
            // are missing, null is returned.
            if (view == null && viewGroup != null)
            {
                view = ListItemUtil.getInflatedLayout(mContext, R.layout.dialog_list_item, viewGroup);
                ViewHolder mHolder = new ViewHolder();
                mHolder.title = ListItemUtil.getTV(view, R.id.dialogListItemTitle);
                view.setTag(mHolder);
            }
            if (ListUtil.isValidList(mSuggestions) && i < mSuggestions.size())
            {
                Object mSuggestion = mSuggestions.get(i);
                if (view != null)
                {
                    ViewHolder mHolder = (ViewHolder) view.getTag();
                    if (mHolder != null)
                    {
                        if (mSuggestion != null)
                        {
                            // Each row shows the item's toString, and null items leave the
                            // recycled text unchanged.
                            mHolder.title.setText("" + mSuggestion.toString());
                        }
                    }
                }
            }
            return view;
        }

        @Override
        public Filter getFilter()
        {
            return new Filter()
            {
                // Note that it is executed on the Worker thread.
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint returns the source list itself with its size. A non-null
                    // constraint, even an empty one, goes through getFilteredData.
                    if (constraint != null)
                    {
                        // If getFilteredData throws, the result count stays 0, so the list shows
                        // empty.
                        try
                        {
                            // Invalidates the visible list on the UI thread before the worker
                            // computes new matches.
                            mContext.runOnUiThread(() -> notifyDataSetInvalidated());
                            ArrayList<Object> filtered = getFilteredData(constraint);

                            if (filtered == null)
                            {
                                filtered = new ArrayList<>();
                            }
                            filterResults.values = filtered;
                            filterResults.count = filtered.size();
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }
                    }
                    else
                    {
                        if (ListUtil.isValidList(mDataList))
                        {
                            filterResults.values = mDataList;
                            filterResults.count = mDataList.size();
                        }
                    }
                    return filterResults;
                }

                // Note that it is executed on the UI thread.
                @Override
                protected void publishResults(CharSequence contraint, FilterResults filterResults)
                {
                    // Filter already calls this on the UI thread, so runOnUiThread runs the block
                    // at once there.
                    mContext.runOnUiThread(() ->
                    {
                        try
                        {
                            // With a null constraint mSuggestions is kept as it is, and only the
                            // notify call below depends on the count.
                            if (contraint != null)
                            {
                                mSuggestions = (filterResults != null && filterResults.values != null) ? (ArrayList<Object>) filterResults.values : new ArrayList<>();
                            }
                            // A positive count redraws the rows. Zero marks the data invalid,
                            // which lets the drop-down close.
                            if (filterResults != null && filterResults.count > 0)
                            {
                                notifyDataSetChanged();
                            }
                            else
                            {
                                notifyDataSetInvalidated();
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }
                    });
                }
            };
        }

        /**
         * Gets the items whose text contains the constraint, ignoring case.
         *
         * @param constraint the constraint
         * @return the matching items
         */

        private ArrayList<Object> getFilteredData(CharSequence constraint)
        {
            // Lowercases both sides and keeps items whose text contains the constraint. For
            // example, "PIR" against "Aspirin" and "Ibuprofen" keeps only "Aspirin". An empty
            // constraint keeps every item, and a null item or null source throws, which
            // performFiltering logs.
            ArrayList<Object> list = new ArrayList<>();
            for (Object obj : mDataList)
            {
                constraint = constraint.toString().toLowerCase();
                String data = obj.toString().toLowerCase();
                if (data.contains(constraint) || data.equalsIgnoreCase(constraint.toString()))
                {
                    list.add(obj);
                }
            }
            return list;
        }
    }

    // The Class ViewHolder.
    private static class ViewHolder
    {
        /**
         * The title.
         */
        public TextView title;
    }

    //-------------------------------------------------------------------------------------------------

}
