// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): constraints for an
// offer or a source. The stand-in takes none into account.
package org.webrtc;

public class MediaConstraints {
}
