/*
 * Stand-in for the Weex callback that hands a result back to JS.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    /**
     * Weex's callback also has invokeAndKeepAlive, which this stub lacks.
     */
    void invoke(Object data);
}
