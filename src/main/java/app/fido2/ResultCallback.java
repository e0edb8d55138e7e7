/*
 * Receives a Status and PendingIntent and hands both, with the task source kept at construction,
 * to m_2.a.
 */
package app.fido2;

import R4.m_2;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;

import m5.K1_2;

import app.task.dispatch.h_2;

/**
 * 结果回调处理类
 */
final class ResultCallback extends K1_2 {

    final h_2 taskSource;

    /**
     * @param client FIDO2客户端（未使用）
     * @param taskSource 任务源
     */
    ResultCallback(Fido2Client client, h_2 taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void B(Status status, PendingIntent pendingIntent) {
        m_2.a(status, pendingIntent, this.taskSource);
    }
}
