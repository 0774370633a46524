/*
 * Describes one attachment, built with the five-argument constructor or filled field by field.
 * equals and hashCode both use id, type, title, fileId and file, each passed through
 * TextUtils.getValidText. Equal objects therefore hash alike. Description, fileUrl, path and
 * bitmap take no part in either.
 */
package org.lanvalio.chaaps.models;

import android.graphics.Bitmap;

import org.lanvalio.chaaps.util.TextUtils;

public class FileAttachmentModel {
    public String id;
    public String mDescription;
    public String title;
    public String type;
    public String fileUrl;
    public String file;
    public String path;
    public String fileId;
    public Bitmap imageBitmap;

    public FileAttachmentModel() {}

    public FileAttachmentModel(String id, String title, String type, String url, String description) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.fileUrl = url;
        this.mDescription = description;
    }

    @Override
    public boolean equals(Object o) {
        // Exact class match is required, so a subclass instance is never equal to this one.
        if (o == null || o.getClass() != this.getClass())
            return false;
        FileAttachmentModel file = (FileAttachmentModel) o;
        return TextUtils.getValidText(this.id).equals(TextUtils.getValidText(file.id))
                && TextUtils.getValidText(this.type).equals(TextUtils.getValidText(file.type))
                && TextUtils.getValidText(this.title).equals(TextUtils.getValidText(file.title))
                && TextUtils.getValidText(this.fileId).equals(TextUtils.getValidText(file.fileId))
                && TextUtils.getValidText(this.file).equals(TextUtils.getValidText(file.file));
    }

    @Override
    public int hashCode() {
        // Folds the five normalized fields with the usual multiplier 31, in the same order that
        // equals compares them.
        int result = TextUtils.getValidText(id).hashCode();
        result = 31 * result + TextUtils.getValidText(type).hashCode();
        result = 31 * result + TextUtils.getValidText(title).hashCode();
        result = 31 * result + TextUtils.getValidText(fileId).hashCode();
        result = 31 * result + TextUtils.getValidText(file).hashCode();
        return result;
    }
}
