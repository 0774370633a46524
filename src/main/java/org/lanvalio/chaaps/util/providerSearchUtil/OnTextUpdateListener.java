/*
 * Receives the constraint text after AutoCompleteAdapterUtil publishes filter results.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

public interface OnTextUpdateListener {
    public void onUpdateText(String newText);
}
