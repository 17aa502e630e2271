/*
 * Stand-in for the media API's Manager (JSR 135), which no registry serves whole: the host's own
 * Manager gives a player that stays in state 0 and has no VolumeControl. This one gives a player
 * that plays WAV through javax.sound.sampled. On a machine with no audio line, realize, prefetch
 * and start answer MediaException.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // The type is only stored and any stream is read as sampled audio, unlike JSR 135, which
        // throws MediaException for a type it cannot play.
        return new WavPlayer(stream, type);
    }
}

/**
 * Moves through the states unrealized (100), realized (200), prefetched (300) and started (400),
 * and back to prefetched at the end of the sound. It is its own VolumeControl.
 */
class WavPlayer implements Player, VolumeControl, LineListener {
    private InputStream stream;
    private String type;
    private AudioFormat format;
    private byte[] data;
    private Clip clip;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;
    private boolean muted;

    WavPlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    public void realize() throws MediaException {
        if (state != UNREALIZED) {
            return;
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            format = in.getFormat();
            data = out.toByteArray();
        } catch (Exception e) {
            throw new MediaException(e.toString());
        }
        state = REALIZED;
    }

    public void prefetch() throws MediaException {
        realize();
        if (state != REALIZED) {
            return;
        }
        try {
            clip = AudioSystem.getClip();
            clip.addLineListener(this);
            clip.open(format, data, 0, data.length);
        } catch (Exception e) {
            // No audio line on this machine, or none for this format.
            clip = null;
            throw new MediaException(e.toString());
        }
        applyLevel();
        state = PREFETCHED;
    }

    public void start() throws MediaException {
        prefetch();
        if (state != PREFETCHED) {
            return;
        }
        // A sound that has played to its end starts again from the beginning.
        if (clip.getFramePosition() >= clip.getFrameLength()) {
            clip.setFramePosition(0);
        }
        state = STARTED;
        clip.loop(loopCount < 0 ? Clip.LOOP_CONTINUOUSLY : loopCount - 1);
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            clip.stop();
        }
    }

    public void deallocate() {
        stop();
        if (state == PREFETCHED) {
            clip.close();
            clip = null;
            state = REALIZED;
        }
    }

    public void close() {
        deallocate();
        state = CLOSED;
    }

    public void update(LineEvent event) {
        if (event.getType() == LineEvent.Type.STOP && state == STARTED) {
            state = PREFETCHED;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Any count is taken, even 0 or on a started player, unlike JSR 135, which throws.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public long setMediaTime(long now) {
        if (clip != null) {
            clip.setMicrosecondPosition(now);
        }
        return getMediaTime();
    }

    public long getMediaTime() {
        return clip == null ? TIME_UNKNOWN : clip.getMicrosecondPosition();
    }

    public long getDuration() {
        return clip == null ? TIME_UNKNOWN : clip.getMicrosecondLength();
    }

    public String getContentType() {
        return type;
    }

    /**
     * Listeners are ignored, so no PlayerListener events such as END_OF_MEDIA arrive, unlike JSR
     * 135 players.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        return name.endsWith("VolumeControl") ? this : null;
    }

    public int setLevel(int value) {
        level = Math.max(0, Math.min(100, value));
        applyLevel();
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
        applyLevel();
    }

    public boolean isMuted() {
        return muted;
    }

    /** Level 100 is full gain; each halving of the level takes about 6 dB off. */
    private void applyLevel() {
        if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            return;
        }
        FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        float db = gain.getMinimum();
        if (!muted && level > 0) {
            db = Math.max(db, (float) (20 * Math.log(level / 100.0) / Math.log(10)));
        }
        gain.setValue(Math.min(db, gain.getMaximum()));
    }
}
