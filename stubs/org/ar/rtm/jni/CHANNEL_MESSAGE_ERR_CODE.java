/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum CHANNEL_MESSAGE_ERR_CODE {
    CHANNEL_MESSAGE_ERR_OK(0),
    CHANNEL_MESSAGE_ERR_FAILURE(1),
    CHANNEL_MESSAGE_ERR_INVALID_MESSAGE(3),
    CHANNEL_MESSAGE_ERR_NOT_IN_CHANNEL(7),
    CHANNEL_MESSAGE_ERR_NOT_INITIALIZED(101),
    CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    CHANNEL_MESSAGE_ERR_CODE(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static CHANNEL_MESSAGE_ERR_CODE swigToEnum(int swigValue) {
        for (CHANNEL_MESSAGE_ERR_CODE value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
