// Plain stand-in for iFlytek's engine start listener.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
