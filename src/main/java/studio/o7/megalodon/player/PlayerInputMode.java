/*
 * Input modes a player can use: touch, keyboard or controller.
 */
package studio.o7.megalodon.player;

public enum PlayerInputMode {
  TOUCH,
  KEYBOARD,
  CONTROLLER
}
