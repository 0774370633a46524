/*
 * Holds the request codes for camera and gallery activity results, plus a RESULT_OK value, -1,
 * that results are compared with.
 */
package org.lanvalio.chaaps.util;

public class CameraUtil {
	public static int RESULT_OK = -1;
	public static final int CAMERA_REQUEST = 1888;
	public static final int CAMERA_VIDEO_REQUEST = 1889;
	public static final int GALLERY_REQUEST = 2012;
	public static final int GALLERY_VIDEO_REQUEST = 2013;

}
