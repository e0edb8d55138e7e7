package app.message

import app.channel.sync.ChannelEventProcessor
import app.groupchannel.BaseChannel
import app.groupchannel.MessageType
import app.serializer.GsonProvider as JsonSerializers
import app.session2.SessionState
import util.newRequestId
import app.sendbird.util.getJsonArray as optArray
import app.sendbird.util.getJsonObject as optObject
import app.util.optStringList
import app.sendbird.util.putAny as putIfNotNull
import app.sendbird.util.toJsonObject
import app.util.toMap
import com.google.gson.JsonObject
import com.sendbird.android.params.ScheduledUserMessageCreateParams
import com.sendbird.android.params.UserMessageCreateParams
import com.sendbird.android.user.Sender
import poll.Poll

/**
 * A class that contains information about a user message.
 */
class UserMessage : AbstractMessage {
    /**
     * Gets translations of this [UserMessage].
     * It is a map of language codes to translated messages.
     */
    private val storedTranslations: Map<String, String>
    private val targetLanguages: List<String>
    private val plugins: List<MessagePlugin>?

    /**
     * Gets a given [UserMessageCreateParams] instance.
     * You can create an instance of this class with `UserMessageCreateParams`.
     *
     * @see [UserMessageCreateParams]
     */
    @JvmField
    var params: UserMessageCreateParams?
    private var reviewInfo: ReviewInfo? = null

    internal constructor(
        context: SessionState,
        channelManager: ChannelEventProcessor,
        jsonObject: JsonObject
    ) : super(context, channelManager, jsonObject) {
        // Real translations win; with only "target_langs" each language maps to an empty string,
        // meaning requested but not yet translated.
        storedTranslations =
            jsonObject.optObject("translations")
                ?.toMap()
                ?: jsonObject.optStringList("target_langs")
                    ?.associate { it to "" }
                ?: emptyMap()
        // Reads the public getter, so params has not been assigned yet and it resolves to
        // storedTranslations in this constructor.
        targetLanguages = translations.keys.toList()
        plugins = jsonObject.optArray("plugins")?.map { MessagePlugin.factory.fromJson(it) }
        params = jsonObject.optObject("params")?.let {
            JsonSerializers.gson.fromJson(it, UserMessageCreateParams::class.java)
        }
        jsonObject.optObject("review_info")?.let {
            reviewInfo = ReviewInfo(it)
        }
    }

    /**
     * Null unless the scheduled info carries user-message params; the safe cast yields null for
     * any other params type.
     */
    private val scheduledParams: ScheduledUserMessageCreateParams?
        get() = (scheduledInfo?.scheduledMessageParams as? ScheduledUserMessageCreateParams)

    /**
     * Returns this [UserMessageCreateParams] instance if the message was created by the current application. Otherwise, null.
     *
     * @return This user message creation params.
     */
    val createParams: UserMessageCreateParams?
        get() = params.takeUnless { getStatus().isFromServer }

    /**
     * Gets language codes which to translate into.
     */
    val translationTargetLanguages: List<String>?
        get() = params?.translationTargetLanguages ?: scheduledParams?.translationTargetLanguages ?: targetLanguages

    /**
     * Returns a [Poll] included in this message.
     * If there is no poll, null is returned.
     *
     * @return The [Poll] included in this `UserMessage`.
     */
    override var poll: Poll? = null

    /**
     * Gets translations of this [UserMessage].
     * It is a map of language codes to translated messages.
     */
    val translations: Map<String, String>
        get() = params?.translationTargetLanguages?.associate { it to "" }
            ?: scheduledParams?.translationTargetLanguages?.associate { it to "" }
            ?: storedTranslations

    /**
     * Gets a nickname to be displayed.
     *
     * @return Nickname to be displayed.
     * @see BaseMessage.getSender
     */
    override val displayName: String
        get() = name

    /**
     * Votes for the [Poll] included in this message.
     *
     * @param poll The [Poll] included in this `UserMessage` message.
     * @see [Poll]
     */
    override fun vote(poll: Poll): Boolean {
        return super.vote(poll)
    }

    /**
     * The closing parenthesis sits before messageReviewHistory, so the review info appears outside
     * the parenthesised field list.
     */
    override fun toString(): String {
        return "UserMessage(translations=$translations, translationTargetLanguages=$translationTargetLanguages, " +
                "plugins=$plugins, userMessageCreateParams=$params), messageReviewHistory=$reviewInfo, super:${super.toString()}"
    }

    /**
     * Create a UserMessage when user sending.
     * The app should not call this constructor directly.
     */
    internal constructor(
        context: SessionState,
        channelManager: ChannelEventProcessor,
        channel: BaseChannel,
        params: UserMessageCreateParams
    ) : super(context, channelManager, channel, newRequestId(), System.currentTimeMillis(), Sender.from(context.currentUser, channel.currentUserRole), SendStatus.PENDING) {
        // A locally sent message starts without server translations or plugins; translations come
        // from params through the getter.
        targetLanguages = emptyList()
        storedTranslations = emptyMap()
        plugins = null
        this.params = params
    }

    /**
     * Internal method for creating this object to JSON object.
     *
     * @return JSONObject representation of this object.
     */
    override fun toJson(): JsonObject {
        return super.toJson().apply {
            addProperty("type", MessageType.USER.value)
            // Serialises the effective translations, so a pending message stores its requested
            // languages with empty values.
            add("translations", translations.toJsonObject())
            putIfNotNull("plugins", plugins?.map { it.toJson() })
            putIfNotNull("params", params?.let { JsonSerializers.gson.toJsonTree(it) })
            putIfNotNull("review_info", reviewInfo?.toJson())
        }
    }
}
