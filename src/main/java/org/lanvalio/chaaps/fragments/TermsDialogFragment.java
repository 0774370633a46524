/*
 * Builds the dialog layout in code: a bold title, a scrolling text view and an OK button that
 * dismisses. Building the view also sends one GET request. Its answer, or its failure, ends in
 * showTerms, which puts either the terms or an error message into the same text view.
 */
package org.lanvalio.chaaps.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.DialogFragmentBase;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * Shows the patient terms and conditions, loaded from the terms endpoint, whose response data holds
 * the terms text in "content" (HTML allowed).
 */
public class TermsDialogFragment extends DialogFragmentBase {

    private static final String TITLE = "Patient Terms and Conditions";
    private static final String LOAD_ERROR = "Unable to load the terms. Please try again later.";

    private TextView mTermsTv;

    public static TermsDialogFragment newInstance() {
        return new TermsDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The 16 dp are converted to pixels once, and the value is used for all four sides.
        int padding = (int) ViewScaler.convertDpToPixel(16);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(TITLE);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleTv);

        ScrollView scrollView = new ScrollView(getActivity());
        mTermsTv = new TextView(getActivity());
        mTermsTv.setText("Loading...");
        scrollView.addView(mTermsTv);
        // A height of 0 with weight 1 gives the scroll view all the height left between the title
        // and the button. Long terms then scroll while the button stays on screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button closeBtn = new Button(getActivity());
        closeBtn.setText(DialogUtil.OK);
        closeBtn.setOnClickListener(v -> dismiss());
        root.addView(closeBtn);

        // mTermsTv already exists at this point, so showTerms always has a view to fill. The
        // request is sent again each time the view is recreated.
        loadTerms();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogFragmentLayoutWrapHeight(getActivity(), getDialog());
    }

    private void loadTerms() {
        String url = BaseService.getTimeZoneOffSet(AppUrls.getTermsUrl());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            JSONObject body = response.optJSONObject("response");
            JSONObject data = body != null ? body.optJSONObject("data") : null;
            // Both a data object and a valid code are needed. If the code is valid but data is
            // missing, the else branch shows the server's message instead.
            if (data != null && ServiceUtil.isValidCode(body.optString("code"))) {
                showTerms(data.optString("content"));
            } else {
                // optString with a fallback returns LOAD_ERROR when "msg" is absent. When there is
                // no "response" object at all, LOAD_ERROR is shown directly.
                showTerms(body != null ? body.optString("msg", LOAD_ERROR) : LOAD_ERROR);
            }
        }, error -> {
            Logger.log("TermsDialogFragment " + error);
            showTerms(LOAD_ERROR);
        });
        // The request is queued under the class's simple name as its tag.
        DocToMeApplication.getInstance().addToRequestQueue(request, TermsDialogFragment.class.getSimpleName());
    }

    private void showTerms(String terms) {
        // The answer may come after the dialog was closed.
        if (isAdded()) {
            // The text is parsed as HTML. Plain error messages pass through unchanged.
            mTermsTv.setText(Html.fromHtml(terms, Html.FROM_HTML_MODE_LEGACY));
        }
    }
}
