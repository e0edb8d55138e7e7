/*
 * Keeps one HTTP client, created at class load with the CIO engine and shared through
 * getHttpClient, beside the exception mapping.
 */
package com.renletro.core.network;

import A9.k_2;

import errors.ErrorExceptions;

import io.ktor.client.network.sockets.ConnectTimeoutException;

import java.nio.channels.UnresolvedAddressException;

import unsigned.I_2;

import za.e_2;

/**
 * 将 Ktor 的网络异常转成内部网络错误。
 */
public abstract class NetworkErrorMapper {

    private static final A9.a_2 httpClient = k_2.a_2.b(io.ktor.client.engine.cio.a_2.a, null, 1, null);

    public static final A9.a_2 getHttpClient() {
        return httpClient;
    }

    /**
     * A connect timeout becomes ServerNotReachable and an unresolved address becomes NotReachable,
     * both thrown unchecked; any other throwable, including null, returns I_2.a without being
     * rethrown.
     */
    public static final Object mapException(Throwable throwable, K9.b_2 responseData, e_2 $completion) {
        if (throwable instanceof ConnectTimeoutException) {
            throw sneakyThrow(ErrorExceptions.toException(NetworkError.ServerNotReachable.INSTANCE));
        }
        if (throwable instanceof UnresolvedAddressException) {
            throw sneakyThrow(ErrorExceptions.toException(NetworkError.NotReachable.INSTANCE));
        }
        return I_2.a;
    }

    // Rethrows any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
