/*
 * Stand-in for the messaging engine's message types.
 */
package org.ar.rtm.jni;

public final class MESSAGE_TYPE {
    public static final int MESSAGE_TYPE_UNDEFINED = 0;
    public static final int MESSAGE_TYPE_TEXT = 1;
    public static final int MESSAGE_TYPE_RAW = 2;

    private MESSAGE_TYPE() {
    }
}
