/*
 * Keeps one MIDP player per MIDI file and listens to all of them itself. play stops every player
 * before starting one, so at most one sound runs at a time. pause records in pendingSound what was
 * running before stopping, and play() without arguments starts the last chosen sound again. A
 * player that reached its end is rebuilt at the same index, so indexes stay valid.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sounds, "/midi/N.mid" from N = first on: index 0 is the jingle of a finished stage
 * and index 1 the music. Nothing plays until a volume has been set.
 */
public class SoundPlayer implements PlayerListener {

    Player[] players;
    /** What pause stopped, as {index, loopCount}; index -1 when nothing was playing. */
    public int[] pendingSound = {-1, 0};
    int volume;
    private int first;
    /**
     * -1 until the first play, and play() does nothing while it is.
     */
    private int current = -1;
    private int currentLoops;

    public SoundPlayer(int first, int count) {
        this.first = first;
        players = new Player[count];
        for (int i = 0; i < count; i++) {
            players[i] = create(i);
        }
    }

    private Player create(int index) {
        try {
            InputStream in = getClass().getResourceAsStream("/midi/" + (first + index) + ".mid");
            Player player = Manager.createPlayer(in, "audio/midi");
            player.addPlayerListener(this);
            // The volume is applied at creation, so a player rebuilt after its end keeps the
            // current level.
            applyVolume(player);
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A player that reached its end closes itself; a new one takes its place.
     */
    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] == player) {
                    // The fresh player takes the same index, so current still refers to the right
                    // sound for a later play().
                    players[i] = create(i);
                }
            }
        }
    }

    /**
     * Stops what plays and starts sound index, looping loopCount times (-1 for ever).
     */
    public void play(int index, int loopCount) {
        stop();
        current = index;
        currentLoops = loopCount;
        // current and currentLoops are recorded before this check, so a sound skipped at volume 0
        // or with no player can still be started later by play().
        if (volume == 0 || players[index] == null) {
            return;
        }
        try {
            players[index].setLoopCount(loopCount);
            players[index].start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts again the sound that played last.
     */
    public void play() {
        if (current != -1) {
            play(current, currentLoops);
        }
    }

    public void stop() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    players[i].stop();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        boolean playing = current != -1 && players[current] != null && players[current].getState() == Player.STARTED;
        // Always a fresh array: the index is kept only if its player was actually started, while
        // the loop count is kept either way; -1 marks that nothing is to be restarted.
        pendingSound = new int[] {playing ? current : -1, currentLoops};
        stop();
    }

    public void reset(long time) {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    // Rewinds every player to the same time, not just the current one.
                    players[i].setMediaTime(time);
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies level 0 to 5 to the players' volume, 0 to 100.
     */
    public void setVolume(int level) {
        volume = level;
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                applyVolume(players[i]);
            }
        }
    }

    private void applyVolume(Player player) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            // Level times 20: level 3 sets 60 and level 5 sets 100.
            control.setLevel(volume * 20);
        }
    }
}
