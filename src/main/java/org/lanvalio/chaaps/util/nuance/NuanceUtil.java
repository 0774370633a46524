/*
 * Keeps one process-wide NuanceUtil, which getInstance creates on its first call and returns on
 * every later call. It holds the FragmentActivity last passed to setContext, and each later call
 * replaces that stored activity.
 */
package org.lanvalio.chaaps.util.nuance;

import androidx.fragment.app.FragmentActivity;

public class NuanceUtil {

    private static String TAG_INIT = "nonUiThreadInitSpeech";

    private static NuanceUtil _instance = null;
    private FragmentActivity sContext;


    public static NuanceUtil getInstance() {
        if (_instance == null) {
            _instance = new NuanceUtil();
        }
        return _instance;
    }

    private NuanceUtil() {
    }

    public void setContext(FragmentActivity act) {
        sContext = act;
    }

    public void init(final FragmentActivity act) {
    }

    private void setSpeechSessionListener(FragmentActivity act) {
    }

    public void close() {
    }

}
