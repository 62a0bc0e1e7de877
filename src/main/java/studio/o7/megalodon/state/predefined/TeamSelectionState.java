package studio.o7.megalodon.state.predefined;

/**
 * Represents the state of team selection.
 * */
@Deprecated
public class TeamSelectionState {
}
