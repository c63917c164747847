/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum LOGOUT_ERR_CODE {
    LOGOUT_ERR_OK(0),
    LOGOUT_ERR_REJECTED(2),
    LOGOUT_ERR_NOT_INITIALIZED(101),
    LOGOUT_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    LOGOUT_ERR_CODE(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static LOGOUT_ERR_CODE swigToEnum(int swigValue) {
        for (LOGOUT_ERR_CODE value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
