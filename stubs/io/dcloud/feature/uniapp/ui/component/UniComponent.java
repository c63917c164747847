/*
 * Stand-in for the uni-app component base class: the host makes the view through
 * initComponentHostView, sets properties through their @UniComponentProp setters, forwards the
 * activity lifecycle, and receives the component's events through its instance.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance mInstance;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public T createView() {
        mHost = initComponentHostView(mInstance.getContext());
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public void updateProperty(String name, Object value) throws Exception {
        for (Method method : getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(this, value);
            }
        }
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
