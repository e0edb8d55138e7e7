package com.sendbird.android.auth.internal.utils

import util.ExecutorUtils
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Runs [block] on this executor; null when the executor is shut down or rejects it, so a caller
 * can fall back to a value of its own.
 */
internal fun <T> ExecutorService.submitSafely(block: () -> T): Future<T>? = ExecutorUtils.submit(this, block)

/**
 * A future that is already done with this value.
 */
internal fun <T> T.toFuture(): Future<T> = CompletableFuture.completedFuture(this)
