/*
 * Callback that ChatFragment invokes from onDestroyView when its chat view is torn down.
 */
package org.lanvalio.chaaps.fragments.chat;

public interface ChatFragCloseListener {
    void onChatClosed();
}
