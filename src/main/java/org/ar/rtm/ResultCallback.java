/*
 * Receives an asynchronous call's outcome through one of two methods.
 */
package org.ar.rtm;

/**
 * 异步调用的结果：成功时为结果值，失败时为 {@link ErrorInfo}。
 */
public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
