/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum GET_MEMBERS_ERR {
    GET_MEMBERS_ERR_OK(0),
    GET_MEMBERS_ERR_FAILURE(1),
    GET_MEMBERS_ERR_REJECTED(2),
    GET_MEMBERS_ERR_NOT_IN_CHANNEL(7),
    GET_MEMBERS_ERR_NOT_INITIALIZED(101),
    GET_MEMBERS_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    GET_MEMBERS_ERR(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static GET_MEMBERS_ERR swigToEnum(int swigValue) {
        for (GET_MEMBERS_ERR value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
