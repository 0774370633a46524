/*
 * Each callback logs one line made of the prefixed tag and the result name. Subclasses such as the
 * offer observer in CustomWebSocket.subscribe call super first and then act on the result.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import org.lanvalio.chaaps.util.Logger;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * SDP observer that only logs each result under its tag; Session overrides the results it acts on.
 */
public class CustomSdpObserver implements SdpObserver {

    private final String logTag;

    public CustomSdpObserver(String logTag) {
        // For example, the tag "remote set local" gives lines that start with
        // "CustomSdpObserver::: remote set local".
        this.logTag = "CustomSdpObserver::: " + logTag + " ";
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // Only the description type, such as OFFER or ANSWER, is logged, not the SDP text.
        Logger.log(logTag + "onCreateSuccess " + sessionDescription.type);
    }

    @Override
    public void onSetSuccess() {
        Logger.log(logTag + "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Logger.log(logTag + "onCreateFailure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Logger.log(logTag + "onSetFailure " + error);
    }
}
