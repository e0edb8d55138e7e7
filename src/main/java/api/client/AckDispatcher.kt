/*
 * Tracks requests sent over the socket until the server acknowledges them, then hands each one's
 * result to its callback exactly once from whichever path reaches it first. add stores a
 * PendingRequest, whose timer starts at construction, in a concurrent map keyed by request id. An
 * ack, an explicit error, a timeout, a socket disconnect or cancelAll then takes the entry out and
 * completes it. Apart from cancelAll, every path removes the entry first and completes it only if
 * the removal returned it, so competing paths cannot both deliver a result.
 */
package api.client

import commands.ReceiveSBCommand
import commands.SendSBCommand
import com.sendbird.android.exception.SendbirdAckTimeoutException
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.ConcurrentHashMap
import app.auth2.AuthContext
import app.sendbird.util.ApiResult
import app.sendbird.util.ApiResult.ApiError
import app.sendbird.util.ApiResult.ApiSuccess
import timer.PeriodicTask
import util.ThreadUtils
import logging.Logger2

internal class AckDispatcher(val context: AuthContext) {
    private val pendingRequests = ConcurrentHashMap<String, PendingRequest>()

    /**
     * One outstanding request; its timer fires after the data store's ackTimeout and fails the
     * request only if the entry is still in the map.
     */
    private inner class PendingRequest(
        val requestId: String,
        private val handler: ResponseCallback,
        val rawRequest: String,
        val ackRequired: Boolean,
    ) {
        private val timeoutTimer = PeriodicTask("arm-rh", ThreadUtils.toMillis(context.dataStore.ackTimeout)) {
            Logger2.trace(">> AckDispatcher::onTimeout($requestId)")
            pendingRequests.remove(requestId)?.let { request ->
                request.complete(ApiError(SendbirdAckTimeoutException("ack timeout[$rawRequest]")), false)
            }
        }

        init {
            timeoutTimer.start()
        }

        // The timeout path passes false because it calls this from inside the timer's own
        // callback; every other path uses the default true.
        fun complete(apiResult: ApiResult, isInRh: Boolean = true) {
            timeoutTimer.cancel(isInRh)
            handler.onResult(apiResult)
        }
    }

    private fun dispatchBatchedAck2(
        receiveCommand: ReceiveSBCommand,
        completedRequestId: String,
    ) {
        // For batched-ack commands, one ack also settles every pending request with a smaller
        // numeric id, passing each the same command; other command types settle only the exact id.
        if (receiveCommand.commandType.isBatchedAck()) {
            Logger2.trace(">> AckDispatcher::dispatchBatchedAck($completedRequestId), command: ${receiveCommand.commandType}")

            // The keys are copied first because completeRequest removes entries while the list is
            // being walked.
            ArrayList(pendingRequests.keys)
                .filter { isRequestOlderThan(it, receiveCommand) }
                .forEach {
                    completeRequest(it, receiveCommand)
                }
        }
    }

    // Both ids are compared as numbers; a non-numeric id is never considered older.
    private fun isRequestOlderThan(otherRequestId: String, referenceCommand: ReceiveSBCommand): Boolean {
        // A reference id that does not parse as a number makes this false for every request; e.g.
        // reference "105" marks "100" older but not "105" or "110".
        return (referenceCommand.requestId ?: referenceCommand.requestIdInPayload).toLongOrNull()?.takeIf {
            otherRequestId.toLongOrNull()?.let { other -> other < it } == true
        } != null
    }

    private fun completeRequest(requestId: String, receiveCommand: ReceiveSBCommand): Boolean {
        pendingRequests.remove(requestId)?.let {
            // When the command has no request id of its own, assignRequestId runs on it before it
            // reaches the handler.
            if (receiveCommand.requestId.isNullOrEmpty()) {
                receiveCommand.assignRequestId()
            }
            it.complete(ApiSuccess(receiveCommand))
            return true
        }
        return false
    }

    private fun failRequest(requestId: String, message: (PendingRequest) -> String): Boolean {
        pendingRequests.remove(requestId)?.let {
            it.complete(ApiError(SendbirdAckTimeoutException(message(it))))
            return true
        }
        return false
    }

    fun ackReceived(command: ReceiveSBCommand): Boolean {
        Logger2.trace(">> AckDispatcher::ackReceived(${command.requestId}), in payload: ${command.requestIdInPayload}")
        // The payload id is used only for ack-required commands with a non-empty value; otherwise
        // the method returns false without completing anything and without batched dispatch.
        val requestId = command.requestId ?: if (command.commandType.isAckRequired() && command.requestIdInPayload.isNotEmpty()) {
            command.requestIdInPayload
        } else {
            return false
        }

        // The result reports only whether the exact id was pending; requests settled through the
        // batched ack do not affect it.
        return completeRequest(requestId, command).also {
            dispatchBatchedAck2(command, requestId)
        }
    }

    fun add(command: SendSBCommand, responseHandler: ResponseCallback) {
        Logger2.trace(">> AckDispatcher::add(${command.requestId})")
        // ackRequired is taken from isCancelOnSocketDisconnection, so socketDisconnected fails
        // only these entries.
        pendingRequests[command.requestId] = PendingRequest(
            requestId = command.requestId,
            handler = responseHandler,
            rawRequest = command.payload,
            ackRequired = command.isCancelOnSocketDisconnection,
        )
    }

    fun cancelAll() {
        Logger2.trace(">> AckDispatcher::cancelAll")
        // The values are copied and the map cleared before any handler runs, so requests added
        // from a callback are not swept up.
        pendingRequests.values.toList().also { pendingRequests.clear() }.forEach { request ->
            request.complete(
                ApiError(SendbirdAckTimeoutException("Request[${request.rawRequest}] was interrupted before receiving ack from the server. Maybe the connection was closed.")),
            )
        }
    }

    fun error(requestId: String, e: SendbirdException) {
        Logger2.trace(">> AckDispatcher::error($requestId)")
        pendingRequests.remove(requestId)?.let {
            it.complete(ApiError(e))
        }
    }

    fun socketDisconnected() {
        Logger2.trace(">> AckDispatcher::socketDisconnected")
        // failRequest returns false for entries already removed by an ack or timeout between the
        // snapshot and this call, so those are skipped.
        pendingRequests.values.toList()
            .filter { it.ackRequired }
            .forEach { request ->
                failRequest(request.requestId) {
                    "Request[${it.rawRequest}] was interrupted before receiving ack from the server. Maybe the connection was closed."
                }
            }
    }
}
