/*
 * Holds the room the provider has selected, in one shared instance that getInstance creates
 * lazily. The constructor registers the instance with BaseActivity's clear-data listeners. A
 * global clear drops the instance, so the next getInstance starts with no room.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.RoomItemModel;
import org.lanvalio.chaaps.util.TextUtils;

public class RoomDataModel implements ClearAllModelsListener {

    private static RoomDataModel _obj;
    public RoomItemModel selectedRoom;

    private RoomDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RoomDataModel getInstance() {
        if (_obj == null)
            _obj = new RoomDataModel();
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidSelectedRoom() {
        return getInstance().selectedRoom != null;
    }

    public boolean isSelectedRoomSame(RoomItemModel selectedRoom) {
        // Rooms match by id only; the result is false when the argument is null or no room is
        // selected.
        return (selectedRoom != null && getInstance().isValidSelectedRoom() && TextUtils.areTwoStringEqual(getInstance().selectedRoom.id, selectedRoom.id));
    }
    /**
     * Returns telemed_room_id as text, or an empty string when no room is selected.
     */
    public String getTeleMedRoomId() {
        if (isValidSelectedRoom()) {
            return "" + getInstance().selectedRoom.telemed_room_id;
        }
        return "";
    }
}
