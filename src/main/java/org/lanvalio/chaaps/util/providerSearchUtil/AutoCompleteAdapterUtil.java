/*
 * Drives a type-ahead dropdown backed by a remote search. The adapter's Filter takes typed text on
 * Android's filter worker thread and builds a request URL from the configured base URL. It fetches
 * the response through ServiceUtil and hands the raw string to an AutoCompleteResponseListener,
 * which parses it and feeds a list back through an AutoCompleteDataListener. The adapter shows
 * each entry with a name, an optional speciality and a provider or patient image.
 * getAutocompleteAdapter builds on the stored mActivity, so setParams or setParamsWithPracticeId
 * comes first. Shared flags decide whether a query is sent at once, deferred on a Timer, or not
 * sent.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class AutoCompleteAdapterUtil<T> {

    /**
     * Milliseconds a deferred query waits, as passed to Timer.schedule.
     */
    public static final int DELAY = 400;

    /**
     * Moves adapter updates onto the main thread from the filter worker and Timer threads.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private FragmentActivity mActivity;
    private AutoCompleteResponseListener mResponseListener;
    private OnTextUpdateListener mOnTextUpdateListener;
    private AQuery mAQuery;
    private int mLayoutId;
    private String mUrl;
    private String mPracticeId;
    /**
     * True only while performFiltering makes a direct request. Queries that arrive meanwhile take
     * the Timer path.
     */
    private boolean isSearching = false;
    /**
     * False stops all requests: filtering returns the current list, publishResults ignores results
     * and autocomplete returns at once.
     */
    private boolean mIsSearchEnabled = true;
    /**
     * False lets typing clear the shown list without sending any request.
     */
    private boolean mIsSearchable = true;
    /**
     * Latest deferred-query timer, cancelled when a newer query is deferred.
     */
    private Timer mTimer;

    /**
     * Returns a new, unconfigured instance on each call and shares nothing with this one.
     */
    public AutoCompleteAdapterUtil getInstance() {
        return new AutoCompleteAdapterUtil();
    }

    public void setOnTextUpdateListener(OnTextUpdateListener listener) {
        this.mOnTextUpdateListener = listener;
    }

    public void setIsSearchable(boolean isSearchable) {
        this.mIsSearchable = isSearchable;
    }

    /**
     * Both setters turn searching back on. setParams keeps any practice id set earlier.
     */
    public void setParams(FragmentActivity activity, AQuery aQuery,
                          String url, int layoutId, AutoCompleteResponseListener listener) {
        mActivity = activity;
        mAQuery = aQuery;
        mUrl = url;
        mLayoutId = layoutId;
        mResponseListener = listener;
        mIsSearchable = true;
        mIsSearchEnabled = true;
    }

    public void setParamsWithPracticeId(FragmentActivity activity, AQuery aQuery,
                          String url, String practiceId, int layoutId, AutoCompleteResponseListener listener) {
        mActivity = activity;
        mAQuery = aQuery;
        mUrl = url;
        mPracticeId = practiceId;
        mLayoutId = layoutId;
        mResponseListener = listener;
        mIsSearchable = true;
        mIsSearchEnabled = true;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        mIsSearchEnabled = searchEnabled;
    }

    /**
     * Each call creates a new adapter. A Timer is made only for a deferred query and ends once
     * that query has run.
     */
    public AutoCompleteTextAdapter getAutocompleteAdapter() {
        return new AutoCompleteTextAdapter(mActivity);
    }

    /**
     * Checks only for null, so a finishing activity still passes.
     */
    private boolean isValidAct() {
        return mActivity != null;
    }

    /**
     * Runs on the caller's thread. Within this class it is called only from the main thread.
     */
    public void hideProgressView() {
        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, mLayoutId);
    }

    /**
     * Posts to the main thread because its callers run on the filter worker or Timer thread.
     */
    private void showProgressView() {
        if(isValidAct()) {
            mActivity.runOnUiThread(() -> AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, mLayoutId));
        }
    }

    /**
     * Dropdown adapter whose count and items come from suggestions, not from ArrayAdapter's own
     * list.
     */
    public class AutoCompleteTextAdapter extends ArrayAdapter<AutoCompleteObject> implements Filterable {

        /**
         * Placeholder shown until a downloaded photo replaces it, or in place of one.
         */
        private int imgId = org.doctome.telemed.R.drawable.male_contact_picture_circle;

        // this is how are going to display our result
        private ArrayList<AutoCompleteObject> suggestions = new ArrayList<>();
        private LayoutInflater mInflater;


        AutoCompleteTextAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            mInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public AutoCompleteObject getItem(int position) {
            // Out-of-range positions and an empty or invalid list give null, and getView then
            // leaves the row's contents as they are.
            if (ListUtil.isValidList(suggestions) && position < suggestions.size()) {
                return suggestions.get(position);
            }
            return null;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            AutoCompleteTextAdapter.ViewHolder holder;
            View view;
            AutoCompleteObject item = getItem(position);

            // Each new row is inflated once and its views cached in a ViewHolder tag, and recycled
            // rows reuse that tag.
            if (convertView == null) {
                holder = new AutoCompleteTextAdapter.ViewHolder();
                view = mInflater.inflate(R.layout.autocomplete_text,
                        parent, false);

                holder.textViewName = view
                        .findViewById(R.id.autocomplete_name);

                holder.textViewSecondName = view.findViewById(R.id.autocomplete_codeText);

                holder.imgSearchedProvider = view.findViewById(R.id.imgSearchedProvider);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AutoCompleteTextAdapter.ViewHolder) view.getTag();
            }

            if (item != null) {
                try {
                    if (TextUtils.isValidValues(item.name)) {
                        holder.textViewName.setText(item.name);
                    }

                    if (TextUtils.isValidValues(item.speciality)) {
                        holder.textViewSecondName.setText(item.speciality);
                        holder.textViewSecondName.setVisibility(View.VISIBLE);
                    } else {
                        holder.textViewSecondName.setVisibility(View.GONE);
                    }

                    // imageId takes priority over ptImageId. The placeholder is set first so a
                    // recycled row starts from it, and a download starts only for ids that pass
                    // isPositiveInt.
                    if (TextUtils.isTextValid(item.imageId)) {
                        holder.imgSearchedProvider.setImageResource(imgId);

                        if (TextUtils.isPositiveInt(item.imageId)) {
                            BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(item.imageId), holder.imgSearchedProvider, imgId);
                        }
                        holder.imgSearchedProvider.setVisibility(View.VISIBLE);
                    } else if (TextUtils.isTextValid(item.ptImageId)) {
                        holder.imgSearchedProvider.setImageResource(imgId);
                        if (TextUtils.isPositiveInt(item.ptImageId)) {
                            BaseService.downloadImageWithVolley(Util.getPatientImgUrl(item.ptImageId), holder.imgSearchedProvider, imgId);
                        }
                        holder.imgSearchedProvider.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgSearchedProvider.setImageResource(imgId);
                        holder.imgSearchedProvider.setVisibility(View.GONE);
                    }
                } catch (Exception ignore) {
                }
            }
            return view;
        }

        /**
         * Needed after the Timer callback assigns a list that may be null, so getCount never sees
         * null.
         */
        private void initSuggestions() {
            if (suggestions == null) {
                suggestions = new ArrayList<>();
            }
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // The Filter has no fields of its own. It reads and writes the adapter's suggestions
            // and the outer search flags.
            return new Filter() {
                @Override
                protected Filter.FilterResults performFiltering(final CharSequence charSequence) {
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    // With search off, the current suggestions come back unchanged and no request
                    // is made.
                    if(!mIsSearchEnabled) {
                        if (suggestions != null) {
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();
                        }
                        return filterResults;
                    }
                    else {
                        // A null constraint returns empty results without a request and without
                        // clearing the list.
                        if (charSequence != null) {
                            try {
                                // The list is cleared on the UI thread together with the
                                // invalidation.
                                mUiHandler.post(() -> {
                                    suggestions.clear();
                                    notifyDataSetInvalidated();
                                });
                                // When not searchable, the list is still cleared above but no
                                // request is sent, so filterResults stays empty.
                                if (mIsSearchable) {
                                    if (!isSearching) {
                                        isSearching = true;

                                        showProgressView();
                                        // call the api and get result here
                                        try {
                                            // The callback fills filterResults only if it runs
                                            // before autocomplete returns, because filterResults
                                            // is returned right afterwards. A null list counts as
                                            // empty (count 0).
                                            autocomplete(charSequence.toString(), list -> {
                                                Logger.log("autocomplete 3::" + Util.getTimeInMilli());
                                                ArrayList<AutoCompleteObject> found = list != null ? list : new ArrayList<>();

                                                filterResults.values = found;
                                                filterResults.count = found.size();
                                            });
                                        } finally {
                                            // Reset once the request has returned, whether or
                                            // not its callback ran.
                                            isSearching = false;
                                        }
                                    } else {
                                        // Cancelling the earlier timer drops its pending query.
                                        // For queries at 0 ms and 300 ms, the first is dropped and
                                        // only the second runs, at about 700 ms.
                                        if (mTimer != null) {
                                            try {
                                                mTimer.cancel();
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                        }
                                        // a cancelled timer cannot schedule again; each timer
                                        // ends its thread once its one task has run
                                        final Timer timer = new Timer();
                                        mTimer = timer;
                                        // Runs on the Timer thread after performFiltering has
                                        // returned. It hands its results to the UI thread and does
                                        // not touch isSearching.
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    showProgressView();
                                                    // call the api and get result here
                                                    autocomplete(charSequence.toString(), list -> {
                                                        Logger.log("autocomplete 3::" + Util.getTimeInMilli());
                                                        // This path never goes through publishResults, so
                                                        // OnTextUpdateListener is not called for deferred
                                                        // queries, and the list update happens here instead.
                                                        mUiHandler.post(() -> {
                                                            suggestions = list;

                                                            initSuggestions();

                                                            notifyDataSetChanged();
                                                            hideProgressView();
                                                        });
                                                    });
                                                } finally {
                                                    timer.cancel();
                                                }
                                            }
                                        }, DELAY);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                        return filterResults;
                    }
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // With search off, the results are ignored and the adapter keeps its list.
                    if(!mIsSearchEnabled) {
                        return;
                    }

                    if (isValidAct()) {
                        // publishResults is called on the main thread, so runOnUiThread runs this
                        // block at once.
                        mActivity.runOnUiThread(() -> {
                            try {
                                // Both enabled branches of performFiltering store an ArrayList or
                                // nothing, and nothing becomes an empty list here.
                                suggestions = results != null && results.values != null
                                        ? (ArrayList<AutoCompleteObject>) results.values : new ArrayList<>();
                                if (results != null && results.count > 0) {
                                    // clear() empties ArrayAdapter's own list, not suggestions,
                                    // which the overridden getCount and getItem still read.
                                    clear();
                                    notifyDataSetChanged();
                                } else {
                                    // Zero results, including a null results object, invalidate
                                    // the data set instead of reporting a change.
                                    notifyDataSetInvalidated();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            hideProgressView();
                            if (mOnTextUpdateListener != null) {
                                // Appending "" turns even a null constraint into a string, which
                                // must then pass isValidValues.
                                if (TextUtils.isValidValues(constraint + "")) {
                                    mOnTextUpdateListener.onUpdateText(constraint + "");
                                }
                            }
                        });
                    }
                }
            };
        }

        /**
         * Row views cached on each inflated row through setTag.
         */
        private class ViewHolder {
            RoundedImageView imgSearchedProvider;
            TextView textViewName;
            TextView textViewSecondName;
        }

    }

    /**
     * Runs only on the filter worker or Timer thread, so this class never sends the request from
     * the main thread.
     */
    private void autocomplete(String input, final AutoCompleteDataListener listener) {
        if(!mIsSearchEnabled) {
            return;
        }

        // The input is appended URL-encoded, e.g. a mUrl ending in "q=" with input "ann & co"
        // gives "...q=ann+%26+co".
        String url = mUrl + BaseService.encodeUrlString(input);
        // mPracticeId is set only by setParamsWithPracticeId and decides which BaseService method
        // finishes the URL.
        url = TextUtils.isTextValid(mPracticeId) ? BaseService.getTimeZoneOffSetWPractice(url, mPracticeId) : BaseService.getTimeZoneOffSet(url);
        Logger.log("callServiceWithHttpConnection::" + url);
        String response = ServiceUtil.getInstance().getServiceResponseAsString(url);

        // Parsing is left to mResponseListener. Without one, the callback never runs and the
        // filter results stay empty.
        if (mResponseListener != null) {
            mResponseListener.serviceResponse(response, listener);
        }
    }

    /**
     * Only later requests use the new base URL, and the encoded input is appended after it.
     */
    public void updateDynamicUrl(String updatedUrl) {
        this.mUrl = updatedUrl;
    }

}
