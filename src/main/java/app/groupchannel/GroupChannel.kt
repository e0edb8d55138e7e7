/*
 * Models one group channel as parsed from server JSON: flags and counts, the current user's
 * membership, the member map, per-user read, delivery and typing state, operators, the last
 * message and the cached message range. Construction runs updateFromJson, which applies the base
 * fields and then applyChannelObject; toJson writes the group fields back under the same keys.
 * Event handlers call the update methods, many of which ignore stale timestamps and report whether
 * state changed. Multi-field mutations are @Synchronized on the instance, and the per-user maps
 * are concurrent maps. The companion fetches channels on one worker thread and orders channels for
 * lists.
 */
package app.groupchannel

import app.channel.query.ChannelListOrder
import app.chat2.SortOrder
import app.channel.sync.ChannelEventProcessor
import app.chat.listeners.CompletionHandler
import app.chat.listeners.UserSendHandler
import app.core.common.MainThreadDispatcher
import app.message.BaseMessage
import app.message.MessageFactory
import app.message.UserMessage
import app.messagesync.CachingJobs
import app.messagesync.MessageChunk
import app.sendbird.util.ApiResult
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getInt
import app.sendbird.util.getJsonArray
import app.sendbird.util.getJsonObject
import app.sendbird.util.getLong
import app.sendbird.util.getString
import app.sendbird.util.putAny
import app.session2.SessionState
import chat.commands.ReadChannelRequest
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import chat.messages.cache.ChannelLoadCallback
import com.google.gson.JsonObject
import com.sendbird.android.channel.Role
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.user.Member
import com.sendbird.android.user.User
import membership.MemberState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import logging.Logger2

/**
 * A group channel: its members and their read, delivery and typing state, the current user's
 * membership (state, role, unread counts, hidden state) and the cached message range.
 */
