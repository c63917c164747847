/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum ATTRIBUTE_OPERATION_ERR {
    ATTRIBUTE_OPERATION_ERR_OK(0),
    ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT(3),
    ATTRIBUTE_OPERATION_ERR_USER_NOT_FOUND(7),
    ATTRIBUTE_OPERATION_ERR_NOT_INITIALIZED(101),
    ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    ATTRIBUTE_OPERATION_ERR(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static ATTRIBUTE_OPERATION_ERR swigToEnum(int swigValue) {
        for (ATTRIBUTE_OPERATION_ERR value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
