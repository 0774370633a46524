/*
 * Callback fired after the autocomplete cross image has cleared its field.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

public interface AutoCompleteCrossListener
{
    void onCrossClicked();
}
