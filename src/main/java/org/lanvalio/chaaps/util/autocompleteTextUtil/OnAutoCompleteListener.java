/*
 * Single-method callback handing an AutoCompleteObject to onItemClicked implementers.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

public interface OnAutoCompleteListener {
    public void onItemClicked(AutoCompleteObject item);
}
