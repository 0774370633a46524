// Stand-in for Firebase Instance ID (not served here: the real one needs Google's servers): the
// result of getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
