package com.galrarel.android.hotchat.core.typecode;

import com.galrarel.android.hotchat.core.message.BaseMessage;

/**
 * Base class of the typed payload body objects
 */
public class TypedPayload extends BaseMessage {

}
