/*
 * Callback passing the selected data as an untyped Object.
 */
package org.lanvalio.chaaps.listeners;

public interface OnPassDataListener {
    void setSelectedData(Object selectedData);
}
