/*
 * Carries no Handler itself; the HANDLER choice relies on one supplied elsewhere.
 */
package app.chat2

/**
 * Where the chat runs the callbacks it hands to the app: on the main thread, on a thread of its
 * own pool, or on a Handler the app gives.
 */
enum class ThreadMode {
    UI_THREAD,
    NEW_THREAD,
    HANDLER,
}
