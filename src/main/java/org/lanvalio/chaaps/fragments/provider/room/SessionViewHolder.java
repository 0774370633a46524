/*
 * Holds the six text views of the session header that SessionDetailFragment fills through
 * populateSessionItem.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import android.widget.TextView;

public class SessionViewHolder {
    public TextView tvSessionName;
    public TextView tvDateTime;
    public TextView tvProvider;
    public TextView tvPatient;
    public TextView tvSessionId;
    public TextView tvStatus;
}
