package com.norvaria.driver.network.callback;

/**
 * The two results of a NormalCallback. Declared in Java, so an implementer may take the data and
 * the codes as nullable or not.
 */
public interface ResultListener<T> {
    /**
     * 请求成功 返回code为0或00 时 将调用，返回02或403 时 退出登录，返回其它code 将调用onFailure方法
     */
    void onSuccess(T data);

    /**
     * 请求失败 ,包括请求时网络异常，以及返回code不成功
     */
    void onFailure(String code, String message);
}
