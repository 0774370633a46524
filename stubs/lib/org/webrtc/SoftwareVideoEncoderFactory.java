// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): the software video
// encoders. Nothing is encoded here.
package org.webrtc;

public class SoftwareVideoEncoderFactory {
}
