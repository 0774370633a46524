/*
 * Base list-item type that is both Serializable and Parcelable but holds no state. Writing to a
 * Parcel stores nothing, and reading one back yields a fresh empty instance.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RecyclerObject implements Serializable, Parcelable {
    protected RecyclerObject(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android rebuilds Parcelable objects through this static CREATOR. Subclasses that add fields
     * need their own.
     */
    public static final Creator<RecyclerObject> CREATOR = new Creator<RecyclerObject>() {
        @Override
        public RecyclerObject createFromParcel(Parcel in) {
            return new RecyclerObject(in);
        }

        @Override
        public RecyclerObject[] newArray(int size) {
            return new RecyclerObject[size];
        }
    };
}
