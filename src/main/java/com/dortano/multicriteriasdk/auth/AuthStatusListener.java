/*
 * A one-method callback taking an AuthStatus, so a lambda can implement it.
 */
package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.utils.AuthStatus;

public interface AuthStatusListener {
    void onAuthStatus(AuthStatus authStatus);
}
