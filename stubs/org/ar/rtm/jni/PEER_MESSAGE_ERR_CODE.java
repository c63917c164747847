/*
 * Stand-in for the messaging engine's result codes (see RtmHub for their meaning).
 */
package org.ar.rtm.jni;

public enum PEER_MESSAGE_ERR_CODE {
    PEER_MESSAGE_ERR_OK(0),
    PEER_MESSAGE_ERR_FAILURE(1),
    PEER_MESSAGE_ERR_INVALID_ARGUMENT(3),
    PEER_MESSAGE_ERR_PEER_UNREACHABLE(4),
    PEER_MESSAGE_ERR_CACHED_BY_SERVER(5),
    PEER_MESSAGE_ERR_NOT_INITIALIZED(101),
    PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN(102);

    private final int swigValue;

    PEER_MESSAGE_ERR_CODE(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    /** The code's constant, or null for a code it doesn't have. */
    public static PEER_MESSAGE_ERR_CODE swigToEnum(int swigValue) {
        for (PEER_MESSAGE_ERR_CODE value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        return null;
    }
}
