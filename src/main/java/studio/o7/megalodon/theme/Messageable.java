/*
 * Contract for anything that can be sent chat messages, action-bar text and titles. Each
 * convenience overload fills in a default and forwards, until the call reaches one of the abstract
 * methods. For chat and the action bar that is the method taking Translation, edit and resolvers;
 * for titles it is the method taking Key, edit and resolvers. An empty edit is the identity
 * function c -> c, no placeholders is an empty TagResolver array, and a missing type becomes
 * MessageType.DEFAULT.
 */
package studio.o7.megalodon.theme;

import java.util.function.Function;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Translation;

@NullMarked
public interface Messageable {
    /**
     * Raw sink for a finished component, with no styling, translation or placeholders.
     */
    void sendMessage(Component message);

    default void sendMessage(Translation translation, MessageType type) {
        // An empty array rather than null, so implementations can iterate the resolvers without a
        // null check.
        this.sendMessage(translation, type, new TagResolver[0]);
    }

    default void sendMessage(Translation translation, MessageType type, TagResolver... resolvers) {
        this.sendMessage(translation, type, c -> c, resolvers);
    }

    default void sendMessage(Translation translation, MessageType type, Function<Component, Component> edit) {
        this.sendMessage(translation, type, edit, new TagResolver[0]);
    }

    /**
     * Target of every Translation and Key chat overload. For example, sendMessage(key, ERROR) goes
     * to (key, ERROR, c -> c), then to (key, ERROR, c -> c, []), then through Translation.of(key)
     * to this method.
     */
    void sendMessage(Translation translation, MessageType type, Function<Component, Component> edit, TagResolver... resolvers);

    default void sendMessage(Key key, MessageType type) {
        this.sendMessage(key, type, c -> c);
    }

    default void sendMessage(Key key, MessageType type, TagResolver... resolvers) {
        this.sendMessage(key, type, c -> c, resolvers);
    }

    default void sendMessage(Key key, MessageType type, Function<Component, Component> edit) {
        this.sendMessage(key, type, edit, new TagResolver[0]);
    }

    /**
     * The only place a Key becomes a Translation for chat, so every Key overload passes through
     * Translation.of here.
     */
    default void sendMessage(Key key, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
        this.sendMessage(Translation.of(key), type, edit, resolvers);
    }

    void sendActionbar(Component message);

    default void sendActionbar(Translation translation, MessageType type) {
        // Unlike the chat pair, this passes the identity edit first and gets its empty resolvers
        // from the edit overload. It reaches the same abstract method with the same arguments.
        this.sendActionbar(translation, type, c -> c);
    }

    default void sendActionbar(Translation translation, MessageType type, TagResolver... resolvers) {
        this.sendActionbar(translation, type, c -> c, resolvers);
    }

    default void sendActionbar(Translation translation, MessageType type, Function<Component, Component> edit) {
        this.sendActionbar(translation, type, edit, new TagResolver[0]);
    }

    /**
     * Target of every Translation and Key action-bar overload. Its parameter shape matches the
     * chat method, so both channels take the same arguments.
     */
    void sendActionbar(Translation translation, MessageType type, Function<Component, Component> edit, TagResolver... resolvers);

    default void sendActionbar(Key key, MessageType type) {
        this.sendActionbar(key, type, c -> c);
    }

    default void sendActionbar(Key key, MessageType type, TagResolver... resolvers) {
        this.sendActionbar(key, type, c -> c, resolvers);
    }

    default void sendActionbar(Key key, MessageType type, Function<Component, Component> edit) {
        this.sendActionbar(key, type, edit, new TagResolver[0]);
    }

    default void sendActionbar(Key key, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
        this.sendActionbar(Translation.of(key), type, edit, resolvers);
    }

    /**
     * Titles have no Translation overloads. Key-based calls go straight to the abstract Key
     * method, and this method takes a fully built Title.
     */
    void sendTitle(Title title);

    default void sendTitle(Key key, MessageType type) {
        this.sendTitle(key, type, c -> c);
    }

    default void sendTitle(Key key, MessageType type, TagResolver... resolvers) {
        this.sendTitle(key, type, c -> c, resolvers);
    }

    default void sendTitle(Key key, MessageType type, Function<Component, Component> edit) {
        this.sendTitle(key, type, edit, new TagResolver[0]);
    }

    /**
     * Target of every Key title overload. Turning the key into title text is left to the
     * implementation.
     */
    void sendTitle(Key key, MessageType type, Function<Component, Component> edit, TagResolver... resolvers);

    void clearTitle();

    void resetTitle();

    /**
     * This method and the shorthands below it all use MessageType.DEFAULT, then follow the same
     * forwarding chain as the typed overloads.
     */
    default void sendMessage(Key key) {
        this.sendMessage(key, MessageType.DEFAULT);
    }

    default void sendMessage(Key key, TagResolver... resolvers) {
        this.sendMessage(key, MessageType.DEFAULT, resolvers);
    }

    default void sendActionbar(Key key) {
        this.sendActionbar(key, MessageType.DEFAULT);
    }

    default void sendActionbar(Key key, TagResolver... resolvers) {
        this.sendActionbar(key, MessageType.DEFAULT, resolvers);
    }

    default void sendTitle(Key key) {
        this.sendTitle(key, MessageType.DEFAULT);
    }

    default void sendTitle(Key key, TagResolver... resolvers) {
        this.sendTitle(key, MessageType.DEFAULT, resolvers);
    }
}
