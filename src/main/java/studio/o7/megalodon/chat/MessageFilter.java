package studio.o7.megalodon.chat;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.ApiStatus;

/**
 * Basic chat filter to determine if messages contain bad
 * words and to censor said words.
 */
@ApiStatus.Experimental
public interface MessageFilter {

	/**
	 * Determines whether the given message contains bad words or not.
	 * @param message the message to verify if it contains bad words or not
	 * @return true if the message contains bad words
	 */
	boolean containsBadWords(Component message);

	/**
	 * Replaces in the original message the bad words with generic arbitrary text.
	 * @param message the original message to process
	 * @return the modified message containing generic text for bad words
	 */
	Component replaceMessage(Component message);
}
