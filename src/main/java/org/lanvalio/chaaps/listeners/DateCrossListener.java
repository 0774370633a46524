/*
 * Callback fired when a date's clear cross is clicked.
 */
package org.lanvalio.chaaps.listeners;

public interface DateCrossListener {
    void crossClicked();
}
