package org.lanvalio.chaaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * Shows an image attachment full screen, with its title in the tool bar. The image comes from
 * fileUrl, or, when that is empty, from the attachment URL of docId.
 */
public class DocumentDetailsFragment extends BaseFragment {

    private static final String BUNDLE_DOC_ID = "bundle_doc_id";
    private static final String BUNDLE_FILE_URL = "bundle_file_url";
    private static final String BUNDLE_TITLE = "bundle_title";

    public static DocumentDetailsFragment newInstance(String docId, String fileUrl, String title) {
        DocumentDetailsFragment fragment = new DocumentDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DOC_ID, docId);
        bundle.putString(BUNDLE_FILE_URL, fileUrl);
        bundle.putString(BUNDLE_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getArgStr(BUNDLE_TITLE), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = getArgStr(BUNDLE_FILE_URL);
        if (!TextUtils.isTextValid(url)) {
            url = AppUrls.attachmentsUrl() + getArgStr(BUNDLE_DOC_ID);
        }
        // The helper adds the time zone and session parameters to the URL.
        BaseService.downloadImageWithVolley(url, imageView, android.R.drawable.ic_menu_gallery);
        return imageView;
    }
}
