/*
 * Loads MIDI byte arrays into Players held in growable static slots and starts, stops and releases
 * them by slot index. It keeps per-slot loop, play-state and timing records that the shared
 * listener reads. The MidiPlayer constructor must run before a load, since loadPlayer registers
 * the stored instance as each player's listener. loadPlayer reuses a cleared slot or grows every
 * array by one. playSound and stopSound set playStates to 1 or 0, and playerUpdate uses that flag
 * to decide whether a player resumes. Public methods return 1 for success, 0 for an empty slot, -2
 * for a caught exception and -3 when audio is off.
 */
package Game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Keeps one Player per slot in parallel arrays (players, playStates, loops, mediaTimes,
 * startTimes) that all have length count. A single instance is the listener for every player.
 */
public final class MidiPlayer implements PlayerListener {
    private static MidiPlayer instance;

    private static boolean audioAvailable = true;
    private static int volume = 50;
    private static VolumeControl volumeControl;
    /**
     * This is the number of slots in every parallel array; 0 means none have been created yet.
     */
    private static int count = 0;

    private static int[] playStates;
    private static boolean[] loops;
    private static long[] mediaTimes;
    /**
     * -1 marks a slot that was never started or was stopped. Otherwise it holds the wall-clock
     * time of the last playSound.
     */
    private static long[] startTimes;
    private static Player[] players = null;

    public MidiPlayer() {
        instance = this;
    }

