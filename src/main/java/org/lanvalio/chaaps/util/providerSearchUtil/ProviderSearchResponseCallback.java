package org.lanvalio.chaaps.util.providerSearchUtil;

/**
 * Callbacks for the provider search dialog: a chosen model, or closing it.
 */
public interface ProviderSearchResponseCallback {
    void onProviderSearchCallback(ProviderSearchModel providerSearchModel);

    void onCrossClick();//click at cross search dialog

}
