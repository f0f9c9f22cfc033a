package com.xiaomi.hy.dj;

/** Stand-in for the Xiaomi SDK's WeChat WAP pay callback (see HyDJ). */
public interface PayResultCallback {
    void onError(int code, String message);
    void onSuccess(String message);
}
