package device;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the device's audio output, for Robolectric (robolectric.properties names it):
 * Robolectric's own AudioTrack reports every frame as played the moment it is written, which has
 * a live stream's player run out of data at once. This one plays at the track's sample rate while
 * it is playing, by the device's clock, and never beyond what was written.
 */
@Implements(AudioTrack.class)
public class RealtimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long played;
    private long lastReadAt = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.elapsedRealtime();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && lastReadAt >= 0)
            played += (now - lastReadAt) * track.getSampleRate() / 1000;
        lastReadAt = now;
        played = Math.min(played, super.getPlaybackHeadPosition());
        return (int) played;
    }
}
