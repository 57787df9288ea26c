/*
 * Receives a flow's outcome: a status code string, or null when the id, token or identity was
 * missing.
 */
package app.push;

public interface ResultCallback {
    void onResult(Object result);
}
