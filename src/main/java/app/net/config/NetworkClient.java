/*
 * Declares the contract for a network client. It covers opening and closing a connection,
 * configuring host, credentials, user info and two callbacks, and sending ApiRequest messages.
 * Messages are sent either as a Future or asynchronously with a ResponseCallback. Implementations
 * also report their host and AuthState and accept a policy through setPolicy. The DefaultImpls
 * helpers let callers leave out the message and callback, which then become null.
 */
package app.net.config;

import commands.SendSBCommand;

import connection.state.LogoutReason;

import Ka.p_2;

import user.UserInfo;

import auth.AuthState;

import platform.ApiResult;

import api.client.ResponseCallback;

import app.command.ApiRequest;
import app.command.CommandFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public interface NetworkClient {

    void connect();

    boolean isConnected();

    void disconnect();

    ApiResult openChannel(ApiRequest request);

    /**
     * Takes host, credentials, UserInfo, a default server and two function objects in one call.
     */
    void configure(String host, String vcId, String vcToken, String vcEnc, UserInfo userInfo, String defaultServer, Ka.a_2 function0, p_2 function2);

    boolean isAllowed(String userId);

    /**
     * Callers must handle both InterruptedException and ExecutionException.
     */
    void awaitResponse(LogoutReason reason, Ka.a_2 function0) throws InterruptedException, ExecutionException;

    Future sendMessage(ApiRequest request, String message);

    void sendMessageAsync(ApiRequest request, String message, ResponseCallback callback);

    void setOptions(boolean flag, SendSBCommand sb, ResponseCallback callback);

    void setPolicy(CommandFactory command);

    void close();

    void reset();

    String getHost();

    AuthState getStatus();

    abstract class DefaultImpls {
        // Set bits in mask mark arguments that fall back to their defaults.
        public static Future sendMessage$default(NetworkClient client, ApiRequest apiRequest, String str, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: send");
            }
            // Only bit 2 is read. For example, mask 2 sends a null message, while mask 0 passes
            // str through.
            return client.sendMessage(apiRequest, (i & 2) != 0 ? null : str);
        }

        /**
         * Bit 2 drops the message and bit 4 drops the callback. For example, mask 6 sends with
         * both set to null, and mask 4 keeps str with a null callback.
         */
        public static void sendMessageAsync$default(NetworkClient client, ApiRequest apiRequest, String str, ResponseCallback callback, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: send");
            }
            client.sendMessageAsync(apiRequest, (i & 2) != 0 ? null : str, (i & 4) != 0 ? null : callback);
        }
    }
}
