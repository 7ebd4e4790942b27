/*
 * Adds a string result to the done callback; the nested adapter implements both as no-ops, so
 * callers override only what they need.
 */
package com.galrarel.android.hotchat.activity;

public interface TextCallback extends SimpleCallback {

    void onResult(String result);

    public static class TextCallbackAdapter implements TextCallback {

        @Override
        public void onDone() {

        }

        @Override
        public void onResult(String result) {

        }
    }
}
