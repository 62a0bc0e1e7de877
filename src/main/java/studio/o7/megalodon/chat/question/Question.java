package studio.o7.megalodon.chat.question;

import java.time.Duration;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.ApiStatus;

import studio.o7.megalodon.player.GamePlayer;

/**
 * @see studio.o7.megalodon.Megalodon
 */
@ApiStatus.Experimental
@RequiredArgsConstructor
@Getter
public abstract class Question {

    /**
     * How long a player has to answer; set only through the Lombok-generated constructor and never
     * changed afterwards, so a subclass passes it up via super(timeout).
     */
    private final Duration timeout;

    /**
     * Override to manipulate players data at the
     * time of question.
     *
     * @param gamePlayer the player the question is for.
     */
    public void onQuestion(GamePlayer gamePlayer) {}

    /**
     * Override to manipulate players data at the
     * time of answer.
     *
     * @param gamePlayer the player who answered.
     */
    public void onAnswer(GamePlayer gamePlayer, @Nullable String answer) {}

    /**
     * Override to manipulate players data at the
     * time of reply.
     *
     * @param gamePlayer the player who replied.
     * @param answer the answer.
     */
    public void onReply(GamePlayer gamePlayer, @NonNull String answer) {}

    /**
     * Override to manipulate players data at the
     * time of timeout.
     *
     * @param gamePlayer the player who timed out.
     */
    public void onTimeout(GamePlayer gamePlayer) {}

    /**
     * Override to manipulate players data at the
     * time of being told their answer was invalid.
     *
     * @param gamePlayer the player who gave the invalid answer.
     * @param answer the answer that was invalid.
     */
    public void onInvalid(GamePlayer gamePlayer, String answer) {}

    /**
     * Override to implement an answer validator.
     *
     * @param answer a raw answer from a player.
     */
    public boolean validate(String answer) {
        // Accepts every answer by default, so unless a subclass overrides this, no answer counts
        // as invalid and onInvalid has nothing to report.
        return true;
    }
}
