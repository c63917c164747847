/*
 * Source-retained int constants naming decoding modes. screenShot works only with SOFT.
 */
package tv.danmaku.ijk.media.player.videoview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.SOURCE)
public @interface MediaCodecType {
    int SMART = 0;
    int HARD = 1;
    int SOFT = 2;
}
