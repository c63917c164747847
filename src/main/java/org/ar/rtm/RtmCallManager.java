package org.ar.rtm;

/**
 * 呼叫邀请管理器，每个 {@link RtmClient} 一个。
 */
public class RtmCallManager {
}
