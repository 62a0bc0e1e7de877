package studio.o7.megalodon.chat;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.player.GameOfflinePlayer;
import studio.o7.megalodon.player.GamePlayer;

/**
 * Every parameter and return here is non-null under NullMarked. Membership changes report their
 * outcome through futures, while isMember, players and onlinePlayers answer directly;
 * onlinePlayers is the subset of members currently connected.
 */
@NullMarked
public interface GameGroupChat extends GameChat {

	/**
	 * Registers a player as a member of this chat.
	 *
	 * @param player the player to add
	 * @return bool future indicating if player was added or not
	 */
	CompletableFuture<Boolean> addPlayer(GameOfflinePlayer player);

	/**
	 * Removes a player as a member of this chat.
	 *
	 * @param player the player to remove
	 * @return bool future indicating if player was removed or not
	 */
	CompletableFuture<Boolean> removePlayer(GameOfflinePlayer player);

	/**
	 * Gets whether the player is a member of this chat
	 *
	 * @param player the player to check membership for
	 * @return bool indicating if player is a member of this chat
	 */
	boolean isMember(GameOfflinePlayer player);

	/**
	 * Gets all the players who are members of this chat.
	 *
	 * @return the members of this chat
	 */
	Collection<GameOfflinePlayer> players();

	/**
	 * Gets the members of this chat that are currently online.
	 *
	 * @return the online members of this chat
	 */
	Collection<GamePlayer> onlinePlayers();
}
