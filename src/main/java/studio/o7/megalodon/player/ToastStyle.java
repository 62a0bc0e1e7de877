/*
 * Toast styles passed to GamePlayer.sendToast.
 */
package studio.o7.megalodon.player;

public enum ToastStyle {

  GOAL,
  TASK,
  CHALLENGE
}
