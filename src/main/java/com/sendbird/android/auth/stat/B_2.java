package com.sendbird.android.auth.stat;

import com.sendbird.android.exception.SendbirdException;

public interface B_2 {

    void a();

    void b();

    /**
     * Receives the access token as a plain string.
     */
    void c(String accessToken);

    void d();

    void e();

    void f(int code, String message);

    void g(t6.d_2 value);

    void h(B6.d_2 value);

    void i(f_2 stat);

    void j(SendbirdException e);
}
