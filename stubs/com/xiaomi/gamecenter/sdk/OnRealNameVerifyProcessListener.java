package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game SDK's listener of that name (see MiCommplatform). */
public interface OnRealNameVerifyProcessListener {
    void onSuccess();
    void closeProgress();
    void onFailure();
}
