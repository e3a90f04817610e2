package renvitor;

/**
 * The span of one shown ad: from its start on screen to its end.
 */
public interface AdSession {
    void onStart();

    void onEnd();
}
