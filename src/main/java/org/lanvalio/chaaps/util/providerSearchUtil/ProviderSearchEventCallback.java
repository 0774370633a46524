/*
 * A no-op implementation of both provider search callbacks; neither a selection nor a cross click
 * does anything.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

public class ProviderSearchEventCallback implements ProviderSearchResponseCallback {
    @Override
    public void onProviderSearchCallback(ProviderSearchModel providerSearchModel) {

    }

    @Override
    public void onCrossClick() {

    }
}
