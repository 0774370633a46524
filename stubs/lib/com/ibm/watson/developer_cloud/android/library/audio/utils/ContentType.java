// Stand-in for the Watson Android SDK audio utilities (not served here): audio content types,
// whose toString is the HTTP content-type value.
package com.ibm.watson.developer_cloud.android.library.audio.utils;

public enum ContentType {
    OPUS("audio/ogg;codecs=opus");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
