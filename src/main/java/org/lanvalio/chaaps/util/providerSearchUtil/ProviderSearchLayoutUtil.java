/*
 * Binds a provider search widget to an inflated layout: an autocomplete field that queries a URL
 * chosen by search type, and a panel showing the picked provider's name, specialty and picture
 * with a remove cross. Calls must come in order: setSearchLayoutData stores the AQuery, hint,
 * required flag and callback, the returned SearchLayout's setSearchLayout then looks up the views
 * and wires the adapter, and the DefaultProvider it returns presets or adjusts the selection. The
 * inner classes read and write the outer object's fields, and getInstance builds a new object each
 * time, so every widget keeps its own state. Picking a suggestion, presetting a provider or
 * tapping the cross swaps between the panel and the search field, and selections and cross taps
 * are reported through the callback.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.FloatLabeledEditText;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;

public class ProviderSearchLayoutUtil {
    /**
     * Null until setSearchLayout runs; setSpecialityId changes nothing while it is null.
     */
    private ProviderSearchType mProviderSearchType;
    private AQuery mAQuery;
    private boolean mIsRequired;
    /**
     * Used both as the floating hint and, with "Search" removed, as the label above the
     * selected-provider panel.
     */
    private String mHint = "Search provider";
    private ProviderSearchResponseCallback mCallback;

    private AutoCompleteTextView autoTvProviders;
    private TextView tvSearchedProvider;
    private TextView tvProviderSpeciality;
    private RoundedImageView imgSearchedProvider;
    private LinearLayout llProviderPanel;
    private ImageView imgRemoveProvider;
    private TextView tvSelectedProviderHint;
    /**
     * Set only by setSpecialityId and inserted into the search URL there.
     */
    private String mSpecialityId;
    private View mRootView;

    public static ProviderSearchLayoutUtil getInstance() {
        return new ProviderSearchLayoutUtil();
    }

    /**
     * Returns null when context is null; resId must name a view in the activity, and every later
     * view lookup is scoped to it.
     */
    public SearchLayout setSearchLayoutData(String searchHint, FragmentActivity context, int resId, boolean isRequired, ProviderSearchResponseCallback callback) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isAnyValidValues(searchHint)) {
            mHint = searchHint;
        }
        mIsRequired = isRequired;
        mRootView = context.findViewById(resId);
        mAQuery = new AQuery(context, mRootView);
        mCallback = callback;
        return new SearchLayout();
    }

    /**
     * Uses the caller's AQuery as the lookup scope, so mRootView stays unset on this path.
     */
    public SearchLayout setSearchLayoutData(String searchHint, AQuery aQuery, boolean isRequired, ProviderSearchEventCallback callback) {
        if (aQuery == null) {
            return null;
        }
        if (TextUtils.isAnyValidValues(searchHint)) {
            mHint = searchHint;
        }
        mIsRequired = isRequired;
        mAQuery = aQuery;
        mCallback = callback;

        return new SearchLayout();
    }

    public class SearchLayout implements View.OnClickListener {
        private String Exception_MSG = "You must set data before set search layout.";
        private AutoCompleteAdapterUtil adapterUtil;

        /**
         * Each SearchLayout gets its own adapter helper; the check throws NullPointerException
         * when mAQuery was never set, which both setSearchLayoutData overloads prevent by
         * returning null first.
         */
        private SearchLayout() {
            adapterUtil = new AutoCompleteAdapterUtil();
            ThrowNullException();
        }

        private void ThrowNullException() {
            if (mAQuery == null) {
                throw new NullPointerException(Exception_MSG);
            }
        }

        public DefaultProvider setSearchLayout() {
            return setSearchLayout(ProviderSearchType.DEFAULT);
        }

        /**
         * Must be called before the other SearchLayout methods, because the view fields used by
         * them are assigned only in initViews. Each call rebuilds the adapter for the given type
         * and returns a new DefaultProvider.
         */
        public DefaultProvider setSearchLayout(ProviderSearchType providerSearchType) {
            mProviderSearchType = providerSearchType;
            initViews();
            String providerUrl = getProviderTypeUrl(providerSearchType);
            adapterUtil.setParams(getActivity(), mAQuery, providerUrl, R.id.mtvProviders,
                    (data, listener) -> listener.setRequiredData(getSuggestionList(providerSearchType, data)));
            autoTvProviders.setAdapter(adapterUtil.getAutocompleteAdapter());
            // On a pick the panel is filled and shown and the keyboard hidden before the callback
            // runs, so the callback sees the finished layout.
            AutoCompleteUtil.setItemListener(autoTvProviders, autoObj -> {
                ProviderSearchModel providerSearchModel = ProviderSearchModel.setProviderData(autoObj);
                setProviderData(providerSearchModel);
                toggleAutocompleteView(false);
                Util.hideKeyboard(autoTvProviders, getActivity());
                if (mCallback != null) {
                    mCallback.onProviderSearchCallback(providerSearchModel);
                }
            });
            return new DefaultProvider();
        }

        private void initViews() {
            autoTvProviders = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, mHint, mIsRequired);
            tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
            tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
            tvSelectedProviderHint = mAQuery.id(R.id.text_provider_hint).getTextView();
            imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();
            llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderPanel).getView();
            imgRemoveProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();
            // This SearchLayout handles the cross click in onClick.
            imgRemoveProvider.setOnClickListener(SearchLayout.this);
            String hint = "";
            if (TextUtils.isValidValues(mHint)) {
                // For the default hint "Search provider", replace gives " provider" and trim gives
                // "provider", which becomes the panel label; replace removes every "Search", not
                // only a leading one.
                hint = mHint.replace("Search", "");
            }
            hint = hint.trim();
            if (TextUtils.isValidValues(hint)) {
                // A required field gets the label from getTextWithRedStar; a hint that leaves
                // nothing after trimming leaves the label as it is.
                tvSelectedProviderHint.setText(mIsRequired ? TextUtils.getTextWithRedStar(hint) : hint);
            }
        }

        private void setProviderData(ProviderSearchModel providerSearchModel) {
            // Does nothing until initViews has found the views, or when the model is null.
            if (providerSearchModel == null || tvSearchedProvider == null || tvProviderSpeciality == null || imgSearchedProvider == null) {
                return;
            }
            tvSearchedProvider.setText(providerSearchModel.getProviderName());
            tvProviderSpeciality.setText(providerSearchModel.getProviderSpecialty());
            // Loads the provider's picture by id into the round image, showing the default contact
            // drawable as the fallback image; the third format argument is the literal "100x100".
            BaseService.downloadImageWithVolley(String.format(AppUrls.providerProfileImageUrl(), AppData.getUserToken(), providerSearchModel.getProviderId(), "100x100"), imgSearchedProvider, R.drawable.male_contact_picture_circle);
        }


        /**
         * Does nothing before setSearchLayout; otherwise it sets enabled state and hint colour
         * together, and isDefault also brings back the search field in place of the panel.
         */
        public void enableDisableSearchLayout(boolean isEnable, boolean isDefault) {
            if (autoTvProviders != null) {
                autoTvProviders.setEnabled(isEnable);
                updateHintColor(mAQuery, isEnable);
            } else {
                return;
            }
            if (isDefault) {
                toggleAutocompleteView(true);
            }

        }

        public void requestFocus() {
            if (autoTvProviders != null) {
                autoTvProviders.requestFocus();
            }
        }


        public class DefaultProvider {


            public void setDefaultProvider(ProviderSearchModel providerSearchModel) {
                // The body runs 150 ms later on the Looper of the calling thread, so this must be
                // called on a thread with a Looper. A null model or one without a valid name
                // clears the field and shows search; otherwise the panel shows the model.
                new Handler().postDelayed(() -> {

                    if (providerSearchModel == null || !TextUtils.isValidValues(providerSearchModel.getProviderName())) {
                        if (autoTvProviders != null) {
                            autoTvProviders.setText("");
                            if (adapterUtil != null) {
                                adapterUtil.hideProgressView();
                            }
                        }
                        toggleAutocompleteView(true);
                    } else {
                        setProviderData(providerSearchModel);
                        toggleAutocompleteView(false);
                    }
                }, 150);
            }

            public void setSelectedProvider(Provider provider) {
                // Same delayed pattern as setDefaultProvider, but taking a Provider and naming it
                // through setSelectedProviderData.
                new Handler().postDelayed(() -> {

                    if (provider != null) {
                        setSelectedProviderData(provider);
                        toggleAutocompleteView(false);
                    } else {
                        if (autoTvProviders != null) {
                            autoTvProviders.setText("");
                            if (adapterUtil != null) {
                                adapterUtil.hideProgressView();
                            }
                        }
                        toggleAutocompleteView(true);
                    }
                }, 150);
            }

            public void updateRequired(boolean isRequired) {
                // Only the floating hint text changes; mIsRequired and the panel label set in
                // initViews stay as they were.
                FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAQuery.id(R.id.autoCompleteFloatLabeled).getView();
                if (TextUtils.isValidValues(mHint)) {
                    floatLabeledEditText.setHint(Util.getSpannedString(mAQuery.getContext(), mHint, isRequired));
                }
            }

            public void setSpecialityId(String specialityId) {
                mSpecialityId = specialityId;
                if (mProviderSearchType != null) {
                    String providerUrl = getProviderTypeUrl(mProviderSearchType);
                    // The URL must contain "&keyword=", or indexOf gives -1 and substring throws.
                    // For a URL ending in "&keyword=" and id "7", everything before "&keyword=" is
                    // kept and "&speciality_id=7&keyword=" is appended.
                    String beforeKeyWord = providerUrl.substring(0, providerUrl.indexOf("&keyword="));
                    String updateUrl = beforeKeyWord + "&speciality_id=" + mSpecialityId + "&keyword=";
                    adapterUtil.updateDynamicUrl(updateUrl);
                }
            }

            public String getAutoTvText() {
                // Returns an empty string before setSearchLayout has found the field.
                String text = "";
                if (autoTvProviders != null) {
                    text = autoTvProviders.getText().toString();
                }
                return text;

            }

        }


        private void setSelectedProviderData(Provider provider) {
            if (provider == null || tvSearchedProvider == null || tvProviderSpeciality == null || imgSearchedProvider == null) {
                return;
            }
            String providerName = "";
            // The full name wins; otherwise first and last name are joined only when both are
            // valid. Name empty, first "Ann", last "Lee" gives "Ann Lee"; with only "Ann" set the
            // panel shows an empty name.
            if (TextUtils.isTextValid(provider.name)) {
                providerName = provider.name;
            } else if (TextUtils.isTextValid(provider.firstName) && TextUtils.isTextValid(provider.lastName)) {
                providerName = provider.firstName + " " + provider.lastName;
            }

            tvSearchedProvider.setText(providerName);

            String providerSpeciality = "";
            if (TextUtils.isTextValid(provider.specialty)) {
                providerSpeciality = provider.specialty;
            }
            tvProviderSpeciality.setText(providerSpeciality);
            BaseService.downloadImageWithVolley(String.format(AppUrls.providerProfileImageUrl(), AppData.getUserToken(), provider.id, "100x100"), imgSearchedProvider, R.drawable.male_contact_picture_circle);

        }

        /**
         * true shows the search field and hides the panel, false does the reverse; llProviderPanel
         * is used without a null check, so initViews must have run.
         */
        private void toggleAutocompleteView(boolean isShow) {
            if (isShow) {
                llProviderPanel.setVisibility(View.GONE);
                mAQuery.id(R.id.mtvProviders).visible();
                AutoCompleteUtil.showAutoCompleteImage(mAQuery, R.id.mtvProviders);
            } else {
                llProviderPanel.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.mtvProviders).gone();
                AutoCompleteUtil.hideAutoCompleteImage(mAQuery, R.id.mtvProviders);
            }
        }

        /**
         * The AQuery context must be a FragmentActivity, or the cast throws.
         */
        private FragmentActivity getActivity() {
            if (mAQuery != null) {
                FragmentActivity activity = (FragmentActivity) mAQuery.getContext();
                if (activity != null) {
                    return activity;
                }
            }

            return null;
        }

        @Override
        public void onClick(View v) {
            // Only the remove cross is handled: the layout is reset before onCrossClick, so the
            // callback sees the search field again.
            if (v.getId() == R.id.imgRemoveProvider) {
                resetLayout();
                if (mCallback != null) {
                    mCallback.onCrossClick();
                }
            }
        }


        /**
         * Unlike a cross tap, this does not call onCrossClick; it needs setSearchLayout first,
         * since autoTvProviders is used without a check.
         */
        public void resetLayout() {
            autoTvProviders.setText("");
            toggleAutocompleteView(true);
        }

        public void hideCross() {
            if (imgRemoveProvider != null) {
                // INVISIBLE hides the cross but keeps its space in the layout.
                imgRemoveProvider.setVisibility(View.INVISIBLE);
            }

        }

        public AutoCompleteTextView getAutoComplete() {
            return autoTvProviders;
        }
    }


    /**
     * The view with id mtvProviders is cast to FrameLayout and searched for the floating label;
     * the whole hint gets a single colour span from index 0 to its length, one colour when enabled
     * and another when disabled.
     */
    private void updateHintColor(AQuery aQuery, boolean isEnable) {
        if (!TextUtils.isValidValues(mHint) || mAQuery == null) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) aQuery.id(R.id.mtvProviders).getView();
        FloatLabeledEditText autocompleteTv = frameLayout.findViewById(R.id.autoCompleteFloatLabeled);
        SpannableStringBuilder ssBuild = new SpannableStringBuilder();
        SpannableString ssRequired = new SpannableString(mHint);
        if (isEnable) {
            ssRequired.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.summary_text_color)), 0, mHint.length(), 0);
            ssBuild.append(ssRequired);

        } else {
            ssRequired.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.disable_auto_complete_color)), 0, mHint.length(), 0);
            ssBuild.append(ssRequired);
        }
        autocompleteTv.setHint(ssBuild);

    }


    /*====================Start suggestion List ===================*/
    private ArrayList<AutoCompleteObject> getSuggestionList(ProviderSearchType providerSearchType, String result) {
        // A null type gives an empty list. RENDERING_PROVIDER, ATTENDING_NURSE and DEFAULT use the
        // provider parser; PRIMARY_PROVIDER, REFERRING_PROVIDER and REFERRING_PROVIDER_NEW use the
        // primary/referring parser.
        if (providerSearchType == null) {
            return new ArrayList<>();
        }
        switch (providerSearchType) {
            case RENDERING_PROVIDER:
                return ProviderUtil.getProviderSuggestionList(result);
            case PRIMARY_PROVIDER:
                return ProviderUtil.getPriRefSuggestionList(result);
            case REFERRING_PROVIDER:
                return ProviderUtil.getPriRefSuggestionList(result);
            case REFERRING_PROVIDER_NEW:
                return ProviderUtil.getPriRefSuggestionList(result);
            case ATTENDING_NURSE:
                return ProviderUtil.getProviderSuggestionList(result);
            case DEFAULT:
                return ProviderUtil.getProviderSuggestionList(result);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * The type must not be null, since switching on null throws NullPointerException; any other
     * unlisted constant yields an empty URL.
     */
    private String getProviderTypeUrl(ProviderSearchType providerSearchType) {
        String url = "";
        switch (providerSearchType) {
            case RENDERING_PROVIDER:
                // The doctor search URL is shared by three types and differs only in the second
                // argument: "1" here, "2" for ATTENDING_NURSE and "" for DEFAULT.
                url = String.format(AppUrls.searchProviderDoctorUrl(), AppData.getUserToken(), "1", "");
                break;
            case PRIMARY_PROVIDER:
                url = String.format(AppUrls.searchPrimaryReferringSearchUrl(), AppData.getUserToken());
                break;
            case REFERRING_PROVIDER:
                url = String.format(AppUrls.searchPrimaryReferringSearchUrl(), AppData.getUserToken());
                break;
            case REFERRING_PROVIDER_NEW:
                url = String.format(AppUrls.searchExternalReferringUrl(), AppData.getUserToken());
                break;
            case ATTENDING_NURSE:
                url = String.format(AppUrls.searchProviderDoctorUrl(), AppData.getUserToken(), "2", "");
                break;
            case DEFAULT:
                url = String.format(AppUrls.searchProviderDoctorUrl(), AppData.getUserToken(), "", "");
                break;
            default:
        }
        return url;
    }
}
