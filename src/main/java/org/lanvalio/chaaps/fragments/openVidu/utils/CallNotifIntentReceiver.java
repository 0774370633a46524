/*
 * Broadcast receiver for call notification actions; it handles only the incoming_call_decline
 * action and ignores all others. On decline it sends a local update_ping_for_call broadcast, posts
 * the call rejection to a Handler, and stops the incoming call service.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.Logger;

public class CallNotifIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("CallNotifIntentReceiver onReceive");
        // getAction can be null, and a switch on a null String throws NullPointerException.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "incoming_call_decline":
                    LocalBroadcastUtil.sendBroadcast(context, "update_ping_for_call");
                    // The Handler is bound to the current thread's looper, so the rejection runs
                    // after onReceive returns, which is after stopIncomingCallService has been
                    // called.
                    new Handler().post(() -> {
                        CallingUtil.getInstance().performRejectCall(context, null);
                    });
                    OpenVidManager.getInstance().stopIncomingCallService(context);
                    break;
            }
        }
    }
}
