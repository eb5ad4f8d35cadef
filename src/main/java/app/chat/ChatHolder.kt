/*
 * Holds an integer kind and three untyped slots, primary, secondary and tertiary, and puts them to
 * many unrelated uses. Each constructor sets kind and fills the slots with the objects one group
 * of methods expects. Those methods cast the slots back to those types, so calling a method on a
 * holder built by a different constructor fails with a ClassCastException or NullPointerException.
 * The uses include a layout-node stack, emoji matching with glyph checks, cached locales,
 * work-request building, styled-attribute reads, per-thread values, view-model lookup,
 * upload-result callbacks and chat notifications. Only onBatchUploaded branches on kind; every
 * other method relies on the slot layout alone.
 */
package app.chat

import actions.HolderAction
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipDescription
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.LocaleList
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.b0_2
import androidx.appcompat.widget.z_2
import androidx.lifecycle.A0_2
import androidx.lifecycle.I_2
import androidx.lifecycle.J_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.u_2
import androidx.lifecycle.v0_2
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.TelemetryLoggingOptions
import com.stripe.android.paymentsheet.ui.`SavedPaymentMethodTabLayoutUIKt$SavedPaymentMethodTabLayoutUI$6$invoke$lambda$4$lambda$3$$inlined$items$default$2`
import common.Holder
import compat.LongTextStyle
import compat.NotificationBuilder
import emoji.ClickableSpanMarker
import emoji.EmojiMatcher
import emoji.EmojiMatcherCallback
import emoji.EmojiMetadata
import emoji.EmojiNode
import emoji.EmojiPaintHelper
import emoji.EmojiPrefetchCallback
import extras.MutableExtras
import fetch.FetchStrategy
import fonts.FontLoader
import frames.FrameClient
import gif.LibraryLoader
import images.ImageRequest
import images.ImageResult
import input.ChatUiCallback
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import jobs.JobConstraints
import jobs.JobData
import jobs.JobRequest
import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.Lambda
import listeners.TelemetryFailureListener
import locale.LocaleListWrapper
import locale.LocaleWrapper
import measurement.AppMeasurementHost
import measurement.BatchUploadCallback
import measurement.FeatureFlags
import measurement.QueuedBatch
import measurement.ServiceTask
import measurement.SgtmUploader
import measurement.UploadQueueService
import measurement.UploadResultCallback
import measurement.UploadRow
import measurement.UploadStatus
import measurement.UploadStatusUpdate
import node.LayoutNode
import ph.lugan.user.R
import ph.lugan.user.common.helper.Constants
import ph.lugan.user.taxi.views.main.MainActivity
import priorities.PriorityLevel
import runtime.ContentLambda
import runtime.ThreadValueMap
import runtime.ThreadValueMaps
import sparse.SparseBuffer
import sparse.SparseCursor
import sparse.SparseDefaults
import state.ValueState
import support.EmojiRepository
import support.JobSpec
import tasks.FrameTask
import telemetry.TelemetryClient
import threads.Failures
import threads.MainThread
import transport.TransportInfo
import viewmodel.ModelKey
import viewrefs.ViewRef

/**
 * onBatchUploaded serves BatchUploadCallback, onUploadResult serves UploadResultCallback, and the
 * Uri, ClipDescription, default-value and onDone overrides serve ChatUiCallback; each of them
 * reads the slots the matching constructor filled.
 */
class ChatHolder : ChatUiCallback, UploadResultCallback, BatchUploadCallback {

    /**
     * Each constructor that takes no kind argument writes a fixed value here, for example 7 for
     * telemetry, 11 for the layout-node stack, 16 for emoji matching and 27 for view-model lookup;
     * 9 sends onBatchUploaded down its batch-list branch.
     */
    @JvmField
    var kind = 0

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    /**
     * Only kind is set here; marker is ignored and all three slots stay null until callers assign
     * them or call setBackendName.
     */
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * Layout for onBatchUploaded: the app id goes in primary, the batch in secondary and the queue
     * service in tertiary; with kind 9 the batch must be an ArrayList of batches, otherwise a
     * QueuedBatch.
     */
    constructor(service: UploadQueueService, appId: String?, batch: Any?, kind: Int) {
        this.kind = kind
        primary = appId
        secondary = batch
        tertiary = service
    }

