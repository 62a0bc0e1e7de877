package studio.o7.megalodon.chat;

import studio.o7.megalodon.adventure.Keyed;
import studio.o7.megalodon.theme.Messageable;

/**
 * Representation of a chat for the express purpose of sending messages to players.
 */
public interface GameChat extends Keyed, Messageable {
}
