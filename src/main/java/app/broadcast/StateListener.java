package app.broadcast;

/**
 * Receives each state that a ListenerRegistry fans out.
 */
public interface StateListener<StateT> {
    void onStateChanged(StateT state);
}
