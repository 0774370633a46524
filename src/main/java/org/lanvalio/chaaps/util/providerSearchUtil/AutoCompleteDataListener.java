/*
 * Receives the parsed suggestion list, and AutoCompleteAdapterUtil treats a null list as empty.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;

public interface AutoCompleteDataListener {
    public void setRequiredData(ArrayList<AutoCompleteObject> list);
}
