/*
 * Drives chat questions and dialogues through players joined on the test host, and checks the
 * message filter. Each question test asks a Counted question through the library's player wrapper
 * and then types chat lines. It reads back both the recorded callback names and the messages the
 * player received, which shows whether a line was taken as an answer or went out as chat.
 */
package studio.o7.megalodon.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInHost;
import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.chat.dialogue.Dialogue;
import studio.o7.megalodon.chat.question.Question;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

class ChatTest {

    private static final StandInHost host = TestHost.host();
    private static Megalodon megalodon;

    @BeforeAll
    static void load() {
        // Loading the plugin runs its onEnable, which registers the chattests bundle that the
        // dialogue test reads.
        megalodon = Megalodon.get(host.load(ChatTestPlugin.class, "chattests"));
    }

    @Test
    void validAnswerIsTakenFromChatAndNotSent() {
        StandInPlayer ada = host.join("qAda", Locale.ENGLISH);
        Counted question = ask(ada, Duration.ofSeconds(10));
        // A valid answer calls onReply before onAnswer, and the line is not delivered as chat, so
        // the player's message list stays empty.
        ada.chat("3");
        assertEquals(List.of("question", "reply 3", "answer 3"), question.calls);
        assertTrue(ada.messages.isEmpty());
    }

    @Test
    void invalidAnswerKeepsTheQuestionWaiting() {
        StandInPlayer ben = host.join("qBen", Locale.ENGLISH);
        Counted question = ask(ben, Duration.ofSeconds(10));
        ben.chat("many");
        assertEquals(List.of("question", "invalid many"), question.calls);
        ben.chat("12");
        // Once 12 has answered the question, the next line is plain chat again and arrives
        // formatted with the sender's name in angle brackets.
        ben.chat("hi");
        assertEquals(List.of("question", "invalid many", "reply 12", "answer 12"), question.calls);
        assertEquals(List.of("<qBen> hi"), ben.messages.stream().map(ChatTest::plain).toList());
    }

    @Test
    void unansweredQuestionTimesOut() throws Exception {
        StandInPlayer cid = host.join("qCid", Locale.ENGLISH);
        Counted question = ask(cid, Duration.ofMillis(200));
        // After the 200 ms timeout, onTimeout runs and then onAnswer with null, which completes
        // the future with null; the 7 typed afterwards is ordinary chat, the one message counted.
        assertNull(question.answered.get(5, TimeUnit.SECONDS));
        assertEquals(List.of("question", "timeout", "answer null"), question.calls);
        cid.chat("7");
        assertEquals(1, cid.messages.size());
    }

    @Test
    void replacedAndQuitQuestionsAreDropped() throws Exception {
        StandInPlayer dan = host.join("qDan", Locale.ENGLISH);
        // Asking the second question replaces the first: the first never times out even after 400
        // ms, twice its timeout, and only the second takes the answer 5.
        Counted replaced = ask(dan, Duration.ofMillis(200)), current = ask(dan, Duration.ofSeconds(10));
        Thread.sleep(400);
        dan.chat("5");
        Counted dropped = ask(dan, Duration.ofSeconds(10));
        // Quitting drops the pending question, so the 6 typed after rejoining under the same name
        // reaches no callback.
        host.quit(dan);
        host.join("qDan", Locale.ENGLISH).chat("6");
        assertEquals(List.of("question", "reply 5", "answer 5"), current.calls);
        assertEquals(List.of("question"), replaced.calls);
        assertEquals(List.of("question"), dropped.calls);
    }

    @Test
    void dialogueWalksItsStepsInThePlayersLocale() {
        StandInPlayer eva = host.join("dEva", Locale.GERMAN);
        GamePlayer player = megalodon.getPlayer(eva);
        Dialogue dialogue = player.createDialogue().withBaseKey(Translation.of(megalodon, "intro")).withNextKey(Translation.of(megalodon, "next"));
        for (int step = 0; step < 3; step++) {
            // Each send shows the next step line followed by the next prompt, and returns the
            // dialogue to use for the following step.
            dialogue = dialogue.send(player);
        }
        // After the third step, a further send returns the same dialogue and adds no message, so
        // the list still holds six lines.
        assertSame(dialogue, dialogue.send(player));
        assertEquals(List.of("Willkommen!", "[Weiter]", "Pick a kit.", "[Weiter]", "Have fun.", "[Weiter]"),
                eva.messages.stream().map(ChatTest::plain).toList());
    }

    @Test
    void filterCensorsWholeBadWordsOnly() {
        MessageFilter filter = megalodon.getMessageFilter();
        // Words that only contain a bad word, such as the adjective form or the town name, are not
        // matched.
        Component clean = Component.text("Shitty weather in Scunthorpe");
        assertFalse(filter.containsBadWords(clean));
        assertEquals(clean, filter.replaceMessage(clean));
        Component dirty = Component.text("Oh ").append(Component.text("SHIT", NamedTextColor.RED)).append(Component.text(", shitty day"));
        assertTrue(filter.containsBadWords(dirty));
        Component censored = filter.replaceMessage(dirty);
        // The match ignores case: the red word becomes four asterisks, while the adjective that
        // follows is left as is.
        assertEquals("Oh ****, shitty day", plain(censored));
        // The replaced text keeps the style of the component it came from.
        assertEquals(NamedTextColor.RED, censored.children().get(0).color());
    }

    private static Counted ask(StandInPlayer player, Duration timeout) {
        Counted question = new Counted(timeout);
        megalodon.getPlayer(player).askQuestion(question);
        return question;
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Takes numbers only and records its callbacks.
     */
    static final class Counted extends Question {
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Completed with the answer, or with null when the question timed out, so a test can wait
         * for either outcome.
         */
        final CompletableFuture<String> answered = new CompletableFuture<>();

        Counted(Duration timeout) {
            super(timeout);
        }

        @Override
        public void onQuestion(GamePlayer player) {
            calls.add("question");
        }

        @Override
        public void onAnswer(GamePlayer player, String answer) {
            calls.add("answer " + answer);
            answered.complete(answer);
        }

        @Override
        public void onReply(GamePlayer player, String answer) {
            calls.add("reply " + answer);
        }

        @Override
        public void onTimeout(GamePlayer player) {
            calls.add("timeout");
        }

        @Override
        public void onInvalid(GamePlayer player, String answer) {
            calls.add("invalid " + answer);
        }

        @Override
        public boolean validate(String answer) {
            // Only one or more digits pass; an empty line or a word such as many goes to
            // onInvalid.
            return answer.matches("\\d+");
        }
    }

    public static final class ChatTestPlugin extends JavaPlugin {
        @Override
        public void onEnable() {
            Megalodon.get(this).translations().registerBundle("lang/chattests");
        }
    }
}
