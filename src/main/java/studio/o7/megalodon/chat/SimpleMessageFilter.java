/*
 * Builds one case-insensitive pattern from the configured words when constructed, then uses it
 * both to test a message's plain text and to mask each match inside a component. Configuration
 * changes made after construction do not reach an existing filter.
 */
package studio.o7.megalodon.chat;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * Censors the words listed under "words" in the megalodon plugin's configuration message_filter,
 * matched as whole words in any case.
 */
@NullMarked
public final class SimpleMessageFilter implements MessageFilter {

    /**
     * For the words foo and a.b the pattern is (?<!\w)(?:\Qfoo\E|\Qa.b\E)(?!\w), so Foo! matches,
     * food does not, and the dot matches only a literal dot.
     */
    private final Pattern badWords;
    private final TextReplacementConfig replacement;

    public SimpleMessageFilter() {
        final List<Object> words = Megalodon.get("megalodon").configOrEmpty("message_filter").listOrEmpty("words");
        // With no words, a pattern that never matches.
        this.badWords = Pattern.compile(words.isEmpty() ? "(?!)" : words.stream().map(word -> Pattern.quote(word.toString()))
                .collect(Collectors.joining("|", "(?<!\\w)(?:", ")(?!\\w)")), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);
        // Each match becomes as many asterisks as it has characters, so Foo turns into ***.
        this.replacement = TextReplacementConfig.builder().match(this.badWords)
                .replacement((match, builder) -> builder.content("*".repeat(match.group().length()))).build();
    }

    @Override
    public boolean containsBadWords(Component message) {
        // Serializing to plain text joins the component's children, so a word spread over several
        // styled parts is still found.
        return this.badWords.matcher(PlainTextComponentSerializer.plainText().serialize(message)).find();
    }

    @Override
    public Component replaceMessage(Component message) {
        return message.replaceText(this.replacement);
    }
}
