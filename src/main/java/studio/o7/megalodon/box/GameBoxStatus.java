/*
 * Names four stages a game box can report, from ready to ending.
 */
package studio.o7.megalodon.box;

public enum GameBoxStatus {

    READY, ALLOCATED, RUNNING, ENDING
}
