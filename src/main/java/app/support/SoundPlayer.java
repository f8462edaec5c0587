/*
 * Loads a sound resource into memory once and creates a media player for it on demand. The
 * constructor reads the resource "/" + path + ".b": its first byte picks the format, and the
 * remaining bytes are kept as audio data. realize must run before playLooped or playOnce. One-shot
 * playback closes its player when it ends, close stops and frees the player, and dispose also
 * drops the data, so a new SoundPlayer is needed to play the sound again.
 */
package app.support;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    public Player player;
    /**
     * 音乐类型
     */
    private int type = 1;

    /**
     * 音乐数据
     */
    private byte[] data;
    /**
     * 播放模式
     */
    private boolean loop;

    public SoundPlayer(String path) throws IOException {
        DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(path).append(".b").toString()));
        type = in.read();
        data = new byte[in.available()];
        in.readFully(data);
        in.close();
    }

    public final boolean realize() throws IOException, MediaException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);

        // A player is created only for type 0 to 3, which selects WAV, MIDI, AMR or MP3.
        switch (type) {
            case 0:
                player = Manager.createPlayer(in, "audio/x-wav");
                break;
            case 1:
                player = Manager.createPlayer(in, "audio/midi");
                break;
            case 2:
                player = Manager.createPlayer(in, "audio/amr");
                break;
            case 3:
                player = Manager.createPlayer(in, "audio/mpeg");
                break;
        }
        player.addPlayerListener(this);
        player.realize();
        // Realizing and prefetching here does the loading work before start. The volume from
        // GameCanvas.volume is applied only if the player offers a VolumeControl.
        player.prefetch();
        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
        if (vc != null) vc.setLevel(GameCanvas.volume);
        return true;
    }

    public final void close() throws MediaException {
        if (player == null) return;
        player.stop();
        player.deallocate();
        player.close();
        player = null;
    }

    public final boolean playLooped() throws MediaException {
        loop = true;
        // Setting loop to true keeps playerUpdate from closing this player at end of media; the
        // 10000 count is finite, so playback stops after that many passes.
        player.setLoopCount(10000);
        player.start();
        return true;
    }

    public final boolean playOnce() throws MediaException {
        loop = false;
        player.setLoopCount(1);
        player.start();
        return true;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Only one-shot playback closes itself at end of media, which nulls player, so realize
        // must run again before the next play.
        if (event == END_OF_MEDIA && !loop) {
            try {
                close();
            } catch (Exception ignored) {
            }
        }
    }

    public final void dispose() {
        try {
            data = null;
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
