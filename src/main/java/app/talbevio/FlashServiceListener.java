package app.talbevio;

/**
 * Told when the notification listener access may have changed.
 */
public interface FlashServiceListener {
    void onListenerStatusChanged();
}
