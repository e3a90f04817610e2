// Stand-in for the player library's VLC-based player (a native library, not rebuilt here).
package org.melvetor.danmaku.player;

/**
 * Stand-in for the player library's VLC-based player (a native library, not rebuilt here): it
 * plays through android.media.MediaPlayer like the default player.
 */
public class VlcMediaPlayer extends DefMediaPlayer {
}
