package org.lanvalio.chaaps.fragments;

/**
 * Shows a document attachment from its URL in the page viewer, with zoom.
 */
public class OpenDocUrlFragment extends OpenUrlFragment {

    public static OpenDocUrlFragment newInstance(String url) {
        return withArgs(new OpenDocUrlFragment(), "", url, true);
    }
}
