/*
 * Callback reporting whether re-inviting to a session succeeded.
 */
package org.lanvalio.chaaps.fragments.provider.room.utils;

public interface IReInviteSessionListener {
    void reInviteResult(boolean isSuccess);
}
