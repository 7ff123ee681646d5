/*
 * Receives one HTTP call's outcome: a BaseThirdHttpResult, or an error code and message.
 */
package com.dortano.multicriteriasdk.network;

import com.dortano.multicriteriasdk.auth.BaseThirdHttpResult;

public interface BaseCallBack {
    void onSuccess(BaseThirdHttpResult result);

    void onError(int code, String errorMessage);
}
