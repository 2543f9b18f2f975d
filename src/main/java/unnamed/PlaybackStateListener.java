/*
 * Two callbacks: a general play toggle and a request to play one track.
 */
package unnamed;

/**
 * The play controls of a dua list: the shared FAB (onPlay) and a dua's own play button.
 */
public interface PlaybackStateListener {
    void onPlay();

    void onTrackChanged(int trackId, int position);
}
