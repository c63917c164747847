/*
 * Stand-in for the messaging engine's send options.
 */
package org.ar.rtm.jni;

public class ISendMessageOptions {
    final boolean enableOfflineMessaging;
    final boolean enableHistoricalMessaging;

    public ISendMessageOptions(boolean enableOfflineMessaging, boolean enableHistoricalMessaging) {
        this.enableOfflineMessaging = enableOfflineMessaging;
        this.enableHistoricalMessaging = enableHistoricalMessaging;
    }
}
