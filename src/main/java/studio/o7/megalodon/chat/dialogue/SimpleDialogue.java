package studio.o7.megalodon.chat.dialogue;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.With;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

/**
 * Walks the steps {@code <base key>.1}, {@code <base key>.2}, ... of the base key's instance, each
 * followed by the next key's text. Immutable: each step is a dialogue of its own.
 */
@NullMarked
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class SimpleDialogue implements Dialogue {

    @With
    private final @Nullable Translation baseKey;
    @With
    private final @Nullable Translation nextKey;
    private final int step;

    /**
     * A dialogue at its first step, its keys not set yet.
     */
    public SimpleDialogue() {
        this(null, null, 1);
    }

    @Override
    public Translation getBaseKey() {
        return Objects.requireNonNull(this.baseKey, "No base key set");
    }

    @Override
    public Translation getNextKey() {
        return Objects.requireNonNull(this.nextKey, "No next key set");
    }

    /**
     * Past the last step that exists in the player's locale, sends nothing and stays.
     */
    @Override
    public Dialogue send(GamePlayer player) {
        Translation base = this.getBaseKey();
        Megalodon megalodon = Megalodon.get(base.namespace());
        Translation current = Translation.ofAdditionalKey(megalodon, base, "." + this.step);
        if (!megalodon.translations().existsKey(current.name(), player.locale())) {
            return this;
        }
        player.sendMessage(current.component(player));
        player.sendMessage(this.getNextKey().component(player));
        return new SimpleDialogue(base, this.nextKey, this.step + 1);
    }
}
