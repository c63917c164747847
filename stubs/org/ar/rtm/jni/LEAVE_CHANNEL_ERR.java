/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum LEAVE_CHANNEL_ERR {
    LEAVE_CHANNEL_ERR_OK(0),
    LEAVE_CHANNEL_ERR_FAILURE(1),
    LEAVE_CHANNEL_ERR_REJECTED(2),
    LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL(7),
    LEAVE_CHANNEL_ERR_NOT_INITIALIZED(101),
    LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    LEAVE_CHANNEL_ERR(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static LEAVE_CHANNEL_ERR swigToEnum(int swigValue) {
        for (LEAVE_CHANNEL_ERR value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
