/*
 * Callback that receives the list of items chosen in a multiple selection.
 */
package org.lanvalio.chaaps.util.multiselectionDialog.listeners;

import java.util.List;

public interface OnMultiSearchSelectionListener
{
    void onItemSelected(List<?> itemList) ;
}
