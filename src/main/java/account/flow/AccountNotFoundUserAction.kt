/*
 * The only action is Back, a data object, so it has generated equality and toString.
 */
package account.flow

sealed class AccountNotFoundUserAction {
    data object Back : AccountNotFoundUserAction()
}
