/*
 * HttpTask's completion callbacks: parsed result on success, result and code on failure.
 */
package app.http;

public interface ResponseListener {
    void onSuccess(Object result);
    void onFailure(Object result, int errorCode);
}
