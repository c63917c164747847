/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum JOIN_CHANNEL_ERR {
    JOIN_CHANNEL_ERR_OK(0),
    JOIN_CHANNEL_ERR_FAILURE(1),
    JOIN_CHANNEL_ERR_REJECTED(2),
    JOIN_CHANNEL_ERR_ALREADY_JOINED(6),
    JOIN_CHANNEL_ERR_NOT_INITIALIZED(101),
    JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    JOIN_CHANNEL_ERR(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static JOIN_CHANNEL_ERR swigToEnum(int swigValue) {
        for (JOIN_CHANNEL_ERR value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
