/*
 * Declares a public class with no fields, methods or state.
 */
package org.lanvalio.chaaps.util.nuance;

public class NuanceConfig {

}
