package com.galrarel.android.hotchat.core.callback;

/**
 * Receives results from a request.
 */
public interface RequestCallback<R extends BaseResponse> {
    /**
     * Called only when the response code is 1.
     */
    void onRequestSuccess(R response);

    /**
     * Called for every other code, including -1 and -2, always with a non-null response.
     */
    void onRequestFailure(R response);
}