    /**
     * The level argument is not read. Every player in slots 0..count-1 that is not closed gets
     * level 30, and 30 is returned.
     */
    public static int applyVolume(int level) {
        volume = 30;
        for (int i = 0; i < count; i++) {
            if (players[i] != null && players[i].getState() != Player.CLOSED) {
                volumeControl = (VolumeControl) players[i].getControl("VolumeControl");
                volumeControl.setLevel(Math.max(volume, 0));
            }
        }
        return volume;
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // Slots are matched by identity. If the player is in no slot, index stays 0 and the event
        // acts on slot 0.
        int index = 0;
        for (int i = 0; players != null && i < players.length; i++) {
            if (players[i] == player) {
                index = i;
            }
        }

        try {
            // A one-shot player that reaches the end gets playStates 0. The deviceAvailable branch
            // then will not restart it.
            if (event.equals(END_OF_MEDIA) && player.getState() != Player.CLOSED) {
                if (loops[index]) {
                    return;
                }
                playStates[index] = 0;
                return;
            }
            if (event.equals(DEVICE_UNAVAILABLE) && player.getState() != Player.CLOSED) {
                // playStates is left at 1 here, so the DEVICE_AVAILABLE branch below restarts this
                // player.
                mediaTimes[index] = player.getMediaTime();
                player.stop();
                return;
            }
            // Restarts only players that playSound marked as playing (playStates 1). A loop count
            // of -1 repeats indefinitely.
            if (event.equals(DEVICE_AVAILABLE) && player.getState() != Player.CLOSED && playStates[index] == 1) {
                if (loops[index]) {
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
                return;
            }
        } catch (Exception ex) {
        }
    }

    public static int allocate(int newCount) {
        // Returns 0 and does nothing once slots exist. Otherwise it sets count to 1 and, unless
        // players still holds slots, builds one-slot arrays with empty defaults (startTimes -1)
        // and returns 1.
        if (count != 0) {
            return 0;
        }
        count = 1;
        if (players != null && players.length > 0) {
            return 0;
        }
        players = new Player[count];
        for (int i = 0; i < count; i++) {
            players[i] = null;
        }
        playStates = new int[count];
        for (int i = 0; i < count; i++) {
            playStates[i] = 0;
        }
        loops = new boolean[count];
        for (int i = 0; i < count; i++) {
            loops[i] = false;
        }
        mediaTimes = new long[count];
        for (int i = 0; i < count; i++) {
            mediaTimes[i] = 0L;
        }
        startTimes = new long[count];
        for (int i = 0; i < count; i++) {
            startTimes[i] = -1L;
        }
        return 1;
    }

    private static int loadPlayer(byte[] data, String type) {
        int index;
        // The first null slot is reused, so a slot freed by releaseSound or by a failed load is
        // filled before the arrays grow.
        for (index = 0; index < count; index++) {
            if (players[index] == null) {
                break;
            }
        }

        if (index == count) {
            if (count == 0) {
                allocate(1);
            } else {
                // Grows every parallel array by one, copying the existing slots and putting
                // defaults in the new last slot. With two occupied slots, count becomes 3 and the
                // new player goes in slot 2.
                count++;
                boolean[] loopsCopy = new boolean[count];
                long[] mediaTimesCopy = new long[count];
                long[] startTimesCopy = new long[count];
                int[] playStatesCopy = new int[count];
                Player[] playersCopy = new Player[count];
                int i;
                for (i = 0; i < count - 1; i++) {
                    playersCopy[i] = players[i];
                    playStatesCopy[i] = playStates[i];
                    loopsCopy[i] = loops[i];
                    mediaTimesCopy[i] = mediaTimes[i];
                    startTimesCopy[i] = startTimes[i];
                }
                playersCopy[i] = null;
                loopsCopy[i] = false;
                mediaTimesCopy[i] = 0L;
                startTimesCopy[i] = -1L;
                playStatesCopy[i] = 0;
                players = playersCopy;
                loops = loopsCopy;
                mediaTimes = mediaTimesCopy;
                startTimes = startTimesCopy;
                playStates = playStatesCopy;
            }
        }

        try {
            // The player is realized before getControl so that its VolumeControl is available, and
            // it starts unmuted at the stored volume.
            players[index] = Manager.createPlayer(
                    new ByteArrayInputStream(data),
                    type);
            players[index].realize();
            volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
            volumeControl.setLevel(volume);
            volumeControl.setMute(false);
            players[index].addPlayerListener(instance);
            return index;
        } catch (Exception ex) {
            // The slot is closed and cleared so that the next load reuses it. count stays at its
            // grown size.
            if (players[index] != null) {
                players[index].close();
            }
            players[index] = null;
            return -2;
        }
    }

    /**
     * Load MIDI data from byte array.
     */
    public static int loadMidi(byte[] data) {
        // Returns the slot index from loadPlayer, or -2 when the player cannot be created.
        return loadPlayer(data, "audio/midi");
    }

    /**
     * Release a loaded sound player.
     */
    public static int releaseSound(int index) {
        try {
            // An out-of-range index throws inside the try and returns -2. playStates and loops are
            // left as they were.
            if (players == null || players[index] == null) {
                return 0;
            }
            players[index].stop();
            players[index].deallocate();
            players[index].close();
            players[index] = null;
            return 1;
        } catch (Exception ex) {
            return -2;
        }
    }

    public static int releaseAll() {
        int released = 0;
        // Resetting count and players sends the next load through allocate, which rebuilds every
        // array.
        for (int i = 0; i < count; i++) {
            if (releaseSound(i) == 1) {
                released++;
            }
        }
        count = 0;
        players = null;
        return released;
    }

    /**
     * Play a loaded sound by index.
     */
    public static int playSound(int index, boolean loop) {
        if (!audioAvailable) {
            return -3;
        }
        try {
            if (players == null || players[index] == null) {
                return 0;
            }
            // A looping sound repeats until stopped; the end-of-media handler leaves it playing.
            loops[index] = loop;
            startTimes[index] = System.currentTimeMillis();
            mediaTimes[index] = 0L;
            playStates[index] = 1;
            // setLoopCount is only legal on a player that is neither started nor closed.
            if (players[index].getState() != Player.STARTED && players[index].getState() != Player.CLOSED) {
                players[index].setLoopCount(loop ? -1 : 1);
            }
            players[index].start();
            return 1;
        } catch (Exception ex) {
            // If start fails, every other loaded player is deallocated to free its resources and
            // start is tried once more. A second failure returns -2.
            try {
                for (int i = 0; i < count; i++) {
                    if (i != index && players[i] != null) {
                        players[i].deallocate();
                    }
                }
                players[index].start();
                return 1;
            } catch (Exception ex2) {
                return -2;
            }
        }
    }

    /**
     * Stop a loaded sound by index.
     */
    public static int stopSound(int index) {
        if (!audioAvailable) {
            return -3;
        }
        try {
            if (players == null || players[index] == null) {
                return 0;
            }
            // These records are cleared before stop, so a later DEVICE_AVAILABLE event will not
            // restart this slot.
            startTimes[index] = -1L;
            mediaTimes[index] = 0L;
            playStates[index] = 0;
            players[index].stop();
            // Rewinds to 0 unless the player is unrealized, where setMediaTime is not allowed.
            if (players[index].getState() != Player.UNREALIZED) {
                players[index].setMediaTime(mediaTimes[index]);
            }
            return 1;
        } catch (Exception ex) {
            return -2;
        }
    }
}
