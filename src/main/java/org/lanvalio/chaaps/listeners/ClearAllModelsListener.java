/*
 * Clear-data hook for models; NONE is the empty default value for their getters.
 */
package org.lanvalio.chaaps.listeners;

public interface ClearAllModelsListener {
    String NONE = "";
    boolean onClearData();
}
