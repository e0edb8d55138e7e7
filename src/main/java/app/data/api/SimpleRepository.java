/*
 * Declares a local sync and a fetch of one Conversation, both suspend-style.
 */
package app.data.api;

import app.model.Conversation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SimpleRepository {
    Object syncLocal(Continuation<? super Unit> continuation);

    Object fetch(Continuation<? super Conversation> continuation);
}
