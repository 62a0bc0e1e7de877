/*
 * Keeps the last header and footer and funnels every setter into the synchronized set(Component,
 * Component), which stores both and sends them together. A one-sided setter passes the other
 * side's current value, so changing the header resends the unchanged footer. The edit methods read
 * the current value while holding the lock, so two concurrent edits cannot lose one another.
 * Sending goes through bukkitPlayer(), so it throws once the player is offline, after the fields
 * are already updated.
 */
package studio.o7.megalodon.player;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.plugin.PluginInstance;
import studio.o7.megalodon.plugin.Unsafe;

/**
 * The header and footer of one player's list; every change sends both to the player.
 * Translations render in the player's locale, strings as MiniMessage with the global and theme
 * resolvers.
 */
@NullMarked
@RequiredArgsConstructor
public final class SimpleGamePlayerList implements GamePlayerList {

  /**
   * Gives the locale for translations and the Bukkit player that receives every update.
   */
  private final GamePlayer player;
  /**
   * Both start empty, so setting only the header first sends an empty footer beside it.
   */
  private Component header = Component.empty();
  private Component footer = Component.empty();

  @Override
  public void setHeader(@NonNull Translation header) {
    this.setHeader(header.component(this.player));
  }

  @Override
  public void setHeader(@NonNull String header) {
    // An empty array adds no resolvers of the caller's, while parse still applies the global and
    // theme ones.
    this.setHeader(header, new TagResolver[0]);
  }

  @Override
  public void setHeader(@NonNull String header, @NonNull TagResolver... tagResolvers) {
    this.setHeader(parse(header, tagResolvers));
  }

  @Override
  public synchronized void setHeader(@NonNull Component header) {
    this.set(header, this.footer);
  }

  @Override
  public synchronized void editHeader(@NonNull Function<Component, Component> headerEditFunction) {
    // The monitor is reentrant, so the nested setHeader runs under the same lock in which the
    // header was read.
    this.setHeader(headerEditFunction.apply(this.header));
  }

  @Override
  public void clearHeader() {
    this.setHeader(Component.empty());
  }

  @Override
  public void setFooter(@NonNull Translation footer) {
    this.setFooter(footer.component(this.player));
  }

  @Override
  public void setFooter(@NonNull String footer) {
    this.setFooter(footer, new TagResolver[0]);
  }

  @Override
  public void setFooter(@NonNull String footer, @NonNull TagResolver... tagResolvers) {
    this.setFooter(parse(footer, tagResolvers));
  }

  @Override
  public synchronized void setFooter(@NonNull Component footer) {
    this.set(this.header, footer);
  }

  @Override
  public synchronized void editFooter(@NonNull Function<Component, Component> footerEditFunction) {
    this.setFooter(footerEditFunction.apply(this.footer));
  }

  @Override
  public void clearFooter() {
    this.setFooter(Component.empty());
  }

  @Override
  public void set(@NonNull Translation header, @NonNull Translation footer) {
    this.set(header.component(this.player), footer.component(this.player));
  }

  @Override
  public void set(@NonNull String header, @NonNull String footer) {
    this.set(header, footer, new TagResolver[0]);
  }

  @Override
  public void set(@NonNull String header, @NonNull String footer, @NonNull TagResolver... tagResolvers) {
    this.set(parse(header, tagResolvers), parse(footer, tagResolvers));
  }

  @Override
  public synchronized void set(@NonNull Component header, @NonNull Component footer) {
    // The fields are stored before sending, so if the player is offline the new values are kept
    // even though the send throws.
    this.header = header;
    this.footer = footer;
    this.player.bukkitPlayer().sendPlayerListHeaderAndFooter(header, footer);
  }

  @Override
  public synchronized void edit(@NonNull Function<Component, Component> headerEditFunction, @NonNull Function<Component, Component> footerEditFunction) {
    this.set(headerEditFunction.apply(this.header), footerEditFunction.apply(this.footer));
  }

  @Override
  public void clear() {
    this.set(Component.empty(), Component.empty());
  }

  private static Component parse(String text, TagResolver... tagResolvers) {
    // The resolvers come from the plugin-wide instance and its theme, not from a theme of the
    // caller's namespace; the caller's resolvers are merged into one last resolver.
    PluginInstance plugin = Unsafe.instance();
    return plugin.miniMessageProvider().miniMessage().deserialize(text,
        plugin.miniMessageProvider().globalTagResolver(), plugin.theme().getResolver(), TagResolver.resolver(tagResolvers));
  }
}
