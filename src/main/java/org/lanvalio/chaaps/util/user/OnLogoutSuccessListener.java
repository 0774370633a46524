/*
 * Notified by LogoutUtil after a logout response with code 0.
 */
package org.lanvalio.chaaps.util.user;

public interface OnLogoutSuccessListener {
    void logoutOnSuccess();
}
