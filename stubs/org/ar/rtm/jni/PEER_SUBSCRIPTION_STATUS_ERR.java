/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum PEER_SUBSCRIPTION_STATUS_ERR {
    PEER_SUBSCRIPTION_STATUS_ERR_OK(0),
    PEER_SUBSCRIPTION_STATUS_ERR_INVALID_ARGUMENT(3),
    PEER_SUBSCRIPTION_STATUS_ERR_NOT_INITIALIZED(101),
    PEER_SUBSCRIPTION_STATUS_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    PEER_SUBSCRIPTION_STATUS_ERR(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static PEER_SUBSCRIPTION_STATUS_ERR swigToEnum(int swigValue) {
        for (PEER_SUBSCRIPTION_STATUS_ERR value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
