/*
 * Runs a BaseRequest on an AsyncTask worker thread and hands the outcome back on the main thread
 * to a callback held either directly or through a SoftReference. Code 1 goes to onRequestSuccess;
 * everything else, including a null result, goes to onRequestFailure.
 */
package com.galrarel.android.hotchat.core.callback;

import android.os.AsyncTask;

import java.lang.ref.SoftReference;

public class RequestTask<R extends BaseResponse> extends AsyncTask {
    private BaseRequest<R> owner;
    private RequestCallback<R> callback;
    private SoftReference<RequestCallback<R>> callbackRef;

    public RequestTask(BaseRequest<R> owner, RequestCallback<R> callback, boolean useSoftRef) {
        this.owner = owner;
        if (callback != null) {
            if (useSoftRef) {
                callbackRef = new SoftReference<RequestCallback<R>>(callback);
            } else {
                this.callback = callback;
            }
        }
    }

    /**
     * The direct reference wins; returns null when no callback was given or the soft reference was
     * cleared.
     */
    private RequestCallback getCallback() {
        return callback != null ? callback : callbackRef != null ? callbackRef.get() : null;
    }

    protected R runRequest(Object... objects) {
        return owner.executeSync();
    }

    protected void deliverResult(R result) {
        RequestCallback listener = getCallback();
        if (listener != null) {
            if (result != null && result.getCode() == 1) {
                listener.onRequestSuccess(result);
            } else {
                // A null result is replaced by a fresh response whose result is "error", so
                // listeners get a non-null object; if that creation fails too, nothing is
                // delivered.
                if (result == null) {
                    result = owner.createResponseInstance();
                    if (result == null)
                        return;

                    result.setResult("error");
                }
                listener.onRequestFailure(result);
            }
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((R) result);
    }
}
