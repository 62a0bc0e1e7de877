/*
 * Lore post-processors that decorate each line of a lore list, each constant holding a function
 * from the list to a list. Numbered styles write a 1-based position, counting either up or down;
 * the other styles add a fixed dash or bar before or after every line.
 */
package studio.o7.megalodon.item;

import java.util.List;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum LoreAffixType {

  NONE(list -> list),

  /**
   * Each function rewrites the given list in place through set or replaceAll and returns that same
   * list, so callers must pass a mutable list; ["a","b"] becomes ["1. a","2. b"].
   */
  PREFIX_NUMBERED_UP(list -> {
    for (int i = 0; i < list.size(); i++) {
      list.set(i, (i+1) + ". " + list.get(i));
    }
    return list;
  }),
  /**
   * The number is size minus index, so ["a","b","c"] becomes ["3. a","2. b","1. c"]; the backward
   * loop gives the same result as a forward one.
   */
  PREFIX_NUMBERED_DOWN(list -> {
    for (int i = list.size() - 1; i >= 0; i--) {
      list.set(i, (list.size()-i) + ". " + list.get(i));
    }
    return list;
  }),
  PREFIX_DASHES(list -> {
    list.replaceAll(s -> "- " + s);
    return list;
  }),
  PREFIX_LINES_VERTICAL(list -> {
    list.replaceAll(s -> "| " + s);
    return list;
  }),

  SUFFIX_NUMBERED_UP(list -> {
    for (int i = 0; i < list.size(); i++) {
      list.set(i, list.get(i) + " " + (i+1) + ".");
    }
    return list;
  }),
  /**
   * ["a","b","c"] becomes ["a 3.","b 2.","c 1."]; an empty list is returned unchanged.
   */
  SUFFIX_NUMBERED_DOWN(list -> {
    for (int i = list.size() - 1; i >= 0; i--) {
      list.set(i, list.get(i) + " " + (list.size()-i) + ".");
    }
    return list;
  }),
  SUFFIX_DASHES(list -> {
    list.replaceAll(s -> s + " -");
    return list;
  }),
  SUFFIX_LINES_VERTICAL(list -> {
    list.replaceAll(s -> s + " |");
    return list;
  });

  private final Function<List<String>, List<String>> function;
}
