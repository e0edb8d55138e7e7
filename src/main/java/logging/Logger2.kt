/*
 * A single process-wide logger. Every public entry point, however it takes its tag and arguments,
 * ends in emit. emit checks the level against the shared minLevel and puts a caller location in
 * front of the text. It finds that location by walking the current thread's stack, then hands the
 * text to each registered writer. Throwables are turned into their printed stack trace first. The
 * minimum level starts at WARN and can be changed at any time with setMinLevel.
 */
package logging

import listeners.LogSink
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale

object Logger2 {
    // Whether each message is prefixed with the caller's location.
    private var enabled = true

    /**
     * Each message that passes the level check goes to every writer here, in list order.
     */
    private val loggers = ArrayList<LogWriter>()

    /**
     * Property initializers and this block run in textual order, so defaultTag, timeFormat and
     * minLevel are not yet set here and nothing in this block may log.
     */
    init {
        // Start with Android-aware logger
        loggers.add(AndroidLogWriter())
    }

    // Tag used by the overloads that take no tag.
    private val defaultTag: LogCategory = LogCategory.DEFAULT

    // Class names skipped when looking for the calling frame.
    private val ignoredClassNames: Set<String> =
        setOf(Logger2::class.java.getName())

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, which is why findCaller formats
     * under a lock on this instance.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    /**
     * Starting at WARN, only WARN and ERROR messages pass isLoggable until setMinLevel lowers the
     * minimum.
     */
    private var minLevel: LogLevel2 = LogLevel2.WARN

    /** INTERNAL command to log an internal message at INTERNAL level with tag default */
    @JvmStatic
    fun internalDefault(msg: String) {
        internalCategory(defaultTag, msg)
    }

    /** INTERNAL command to log an internal message at INTERNAL level with the specified tag */
    @JvmStatic
    fun internalCategory(category: LogCategory, msg: String): Unit {
        var lvl: LogLevel2 = LogLevel2.INTERNAL
        // minLevel starts at WARN and setMinLevel turns INTERNAL into VERBOSE, so minLevel.order
        // is never below 1 and this order-0 check is false.
        if (isLoggable(lvl)) emit(category.tag(), lvl, msg)
    }

    @JvmStatic
    fun infoFormat(tag: String, fmt: String?, vararg args: Any?) {
        val lvl = LogLevel2.INFO
        if (isLoggable(lvl)) {
            // With no args, fmt is used as is, so a literal '%' in a plain message is not parsed.
            // With args, infoFormat("T", "%d items", 3) writes "3 items". A null fmt reaches emit
            // as null and is written as an empty string. String.format uses the default locale.
            emit(tag, lvl, if (args.size != 0) fmt?.let { String.format(it, *args) } else fmt)
        }
    }

    @JvmStatic
    fun infoFormatCategory(tag: LogCategory, fmt: String?, vararg args: Any?) {
        infoFormat(tag.tag(), fmt, *args)
    }

    @JvmStatic
    fun warnTagged(tag: String, s: String?) {
        // There is no check here because emit makes the level check itself.
        emit(tag, LogLevel2.WARN, s)
    }

    @JvmStatic
    fun warnCategory(tag: LogCategory, s: String?) {
        warnTagged(tag.tag(), s)
    }

    fun verboseFormat(tag: String, fmt: String, vararg args: Any?) {
        val level = LogLevel2.VERBOSE
        if (isLoggable(level)) {
            // Same rule as infoFormat, except that fmt cannot be null here.
            val msg = if (args.isEmpty()) fmt else String.format(fmt, *args)
            emit(tag, level, msg)
        }
    }

    fun verboseFormatCategory(tag: LogCategory, fmt: String, vararg args: Any?) {
        verboseFormat(tag.tag(), fmt, *args)
    }

    @JvmStatic
    fun verboseFormatDefault(fmt: String, vararg args: Any?) {
        verboseFormatCategory(defaultTag, fmt, *args)
    }

    fun devFormat(tag: String, fmt: String, vararg args: Any?) {
        val level = LogLevel2.DEV
        if (isLoggable(level)) {
            val msg = if (args.isEmpty()) fmt else String.format(fmt, *args)
            emit(tag, level, msg)
        }
    }