    /**
     * General layout filled as given; it can supply what onUploadResult, build and the
     * ChatUiCallback getters cast the slots to.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * The AtomicLong starts at -1, which fetchIfStale reads as "never logged", so the first call
     * always logs; secondary is the telemetry client that fetchIfStale logs through.
     */
    constructor(context: Context, host: AppMeasurementHost) {
        kind = 7
        tertiary = AtomicLong(-1L)
        val options = TelemetryLoggingOptions("measurement:api")
        val settings = GoogleApi.Settings.DEFAULT_SETTINGS
        val api = TelemetryClient.API
        secondary = TelemetryClient(context, null, api, options, settings)
        primary = host
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this must run on a
     * thread that has one; postUpdate posts to that queue.
     */
    constructor(owner: J_2) {
        kind = 29
        primary = I_2(owner)
        secondary = Handler()
    }

    /**
     * Store, factory and base extras for getOrCreateViewModel; the extras are copied on each
     * creation, so the ones stored here are never modified.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        kind = 27
        primary = store
        secondary = factory
        tertiary = extras
    }

    constructor(kind: Int) {
        this.kind = kind
        // Only kinds 5, 18, 19, 21 and 23 get a special layout; any other value falls to the
        // loader layout in the else branch.
        when (kind) {
            5 -> {
                primary = Collections.EMPTY_LIST
                secondary = primary
            }
            // The cursor starts empty with shared default arrays; Holder(25) in tertiary serves as
            // a lock object.
            18 -> {
                primary = SparseBuffer(16)
                val cursor = SparseCursor()
                cursor.keys = SparseDefaults.EMPTY_KEYS
                cursor.values = SparseDefaults.EMPTY_VALUES
                cursor.size = 0
                secondary = cursor
                tertiary = Holder(25)
            }
            // Layout for getThreadLocalValue and setThreadLocalValue: the reference starts at an
            // empty map, secondary is the lock for writers, and tertiary, the main thread's value,
            // starts null.
            19 -> {
                primary = AtomicReference(ThreadValueMaps.EMPTY)
                secondary = Any()
            }
            // Leaves primary and secondary null with a lock in tertiary, the layout getLocales
            // needs; its first call sees no cache and builds one.
            21 -> tertiary = Holder(25)
            // Each map holds its keys weakly, so entries go away once their keys are no longer
            // reachable elsewhere.
            23 -> {
                primary = WeakHashMap<Any?, Any?>()
                secondary = WeakHashMap<Any?, Any?>()
                tertiary = WeakHashMap<Any?, Any?>()
            }
            else -> {
                val loader = LibraryLoader(2)
                val fallbackLoader = LibraryLoader(1)
                primary = HashSet<Any?>()
                secondary = loader
                tertiary = fallbackLoader
            }
        }
    }

    /**
     * Layout for showNotification: secondary is the channel id and tertiary the channel name, both
     * used only on API 26 and later for channel creation.
     */
    constructor(context: ContextWrapper) {
        kind = 17
        primary = context
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        secondary = "Chat"
        tertiary = "125001"
    }

    /**
     * The same random UUID is both the holder's id and the JobSpec id, and the tag set starts with
     * the worker class name; prepareWorkSpec reads all three.
     */
    constructor(clazz: Class<*>) {
        kind = 4
        val uuid = UUID.randomUUID()
        primary = uuid
        val id = uuid.toString()
        val name = clazz.name
        secondary = JobSpec(id = id, workerClassName = name)
        tertiary = mutableSetOf(clazz.name)
    }

    constructor(view: View) {
        kind = 20
        primary = view
        // LazyThreadSafetyMode.NONE does no locking, so the lazy value must be first read from one
        // thread only.
        secondary = lazy(LazyThreadSafetyMode.NONE, HolderAction(this, 4))
        tertiary = ViewRef(view)
    }

    /**
     * Layout for the attribute readers: tertiary stays null until loadFont needs a TypedValue, and
     * the TypedArray must be released through recycleAttributes once reading is done.
     */
    constructor(context: Context, attrs: TypedArray) {
        kind = 28
        primary = context
        secondary = attrs
    }

    constructor(
        items: `SavedPaymentMethodTabLayoutUIKt$SavedPaymentMethodTabLayoutUI$6$invoke$lambda$4$lambda$3$$inlined$items$default$2`,
        function: Function1<*, *>,
        content: ContentLambda
    ) {
        kind = 2
        primary = items
        // The cast throws if the function is not a Lambda subclass.
        secondary = function as Lambda<*>
        tertiary = content
    }

    /**
     * Slots are filled before the loop because findEmojis reads the repository from secondary and
     * hasGlyph reads the paint helper from tertiary.
     */
    constructor(repository: EmojiRepository, holder: Holder, paintHelper: EmojiPaintHelper, set: Set<IntArray>) {
        kind = 16
        primary = holder
        secondary = repository
        tertiary = paintHelper
        if (!set.isEmpty()) {
            for (codePoints in set) {
                // Builds a string from the array's code points; the loop runs findEmojis with
                // maxEmojis 1 and replaceAll true, so each sequence's first match reaches its
                // prefetch callback without a glyph check.
                val s = String(codePoints, 0, codePoints.size)
                val callback = EmojiPrefetchCallback(s, 0)
                findEmojis(s, 0, s.length, 1, true, callback)
            }
        }
    }

    /**
     * The value read at construction is kept as a snapshot in tertiary; isResolved compares the
     * state's current value against it.
     */
    constructor(state: ValueState, parent: ChatHolder?) {
        kind = 22
        primary = state
        secondary = parent
        tertiary = state.getValue()
    }

    /**
     * The root node serves both as the fixed base in primary and as the starting current node in
     * tertiary; secondary holds the nodes saved by push.
     */
    constructor(node: LayoutNode) {
        kind = 11
        primary = node
        secondary = ArrayList<Any?>()
        tertiary = node
    }

    constructor(client: FrameClient) {
        kind = 15
        primary = client
        // Choreographer.getInstance returns the instance for the calling thread and needs a Looper
        // there, so this constructor must run on such a thread.
        secondary = Choreographer.getInstance()
        tertiary = FrameTask(this, 1)
    }

    constructor(request: ImageRequest, strategy: FetchStrategy, result: ImageResult) {
        kind = 26
        tertiary = request
        secondary = strategy
        primary = result
    }

    /**
     * Saves the current node on the stack and makes value current; for example, from root R,
     * push(A) then push(B) leaves stack [R, A] with B current, and pop restores A.
     */
    fun push(value: Any?) {
        (secondary as ArrayList<Any?>).add(tertiary)
        tertiary = value
    }

    /**
     * Does nothing when the root node has no owner.
     */
    fun cancelPending() {
        val owner = (primary as LayoutNode).owner
        owner?.applyChanges()
    }

    /**
     * Popping with nothing pushed is reported through Failures.fail, and a NullPointerException
     * follows if that call returns.
     */
    fun pop() {
        val stack = secondary as ArrayList<Any?>
        if (stack.isEmpty()) {
            Failures.fail("empty stack")
            throw NullPointerException()
        }
        tertiary = stack.removeAt(stack.size - 1)
    }

    /**
     * Drops every saved entry, makes the root current again and removes all of the root's
     * children, so pop fails until push is called again.
     */
    fun reset() {
        (secondary as ArrayList<*>).clear()
        tertiary = primary as LayoutNode
        (primary as LayoutNode).removeAll()
    }

    /**
     * Any runnable left from the previous call is run right away, before a new one is made for
     * event; tertiary then holds the new runnable, which is posted ahead of everything already
     * queued.
     */
    fun postUpdate(event: u_2) {
        val pending = tertiary as v0_2?
        pending?.run()
        val fresh = v0_2(primary as I_2, event)
        tertiary = fresh
        (secondary as Handler).postAtFrontOfQueue(fresh)
    }

    /** Walks [sequence] through the emoji tree and reports each match to [callback]. */
    fun findEmojis(
        sequence: CharSequence,
        start: Int,
        end: Int,
        maxEmojis: Int,
        replaceAll: Boolean,
        callback: EmojiMatcherCallback
    ): Any? {
        // Each call uses a fresh matcher starting at the repository root; state 2 means a sequence
        // is being matched.
        val matcher = EmojiMatcher((secondary as EmojiRepository).root as EmojiNode)
        var index = start
        // start must be a valid index of sequence, since codePointAt throws otherwise even when
        // start equals end.
        var codePoint = Character.codePointAt(sequence, index)
        var keepGoing = true
        var found = 0
        // Each pass of the outer loop starts a new candidate at index; the loop is left only
        // through the return below.
        outer@ while (true) {
            val matchStart = index
            // Scanning stops at end, once maxEmojis matches are reported, or when the callback
            // returns false.
            while (index < end && found < maxEmojis && keepGoing) {
                val children = matcher.currentNode.children
                val node: EmojiNode? = if (children == null) null else children.get(codePoint) as EmojiNode?
                // 1: no match, 2: keep matching, 3: emoji found
                val action: Int
                // Outside a match, a code point without a child at the current node is skipped,
                // and one with a child starts a match of length 1.
                if (matcher.state != 2) {
                    if (node == null) {
                        matcher.reset()
                        action = 1
                    } else {
                        matcher.state = 2
                        matcher.currentNode = node
                        matcher.matchCount = 1
                        action = 2
                    }
                } else if (node != null) {
                    matcher.currentNode = node
                    matcher.matchCount++
                    action = 2
                } else if (codePoint == 65038) {
                    matcher.reset()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = matcher.currentNode
                    if (current.metadata != null) {
                        if (matcher.matchCount == 1) {
                            if (!matcher.isEmojiStyle()) {
                                matcher.reset()
                                action = 1
                            } else {
                                matcher.flushNode = matcher.currentNode
                                matcher.reset()
                                action = 3
                            }
                        } else {
                            matcher.flushNode = current
                            matcher.reset()
                            action = 3
                        }
                    } else {
                        matcher.reset()
                        action = 1
                    }
                } else {
                    action = 2
                }
                matcher.lastCodePoint = codePoint
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue
                        }
                        // On a match, the code point that ended it is not consumed and starts the
                        // next candidate; when replaceAll is false, sequences whose glyph the
                        // paint can already draw are skipped without calling the callback.
                        if (!replaceAll && hasGlyph(sequence, matchStart, index, matcher.flushNode.metadata)) {
                            continue@outer
                        }
                        // For example, with a tree path X then Y where Y has metadata, input X Y Z
                        // reports the range from X up to Z's index, and scanning resumes at Z.
                        keepGoing = callback.handleEmoji(sequence, matchStart, index, matcher.flushNode.metadata)
                        found++
                        continue@outer
                    }
                    // Moves past the whole code point, one char or two for a surrogate pair, and
                    // reads the next one only if still before end.
                    index = Character.charCount(codePoint) + index
                    if (index < end) {
                        codePoint = Character.codePointAt(sequence, index)
                    }
                    continue
                }
                // A failed attempt restarts one code point after matchStart, so in a failed X Y
                // attempt, Y is examined again as the start of a new candidate.
                index = Character.charCount(Character.codePointAt(sequence, matchStart)) + matchStart
                if (index < end) {
                    codePoint = Character.codePointAt(sequence, index)
                }
                continue@outer
            }
            // Input that ends mid-match is reported under the same rules as a match ended by a
            // code point.
            if (matcher.state == 2 && matcher.currentNode.metadata != null &&
                (matcher.matchCount > 1 || matcher.isEmojiStyle()) && found < maxEmojis && keepGoing &&
                (replaceAll || !hasGlyph(sequence, matchStart, index, matcher.currentNode.metadata))
            ) {
                callback.handleEmoji(sequence, matchStart, index, matcher.currentNode.metadata)
            }
            // Returns the callback's result whether scanning ran to end, reached maxEmojis or was
            // stopped by the callback.
            return callback.getResult()
        }
    }

    /**
     * backendName and priority are required, and secondary may be null; with both missing, the
     * IllegalStateException message is "Missing required properties: backendName priority".
     */
    fun build(): TransportInfo {
        val missing = StringBuilder()
        if (primary == null) missing.append(" backendName")
        if (tertiary == null) missing.append(" priority")
        check(!missing.isNotEmpty()) { "Missing required properties:$missing" }
        return TransportInfo(primary as String, secondary as ByteArray?, tertiary as PriorityLevel)
    }

    /**
     * Null is rejected here, so build can report a missing name only if primary was never set.
     */
    fun setBackendName(backendName: String?) {
        if (backendName == null) throw NullPointerException("Null backendName")
        primary = backendName
    }

    /**
     * The cached wrapper is rebuilt whenever LocaleList.getDefault returns a different instance
     * from the one in primary; the identity check means an equal but new list also triggers a
     * rebuild.
     */
    fun getLocales(): LocaleListWrapper {
        val list = LocaleList.getDefault()
        // The lock in tertiary keeps concurrent callers from building and storing the cache at the
        // same time.
        return synchronized(tertiary as Holder) {
            val current = secondary as LocaleListWrapper?
            if (current == null || list !== primary) {
                val size = list.size()
                val locales = ArrayList<LocaleWrapper>(size)
                for (i in 0 until size) {
                    locales.add(LocaleWrapper(list.get(i)))
                }
                val wrapper = LocaleListWrapper(locales)
                primary = list
                secondary = wrapper
                // Returns the fresh wrapper straight from getLocales; leaving the synchronized
                // block this way releases the lock.
                return wrapper
            }
            current
        }
    }

    /**
     * Builds a request from the current id, spec and tag set, checks expedited rules, and then
     * gives this builder a new id and a copied spec. The request keeps the earlier spec object, so
     * later changes made through this holder go to the copy instead.
     */
    fun prepareWorkSpec(): JobRequest {
        val id = primary as UUID
        val spec = secondary as JobSpec
        val tags = tertiary as Set<String>
        val request = JobRequest(id, spec, tags)
        val constraints = (secondary as JobSpec).constraints
        // Any of these constraints makes an expedited job invalid; network and storage constraints
        // are not checked.
        val hasOtherConstraints = constraints.hasContentUriTriggers() || constraints.requiresBatteryNotLow ||
                constraints.requiresCharging || constraints.requiresDeviceIdle
        val current = secondary as JobSpec
        if (current.expedited) {
            if (hasOtherConstraints) {
                throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
            }
            if (current.initialDelay > 0L) {
                throw IllegalArgumentException("Expedited jobs cannot be delayed")
            }
        }
        // A missing trace tag becomes the last dot-separated part of the worker class name, for
        // example "a.b.UploadWorker" gives "UploadWorker"; names over 127 characters keep their
        // last 127.
        if (current.traceTag == null) {
            val parts = current.workerClassName.split(".")
            val name: String = if (parts.size == 1) {
                parts[0]
            } else {
                parts.last()
            }
            // The tag is set on the same spec object the request was built with, before that
            // object is replaced below.
            current.traceTag = if (name.length > 127) name.takeLast(127) else name
        }
        val uuid = UUID.randomUUID()
        primary = uuid
        val newId = uuid.toString()
        val other = secondary as JobSpec
        // Input, output and constraints are passed through their copy constructors, while the
        // other fields are passed over directly.
        secondary = JobSpec(
            id = newId,
            state = other.state,
            workerClassName = other.workerClassName,
            inputMergerClassName = other.inputMergerClassName,
            input = JobData(other.input),
            output = JobData(other.output),
            initialDelay = other.initialDelay,
            intervalDuration = other.intervalDuration,
            flexDuration = other.flexDuration,
            constraints = JobConstraints(other.constraints),
            runAttemptCount = other.runAttemptCount,
            backoffPolicy = other.backoffPolicy,
            backoffDelayDuration = other.backoffDelayDuration,
            lastEnqueueTime = other.lastEnqueueTime,
            minimumRetentionDuration = other.minimumRetentionDuration,
            scheduleRequestedAt = other.scheduleRequestedAt,
            expedited = other.expedited,
            outOfQuotaPolicy = other.outOfQuotaPolicy,
            periodCount = other.periodCount,
            nextScheduleTimeOverride = other.nextScheduleTimeOverride,
            nextScheduleTimeOverrideGeneration = other.nextScheduleTimeOverrideGeneration,
            stopReason = other.stopReason,
            traceTag = other.traceTag
        )
        return request
    }

    /**
     * Resource id 0 or a missing attribute gives null; otherwise the lookup goes through the
     * object returned by z_2.a() while holding that object's lock.
     */
    fun getCachedDrawable(index: Int): Drawable? {
        if ((secondary as TypedArray).hasValue(index)) {
            val resourceId = (secondary as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = z_2.a()
                val context = primary as Context
                return synchronized(manager) {
                    manager.a.d(context, resourceId, true)
                }
            }
        }
        return null
    }

    /**
     * A referenced resource is resolved through the context first; if there is none, or that
     * lookup gives null, the TypedArray's own value is returned.
     */
    fun getColorStateListAttr(index: Int): ColorStateList? {
        val attrs = secondary as TypedArray
        if (attrs.hasValue(index)) {
            val resourceId = attrs.getResourceId(index, 0)
            if (resourceId != 0) {
                val csl = (primary as Context).getColorStateList(resourceId)
                if (csl != null) return csl
            }
        }
        return attrs.getColorStateList(index)
    }

    /**
     * Unlike the color lookup, a referenced resource's drawable is returned as the context gives
     * it, without falling back to the TypedArray.
     */
    fun getDrawableAttr(index: Int): Drawable? {
        val attrs = secondary as TypedArray
        if (attrs.hasValue(index)) {
            val resourceId = attrs.getResourceId(index, 0)
            if (resourceId != 0) {
                return (primary as Context).getDrawable(resourceId)
            }
        }
        return attrs.getDrawable(index)
    }

    /**
     * Returns null when the attribute has no resource id or the context is restricted; the
     * TypedValue is created once and reused on later calls.
     */
    fun loadFont(index: Int, styleDefault: Int, callback: b0_2?): Typeface? {
        val rid = (secondary as TypedArray).getResourceId(index, 0)
        if (rid != 0) {
            if (tertiary == null) tertiary = TypedValue()
            val value = tertiary as TypedValue
            val ctx = primary as Context
            if (!ctx.isRestricted) {
                return FontLoader.loadFont(ctx, rid, value, styleDefault, callback, true, false)
            }
        }
        return null
    }

    /**
     * Must be the last call on this holder's TypedArray; reading attributes after it is not
     * allowed.
     */
    fun recycleAttributes() {
        (secondary as TypedArray).recycle()
    }

    /**
     * Logs when nothing has been recorded (-1) or more than 1,800,000 ms, 30 minutes, have passed;
     * for example, a time of 1,000,000 recorded and t of 2,900,000 differ by 1,900,000, so it
     * logs. This method does not change the stored time; t goes to the failure listener.
     */
    @Synchronized
    fun fetchIfStale(httpsTimeoutMs: Int, numFailures: Int, fetchJitterMs: Long, backoffJitterMs: Long) {
        val t = SystemClock.elapsedRealtime()
        val refreshTime = tertiary as AtomicLong
        if (refreshTime.get() == -1L || t - refreshTime.get() > 1800000L) {
            (secondary as TelemetryClient).log(
                TelemetryData(
                    0,
                    Arrays.asList(
                        MethodInvocation(36301, httpsTimeoutMs, 0, fetchJitterMs, backoffJitterMs, null, null, 0, numFailures)
                    )
                )
            ).addOnFailureListener(TelemetryFailureListener(this, t))
            return
        }
    }

    override fun getTargetUri(): Uri {
        return primary as Uri
    }

    override fun getFallbackUri(): Uri {
        return tertiary as Uri
    }

    override fun getDescription(): ClipDescription {
        return secondary as ClipDescription
    }

    /**
     * Always null, whatever the slots hold.
     */
    override fun getDefaultValue(): Any? = null

    /**
     * The main thread reads its value from tertiary with no lock; any other thread looks itself up
     * in the current map and gets null if it has never stored a value.
     */
    fun getThreadLocalValue(): Any? {
        val id = Thread.currentThread().id
        if (id == MainThread.id) {
            return tertiary
        }
        val map = (primary as AtomicReference<*>).get() as ThreadValueMap
        val index = map.indexOf(id)
        if (index >= 0) {
            return map.values[index]
        }
        return null
    }

    fun getMainThreadValue(): Any? {
        return tertiary
    }

    /**
     * The main thread writes tertiary directly; other threads write under the lock in secondary,
     * so two writers cannot both replace the map and lose an entry.
     */
    fun setThreadLocalValue(newValue: Any?) {
        val id = Thread.currentThread().id
        if (id == MainThread.id) {
            tertiary = newValue
            return
        }
        synchronized(secondary!!) {
            val reference = primary as AtomicReference<ThreadValueMap>
            val map = reference.get()
            val index = map.indexOf(id)
            // A thread already in the map has its slot overwritten in place; a new thread is added
            // by publishing the map returned by with through the AtomicReference.
            if (index >= 0) {
                map.values[index] = newValue
                return
            }
            reference.set(map.with(newValue, id))
        }
    }

    /**
     * An existing instance of modelClass under key is returned, after the factory's a call when it
     * is an A0_2; otherwise a new model is created with the key added to a copy of the stored
     * extras.
     */
    fun getOrCreateViewModel(key: String, modelClass: ClassReference): ViewModel {
        val owner = primary as ViewModelStore
        val models = owner.map
        val existing = models[key]
        val matches = modelClass.isInstance(existing)
        val factory = secondary as ViewModelProvider.Factory
        if (matches) {
            if (factory is A0_2) {
                factory.a(existing!!)
            }
            return existing as ViewModel
        }
        val extras: CreationExtras = MutableExtras(tertiary as CreationExtras)
        val viewModelKey = ModelKey.INSTANCE
        extras.a.put(viewModelKey, key)
        // When a factory lacks an overload, the call throws AbstractMethodError, so the
        // class-reference form is tried first, then the Java class with extras, and finally the
        // Java class alone.
        val viewModel: ViewModel = try {
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, extras)
            } catch (e1: AbstractMethodError) {
                factory.create(modelClass.java)
            }
        }
        // A value of another class stored under the same key is replaced here and cleared.
        val previous = models.put(key, viewModel)
        previous?.`clear$lifecycle_viewmodel_release`()
        return viewModel
    }

    fun getGifLibraryFile(ctx: Context): File {
        // mapLibraryName gives the platform's file name for the library, and getDir places it in
        // the app's private "lib" directory, created if needed.
        val libraryName = System.mapLibraryName("pl_droidsonroids_gif")
        val dir = ctx.getDir("lib", Context.MODE_PRIVATE)
        return File(dir, libraryName)
    }

    /** Returns whether the metadata's glyph can be drawn, caching the answer in its flags. */
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        var index = start
        // The low two bits cache the answer: 0 means not checked yet, 2 means drawable and 1 means
        // not; bit 4 is kept when they are written.
        if ((metadata.flags and 3) == 0) {
            val helper = tertiary as EmojiPaintHelper
            val table = metadata.getTable()
            val offset = table.offset(8)
            if (offset != 0) {
                (table.buffer as ByteBuffer).getShort(offset + table.position)
            }
            val builders = EmojiPaintHelper.BUILDER
            // The shared builder is created on first use and emptied before each use, then filled
            // with chars start until end.
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get() as StringBuilder
            builder.setLength(0)
            while (index < end) {
                builder.append(sequence[index])
                index++
            }
            val paint = helper.paint
            val text = builder.toString()
            val hasGlyph = paint.hasGlyph(text)
            val cached = metadata.flags and 4
            // Writes 2 or 1 while keeping bit 4, so later calls with the same metadata skip the
            // paint check.
            metadata.flags = if (hasGlyph) cached or 2 else cached or 1
        }
        return (metadata.flags and 3) == 2
    }

    /**
     * A state whose value has changed since construction counts as resolved; an unchanged one
     * counts only if its parent is resolved, so an unchanged chain with no resolved ancestor gives
     * false.
     */
    fun isResolved(): Boolean {
        if ((primary as ValueState).getValue() === tertiary) {
            val parent = secondary as ChatHolder?
            if (parent == null || !parent.isResolved()) {
                return false
            }
        }
        return true
    }

    companion object Companion {
        /**
         * Public and mutable; nothing in this class reads or writes it.
         */
        @JvmField
        var instance: ChatHolder? = null

        @JvmStatic
        fun obtainStyledAttributes(ctx: Context, attrs: AttributeSet?, intArray: IntArray): ChatHolder {
            // The returned holder owns the TypedArray, and the caller must call recycleAttributes
            // on it when done.
            return ChatHolder(ctx, ctx.obtainStyledAttributes(attrs, intArray))
        }

        @JvmStatic
        fun obtainStyledAttributesWithStyle(ctx: Context, attrs: AttributeSet?, intArray: IntArray, defStyleRes: Int): ChatHolder {
            // defStyleAttr is passed as 0, so only defStyleRes supplies defaults.
            return ChatHolder(ctx, ctx.obtainStyledAttributes(attrs, intArray, defStyleRes, 0))
        }

        @JvmStatic
        fun deleteSpanAtCursor(editable: Editable, event: KeyEvent, backward: Boolean): Boolean {
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) return false
            val start = Selection.getSelectionStart(editable)
            val end = Selection.getSelectionEnd(editable)
            if (start == -1 || end == -1 || start != end) return false
            val markers = editable.getSpans(start, end, ClickableSpanMarker::class.java)
            if (markers != null && markers.isNotEmpty()) {
                markers.forEach { marker ->
                    val spanStart = editable.getSpanStart(marker)
                    val spanEnd = editable.getSpanEnd(marker)
                    val match = (backward && spanEnd == start || !backward && spanStart == start) ||
                            (start > spanStart && start < spanEnd)
                    if (match) {
                        editable.delete(spanStart, spanEnd)
                        // Returns true after deleting the first span that qualifies, so the caller
                        // can treat the key as handled; false means nothing was deleted.
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun formatLog(format: String, vararg args: Any?) {
            // Locale.US keeps digits and separators the same whatever the device locale.
            String.format(Locale.US, format, *args)
        }
    }

    override fun onBatchUploaded(
        uploadUuid: String?,
        responseCode: Int,
        err: IOException?,
        body: ByteArray?,
        headers: Map<*, *>?
    ) {
        // Kind 9 passes the whole batch list on to the service; every other kind handles a single
        // queued batch.
        when (kind) {
            9 -> {
                val batches = secondary as ArrayList<*>
                (tertiary as UploadQueueService).onBatchResult(true, responseCode, err, body, primary as String, batches)
                return
            }
            else -> {
                val service = tertiary as UploadQueueService
                service.worker().checkOnWorkerThread()
                service.verifyState()
                try {
                    val responseBody = body ?: ByteArray(0)
                    val rowId = (secondary as QueuedBatch).id
                    val appId = primary as String
                    // Only 200 and 204 with no exception count as success; the uploaded row is
                    // then deleted.
                    if (err == null && (responseCode == 200 || responseCode == 204)) {
                        val store = service.queueStore
                        UploadQueueService.ensureInitialized(store)
                        store.deleteEntry(rowId)
                        service.logger().verbose
                            .logTwo(appId, "Successfully uploaded batch from upload queue. appId, status", responseCode)
                        // With chained uploads on, an open gate and more rows pending for this
                        // app, the next batch is started at once instead of scheduling; the
                        // finally block still runs after that return.
                        if (service.config().isEnabled(null, FeatureFlags.chainedUploads)) {
                            val gate = service.uploadGate
                            UploadQueueService.ensureInitialized(gate)
                            if (gate.isOpen()) {
                                val pending = service.queueStore
                                UploadQueueService.ensureInitialized(pending)
                                if (pending.hasPendingEntries(appId)) {
                                    service.uploadNextBatch(appId)
                                    return
                                }
                            }
                        }
                        service.scheduleNext()
                    } else {
                        // The log carries at most the first 32 characters of the response body, or
                        // the exception when there is one; the row is kept for another try.
                        val text = String(responseBody, StandardCharsets.UTF_8)
                        val snippet = text.substring(0, Math.min(32, text.length))
                        service.logger().info.logThree(
                            "Network upload failed. Will retry later. appId, status, error", appId, responseCode,
                            if (err == null) snippet else err
                        )
                        val store = service.queueStore
                        UploadQueueService.ensureInitialized(store)
                        store.markForRetry(rowId)
                        service.scheduleNext()
                    }
                } finally {
                    // Runs on success, failure and exceptions alike, so the service leaves the
                    // uploading state whatever the outcome.
                    service.uploading = false
                    service.finishUpload()
                }
            }
        }
    }

    override fun onUploadResult(responseCode: Int, exception: IOException?, body: ByteArray?) {
        val uploader = primary as SgtmUploader
        uploader.checkOnWorkerThread()
        val row = tertiary as UploadRow
        // 200, 204 and 304 with no exception count as success; any other result is BACKOFF if its
        // code is listed in the flag and FAILURE otherwise.
        val uploadStatus: UploadStatus = if (exception == null && (responseCode == 200 || responseCode == 204 || responseCode == 304)) {
            val logger = (uploader.host as AppMeasurementHost).logger
            AppMeasurementHost.ensureInitialized(logger)
            logger.verbose.logOne(row.rowId, "[sgtm] Upload succeeded for row_id")
            UploadStatus.SUCCESS
        } else {
            val logger = (uploader.host as AppMeasurementHost).logger
            AppMeasurementHost.ensureInitialized(logger)
            logger.warning.logThree("[sgtm] Upload failed for row_id. response, exception", row.rowId, responseCode, exception)
            // The flag is a comma-separated list of codes, for example "429,503": a 503 gives
            // BACKOFF and a 500 gives FAILURE; dropLastWhile removes empty entries left by a
            // trailing comma.
            val backoffCodes: List<String> = (FeatureFlags.sgtmBackoffCodes.get(null) as String)
                .split(",".toRegex())
                .dropLastWhile { it.isEmpty() }

            if (backoffCodes.contains(responseCode.toString())) {
                UploadStatus.BACKOFF
            } else {
                UploadStatus.FAILURE
            }
        }

        val waiting = secondary as AtomicReference<UploadStatus>
        val client = (uploader.host as AppMeasurementHost).serviceClient()
        val rowId = row.rowId
        val update = UploadStatusUpdate(uploadStatus.code, rowId, row.timestamp)
        client.checkOnWorkerThread()
        client.checkInitialized()
        val metadata = client.buildMetadata(true)
        // The status update is handed to the service client before the waiting reference is set
        // below.
        client.runTask(ServiceTask(client, metadata, update, 5))
        val logger = (uploader.host as AppMeasurementHost).logger
        AppMeasurementHost.ensureInitialized(logger)
        logger.verbose.logTwo(rowId, "[sgtm] Updated status for row_id", uploadStatus)

        // Update status and notify waiting threads
        synchronized(waiting) {
            // Setting the value and calling notifyAll under the reference's monitor lets threads
            // waiting on it wake and read the final status.
            waiting.set(uploadStatus)
            (waiting as java.lang.Object).notifyAll()
        }
    }

    /**
     * Intentionally empty; completion needs no handling here.
     */
    override fun onDone() {
    }

    /**
     * Does nothing for an empty message; otherwise resultIntent must be non-null. Notification id 0
     * means each call replaces the previous one.
     */
    fun showNotification(title: String?, message: String?, date: String?, resultIntent: Intent?) {
        if (!TextUtils.isEmpty(message)) {
            val smallIcon: Int = Constants.getNotificationIcon()

            try {
                Log.d("Icon", "Iconone")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // The flags bring an already-running copy of the target activity forward instead of
            // stacking a new one.
            resultIntent!!.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val context = primary as ContextWrapper
            val resultPendingIntent = PendingIntent.getActivity(
                context, 0, resultIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            // Uses the channel id from secondary on every call.
            val mBuilder = NotificationBuilder(context, secondary as String)
            val notification = mBuilder.notification
            if (TextUtils.isEmpty(null)) {
                val lines = ArrayList<CharSequence?>()
                if (message != null) {
                    lines.add(NotificationBuilder.limitCharSequenceLength(message))
                }
                val appContext: Context = primary as ContextWrapper
                val mNotificationManager =
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notification.icon = smallIcon
                mBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(title)
                mBuilder.contentText = NotificationBuilder.limitCharSequenceLength(message)
                // Auto-cancel off keeps the notification shown after it is tapped.
                mBuilder.setAutoCancel(false)
                // Priority and the sound fields only take effect before API 26; from then on the
                // channel's importance and sound apply.
                mBuilder.priority = Notification.PRIORITY_MAX
                notification.sound = null
                notification.audioStreamType = Notification.STREAM_DEFAULT
                notification.audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                // Turns off default sound, vibration and lights from the builder, leaving the
                // ringtone below as the only sound.
                mBuilder.setDefaults(0)
                val style = LongTextStyle()
                style.text = NotificationBuilder.limitCharSequenceLength(message)
                mBuilder.setStyle(style)
                mBuilder.contentIntent = resultPendingIntent
                mBuilder.color = appContext.getColor(R.color.notification_accent)

                // From API 26 a notification needs a channel; it is created on every call with
                // high importance, lights, vibration and no sound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelName = tertiary as String
                    val mChannel = NotificationChannel(secondary as String, channelName, NotificationManager.IMPORTANCE_HIGH)
                    mChannel.enableLights(true)
                    mChannel.lightColor = appContext.getColor(R.color.notification_accent)
                    mChannel.enableVibration(true)
                    mChannel.setShowBadge(true)
                    mChannel.vibrationPattern = longArrayOf(1000, 1000)
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                    mChannel.setSound(null, null)
                    mBuilder.channelId = secondary as String
                    mNotificationManager.createNotificationChannel(mChannel)
                }
                // Id 0 on every call, so each notification replaces the one before.
                mNotificationManager.notify(0, mBuilder.build())
                println("soundNotification @")
                try {
                    // Plays the default notification sound directly; any exception here, including
                    // one from a null ringtone, is printed and does not fail the call.
                    val notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val r = RingtoneManager.getRingtone(appContext, notificationUri)
                    r.play()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }
        }
    }

    /**
     * Opens MainActivity when tapped and stamps the message with the current time in the device's
     * default locale before handing off to showNotification.
     */
    fun showChatNotification(context: ContextWrapper, message: String?, title: String?) {
        val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        showNotification(title, message, timeStamp, intent)

        try {
            Log.d("Icon", "Iconfour")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
