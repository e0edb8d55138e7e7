/*
 * All five actions are data objects without a payload. StopVerification ends what
 * StartVerification began, so the two are sent in pairs.
 */
package account.flow

/**
 * The verification screen's actions; Start/StopVerification follow the screen's resume and pause.
 */
sealed class VerifyAccountUserAction {
    data object Back : VerifyAccountUserAction()
    data object Resend : VerifyAccountUserAction()
    data object OpenEmailApp : VerifyAccountUserAction()
    data object StartVerification : VerifyAccountUserAction()
    data object StopVerification : VerifyAccountUserAction()
}
