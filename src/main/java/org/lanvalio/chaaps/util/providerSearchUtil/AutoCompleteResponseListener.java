/*
 * Gets a raw search response string and the callback that receives the parsed list.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

public interface AutoCompleteResponseListener {
    public void serviceResponse(String response, AutoCompleteDataListener listener);
}
