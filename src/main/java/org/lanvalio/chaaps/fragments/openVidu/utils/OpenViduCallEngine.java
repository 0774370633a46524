/*
 * Lazily created singleton that holds the active OpenVidu Session, the local participant, a
 * session id and the LinearLayout used as the call's view container. onClearData drops the session
 * and the static instance, so the next Instance() call builds a fresh, empty engine. Callers that
 * still hold the old instance keep its remaining fields.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.widget.LinearLayout;

public class OpenViduCallEngine {
    private static final String TAG = "OpenViduCallEngine::: ";
    private static OpenViduCallEngine openViduCallEngine = null;
    private LinearLayout viewContainer;
    private String sessionId;
    private LocalParticipant localParticipant;
    public void onClearData(){
        if(mCurrentCallSession!=null)
            mCurrentCallSession=null;

        openViduCallEngine=null;
    }
    /**
     * Creates the instance on first use, and again after onClearData has set it back to null.
     */
    public static OpenViduCallEngine Instance() {
        if (openViduCallEngine == null) {
            openViduCallEngine = new OpenViduCallEngine();
        }
        return openViduCallEngine;
    }

    public void setCurrentCallSession(Session callSession) {
        this.mCurrentCallSession = callSession;
    }

    public Session getCurrentSession() {
        return mCurrentCallSession;
    }

    /**
     * True only while a session has been set and not cleared by onClearData.
     */
    public boolean hasValidSession() {
        return getCurrentSession() != null;
    }

    private Session mCurrentCallSession;

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public void setLocalParticipant(LocalParticipant localParticipant) {
        this.localParticipant = localParticipant;
    }

    public String getSessionId() {
        // Concatenating with "" means an unset id is returned as the text "null" rather than a
        // null reference.
        return "" + sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public LinearLayout getViewContainer() {
        return viewContainer;
    }

    public void setViewContainer(LinearLayout viewContainer) {
        this.viewContainer = viewContainer;
    }
}
