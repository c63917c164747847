/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum LOGIN_ERR_CODE {
    LOGIN_ERR_OK(0),
    LOGIN_ERR_FAILURE(1),
    LOGIN_ERR_REJECTED(2),
    LOGIN_ERR_INVALID_ARGUMENT(3),
    LOGIN_ERR_ALREADY_LOGGED_IN(6),
    LOGIN_ERR_NOT_INITIALIZED(101);

    private final int swigValue;

    LOGIN_ERR_CODE(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static LOGIN_ERR_CODE swigToEnum(int swigValue) {
        for (LOGIN_ERR_CODE value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
