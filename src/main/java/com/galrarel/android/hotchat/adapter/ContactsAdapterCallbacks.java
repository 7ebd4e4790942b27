package com.galrarel.android.hotchat.adapter;

/**
 * Callbacks between the phone-book adapters and the panel that shows them.
 */
public class ContactsAdapterCallbacks {

    /**
     * Implemented by the phone-book panel (ContactsPanel).
     */
    public interface Listener {
    }
}
