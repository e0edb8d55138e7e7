/*
 * Accepts a group channel exactly when it is public.
 */
package message.collection

import app.groupchannel.GroupChannel

private object UnreadChannelFilter : (GroupChannel) -> Boolean {
    override fun invoke(it: GroupChannel): Boolean {
        return it.isPublic
    }
}
