/*
 * Plays audio from a byte array through one shared static Player. Each play() stops and
 * deallocates the current player. If the data matches the previous call's bytes, it rewinds and
 * reuses the player; otherwise it closes the player, then creates and realizes a new one before
 * starting it. Errors are swallowed at each step, so a failure leaves player null or unstarted and
 * the caller is not told.
 */
package app.uclient.Main2;

import app.core.Static;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
    /**
     * Static, so every SoundPlayer instance shares it, while lastData belongs to each instance.
     */
    public static Player player;

    private byte[] lastData = null;

    static {
        Static.regClass(14);
        initStatics();
    }

    public final void play(String contentType, byte[] data) {
        // The same reference or equal bytes count as the same sound. Example: a fresh copy of the
        // previous array still reuses the player.
        boolean isSame = lastData == data || equalArrays(lastData, data);
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player.getState() == Player.PREFETCHED || player.getState() == Player.REALIZED) {
                    player.deallocate();
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (isSame) {
                // If rewinding throws, including when there is no player yet, isSame falls back to
                // false and a new player is made.
                player.setMediaTime(0);
            }
        } catch (Exception e) {
            isSame = false;
        }
        try {
            if (!isSame && player != null) {
                if (player.getState() != Player.CLOSED) {
                    player.close();
                }
                player = null;
            }
        } catch (Exception e) {
            player = null;
        }
        if (player == null) {
            try {
                player = Manager.createPlayer(new ByteArrayInputStream(data), contentType);
                player.realize();
            } catch (Exception ignored) {
            }
        }
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception ignored) {
        }
        // Stores the caller's array itself, so the next comparison sees its contents at that time.
        lastData = data;
    }

    private static boolean equalArrays(byte[] first, byte[] second) {
        if (first == null || second == null || first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    public final void playerUpdate(Player what, String event, Object params) {
    }

    public static void initStatics() {
        player = null;
    }

}
