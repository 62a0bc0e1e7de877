/*
 * Enum with no constants, so no PlayerDevice value can exist.
 */
package studio.o7.megalodon.player;

public enum PlayerDevice {
  ;
}