    fun devFormatCategory(tag: LogCategory, fmt: String, vararg args: Any?) {
        devFormat(tag.tag(), fmt, *args)
    }

    @JvmStatic
    fun warnDefault(s: String?) {
        this.warnCategory(this.defaultTag, s)
    }

    private fun emit(tag: String, level: LogLevel2, msg: String?) {
        if (isLoggable(level)) {
            loggers.forEach {
                val base = msg ?: ""
                // callerTag runs inside the loop, so the stack is walked once per writer. If no
                // caller frame is found it yields "", which leaves a single leading space before
                // the text.
                val prefixed = if (enabled) callerTag() + " " + base else base
                it.write(level, tag, prefixed)
            }
        }
    }

    @JvmStatic
    fun infoDefaultFormat(fmt: String?, vararg args: Any?) {
        infoFormatCategory(defaultTag, fmt, *args)
    }

    fun logLowestPriority(tag: LogCategory, vararg logs: Pair<LogLevel2, String>) {
        val loggables = logs.filter { isLoggable(it.first) }
        // Example: with minLevel DEBUG and the pairs (VERBOSE,"a"), (DEBUG,"b"), (ERROR,"c"),
        // VERBOSE is filtered out and only "b" is emitted. On a tie the first pair wins. If no
        // pair passes, nothing is written.
        val selected = loggables.minByOrNull { it.first.order }
        if (selected != null) {
            emit(tag.tag(), selected.first, selected.second)
        }
    }

    fun setMinLevel(value: LogLevel2) {
        // INTERNAL is stored as VERBOSE, so the minimum never drops to order 0.
        minLevel = if (value == LogLevel2.INTERNAL) LogLevel2.VERBOSE else value
    }


    fun setMinLevel(sink: LogSink) {
        // NONE has order Int.MAX_VALUE, so once it is set, isLoggable passes only NONE itself and
        // every real level is dropped.
        setMinLevel(LogLevel2.fromExternalLevel(sink))
    }

    fun getMinLevel(): LogLevel2 = minLevel

    @JvmStatic
    fun debugDefault(s: String?) {
        debugCategory(defaultTag, s)
    }

    @JvmStatic
    fun debugFormatDefault(fmt: String?, vararg args: Any?) {
        debugFormatCategory(defaultTag, fmt, *args)
    }

    @JvmStatic
    fun debugThrowableDefault(t: Throwable?) {
        debugThrowableCategory(defaultTag, t)
    }

    @JvmStatic
    fun devFormatDefault(fmt: String, vararg args: Any?) {
        devFormatCategory(defaultTag, fmt, *args)
    }

    @JvmStatic
    fun devThrowableDefault(t: Throwable?) {
        devThrowableCategory(defaultTag, t)
    }

    @JvmStatic
    fun devThrowable(tag: String, t: Throwable?) {
        // The trace goes through devFormat with no args, so any '%' in it is written literally and
        // not parsed as a format.
        devFormat(tag, stackTraceOf(t))
    }

    @JvmStatic
    fun devThrowableCategory(tag: LogCategory, t: Throwable?) {
        devThrowable(tag.tag(), t)
    }

    @JvmStatic
    fun debug(tag: String, msg: String?) {
        emit(tag, LogLevel2.DEBUG, msg)
    }

    @JvmStatic
    fun debugFormat(tag: String, fmt: String?, vararg args: Any?) {
        val lvl = LogLevel2.DEBUG
        if (isLoggable(lvl)) emit(
            tag,
            lvl,
            if (args.size != 0) fmt?.let { String.format(it, *args) } else fmt
        )
    }

    @JvmStatic
    fun debugThrowable(tag: String, t: Throwable?) {
        // A null throwable gives an empty message, and emit still writes a line holding only the
        // caller prefix.
        debug(tag, stackTraceOf(t))
    }

    @JvmStatic
    fun debugCategory(tag: LogCategory, s: String?) {
        debug(tag.tag(), s)
    }

