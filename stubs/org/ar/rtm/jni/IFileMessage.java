/*
 * Stand-in for the messaging engine's file message; the engine here sends none.
 */
package org.ar.rtm.jni;

public class IFileMessage {
}
