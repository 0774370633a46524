/*
 * Notified by LoginUtil after the login response is stored in UserModel.
 */
package org.lanvalio.chaaps.util.user;

public interface OnLoginListener {
    void onLoginSuccess();
}
