/*
 * Stand-in for the uni-app module base class: the host sets mUniSDKInstance before any call.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
