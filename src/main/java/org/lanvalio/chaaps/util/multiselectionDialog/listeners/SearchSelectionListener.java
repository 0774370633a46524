/*
 * Callback receiving the selected items as a list of any element type.
 */
package org.lanvalio.chaaps.util.multiselectionDialog.listeners;

import java.util.List;

public interface SearchSelectionListener
{
    public void onItemSelected(List<?> itemList) ;
}
