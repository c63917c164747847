/*
 * Stand-in for the Weex engine of the uni-app host, which no registry serves: only the module base
 * class that the plug-in extends.
 */
package com.taobao.weex;

public class WXSDKEngine {

    /**
     * A module the host creates for one instance; the host sets mWXSDKInstance before any call,
     * forwards permission results and calls destroy when the instance goes.
     */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
