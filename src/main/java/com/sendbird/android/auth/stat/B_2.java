/*
 * Receives connection and session events, such as session-key changes, disconnect codes with
 * messages, DNS fallback, login commands and errors, and accepts Stat entries along with flush and
 * reset.
 */
package com.sendbird.android.auth.stat;

import app.net.config.DnsFallbackState;
import com.sendbird.android.exception.SendbirdException;
import commands.LoginCommand;

public interface B_2 {

    void onRefreshed();

    void onCancelled();

    void setSessionKey(String accessToken);

    void flush();

    void reset();

    void onDisconnected(int code, String message);

    void onDnsFallback(DnsFallbackState value);

    void handle(LoginCommand value);

    void addStat(Stat stat);

    void onError(SendbirdException e);
}
