/*
 * Records the ids of API requests that have been sent, and removes incoming commands that carry a
 * matching id. Each recorded id matches at most one command. Every access to the set locks on the
 * set itself.
 */
package api.client

import commands.ReceiveSBCommand

class PendingIdTracker {
    // Track api requestIds until their corresponding command are received
    private val pendingIds = mutableSetOf<String>()

    fun addPendingId(uniqueId: String) {
        synchronized(pendingIds) { pendingIds.add(uniqueId) }
    }

    fun clear() {
        synchronized(pendingIds) { pendingIds.clear() }
    }

    fun filterUnacked(commands: List<ReceiveSBCommand>): List<ReceiveSBCommand> {
        val result = mutableListOf<ReceiveSBCommand>()
        synchronized(pendingIds) {
            commands.forEach {
                val ack = it.uniqueId
                // A command with a null id always passes through. A matched id is removed, so a
                // later command with the same id also passes.
                if (ack == null || !pendingIds.remove(ack)) {
                    result.add(it)
                }
            }
        }
        return result
    }
}
