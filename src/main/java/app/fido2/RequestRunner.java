/*
 * When invoked through a, casts the adapter and task it receives and wraps the task in a
 * ResultCallback. It then calls d on the adapter's C() with that callback and the request stored
 * at construction.
 */
package app.fido2;

import R4.i_2;

import com.google.android.gms.fido.fido2.api.common.d_2;

import m5.J1_2;
import m5.M1_2;

import app.task.dispatch.h_2;

/**
 * 请求运行器
 */
public final class RequestRunner implements i_2 {

    public final Fido2Client client;
    public final d_2 request;

    /**
     * @param client FIDO2客户端
     * @param request 请求参数
     */
    public RequestRunner(Fido2Client client, d_2 request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void a(Object adapter, Object task) {
        J1_2 fido2Adapter = (J1_2) adapter;
        ResultCallback callback = new ResultCallback(this.client, (h_2) task);
        M1_2 impl = (M1_2) fido2Adapter.C();
        impl.d(callback, this.request);
    }
}
