/*
 * Single-method callback passing a selected item typed only as Object.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

public interface OnAutoCompleteSelected {
    public void onItemSelected(Object selectedItem);
}
