/*
 * Lists the four-letter command codes and answers, for each code, whether an acknowledgement is
 * needed and whether it is batched.
 */
package app.command;

import kotlin.NoWhenBranchMatchedException;

public enum CommandType {
    LOGI,
    MESG,
    FILE,
    ADMM,
    BRDM,
    MCNT,
    MEDI,
    FEDI,
    AEDI,
    DELM,
    PEDI,
    VOTE,
    DLVR,
    READ,
    MRCT,
    MTHD,
    USEV,
    SYEV,
    EROR,
    ENTR,
    EXIT,
    MACK,
    TPST,
    TPEN,
    PING,
    PONG,
    EXPR,
    UNRD;
    /**
     * Nine codes require an ack and the other nineteen do not. A constant added without a case
     * here reaches default and throws NoWhenBranchMatchedException.
     */
    public final boolean isAckRequired() {
        switch (CommandType.this) {
            case MESG: 
            case FILE: 
            case MEDI: 
            case FEDI: 
            case ENTR: 
            case EXIT: 
            case READ: 
            case LOGI:
            case VOTE:
                return true;
            case ADMM: case BRDM: case MCNT: case AEDI: case DELM: case PEDI: case DLVR: case MRCT: case MTHD: case USEV: case SYEV: case EROR: case MACK: case TPST: case TPEN: case PING: case PONG: case EXPR: case UNRD:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
    /**
     * Only READ is batched, and READ is also ack-required, so every batched code is ack-required
     * too.
     */
    public final boolean isBatchedAck() {
        return this == READ;
    }
}
