/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR {
    QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_OK(0),
    QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_INVALID_ARGUMENT(3),
    QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_NOT_INITIALIZED(101),
    QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR swigToEnum(int swigValue) {
        for (QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
