/*
 * No-op OnLoadSettingListener, so callers override only the methods they need.
 */
package org.lanvalio.chaaps.listeners;

public class OnLoadSettingListenerAbstract implements OnLoadSettingListener {

    @Override
    public void onLoadSuccess() {

    }

    @Override
    public void onError() {

    }
}
