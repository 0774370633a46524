/*
 * Callbacks for showing listing progress, then reporting a completed delete.
 */
package org.lanvalio.chaaps.fragments.provider.room.utils;

public interface ITelemedDeleteListener {
    void showProgressForListing();

    void onItemDeleted();
}
