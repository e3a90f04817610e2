/*
 * Delivers the result of a config read: either the config text or an error string.
 */
package renvitor;

public interface ConfigCallback {
    void onConfig(String response);
    void onError(String errorCode);
}
