/*
 * Stand-in for the uni-app host's application hook: the host calls onCreate at app start.
 */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
