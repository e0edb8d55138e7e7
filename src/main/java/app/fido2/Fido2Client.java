/*
 * Play services API client registered under the name Fido.FIDO2_API, built from an activity and
 * one static API definition shared by all instances. sendRequest wraps the request in a
 * RequestRunner, adds 5407 through e(), and passes the built call to l, returning what l returns.
 */
package app.fido2;

import android.app.Activity;

import com.google.android.gms.fido.fido2.api.common.d_2;

import m5.I1_2;

import app.task.dispatch.g_2;

/**
 * FIDO2 客户端主类
 */
public class Fido2Client extends com.google.android.gms.common.api.b_2 {

    private static final com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2();
    private static final com.google.android.gms.common.api.a_2 API = new com.google.android.gms.common.api.a_2("Fido.FIDO2_API", new I1_2(), clientKey);

    public Fido2Client(Activity activity) {
        super(activity, API, com.google.android.gms.common.api.a_2.d_2.j, new R4.a_2());
    }

    /**
     * 发送FIDO2请求
     *
     * @param request 请求参数
     * @return 请求任务
     */
    public g_2 sendRequest(d_2 request) {
        return l(com.google.android.gms.common.api.internal.d_2.a()
                .b(new RequestRunner(this, request))
                .e(5407)
                .a());
    }
}