    @JvmStatic
    fun debugFormatCategory(tag: LogCategory, fmt: String?, vararg args: Any?) {
        debugFormat(tag.tag(), fmt, *args)
    }

    @JvmStatic
    fun debugThrowableCategory(tag: LogCategory, t: Throwable?) {
        debugThrowable(tag.tag(), t)
    }

    @JvmStatic
    fun errorDefault(s: String?) {
        errorCategory(defaultTag, s)
    }

    @JvmStatic
    fun errorThrowableDefault(t: Throwable?) {
        errorThrowableCategory(defaultTag, t)
    }

    @JvmStatic
    fun error(tag: String, msg: String?) {
        emit(tag, LogLevel2.ERROR, msg)
    }

    @JvmStatic
    fun errorThrowable(tag: String, t: Throwable?) {
        error(tag, stackTraceOf(t))
    }

    @JvmStatic
    fun errorCategory(tag: LogCategory, s: String?) {
        error(tag.tag(), s)
    }

    @JvmStatic
    fun errorThrowableCategory(tag: LogCategory, t: Throwable?) {
        errorThrowable(tag.tag(), t)
    }

    // Finds the first frame after this logger's own frames and formats it as
    // "[time SimpleClassName:method():line]".
    private fun findCaller(stackTraceArr: Array<StackTraceElement>): String? {
        var found: Boolean = false
        var lastEntry: StackTraceElement? = null
        // Matching by startsWith further down also skips nested and lambda classes of the logger,
        // whose names begin with this one.
        val lmName = Logger2::class.java.getName()

        for (ste in stackTraceArr) {
            val cname = ste.getClassName()
            // Frames before the logger's own frame are skipped. After that, the first frame whose
            // class does not start with the logger's name and is not in ignoredClassNames becomes
            // the caller.
            if (cname.equals(lmName, ignoreCase = true)) {
                found = true
            }

            if (found) {
                if (!cname.startsWith(lmName) && !ignoredClassNames.contains(cname)) {
                    lastEntry = ste
                    break
                }
            }
        }

        // With no frame past the logger's own, there is no location; callerTag turns this null
        // into "".
        if (lastEntry == null) return null

        val cname = lastEntry.getClassName()
        // Only the last dot-separated part is kept, so "ui.ChatView$Holder" shows as
        // "ChatView$Holder".
        val cnameArr = cname.split(".").toTypedArray()
        val now = synchronized(timeFormat) { timeFormat.format(System.currentTimeMillis()) }

        return "[" + now + " " + cnameArr[cnameArr.size - 1] + ":" + lastEntry.getMethodName() + "():" + lastEntry.getLineNumber() + "]"
    }

    private fun callerTag(): String {
        return findCaller(Thread.currentThread().getStackTrace()) ?: ""
    }

    fun isLoggable(level: LogLevel2): Boolean {
        // Example: with minLevel INFO (order 4), WARN (5) passes and DEBUG (3) does not.
        return level.order >= minLevel.order
    }

    fun stackTraceOf(t: Throwable?): String {
        return if (t == null) "" else stackTraceString(t)
    }

