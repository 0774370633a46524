// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): the software video
// decoders. Nothing is decoded here.
package org.webrtc;

public class SoftwareVideoDecoderFactory {
}
