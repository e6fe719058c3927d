/*
 * Manages a static pool of Player slots kept in parallel arrays indexed by slot. loadMidi realizes
 * a player in the first free slot, growing the arrays by one when none is free, and returns the
 * index used by playSound, stopSound and releaseSound. Every player reports to the one listener
 * instance, which stops a player while the device is taken, restarts it when the device returns if
 * it was still meant to play, and marks non-looping sounds finished at end of media. Calls return
 * 1 on success, 0 for an empty slot and -2 on failure, and play and stop return -3 while disabled.
 */
package Game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
        implements PlayerListener {

    /**
     * Set by the constructor, and loadPlayer registers it as listener on each player, so a
     * SoundManager must be constructed before any load.
     */
    private static SoundManager instance;
    private static boolean enabled = true;
    private static long countdown = 0L;
    private static boolean ticking = false;
    /**
     * Read only when a player is loaded, so a later change leaves already loaded players at their
     * old level.
     */
    public static int volume = 50;
    private static boolean muted = false;
    private static VolumeControl volumeControl;
    private static int soundCount = 0;
    /**
     * playState is 1 from playSound until stopSound or a non-looping end of media, else 0, and
     * startTimes holds a start time in milliseconds or -1 when stopped or unused.
     */
    private static int[] playState;
    private static boolean[] loop;
    private static long[] mediaTimes;
    private static long[] startTimes;
    private static Player[] players = null;

    public SoundManager() {
        instance = this;
    }

    
    /**
     * While ticking, each call lowers countdown by one, and the call that finds it at zero or
     * below clears ticking, so starting from 2 the calls give 1, then 0, then stop.
     */
    private static void tickCountdown() {
        if (ticking) {
            if (countdown <= 0) {
                countdown = 0L;
                ticking = false;
            } else {
                countdown -= 1;
            }
        }
    }

    public static void tick() {
        tickCountdown();
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // A player not found in the pool falls back to slot 0, and any exception, including from
        // arrays not yet allocated, is swallowed.
        int soundIndex = 0;
        for (int i = 0; players != null && i < players.length; i++) {
            if (players[i] == player) {
                soundIndex = i;
            }
        }
        try {
            if (event.equals(END_OF_MEDIA)
                    && player.getState() != Player.CLOSED) {
                if (loop[soundIndex]) {
                    return;
                }
                playState[soundIndex] = 0;

                return;
            }
            if ((event.equals(DEVICE_UNAVAILABLE))
                    && (player.getState() != Player.CLOSED)) {
                // playState stays 1 here, which lets the DEVICE_AVAILABLE branch restart the sound
                // with its loop count set again.
                mediaTimes[soundIndex] = player.getMediaTime();
                player.stop();
                return;
            }
            if ((event.equals(DEVICE_AVAILABLE))
                    && (player.getState() != Player.CLOSED)
                    && (playState[soundIndex] == 1)) {
                if (loop[soundIndex]) {
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
                return;
            }
        } catch (Exception e) {
        }
    }

    public static int initialize(int fileCount) {
        // soundCount is assigned before the players check, so initialize(0) leaves it at 0 and
        // allocates empty arrays. The first load then reaches growArrays, which calls
        // initialize(1), and finding players empty, allocates one slot.
        if (soundCount != 0) {
            return 0;
        }
        soundCount = fileCount;

        if (players != null) {
            if (players.length > 0) {
                return 0;
            }
        }
        players = new Player[soundCount];
        for (int i = 0; i < soundCount; i++) {
            players[i] = null;
        }

        playState = new int[soundCount];
        for (int i = 0; i < soundCount; i++) {
            playState[i] = 0;
        }

        loop = new boolean[soundCount];
        for (int i = 0; i < soundCount; i++) {
            loop[i] = false;
        }

        mediaTimes = new long[soundCount];
        for (int i = 0; i < soundCount; i++) {
            mediaTimes[i] = 0L;
        }

        startTimes = new long[soundCount];
        for (int i = 0; i < soundCount; i++) {
            startTimes[i] = -1L;
        }
        return 1;
    }

    /**
     * Appends one free slot after copying every existing slot, so with 3 slots it builds arrays of
     * 4, and the new index 3 equals the old count that loadPlayer then uses.
     */
    private static void growArrays() {
        if (soundCount == 0) {
            initialize(1);
        } else {
            soundCount += 1;
            boolean[] newLoop = new boolean[soundCount];
            long[] newMediaTimes = new long[soundCount];
            long[] newStartTimes = new long[soundCount];
            int[] newPlayState = new int[soundCount];
            Player[] newPlayers = new Player[soundCount];

            int i;
            for (i = 0; i < soundCount - 1; i++) {
                newPlayers[i] = players[i];
                newPlayState[i] = playState[i];
                newLoop[i] = loop[i];
                newMediaTimes[i] = mediaTimes[i];
                newStartTimes[i] = startTimes[i];
            }
            newPlayers[i] = null;
            newLoop[i] = false;
            newMediaTimes[i] = 0L;
            newStartTimes[i] = -1L;
            newPlayState[i] = 0;

            players = newPlayers;
            loop = newLoop;
            mediaTimes = newMediaTimes;
            startTimes = newStartTimes;
            playState = newPlayState;
        }
    }

    private static int loadPlayer(byte[] soundData, String soundType) {
        int i;
        for (i = 0; i < soundCount; i++) {
            if (players[i] == null) {
                break;
            }
        }
        if (i == soundCount) {
            growArrays();
        }
        try {
            players[i] = Manager.createPlayer(new ByteArrayInputStream(soundData), soundType);
            players[i].realize();
            // volumeControl ends up holding the most recently loaded player's control.
            volumeControl = (VolumeControl) players[i].getControl("VolumeControl");
            volumeControl.setLevel(volume);
            volumeControl.setMute(muted);
            players[i].addPlayerListener(instance);
            return i;
        } catch (Exception e) {
            // On failure the slot is closed and left null, so the next load can reuse it.
            if (players[i] != null) {
                players[i].close();
            }
            players[i] = null;
        }
        return -2;
    }

    public static int loadMidi(byte[] midiData) {
        return loadPlayer(midiData, "audio/midi");
    }

    /**
     * Returns 1 when a player was closed, 0 for an empty slot or no pool, and -2 if anything
     * throws, an index out of range included. The slot's play state and times are left as they
     * were.
     */
    public static int releaseSound(int soundIndex) {
        try {
            if (players != null) {
                if (players[soundIndex] != null) {
                    players[soundIndex].stop();
                    players[soundIndex].deallocate();
                    players[soundIndex].close();
                    players[soundIndex] = null;
                    return 1;
                }
                return 0;
            }
        } catch (Exception e) {
            return -2;
        }
        return 0;
    }

    public static int releaseAll() {
        int released = 0;

        for (int i = 0; i < soundCount; i++) {
            if (releaseSound(i) == 1) {
                released++;
            }
        }

        // Only players and soundCount are reset, which is enough for initialize to allocate again
        // on the next load.
        soundCount = 0;
        players = null;

        return released;
    }

    /**
     * Returns -3 when disabled, 1 when started, 0 for an empty slot or before any load, and -2 on
     * failure, an index outside the arrays among them.
     */
    public static int playSound(int soundIndex, boolean looping) {
        if (!enabled) {
            return -3;
        }

        try {
            if (players != null) {
                if (players[soundIndex] != null) {
                    loop[soundIndex] = looping;
                    startTimes[soundIndex] = System.currentTimeMillis();
                    mediaTimes[soundIndex] = 0L;
                    playState[soundIndex] = 1;
                    // Setting the loop count on a started or closed player throws, so it is
                    // skipped, and start() on a started player does nothing.
                    if ((players[soundIndex].getState() != Player.STARTED) && (players[soundIndex].getState() != Player.CLOSED)) {

                        if (looping) {
                            players[soundIndex].setLoopCount(-1);
                        } else {
                            players[soundIndex].setLoopCount(1);
                        }
                    }
                    players[soundIndex].start();
                    return 1;
                }
                return 0;
            }
        } catch (Exception exception) {
            // free the other players and try once more
            try {
                for (int i = 0; i < soundCount; i++) {
                    if ((i != soundIndex) && (players[i] != null)) {
                        players[i].deallocate();
                    }
                }
                players[soundIndex].start();
                return 1;
            } catch (Exception exception1) {
                return -2;
            }
        }
        return 0;
    }

    public static int stopSound(int soundIndex) {
        if (!enabled) {
            return -3;
        }
        try {
            if (players != null) {
                if (players[soundIndex] != null) {
                    startTimes[soundIndex] = -1L;
                    mediaTimes[soundIndex] = 0L;
                    playState[soundIndex] = 0;
                    players[soundIndex].stop();
                    // The player is rewound to the start so the next playSound begins from zero,
                    // and setMediaTime is not allowed on an unrealized player.
                    if (players[soundIndex].getState() != Player.UNREALIZED) {
                        players[soundIndex].setMediaTime(mediaTimes[soundIndex]);
                    }
                    return 1;
                }
                return 0;
            }
        } catch (Exception e) {
            return -2;
        }
        return 0;
    }
}