    // Failures caused by an unknown host are logged without a stack trace.
    private fun stackTraceString(t: Throwable): String {
        var cause: Throwable? = t
        // The whole cause chain is walked, so an UnknownHostException wrapped at any depth
        // suppresses the trace. The result is then "", the same as for a null throwable.
        while (cause != null) {
            if (cause is UnknownHostException) return ""
            cause = cause.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        t.printStackTrace(pw)
        // Flushing pushes all printed text into the StringWriter before it is read.
        pw.flush()
        return sw.toString()
    }

    // Short names used by the chat client's classes. Each one forwards to the matching level
    // above; a message without args is written as is.

    /** The logger itself, for callers that reach it through a property. */
    val logger: Logger2
        get() = this

    /** Same as getMinLevel. */
    val logLevel: LogLevel2
        get() = minLevel

    fun setLogLevel(value: LogLevel2) {
        setMinLevel(value)
    }

    fun setLogSink(sink: LogSink) {
        setMinLevel(sink)
    }

    @JvmStatic
    fun log(msg: String?) {
        // A message with no tag is written at DEBUG under the default tag.
        debugDefault(msg)
    }

    @JvmStatic
    fun log(tag: LogCategory, msg: String?) {
        debugCategory(tag, msg)
    }

    fun log(tag: LogCategory, vararg logs: Pair<LogLevel2, String>) {
        // Same selection as logLowestPriority; only the pair with the lowest loggable order is
        // written.
        logLowestPriority(tag, *logs)
    }

    fun logWithLevels(tag: LogCategory, vararg logs: Pair<LogLevel2, String>) {
        logLowestPriority(tag, *logs)
    }

    @JvmStatic
    fun logDetail(msg: String) {
        // logDetail writes at DEV and passes msg as a format with no args, so it is not parsed.
        devFormatDefault(msg)
    }

    @JvmStatic
    fun trace(msg: String) {
        // trace writes at VERBOSE, unparsed for the same reason.
        verboseFormatDefault(msg)
    }

    @JvmStatic
    fun verbose(fmt: String, vararg args: Any?) {
        verboseFormatDefault(fmt, *args)
    }

    @JvmStatic
    fun verbose(tag: LogCategory, fmt: String, vararg args: Any?) {
        verboseFormatCategory(tag, fmt, *args)
    }

    @JvmStatic
    fun verboseException(t: Throwable?) {
        verboseFormatDefault(stackTraceOf(t))
    }

    @JvmStatic
    fun dev(fmt: String, vararg args: Any?) {
        devFormatDefault(fmt, *args)
    }

    @JvmStatic
    fun dev(tag: LogCategory, fmt: String, vararg args: Any?) {
        devFormatCategory(tag, fmt, *args)
    }

    @JvmStatic
    fun debug(msg: String?) {
        debugDefault(msg)
    }

    @JvmStatic
    fun debug(tag: LogCategory, fmt: String?, vararg args: Any?) {
        debugFormatCategory(tag, fmt, *args)
    }

    @JvmStatic
    fun traceException(t: Throwable?) {
        // The throwable is logged at DEBUG, not at VERBOSE.
        debugThrowableDefault(t)
    }

    @JvmStatic
    fun logException(t: Throwable?) {
        // Also DEBUG, the same as traceException.
        debugThrowableDefault(t)
    }

    @JvmStatic
    fun info(fmt: String?, vararg args: Any?) {
        infoDefaultFormat(fmt, *args)
    }

    @JvmStatic
    fun info(tag: LogCategory, fmt: String?, vararg args: Any?) {
        infoFormatCategory(tag, fmt, *args)
    }

    @JvmStatic
    fun i(fmt: String?, vararg args: Any?) {
        infoDefaultFormat(fmt, *args)
    }

    @JvmStatic
    fun i(tag: LogCategory, fmt: String?, vararg args: Any?) {
        infoFormatCategory(tag, fmt, *args)
    }

    @JvmStatic
    fun warn(msg: String?) {
        warnDefault(msg)
    }

    @JvmStatic
    fun warning(fmt: String?, vararg args: Any?) {
        // warnTagged has no format variant, so the message is formatted here when args are given.
        warnDefault(if (args.isNotEmpty()) fmt?.let { String.format(it, *args) } else fmt)
    }

    @JvmStatic
    fun e(msg: String?) {
        errorDefault(msg)
    }

    @JvmStatic
    fun e(t: Throwable?) {
        errorThrowableDefault(t)
    }

    @JvmStatic
    fun error(msg: String?) {
        errorDefault(msg)
    }

    @JvmStatic
    fun error(t: Throwable?) {
        errorThrowableDefault(t)
    }

    @JvmStatic
    fun error(msg: String?, t: Throwable?) {
        // These are two separate emits, each with its own level check and caller prefix. A null t
        // still adds a second, prefix-only line.
        errorDefault(msg)
        errorThrowableDefault(t)
    }

    @JvmStatic
    fun error(tag: LogCategory, msg: String?) {
        errorCategory(tag, msg)
    }

    /** The stack trace of t as text, for messages that carry it inline. */
    fun describe(t: Throwable?): String = stackTraceOf(t)
}
