/*
 * Lists the provider roles a provider search can be run for, plus DEFAULT.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

public enum ProviderSearchType {
    RENDERING_PROVIDER, PRIMARY_PROVIDER, REFERRING_PROVIDER, REFERRING_PROVIDER_NEW, ATTENDING_NURSE, DEFAULT, REVIEWED_PROVIDER, TASK_CREATED_PRVIDER
}