class GroupChannel internal constructor(
    context: SessionState,
    channelManager: ChannelEventProcessor,
    messageManager: CachingJobs,
    channelJson: JsonObject
) : BaseChannel(context, messageManager, channelManager, channelJson) {

    /**
     * Keyed by user id. A "members" array in channel JSON replaces the whole map, while addMember
     * and removeMember change single entries.
     */
    private val memberMap = ConcurrentHashMap<String, Member>()
    /**
     * Maps user id to read timestamp; updateReadTimestamp lets a value only grow, except when an
     * unread moves it back.
     */
    private val readReceipts = ConcurrentHashMap<String, Long>()
    /**
     * Maps user id to delivery timestamp; updateDeliveredTimestamp never lowers an entry.
     */
    private val deliveryReceipts = ConcurrentHashMap<String, Long>()
    /**
     * Maps user id to the user and the wall-clock millis of their latest typing start;
     * refreshTypingStatus drops entries older than TYPING_TIMEOUT_MS.
     */
    private val typingStarts = ConcurrentHashMap<String, Pair<User, Long>>()
    /**
     * Not a concurrent list: it is written only in synchronized methods and read through the
     * synchronized copy in operators.
     */
    private val operatorList = mutableListOf<User>()

    /**
     * These flags change only through applyChannelObject or the setters below; a JSON object that
     * lacks a key leaves the flag as it was.
     */
    var isSuper = false
        private set
    var isBroadcast = false
        private set
    var isExclusive = false
        private set
    var isPublic = false
        private set
    var isDistinct = false
        private set
    var isDiscoverable = false
        private set
    var customType: String? = null
        private set
    var memberCount = 0
        private set
    var joinedMemberCount = 0
        private set
    var unreadMessageCount = 0
        private set
    var unreadMentionCount = 0
        private set
    var isTemplateLabelEnabled = false
        private set
    var lastMessage: BaseMessage? = null
        private set
    /**
     * Set from member_state or setMyMemberState; countsUnreadMentions is true only while this is
     * JOINED.
     */
    internal var myMemberState: MemberState = MemberState.NONE
    var hiddenState: HiddenState = HiddenState.UNHIDDEN
    var invitedAt = 0L
    /**
     * Held in milliseconds: joined_ts arrives in seconds and is multiplied by 1000 (1_234 becomes
     * 1_234_000), and toJson divides it back.
     */
    var joinedAt = 0L
        private set
    var myRole: Role = Role.NONE
        private set
    /**
     * Besides taking user_last_read, this is raised after each parse to the current user's read
     * receipt when that receipt is later.
     */
    var myLastRead = 0L
        private set
    /**
     * These two hold the timestamps of the last applied count change and member-list change;
     * updates carrying an older ts are dropped.
     */
    private var memberCountUpdatedAt = 0L
    private var memberListUpdatedAt = 0L

    internal var messageOffset = MessageOffset()
        private set
    /**
     * Null means no synced range is cached, which is exactly what isSyncedRangeCleared reports.
     */
    internal var messageChunk: MessageChunk? = null
        private set

    /** Only members that are not super-channel members are held locally; super channels count only. */
    val members: List<Member>
        get() = memberMap.values.toList()

    /**
     * Order follows the concurrent map's iteration, not the order in which users started typing.
     */
    val typingUsers: List<User>
        get() = typingStarts.values.map { it.first }

    /**
     * The current user is never recorded, so this reflects other members only; an entry lasts
     * until it is ended or dropped by refreshTypingStatus.
     */
    val isTyping: Boolean
        get() = typingStarts.isNotEmpty()

    /** The newest of the channel's message offset, deletion and purge cutoffs. */
    val messageOffsetTimestamp: Long
        get() = messageOffset.getLatestTimestamp()

    /** Super and broadcast channels keep their last message from the server only. */
    val restrictsLastMessageUpdate: Boolean
        get() = isSuper || isBroadcast

    /** Messages of super channels are not cached locally. */
    val isCacheSupported: Boolean
        get() = !isSuper

    override val currentUserRole: Role
        get() = myRole

    /**
     * Declared after the fields, so the maps and defaults above already exist when the JSON is
     * applied.
     */
    init {
        updateFromJson(channelJson, true)
    }

    /**
     * Requires both a non-super channel and a non-ephemeral one; isEphemeral comes from
     * BaseChannel.
     */
    override fun isMessageCacheSupported(): Boolean = isCacheSupported && !isEphemeral

    /**
     * Base fields are applied first, then the group fields from the same object.
     */
    override fun updateFromJson(obj: JsonObject, isFull: Boolean) {
        super.updateFromJson(obj, isFull)
        applyChannelObject(obj)
    }

    /** Applies the group fields of a channel object; keys that are absent keep their values. */
    @Synchronized
    fun applyChannelObject(obj: JsonObject) {
        obj.getBooleanOrNull("is_super")?.let { isSuper = it }
        obj.getBooleanOrNull("is_broadcast")?.let { isBroadcast = it }
        obj.getBooleanOrNull("is_exclusive")?.let { isExclusive = it }
        obj.getBooleanOrNull("is_public")?.let { isPublic = it }
        obj.getBooleanOrNull("is_distinct")?.let { isDistinct = it }
        obj.getBooleanOrNull("is_discoverable")?.let { isDiscoverable = it }
        obj.getBooleanOrNull("is_template_label_enabled")?.let { isTemplateLabelEnabled = it }
        obj.getString("custom_type")?.let { customType = it }
        obj.getInt("unread_message_count")?.let { unreadMessageCount = it }
        obj.getInt("unread_mention_count")?.let { unreadMentionCount = it }
        obj.getString("member_state")?.let { myMemberState = MemberState.fromValue(it) }
        obj.getString("my_role")?.let { myRole = Role.from(it) }
        obj.getString("hidden_state")?.let { hiddenState = HiddenState.fromValue(it) }
        obj.getLong("invited_at")?.let { invitedAt = it }
        // Seconds from the server, stored as milliseconds.
        obj.getLong("joined_ts")?.let { joinedAt = it * 1000 }
        obj.getLong("user_last_read")?.let { myLastRead = it }
        // The array replaces the member map wholesale, and elements that are not JSON objects are
        // skipped.
        obj.getJsonArray("members")?.let { array ->
            memberMap.clear()
            array.mapNotNull { it.asObjectOrNull() }.forEach { addMemberInternal(Member(context, it)) }
        }
        // Counts are taken as sent, not derived from the member list; refreshMemberCounts derives
        // them instead.
        obj.getInt("member_count")?.let { memberCount = it }
        obj.getInt("joined_member_count")?.let { joinedMemberCount = it }
        // Merged into the existing receipts: users missing from the object keep their entries,
        // values that are not numbers are skipped, and no forward-only check applies here.
        obj.getJsonObject("read_receipt")?.entrySet()?.forEach { (userId, ts) ->
            runCatching { ts.asLong }.getOrNull()?.let { readReceipts[userId] = it }
        }
        obj.getJsonObject("delivery_receipt")?.entrySet()?.forEach { (userId, ts) ->
            runCatching { ts.asLong }.getOrNull()?.let { deliveryReceipts[userId] = it }
        }
        // Replaces the operator list wholesale, skipping elements that are not objects.
        obj.getJsonArray("operators")?.let { array ->
            operatorList.clear()
            array.mapNotNull { it.asObjectOrNull() }.forEach { operatorList.add(User(context, it)) }
        }
        // The key's presence triggers the update, but MessageOffset.fromJson reads from the whole
        // object.
        obj.get("ts_message_offset")?.let { messageOffset.updateOffset(MessageOffset.fromJson(obj)) }
        // Replaces the last message without the age check that updateLastMessage applies; a parsed
        // result that is not a BaseMessage leaves it unchanged.
        obj.getJsonObject("last_message")?.let {
            (MessageFactory.createFromJson(context, channelManager, it, url, ChannelType.GROUP) as? BaseMessage)
                ?.let { message -> lastMessage = message }
        }
        // Runs after the receipts merge. With user_last_read 500 and an own receipt of 700,
        // myLastRead becomes 700; with 800 and 700 it stays 800. This step is skipped when no
        // current user is known.
        context.currentUser?.userId?.let { me -> readReceipts[me]?.let { myLastRead = maxOf(myLastRead, it) } }
    }

    /**
     * Base fields come first, and channel_type marks the object as a group channel.
     */
    override fun toJson(obj: JsonObject): JsonObject {
        val rst = super.toJson(obj)
        rst.addProperty("channel_type", ChannelType.GROUP.value)
        rst.addProperty("is_super", isSuper)
        rst.addProperty("is_broadcast", isBroadcast)
        rst.addProperty("is_exclusive", isExclusive)
        rst.addProperty("is_public", isPublic)
        rst.addProperty("is_distinct", isDistinct)
        rst.addProperty("is_discoverable", isDiscoverable)
        rst.addProperty("is_template_label_enabled", isTemplateLabelEnabled)
        rst.putAny("custom_type", customType)
        rst.addProperty("unread_message_count", unreadMessageCount)
        rst.addProperty("unread_mention_count", unreadMentionCount)
        rst.addProperty("member_count", memberCount)
        rst.addProperty("joined_member_count", joinedMemberCount)
        rst.addProperty("member_state", myMemberState.value)
        rst.addProperty("my_role", myRole.value)
        rst.addProperty("hidden_state", hiddenState.value)
        rst.addProperty("invited_at", invitedAt)
        // Converted back to seconds, matching what applyChannelObject reads.
        rst.addProperty("joined_ts", joinedAt / 1000)
        rst.addProperty("user_last_read", myLastRead)
        // Serializes the snapshot list taken by the members getter.
        rst.add("members", toJsonArray(members.map { it.toJson() }))
        rst.add("read_receipt", JsonObject().apply { readReceipts.forEach { (k, v) -> addProperty(k, v) } })
        rst.add("delivery_receipt", JsonObject().apply { deliveryReceipts.forEach { (k, v) -> addProperty(k, v) } })
        rst.add("operators", toJsonArray(operatorList.map { it.toJson() }))
        rst.addProperty("ts_message_offset", messageOffset.messageOffsetTimestamp)
        // The deletion cutoff is written under message_purge_offset.
        rst.addProperty("message_purge_offset", messageOffset.messageDeletionTimestamp)
        // Omitted entirely when there is no last message.
        lastMessage?.let { rst.add("last_message", it.toJson()) }
        return rst
    }

    // ---- members ----

    fun getMember(userId: String?): Member? = userId?.let { memberMap[it] }

    /**
     * Same lookup as getMember.
     */
    fun findMember(userId: String?): Member? = getMember(userId)

    fun hasMember(userId: String?): Boolean = userId != null && memberMap.containsKey(userId)

    /**
     * Keyed by userId, so a second member with the same id replaces the first.
     */
    private fun addMemberInternal(member: Member) {
        memberMap[member.userId] = member
    }

    /** Adds or replaces the member; a change older than the last member list update is ignored. */
    @Synchronized
    fun addMember(member: Member, ts: Long) {
        // Equal timestamps pass: with memberListUpdatedAt at 200, ts 150 is ignored and ts 200 is
        // applied. The JSON member array does not move this cutoff.
        if (ts < memberListUpdatedAt) return
        memberListUpdatedAt = ts
        addMemberInternal(member)
    }

    @Synchronized
    fun removeMember(user: User): Member? {
        // Also clears the user's receipts and typing entry, so a departed user leaves no per-user
        // state; returns the removed member, or null.
        readReceipts.remove(user.userId)
        deliveryReceipts.remove(user.userId)
        typingStarts.remove(user.userId)
        return memberMap.remove(user.userId)
    }

    /** Counts taken again from the local member list: every member, and those that joined. */
    @Synchronized
    fun refreshMemberCounts() {
        // Counts every locally held member whatever its state, while joinedMemberCount counts only
        // JOINED members.
        memberCount = memberMap.size
        joinedMemberCount = memberMap.values.count { it.memberState == MemberState.JOINED }
    }

    /** Super channels hold no member list; their counts come with the event payload. */
    @Synchronized
    fun updateMemberCountFromJson(obj: JsonObject, ts: Long) {
        // Same stale-drop rule as addMember, with its own cutoff; absent keys leave the counts
        // unchanged.
        if (ts < memberCountUpdatedAt) return
        memberCountUpdatedAt = ts
        obj.getInt("member_count")?.let { memberCount = it }
        obj.getInt("joined_member_count")?.let { joinedMemberCount = it }
    }

    /** @return true when either count changed */
    @Synchronized
    fun setMemberCounts(memberCount: Int, joinedMemberCount: Int): Boolean {
        // Computed before the assignments; the new values are stored either way.
        val changed = this.memberCount != memberCount || this.joinedMemberCount != joinedMemberCount
        this.memberCount = memberCount
        this.joinedMemberCount = joinedMemberCount
        return changed
    }

    /** Member count changes are not announced for broadcast channels. */
    fun notifiesMemberCount(): Boolean = !isBroadcast

    fun setMemberMuted(user: User, isMuted: Boolean) {
        // Has no effect when the user is not a member.
        getMember(user.userId)?.isMuted = isMuted
    }

    fun updateMutedState(user: User, isMuted: Boolean) = setMemberMuted(user, isMuted)

    /** @return true when a member's block flags changed */
    fun updateBlockedMember(user: User, isBlocking: Boolean): Boolean {
        // A non-member, or the current user's own entry, reports false and stays unchanged.
        val member = getMember(user.userId) ?: return false
        val me = context.currentUser?.userId
        return if (user.userId == me) {
            false
        } else {
            val changed = member.isBlockedByMe != isBlocking
            member.isBlockedByMe = isBlocking
            changed
        }
    }

    /**
     * Java callers see this setter as updateMyMemberState.
     */
    @JvmName("updateMyMemberState")
    internal fun setMyMemberState(state: MemberState) {
        myMemberState = state
    }

    fun setMyRole(role: Role) {
        myRole = role
    }

    @Synchronized
    fun setOperators(operators: List<User>, ts: Long) {
        // The list is replaced only when updateOperators returns true.
        if (!updateOperators(operators, ts)) return
        operatorList.clear()
        operatorList.addAll(operators)
    }

    /**
     * Copies under the instance lock, so callers get a list that setOperators cannot change
     * underneath them.
     */
    val operators: List<User>
        get() = synchronized(this) { operatorList.toList() }

    fun setPublic(isPublic: Boolean) {
        this.isPublic = isPublic
    }

    fun setDistinct(isDistinct: Boolean) {
        this.isDistinct = isDistinct
    }

    fun setUnreadMessageCount(count: Int) {
        unreadMessageCount = count
    }

    fun setUnreadMentionCount(count: Int) {
        unreadMentionCount = count
    }

    @JvmName("updateInvitedAt")
    fun setInvitedAt(ts: Long) {
        invitedAt = ts
    }

    /**
     * Stores ts unchanged, unlike the JSON path, which multiplies joined_ts by 1000.
     */
    fun setJoinedAt(ts: Long) {
        joinedAt = ts
    }

    @JvmName("updateHiddenState")
    fun setHiddenState(state: HiddenState) {
        hiddenState = state
    }

    /** Mentions are counted for members that joined the channel only. */
    fun countsUnreadMentions(): Boolean = myMemberState == MemberState.JOINED

    // ---- read, delivery and typing ----

    /**
     * Records a member's read timestamp. A read only moves forward; an unread (isUnread) sets it
     * back. The current user's own read also moves myLastRead and clears the unread counts.
     * @return true when the recorded timestamp changed
     */
    @Synchronized
    fun updateReadTimestamp(userId: String, ts: Long, isUnread: Boolean): Boolean {
        // With 300 stored: a read at 250 returns false, a read at 400 stores 400, an unread at 250
        // stores 250, and an unread at 300 returns false. With nothing stored, any ts is recorded.
        val current = readReceipts[userId]
        if (!isUnread && current != null && current >= ts) return false
        if (isUnread && current == ts) return false
        readReceipts[userId] = ts
        // For the current user, myLastRead follows even when it moves backwards, but the unread
        // counts are cleared only on a read.
        if (userId == context.currentUser?.userId) {
            myLastRead = ts
            if (!isUnread) {
                unreadMessageCount = 0
                unreadMentionCount = 0
            }
        }
        return true
    }

    @Synchronized
    fun updateDeliveredTimestamp(userId: String, ts: Long) {
        // A missing entry counts as 0, so the first positive timestamp is stored; lower or equal
        // values are ignored and nothing reports it.
        val current = deliveryReceipts[userId] ?: 0L
        if (ts > current) deliveryReceipts[userId] = ts
    }

    /**
     * Returns 0 when no receipt is known for the user.
     */
    fun getReadTimestamp(userId: String): Long = readReceipts[userId] ?: 0L

    fun getDeliveredTimestamp(userId: String): Long = deliveryReceipts[userId] ?: 0L

    /**
     * @param isTyping true on a typing start, false on an end
     * @return true when the user's typing state changed
     */
    fun updateTypingStatus(user: User, isTyping: Boolean): Boolean {
        // The current user's own typing is never recorded.
        if (user.userId == context.currentUser?.userId) return false
        return if (isTyping) {
            // Each start overwrites the time, which restarts that user's timeout.
            typingStarts[user.userId] = user to System.currentTimeMillis()
            true
        } else {
            // An end reports a change only when a start was recorded.
            typingStarts.remove(user.userId) != null
        }
    }

    /** Drops typing states older than the typing timeout. @return true when any was dropped */
    fun refreshTypingStatus(): Boolean {
        val now = System.currentTimeMillis()
        // A start at 1_000 is dropped at now 11_000, since the 10_000 gap reaches the timeout.
        // Keys are collected first and removed afterwards.
        val expired = typingStarts.filterValues { now - it.second >= TYPING_TIMEOUT_MS }.keys
        expired.forEach { typingStarts.remove(it) }
        return expired.isNotEmpty()
    }

    // ---- last message ----

    /** A message may replace the last message unless an older one would replace a newer one. */
    fun canUpdateLastMessage(message: BaseMessage): Boolean {
        val last = lastMessage ?: return true
        // Equal creation times allow the update, so a message can replace one created at the same
        // moment.
        return last.createdAt <= message.createdAt
    }

    /**
     * Sets the last message when it is not older than the current one. A new message from someone
     * else, after the current user's last read, counts as unread when the channel was already
     * cached (a channel fetched for it comes with the server's counts).
     * @return true when the last message changed
     */
    @Synchronized
    fun updateLastMessage(message: BaseMessage, cacheExisted: Boolean = true): Boolean {
        if (!canUpdateLastMessage(message)) return false
        // Counts a message as unread only when the channel was cached, its id differs from the
        // current last message (so a redelivered message is not counted twice), it is newer than
        // myLastRead and someone else sent it. E.g. myLastRead 1_000 and a message at 1_200 from
        // another user add one unread; a mention adds one more only while joined.
        if (cacheExisted && lastMessage?.messageId != message.messageId &&
            message.createdAt > myLastRead && !BaseMessage.isSentBy(message, context.currentUser)
        ) {
            unreadMessageCount++
            if (message.hasMention() && countsUnreadMentions()) setUnreadMentionCount(unreadMentionCount + 1)
        }
        lastMessage = message
        // Also moves lastMessageTs to the message's creation time.
        lastMessageTs = message.createdAt
        return true
    }

    // ---- message cache ----

    @JvmName("currentMessageChunk")
    internal fun getMessageChunk(): MessageChunk? = messageChunk

    fun isSyncedRangeCleared(): Boolean = messageChunk == null

    @Synchronized
    fun clearMessageChunk() {
        messageChunk = null
    }

    /** Replaces the cached range with [chunk], dropping whatever range was cached. */
    @Synchronized
    internal fun resetMessageChunk(chunk: MessageChunk) {
        messageChunk = chunk.copy()
    }

    /**
     * Merges the chunk into the cached range, or takes it when there is none or it is newer and
     * does not touch the cached one.
     * @return true when the cached range changed
     */
    @Synchronized
    internal fun cacheMessageChunk(chunk: MessageChunk?): Boolean {
        // A null chunk changes nothing.
        chunk ?: return false
        val current = messageChunk
        // With no cache, or when current.isOlderThan(chunk) holds, the chunk replaces the cached
        // range instead of being merged.
        if (current == null || current.isOlderThan(chunk)) {
            messageChunk = chunk.copy()
            return true
        }
        // A copy taken before the merge lets the equality check tell whether the merge changed
        // anything.
        val before = current.copy()
        current.merge(chunk)
        return before != current
    }

    /**
     * The call sits before || so every chunk is applied; with changed first, the fold would stop
     * applying chunks after the first change.
     */
    @Synchronized
    internal fun cacheMessageChunks(chunks: List<MessageChunk>): Boolean =
        chunks.fold(false) { changed, chunk -> cacheMessageChunk(chunk) || changed }

    @Synchronized
    internal fun setMessageOffset(offset: MessageOffset) {
        messageOffset = offset
    }

    // ---- operations ----

    /** Sends a text message; the handler gets the sent message on the main thread. */
    fun sendTextMessage(text: String, handler: UserSendHandler?): UserMessage = sendUserMessage(text, handler)

    /**
     * Sends a READ for this channel on a worker; on success the unread counts are cleared. The
     * handler gets null on success, else the error, on the main thread.
     */
    fun markAsRead(handler: CompletionHandler?) {
        // The unread counts are zeroed before the handler is posted, so the handler sees them
        // already cleared.
        context.requestManager.sendCommand(false, ReadChannelRequest(url)) { result ->
            when (result) {
                is ApiResult.ApiSuccess -> {
                    setUnreadMessageCount(0)
                    setUnreadMentionCount(0)
                    MainThreadDispatcher.post(handler, ErrorCallback(null))
                }
                is ApiResult.ApiError -> MainThreadDispatcher.post(handler, ErrorCallback(result.exception))
            }
        }
    }

    override fun toDebugString(): String =
        "${super.toDebugString()}\nGroupChannel{isSuper=$isSuper, isBroadcast=$isBroadcast, isExclusive=$isExclusive, " +
            "isPublic=$isPublic, isDistinct=$isDistinct, customType=$customType, memberCount=$memberCount, " +
            "joinedMemberCount=$joinedMemberCount, unreadMessageCount=$unreadMessageCount, " +
            "unreadMentionCount=$unreadMentionCount, myMemberState=$myMemberState, hiddenState=$hiddenState, " +
            "messageChunk=$messageChunk, messageOffset=$messageOffset}"

    override fun toString(): String =
        "${super.toString()}\nGroupChannel{isSuper=$isSuper, isBroadcast=$isBroadcast, customType=$customType, " +
            "memberCount=$memberCount, unreadMessageCount=$unreadMessageCount, lastMessage=$lastMessage}"

    /**
     * Orders this channel against a sort position given by its values, the way [compare] orders two
     * channels (without the url tie-break): negative when this channel comes first.
     */
    internal fun compareTo(
        chronologicalValue: Long,
        latestLastMessageValue: Long,
        channelNameValue: String,
        metaDataValue: String?,
        order: ChannelListOrder,
        sortOrder: SortOrder,
    ): Int {
        // Uses the same rules as compare, with this channel on the left and the given values on
        // the right; there is no url tie-break.
        val ascending = when (order) {
            ChannelListOrder.CHRONOLOGICAL -> createdAt.compareTo(chronologicalValue)
            ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> name.compareTo(channelNameValue)
            else -> (lastMessage?.createdAt ?: createdAt).compareTo(latestLastMessageValue)
        }
        // DESC negates the result: createdAt 100 against 200 is negative ascending and positive
        // descending.
        return if (sortOrder == SortOrder.DESC) -ascending else ascending
    }

    companion object {
        /** A typing start without an end expires after this long. */
        private const val TYPING_TIMEOUT_MS = 10_000L

        /** Runs the channel fetches of getChannel one at a time, off the caller's thread. */
        private val fetchExecutor: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "gc-get").apply { isDaemon = true }
        }

        /**
         * Fetches the group channel (a clean cached copy when there is one) on a worker and hands
         * it to the handler on the main thread.
         */
        @JvmStatic
        fun getChannel(channelUrl: String, handler: ChannelLoadCallback?) {
            Logger2.debug("GroupChannel.getChannel(channelUrl: $channelUrl)")
            // An empty URL fails at once, and the error is still posted to the main thread.
            if (channelUrl.isEmpty()) {
                val e = SendbirdInvalidArgumentsException("channelUrl shouldn't be empty.")
                MainThreadDispatcher.post(handler) { it.onChannelLoaded(null, e) }
                return
            }
            // Looked up on the caller's thread, before the worker runs.
            val channelManager = app.chat2.SendbirdChat.getChatMain().collectionManager
            val future = try {
                // The blocking fetch runs on the single worker, so concurrent getChannel calls
                // queue one behind another.
                fetchExecutor.submit {
                    try {
                        val channel = channelManager.getChannel(ChannelType.GROUP, false, channelUrl, true) as GroupChannel
                        MainThreadDispatcher.post(handler) { it.onChannelLoaded(channel, null) }
                    } catch (e: SendbirdException) {
                        // From the worker, only a SendbirdException is reported to the handler.
                        MainThreadDispatcher.post(handler) { it.onChannelLoaded(null, e) }
                    }
                }
            } catch (e: RejectedExecutionException) {
                // A rejected submit yields null, and the handler then gets the error built below.
                null
            }
            if (future == null) {
                val e = SendbirdException("Couldn't handle getChannel() in worker.", 800220)
                MainThreadDispatcher.post(handler) { it.onChannelLoaded(null, e) }
            }
        }

        /**
         * Orders two channels for a channel list: by creation time, by name, or by the last
         * message time (falling back to the creation time); [sortOrder] DESC reverses the
         * ascending order. Ties go by url.
         */
        @JvmStatic
        fun compare(lhs: GroupChannel, rhs: GroupChannel, order: ChannelListOrder, sortOrder: SortOrder): Int {
            // E.g. CHRONOLOGICAL with lhs at 100 and rhs at 200 is negative, so lhs comes first,
            // while under DESC rhs comes first. Any other order uses the last message's time, or
            // createdAt when there is no last message.
            val ascending = when (order) {
                ChannelListOrder.CHRONOLOGICAL -> lhs.createdAt.compareTo(rhs.createdAt)
                ChannelListOrder.CHANNEL_NAME_ALPHABETICAL -> lhs.name.compareTo(rhs.name)
                else -> (lhs.lastMessage?.createdAt ?: lhs.createdAt).compareTo(rhs.lastMessage?.createdAt ?: rhs.createdAt)
            }
            val result = if (sortOrder == SortOrder.DESC) -ascending else ascending
            // DESC does not reverse the url tie-break, so channels that are equal on the sort key
            // keep one fixed order either way.
            return if (result != 0) result else lhs.url.compareTo(rhs.url)
        }
    }
}

/**
 * An absent key gives null so the caller keeps its value; a present key is read through
 * getBooleanOrDefault with false as the default.
 */
private fun JsonObject.getBooleanOrNull(key: String): Boolean? =
    if (has(key)) getBooleanOrDefault(key, false) else null

/**
 * Lets mapNotNull skip elements that are not JSON objects.
 */
private fun JsonElement.asObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

private fun toJsonArray(items: List<JsonElement>): JsonArray = JsonArray().apply { items.forEach { add(it) } }
