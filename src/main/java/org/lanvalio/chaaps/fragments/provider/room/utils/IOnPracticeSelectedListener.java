/*
 * Callback told which room the user confirmed switching to.
 */
package org.lanvalio.chaaps.fragments.provider.room.utils;

import org.lanvalio.chaaps.models.RoomItemModel;

public interface IOnPracticeSelectedListener {

    void onPracticeChanges(RoomItemModel roomItemModel);
}
