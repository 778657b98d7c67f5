package com.dratalix.sdk.inter;

/**
 * The answer to a ShouQu request, on the main thread: the server's reply, or why it failed.
 */
public interface SqHttpCallBackListener {
    void onSuccess(String response);

    /**
     * Gets "HTTP <code>" for an answer other than 200, or the text of the exception that ended the
     * request.
     */
    void onFailure(String error);
}
