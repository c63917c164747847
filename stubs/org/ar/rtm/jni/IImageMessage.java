/*
 * Stand-in for the messaging engine's image message; the engine here sends none.
 */
package org.ar.rtm.jni;

public class IImageMessage {
}
