/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum GET_CHANNEL_MEMBER_COUNT_ERR_CODE {
    GET_CHANNEL_MEMBER_COUNT_ERR_OK(0),
    GET_CHANNEL_MEMBER_COUNT_ERR_INVALID_ARGUMENT(3),
    GET_CHANNEL_MEMBER_COUNT_ERR_NOT_INITIALIZED(101),
    GET_CHANNEL_MEMBER_COUNT_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    GET_CHANNEL_MEMBER_COUNT_ERR_CODE(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static GET_CHANNEL_MEMBER_COUNT_ERR_CODE swigToEnum(int swigValue) {
        for (GET_CHANNEL_MEMBER_COUNT_ERR_CODE value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
