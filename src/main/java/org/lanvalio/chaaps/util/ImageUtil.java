package org.lanvalio.chaaps.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.FileAttachmentModel;

/**
 * Attachment helpers: the camera / gallery / document chooser, the picked file's path, size and
 * kind, and the list of attachment rows.
 */
public class ImageUtil {

    /**
     * Request code of the document picker; the screens' onActivityResult treat 0 as the picker and
     * hand every other code (camera, gallery) to ImageCaptureUtil.
     */
    public static final int FILE_PICKER_REQUEST = 0;

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v");
    private static final String PICKED_DIR = "picked";

    /**
     * A picked document is copied once into the cache; the path and name lookups for the same
     * result reuse that copy.
     */
    private static Uri sPickedUri;
    private static File sPickedFile;

    /**
     * Offers the enabled sources and starts the chosen one from the activity, whose
     * onActivityResult passes the result on to its fragments. The camera is started without an
     * output file, so its result Intent carries the photo.
     */
    public static void showAttachmentDialog(FragmentActivity activity, boolean showCamera, boolean showGallery, boolean showDocuments) {
        ArrayList<String> options = new ArrayList<>();
        ArrayList<Intent> intents = new ArrayList<>();
        ArrayList<Integer> requestCodes = new ArrayList<>();
        if (showCamera) {
            options.add("Take Photo");
            intents.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            requestCodes.add(CameraUtil.CAMERA_REQUEST);
        }
        if (showGallery) {
            options.add("Choose Photo");
            intents.add(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            requestCodes.add(CameraUtil.GALLERY_REQUEST);
        }
        if (showDocuments) {
            options.add("Choose Document");
            intents.add(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
            requestCodes.add(FILE_PICKER_REQUEST);
        }
        DialogUtil.showOptionsDialog(activity, "Add Attachment", options, position -> {
            try {
                activity.startActivityForResult(intents.get(position), requestCodes.get(position));
            } catch (Exception e) {
                // No app handles the intent, or the camera permission is missing.
                Logger.logException(e);
                ToastUtil.getInstance().showToastMsg(activity, "No app available for " + options.get(position));
            }
        });
    }

    /**
     * Folder of the picked file, ending with a separator; "" when nothing usable was picked.
     */
    public static String getPickerFilePath(Intent data) {
        File file = getPickerFile(data);
        return file != null ? file.getParent() + File.separator : "";
    }

    /**
     * Name of the picked file; "" when nothing usable was picked.
     */
    public static String getPickerFileName(Intent data) {
        File file = getPickerFile(data);
        return file != null ? file.getName() : "";
    }

    /**
     * A file: Uri is used in place; a content: Uri is copied into the cache under its display
     * name.
     */
    private static File getPickerFile(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (uri.equals(sPickedUri)) {
            return sPickedFile;
        }
        Context context = DocToMeApplication.getInstance();
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File dir = new File(context.getCacheDir(), PICKED_DIR);
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
        sPickedUri = uri;
        sPickedFile = file;
        return file;
    }

    /**
     * Size in KB (whole kilobytes, rounded down); 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return new File(path).length() / 1024;
    }

    /**
     * Both sizes are in KB.
     */
    public static boolean isValidSize(int maxSizeKb, long sizeKb) {
        return sizeKb <= maxSizeKb;
    }

    /**
     * extension is without the dot, in any case.
     */
    public static boolean isVideoFile(String extension) {
        return VIDEO_EXTENSIONS.contains(extension.toLowerCase());
    }

    /**
     * Rebuilds the layout with one row per attachment: its picture (or a file icon), its title and
     * a delete button tagged with the attachment for delListener. With no attachments the layout
     * shows emptyText, or stays empty when that is blank.
     */
    public static void updateAttachmentViewAll(FragmentActivity activity, String emptyText, LinearLayout layout,
                                               ArrayList<FileAttachmentModel> attachments, View.OnClickListener delListener) {
        if (activity == null || layout == null) {
            return;
        }
        layout.removeAllViews();
        if (!ListUtil.isValidList(attachments)) {
            if (TextUtils.isTextValid(emptyText)) {
                TextView emptyTv = new TextView(activity);
                emptyTv.setText(emptyText);
                layout.addView(emptyTv);
            }
            return;
        }
        int iconSize = (int) ViewScaler.convertDpToPixel(48);
        for (FileAttachmentModel attachment : attachments) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            ImageView picture = new ImageView(activity);
            if (attachment.imageBitmap != null) {
                picture.setImageBitmap(attachment.imageBitmap);
            } else {
                picture.setImageResource(android.R.drawable.ic_menu_agenda);
            }
            row.addView(picture, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView title = new TextView(activity);
            title.setText(TextUtils.getValidText(attachment.title));
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            ImageView delete = new ImageView(activity);
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            delete.setTag(attachment);
            delete.setOnClickListener(delListener);
            row.addView(delete, new LinearLayout.LayoutParams(iconSize, iconSize));

            layout.addView(row);
        }
    }
}
