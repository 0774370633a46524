package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lanvalio.chaaps.listeners.CaptureImageListener;

/**
 * Turns a camera or gallery result into a JPEG file in the app-private "imageDir" folder (where
 * the check-in photo is kept too) and hands it to the registered CaptureImageListener. One
 * instance serves the app; the last screen to register is told.
 */
public class ImageCaptureUtil {

    private static final String IMAGE_DIR = "imageDir";
    private static ImageCaptureUtil sInstance;

    private CaptureImageListener mCaptureImageListener;
    private File mImageFile;

    private ImageCaptureUtil() {
    }

    /**
     * Every method takes the activity it needs, so the one given here is not kept.
     */
    public static ImageCaptureUtil getInstance(FragmentActivity activity) {
        if (sInstance == null) {
            sInstance = new ImageCaptureUtil();
        }
        return sInstance;
    }

    public void setCaptureImageListener(CaptureImageListener listener) {
        mCaptureImageListener = listener;
    }

    /**
     * Deletes the last captured file or, with deleteAll, every image in imageDir.
     */
    public void deleteImageFile(Activity activity, boolean deleteAll) {
        if (activity == null) {
            return;
        }
        if (deleteAll) {
            File[] files = getImageDir(activity).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } else if (mImageFile != null) {
            mImageFile.delete();
        }
        mImageFile = null;
    }

    public Bitmap getBitmapFromFile(File file) {
        return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Reads the photo from a camera result (the Intent's "data" extra) or a gallery result (the
     * Intent's Uri), shrinks it so its longer side is at most maxImageSize px, saves it and tells
     * the listener. If previewParent holds an ImageView with id previewImageId (-1: none), it shows
     * the photo at the given percentages of the screen's width and height. A cancelled or failed
     * result does nothing.
     */
    public void handleImageAfterCapture(Activity activity, int resultCode, int requestCode, Intent data,
                                        View previewParent, int previewImageId, int maxImageSize,
                                        float previewWidthPercent, float previewHeightPercent) {
        if (resultCode != Activity.RESULT_OK || data == null || activity == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == CameraUtil.CAMERA_REQUEST) {
            Bundle extras = data.getExtras();
            bitmap = extras != null ? (Bitmap) extras.get("data") : null;
        } else if (requestCode == CameraUtil.GALLERY_REQUEST && data.getData() != null) {
            bitmap = decodeUri(activity, data.getData());
        }
        if (bitmap == null) {
            return;
        }
        bitmap = scaleDown(bitmap, maxImageSize);
        mImageFile = new File(getImageDir(activity), "Image_" + Util.getTimeAsString() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(mImageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.logException(e);
            return;
        }
        if (previewParent != null && previewImageId != -1) {
            ImageView preview = previewParent.findViewById(previewImageId);
            if (preview != null) {
                preview.getLayoutParams().width = ViewScaler.getPixelsFromPercentageOfWidth(previewWidthPercent);
                preview.getLayoutParams().height = ViewScaler.getPixelsFromPercentageOfHeight(previewHeightPercent);
                preview.setImageBitmap(bitmap);
            }
        }
        if (mCaptureImageListener != null) {
            mCaptureImageListener.captureImage(mImageFile);
        }
    }

    private Bitmap decodeUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    private Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        float ratio = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }

    private File getImageDir(Context context) {
        return new ContextWrapper(context).getDir(IMAGE_DIR, Context.MODE_PRIVATE);
    }
}
