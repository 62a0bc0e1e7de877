/*
 * Unchecked exception for a game player who is offline; its message embeds the player's unique id,
 * so a null player fails with a NullPointerException instead.
 */
package studio.o7.megalodon.player.exceptions;

import studio.o7.megalodon.player.GamePlayer;

public class GamePlayerOfflineException extends RuntimeException {

    public GamePlayerOfflineException(GamePlayer player) {
        super("Player " + player.uniqueId() + " is offline");
    }
}
