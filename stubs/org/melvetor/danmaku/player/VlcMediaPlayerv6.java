// Stand-in for the player library's VLC-based player built for ARMv6 (a native library, not
// rebuilt here).
package org.melvetor.danmaku.player;

/**
 * Stand-in for the player library's VLC-based player built for ARMv6 (a native library, not
 * rebuilt here): it plays through android.media.MediaPlayer like the default player.
 */
public class VlcMediaPlayerv6 extends VlcMediaPlayer {
}
