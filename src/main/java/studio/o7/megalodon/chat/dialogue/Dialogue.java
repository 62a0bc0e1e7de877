package studio.o7.megalodon.chat.dialogue;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

/**
 * Interface representation of a Dialogue.
 */
@ApiStatus.Experimental
@NullMarked
public interface Dialogue {

    /**
     * Gets the base message key to be sent to the player.
     *
     * @return Message key translation
     */
    Translation getBaseKey();

    /**
     * Sets the base message key to be sent to the player.
     *
     * @param baseKey Message key translation
     * @return The dialogue
     */
    Dialogue withBaseKey(Translation baseKey);

    /**
     * Gets the client's translation key for the "Next" button.
     *
     * @return Message key translation
     */
    Translation getNextKey();

    /**
     * Sets the client's translation key for the "Next" button.
     *
     * @param nextKey Message key translation
     * @return The dialogue
     */
    Dialogue withNextKey(Translation nextKey);

    /**
     * Sends the current dialogue to the player, then iterates to the next dialogue in its sequence.
     *
     * @param player the player who should receive the dialogue
     * @return The subsequent dialogue
     */
    Dialogue send(GamePlayer player);

}
