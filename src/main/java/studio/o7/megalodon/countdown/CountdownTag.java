/*
 * Builds MiniMessage tag resolvers that render a number of seconds as text, either as translated
 * words or as a clock-style string. countdown reads an optional locale and style from the tag
 * arguments and splits the seconds with TimeBreakdown. It then passes the result to formatShort,
 * or to formatLong, which looks up each unit name through Translation for that locale.
 */
package studio.o7.megalodon.countdown;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.experimental.UtilityClass;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Translation;

@NullMarked
@UtilityClass
public class CountdownTag {

  // long form uses translatable keys like: megalodon:day, megalodon:seconds
  private static String formatLong(final TimeBreakdown t, final Locale locale) {
    final StringBuilder sb = new StringBuilder();

    appendUnit(sb, locale, "year", "years", t.years);
    appendUnit(sb, locale, "month", "months", t.months);
    appendUnit(sb, locale, "week", "weeks", t.weeks);
    appendUnit(sb, locale, "day", "days", t.days);
    appendUnit(sb, locale, "hour", "hours", t.hours);
    appendUnit(sb, locale, "minute", "minutes", t.minutes);
    // Seconds are forced only when every larger unit is zero, so 0 renders as "0 seconds" rather
    // than an empty string, while 3600 renders as just "1 hour".
    appendUnit(sb, locale, "second", "seconds", t.seconds, t.years == 0 && t.months == 0 && t.weeks == 0 && t.days == 0 && t.hours == 0 && t.minutes == 0);

    return sb.toString().trim();
  }

  private static void appendUnit(final StringBuilder sb, final Locale locale, final String singularKey, final String pluralKey, final long value) {
    appendUnit(sb, locale, singularKey, pluralKey, value, false);
  }

  private static void appendUnit(
          final StringBuilder sb,
          final Locale locale,
          final String singularKey,
          final String pluralKey,
          final long value,
          final boolean force
  ) {
    // Zero or negative units are skipped unless forced.
    if (value <= 0 && !force) return;

    if (!sb.isEmpty()) sb.append(' ');

    // Any value other than 1, including 0, takes the plural key.
    final String key = (value == 1) ? singularKey : pluralKey;
    sb.append(value)
            .append(' ')
            .append(Translation.of(Key.key("megalodon", key)).string(locale));
  }

  // short form is hh:mm:ss with optional year/month/week/day prefixes (e.g. "1y 02mo 03w 04d 05:06:07")
  private static String formatShort(final TimeBreakdown t) {
    final StringBuilder sb = new StringBuilder();
    if (t.years > 0) sb.append(t.years).append("y ");
    // For example, 3 months gives "03mo ".
    if (t.months > 0) sb.append("%02dmo ".formatted(t.months));
    if (t.weeks > 0) sb.append("%02dw ".formatted(t.weeks));
    if (t.days > 0) sb.append("%02dd ".formatted(t.days));

    // hh:mm:ss always included
    sb.append("%02d:%02d:%02d".formatted(t.hours, t.minutes, t.seconds));
    return sb.toString().trim();
  }

  public TagResolver countdown(final String key, final long seconds) {
    return TagResolver.resolver(key, (args, context) -> {
      // The first argument is a language tag and the second is the style; any style other than
      // "short", compared ignoring case, gives the long form.
      Locale locale = Locale.ENGLISH;
      String style = "long";

      if (args.hasNext()) {
        locale = Locale.forLanguageTag(args.pop().value());
      }
      if (args.hasNext()) {
        style = args.pop().value();
      }

      final TimeBreakdown breakdown = TimeBreakdown.ofSeconds(seconds);
      final String formatted = "short".equalsIgnoreCase(style) ? formatShort(breakdown) : formatLong(breakdown, locale);

      return Tag.inserting(Component.text(formatted));
    });
  }

  @AllArgsConstructor
  private final class TimeBreakdown {
    final long years;
    final long months;
    final long weeks;
    final long days;
    final long hours;
    final long minutes;
    final long seconds;

    /**
     * Uses fixed unit lengths: a year is 365 days and a month is 30 days. For example, 40 days
     * (3,456,000 s) gives 1 month (2,592,000 s) and leaves 864,000 s, which is 1 week and 3 days.
     */
    static TimeBreakdown ofSeconds(final long totalSeconds) {
      long seconds = totalSeconds;

      final long years = seconds / (365L * 24 * 60 * 60);
      seconds %= (365L * 24 * 60 * 60);

      final long months = seconds / (30L * 24 * 60 * 60);
      seconds %= (30L * 24 * 60 * 60);

      final long weeks = seconds / (7L * 24 * 60 * 60);
      seconds %= (7L * 24 * 60 * 60);

      final long days = TimeUnit.SECONDS.toDays(seconds);
      seconds -= TimeUnit.DAYS.toSeconds(days);

      final long hours = TimeUnit.SECONDS.toHours(seconds);
      seconds -= TimeUnit.HOURS.toSeconds(hours);

      final long minutes = TimeUnit.SECONDS.toMinutes(seconds);
      seconds -= TimeUnit.MINUTES.toSeconds(minutes);

      return new TimeBreakdown(years, months, weeks, days, hours, minutes, seconds);
    }
  }

}
