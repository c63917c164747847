/*
 * Stand-in for the uni-app host instance: the page that modules and components serve, with its
 * context. fireEvent is the host's bridge to JS; a host overrides it to deliver events.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireEvent(String type, Map<String, Object> params) {
    }
}
