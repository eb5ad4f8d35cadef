package app.taxi.support

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.widget.EditText
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import collection.MutableNodeVector
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.internal.measurement.zzo
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import config.ResourceMap
import constraint.ConstraintEntry
import constraint.ConstraintSetHolder
import constraint.CustomAttributeLoader
import editing.DynamicLayoutHelper
import editing.TextWatcherAdapter
import functions.FunctionInvoker
import http.CallRequest
import http.ErrorLogger
import http.RequestCallback
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import messaging.TaskConstants
import messaging.TaskExecutors
import messaging.TaskResultHandler
import modifier.NodeBase
import node.AggregateNode
import node.DepthSortedSet
import node.LayoutNode
import node.MutabilityPolicy
import node.NodeChainUtils
import node.NodeComparator
import node.PointerInputNode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import ph.lugan.user.R
import ph.lugan.user.taxi.views.main.MainActivity
import pool.CacheKey
import pool.LruNode
import processing.NodeProcessor
import processing.ProcessorKey
import room.RoomStatement
import segment.BreakIteratorWrapper
import segment.SegmentFinder
import session.SessionHolder
import solver.MatrixHolder
import solver.MatrixSource
import threads.Failures

class MultiHandler : zzo, SegmentFinder, ValueEventListener, NodeProcessor, Continuation<Any, Any>,
    GeoQueryEventListener, Callback {

    // Selects which of the merged behaviours this instance serves.
    @JvmField
    val type: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    /**
     * Arguments are stored crosswise here: primary takes the third argument and secondary the
     * second. The four-argument constructor keeps them in order.
     */
    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = secondary
        this.secondary = primary
    }

    constructor(type: Int, first: Any?, second: Any?, direct: Boolean) {
        this.type = type
        this.primary = first
        this.secondary = second
    }

    constructor(type: Int, direct: Boolean) {
        this.type = type
    }

    /**
     * A null or empty library name is stored as null.
     */
    constructor(libName: String?) {
        this.type = 10
        this.primary = "LibraryVersion"
        this.secondary = if (libName == null || libName.length <= 0) null else libName
    }

    constructor(workDatabase_Impl: WorkDatabase_Impl) {
        this.type = 0
        this.primary = workDatabase_Impl
        this.secondary = WorkDatabaseTask(workDatabase_Impl, 6)
        WorkDatabaseCleaner(workDatabase_Impl, 20)
    }

    /**
     * Type 3 holds a node vector, type 4 holds a reference vector with its queue, and type 8 holds
     * an LRU sentinel with its key map. Every other type gets a lazy value and a depth-sorted node
     * set, which addNode, removeNode and toString type 2 rely on.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            3 -> {
                this.primary = MutableNodeVector(arrayOfNulls<LayoutNode>(16))
            }
            4 -> {
                val arr = arrayOfNulls<Reference<Any?>>(16)
                this.primary = MutableNodeVector(arr)
                this.secondary = ReferenceQueue<Any?>()
            }
            8 -> {
                this.primary = LruNode(null)
                this.secondary = HashMap<Any?, Any?>()
            }
            else -> {
                this.primary = lazy(LazyThreadSafetyMode.NONE, MutabilityPolicy.DEFAULT)
                val comparator = NodeComparator(1)
                this.secondary = DepthSortedSet(comparator)
            }
        }
    }

    constructor(matrixSource: MatrixSource?) {
        this.type = 12
        this.secondary = matrixSource
    }

    constructor(context: Context) {
        this.type = 5
        this.secondary = null
        this.primary = context
    }

    constructor(editText: EditText) {
        this.type = 7
        this.primary = editText
        val adapter = TextWatcherAdapter(editText)
        this.secondary = adapter
        editText.addTextChangedListener(adapter)
        // The shared editable factory is created once under the lock. The second null check stops
        // two threads from both creating it.
        if (DynamicLayoutHelper.instance == null) {
            synchronized(DynamicLayoutHelper.lock) {
                if (DynamicLayoutHelper.instance == null) {
                    val helper = DynamicLayoutHelper()
                    try {
                        // If the watcher class cannot be loaded, watcherClass stays unset and the
                        // helper is still installed.
                        val clazz = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false, DynamicLayoutHelper::class.java.classLoader)
                        DynamicLayoutHelper.watcherClass = clazz
                    } catch (e: Throwable) {
                        // The watcher class is optional.
                    }
                    DynamicLayoutHelper.instance = helper
                }
            }
        }
        editText.setEditableFactory(DynamicLayoutHelper.instance)
    }

    override fun onGeoQueryReady() {
        val activity = primary as MainActivity
        println("carmarkers size onGeoReady size ${activity.carmarkers.size}")
    }

    override fun onKeyEntered(key: String, location: GeoLocation?) {
        val activity = primary as MainActivity
        activity.isTrip = activity.sessionManager.isOnTrip()
        println("entered the search area at$key")
        if (!activity.isTrip) {
            val isCreate = secondary as Ref.BooleanRef
            // Markers whose title matches the key, ignoring case, are removed before a new one is
            // drawn. This happens only while the flag set by onKeyExited is true.
            if (isCreate.element && activity.carmarkers.size > 0) {
                val iterator = activity.carmarkers.iterator()
                while (iterator.hasNext()) {
                    val marker = iterator.next()
                    println("Name ${marker.getTitle()} key $key")
                    if (marker.getTitle().equals(key, true)) {
                        iterator.remove()
                        marker.remove()
                        println("carmarkers remove ${activity.carmarkers.size}")
                    }
                    isCreate.element = false
                    println("carmarkers size  onKey Exited ${activity.carmarkers.size}")
                }
            }
            Log.e("JORDAN_MAP", "UpdateDriverLocationUisngGeoFire: called")
            // Throws if location is null.
            activity.drawMarker(LatLng(location!!.latitude, location.longitude), activity.sessionManager.markerType(), key)
        }
    }

    override fun onKeyExited(key: String) {
        println("Key exited out of the search area to $key")
        val activity = primary as MainActivity
        val iterator = activity.carmarkers.iterator()
        // The flag is set only when at least one marker is inspected, so an empty marker list
        // leaves the next onKeyEntered without a sweep.
        while (iterator.hasNext()) {
            val marker = iterator.next()
            println("Name ${marker.getTitle()} key $key")
            if (marker.getTitle().equals(key, true)) {
                iterator.remove()
                marker.remove()
                println("carmarkers remove ${activity.carmarkers.size}")
            }
            (secondary as Ref.BooleanRef).element = true
            println("carmarkers size  onKey Exited ${activity.carmarkers.size}")
        }
    }

    override fun onKeyMoved(key: String, location: GeoLocation?) {
        val activity = primary as MainActivity
        // During a trip this listener detaches itself. A null geoQuery throws, and the exception
        // is swallowed.
        if (activity.isTrip) {
            try {
                activity.geoQuery!!.removeGeoQueryEventListener(this)
            } catch (e: Exception) {
            }
        } else {
            val markers = activity.carmarkers
            for (marker in markers) {
                if (marker.getTitle().equals(key, true)) {
                    // indexOf finds the first marker equal to this one, so the position passed on
                    // is that of the first equal element.
                    val position = activity.carmarkers.indexOf(marker)
                    activity.addDynamicMarker(position, LatLng(location!!.latitude, location.longitude))
                }
            }
        }
    }

    override fun onGeoQueryError(error: DatabaseError) {
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        println("JSON FROM DB : ")
        val key = snapshot.key
        val holder = primary as SessionHolder
        val sessionKey = holder.sessionManager().userId()!!
        // Only a snapshot keyed by the current user id, compared case-sensitively, is handled. Any
        // other key detaches this listener from both the static query and the stored reference.
        if (key == sessionKey) {
            val result = snapshot.getValue(String::class.java)
            println("JSON FROM DB : $result")

            if (!TextUtils.isEmpty(result)) {
                val json = JSONObject(result)
                val methods = holder.commonMethods
                if (methods != null) {
                    val activity = secondary as MainActivity
                    methods.handleJson(json, activity)
                    val root = FirebaseDatabase.getInstance().getReference(activity.getString(R.string.firebase_root))
                    holder.reference = root
                    val notificationRef = root.child("Notification")
                    val userId = holder.sessionManager().userId()!!
                    // The user's Notification child is deleted after its JSON has been handled.
                    notificationRef.child(userId).removeValue()
                } else {
                    // A missing commonMethods is reported like an uninitialized lateinit property.
                    throw UninitializedPropertyAccessException("lateinit property commonMethods has not been initialized")
                }
            }
        } else {
            SessionHolder.query!!.removeEventListener(this)

            holder.reference!!.removeEventListener(this)
            holder.reference!!.onDisconnect()
        }
    }

    override fun onCancelled(error: DatabaseError) {
        val exception = error.toException()
        try {
            Log.e("Android_Debug", "Failed to read user", exception)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call, error: IOException) {
        try {
            (primary as RequestCallback).onFailure(secondary as CallRequest, error)
        } catch (e: Throwable) {
            ErrorLogger.throwIfFatal(e)
            e.printStackTrace()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val requestCallback = primary as RequestCallback
        val request = (secondary as CallRequest)
        // If the response cannot be parsed, the failure goes to onFailure and the success callback
        // never runs.
        val body = try {
            request.parseResponse(response)
        } catch (e: Throwable) {
            ErrorLogger.throwIfFatal(e)
            try {
                requestCallback.onFailure(request, e)
            } catch (e1: Throwable) {
                ErrorLogger.throwIfFatal(e1)
                e1.printStackTrace()
            }
            // Errors thrown by the callbacks pass through throwIfFatal and are then printed, so
            // they do not reach OkHttp.
            return
        }
        try {
            requestCallback.onResponse(request, body)
        } catch (e: Throwable) {
            ErrorLogger.throwIfFatal(e)
            e.printStackTrace()
        }
    }

    /**
     * Skips boundaries that sit on whitespace and returns the first one whose character starts a
     * word. A boundary at the end of the text gives -1, because there is no character to start a
     * word there. If the boundaries of "ab  cd" are 0, 2, 4 and 6, offset 0 first gives 2, a
     * space, so the search goes on and returns 4.
     */
    override fun nextWordStart(offset: Int): Int {
        var offset = offset
        while (true) {
            (secondary as BreakIteratorWrapper).checkOffset(offset)
            val next = (secondary as BreakIteratorWrapper).iterator.following(offset)
            if (next == -1) return -1
            val text = primary as CharSequence
            if (next == text.length) return -1
            if (!Character.isWhitespace(text[next])) return next
            offset = next
        }
    }

    /**
     * Returns the first earlier boundary whose preceding character is not whitespace. A boundary
     * at 0 gives -1, because nothing can end before it. With the boundaries of "ab  cd" above,
     * offset 6 gives 4, where text[3] is a space, so the search goes on and returns 2.
     */
    override fun previousWordEnd(offset: Int): Int {
        var offset = offset
        while (true) {
            (secondary as BreakIteratorWrapper).checkOffset(offset)
            val previous = (secondary as BreakIteratorWrapper).iterator.preceding(offset)
            if (previous == -1 || previous == 0) return -1
            val text = primary as CharSequence
            if (!Character.isWhitespace(text[previous - 1])) return previous
            offset = previous
        }
    }

    /**
     * Walks backwards until a boundary's own character is not whitespace. Unlike previousWordEnd,
     * boundary 0 can be returned. With the boundaries of "ab  cd" above, offset 6 gives 4, which
     * is 'c', so 4 is returned.
     */
    override fun previousWordStart(offset: Int): Int {
        var offset = offset
        while (true) {
            (secondary as BreakIteratorWrapper).checkOffset(offset)
            val previous = (secondary as BreakIteratorWrapper).iterator.preceding(offset)
            if (previous == -1) return -1
            val text = primary as CharSequence
            if (!Character.isWhitespace(text[previous])) return previous
            offset = previous
        }
    }

    /**
     * Accepts a boundary when the character just before it is not whitespace, so the end of the
     * text is a valid result. With the boundaries of "ab  cd" above, offset 2 gives 4, where
     * text[3] is a space, so the search goes on and returns 6.
     */
    override fun nextWordEnd(offset: Int): Int {
        var offset = offset
        while (true) {
            (secondary as BreakIteratorWrapper).checkOffset(offset)
            val next = (secondary as BreakIteratorWrapper).iterator.following(offset)
            if (next == -1) return -1
            val text = primary as CharSequence
            if (!Character.isWhitespace(text[next - 1])) return next
            offset = next
        }
    }

    // Parses the constraint set of the first "id" attribute and stores it under that id.
    fun loadConstraintSet(context: Context, parser: XmlResourceParser) {
        // Only the first "id" attribute is handled, and the method returns right after it.
        val sets = ConstraintSetHolder()
        val count = parser.attributeCount
        for (i in 0 until count) {
            val attribute = parser.getAttributeName(i)
            val value = parser.getAttributeValue(i)

            if (attribute != null && value != null && "id" == attribute) {
                var constraintID = -1
                // A value like "@+id/name" is resolved by the part after '/'. getIdentifier
                // returns 0, not -1, for an unknown name, so the numeric fallback below runs only
                // for values without '/'.
                if (value.contains("/")) {
                    val stringId = value.substring(value.indexOf('/') + 1)
                    constraintID = context.resources.getIdentifier(stringId, "id", context.packageName)
                }
                if (constraintID == -1) {
                    if (value.length > 1) {
                        // The first character is dropped and the rest is parsed as a decimal
                        // number. A non-numeric rest throws NumberFormatException, which the
                        // catches below do not cover.
                        constraintID = Integer.parseInt(value.substring(1))
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }

                try {
                    var constraintEntry: ConstraintEntry? = null
                    var eventType = parser.eventType
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            XmlPullParser.START_DOCUMENT -> {
                                parser.name
                            }
                            XmlPullParser.START_TAG -> {
                                val tagName = parser.name
                                val tag = when (tagName) {
                                    "Layout" -> 6
                                    "Motion" -> 7
                                    "ConstraintOverride" -> 1
                                    "PropertySet" -> 4
                                    "Transform" -> 5
                                    "Guideline" -> 2
                                    "CustomMethod" -> 9
                                    "Barrier" -> 3
                                    "CustomAttribute" -> 8
                                    "Constraint" -> 0
                                    else -> -1
                                }
                                when (tag) {
                                    0 -> {
                                        constraintEntry = ConstraintSetHolder.createEntry(context, Xml.asAttributeSet(parser), false)
                                    }
                                    1 -> {
                                        constraintEntry = ConstraintSetHolder.createEntry(context, Xml.asAttributeSet(parser), true)
                                    }
                                    2 -> {
                                        constraintEntry = ConstraintSetHolder.createEntry(context, Xml.asAttributeSet(parser), false)
                                        constraintEntry.layout.isGuideline = true
                                    }
                                    3 -> {
                                        constraintEntry = ConstraintSetHolder.createEntry(context, Xml.asAttributeSet(parser), false)
                                        constraintEntry.layout.helperType = 1
                                    }
                                    4 -> {
                                        // PropertySet, Transform, Layout, Motion and custom tags
                                        // must appear inside an open Constraint, Guideline,
                                        // Barrier or ConstraintOverride. Otherwise parsing stops
                                        // with the parser line number.
                                        if (constraintEntry != null) {
                                            constraintEntry.propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                        } else {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                        }
                                    }
                                    5 -> {
                                        if (constraintEntry != null) {
                                            constraintEntry.transform.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                        } else {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                        }
                                    }
                                    6 -> {
                                        if (constraintEntry != null) {
                                            constraintEntry.layout.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                        } else {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                        }
                                    }
                                    7 -> {
                                        if (constraintEntry != null) {
                                            constraintEntry.motion.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                        } else {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                        }
                                    }
                                    8, 9 -> {
                                        if (constraintEntry != null) {
                                            CustomAttributeLoader.parse(context, parser, constraintEntry.customAttributes)
                                        } else {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                        }
                                    }
                                }
                            }
                            XmlPullParser.END_TAG -> {
                                val tag = when (parser.name.lowercase(Locale.ROOT)) {
                                    "guideline" -> 3
                                    "constraint" -> 1
                                    "constraintoverride" -> 2
                                    "constraintset" -> 0
                                    else -> -1
                                }
                                // The end of ConstraintSet leaves the loop without advancing the
                                // parser.
                                if (tag == 0) {
                                    break
                                }
                                // Closing a Constraint, ConstraintOverride or Guideline stores the
                                // entry under its view id and clears it for the next element.
                                if (tag == 1 || tag == 2 || tag == 3) {
                                    sets.constraints.put(constraintEntry!!.viewId, constraintEntry)
                                    constraintEntry = null
                                }
                            }
                        }
                        eventType = parser.next()
                    }
                } catch (e: org.xmlpull.v1.XmlPullParserException) {
                    android.util.Log.e("ConstraintSet", "Error parsing XML resource", e)
                } catch (e: java.io.IOException) {
                    android.util.Log.e("ConstraintSet", "Error parsing XML resource", e)
                }
                (secondary as SparseArray<ConstraintSetHolder>).put(constraintID, sets)
                // Whatever was parsed before an XML or IO error is still stored under the id.
                return
            }
        }
    }

    /**
     * Looks up the map stored under the key in primary, then the entry for pkgName. Returns null
     * when either level is missing.
     */
    override fun zza(pkgName: String): String? {
        val pkg = (secondary as ResourceMap).values[primary as String] as Map<String, String>?
        if (pkg != null && pkg.containsKey(pkgName)) {
            return pkg[pkgName]
        }
        return null
    }

    fun getCachedValue(key: CacheKey): Any? {
        val map = secondary as HashMap<CacheKey, LruNode>
        // An existing group is moved to the front, just after the head, so it counts as most
        // recently used. The last value added to the group is removed and returned. A group that
        // becomes empty stays in the list until evictOldest drops it.
        var entry: LruNode? = map[key]
        if (entry == null) {
            entry = LruNode(key)
            map[key] = entry
        } else {
            // The map keeps the key instance it already holds, so the duplicate key passed in is
            // released.
            key.release()
        }

        // Detach
        entry.prev.next = entry.next
        entry.next.prev = entry.prev

        // Insert new item
        entry.prev = (primary as LruNode)
        // The head is a sentinel, so inserting after it makes this entry the newest. The entry
        // must be unlinked above first, or its old neighbours would still point at it.
        entry.next = (primary as LruNode).next

        entry.next.prev = entry
        entry.prev.next = entry

        val list = entry.values
        if (list != null && list.size > 0) {
            return list.removeAt(list.size - 1)
        }
        return null
    }

    fun putInCache(key: CacheKey, value: Any?) {
        val map = secondary as HashMap<CacheKey, LruNode>
        var entry: LruNode? = map[key]
        // A new group is linked just before the head, at the least recently used end. Repeated
        // puts to the same key append to its value list without changing the group's place.
        if (entry == null) {
            entry = LruNode(key)
            entry.prev = entry
            // Link in as the least recently used entry.
            val head = primary as LruNode
            entry.prev = head.prev
            entry.next = head
            head.prev = entry
            entry.prev.next = entry
            map[key] = entry
        } else {
            key.release()
        }
        if (entry.values == null) {
            entry.values = ArrayList()
        }
        entry.values!!.add(value)
    }

    /**
     * Walks from the least recently used group toward the head and returns the most recently added
     * value of the first group that has one. Empty groups found on the way are unlinked, removed
     * from the map and have their keys released. Returns null when every group is empty.
     */
    fun evictOldest(): Any? {
        val head = primary as LruNode
        var last = head.prev
        while (last != head) {
            var result: Any? = null
            val list = last.values
            if (list != null && list.size > 0) {
                result = list.removeAt(list.size - 1)
            }
            if (result != null) {
                return result
            }
            // Detach from the list.
            last.prev.next = last.next
            last.next.prev = last.prev

            (secondary as HashMap<CacheKey, LruNode>).remove(last.key)
            last.key.release()
            // After unlinking, last.prev still points into the list, so the walk can go on from
            // it.
            last = last.prev
        }
        return null
    }

    override fun toString(): String {
        return when (type) {
            2 -> (secondary as DepthSortedSet).toString()
            8 -> {
                val sb = StringBuilder("GroupedLinkedMap( ")
                val head = primary as LruNode
                var current = head.next
                var hadAtLeastOneItem = false
                while (current != head) {
                    hadAtLeastOneItem = true
                    sb.append('{').append(current.key).append(':').append(current.values?.size ?: 0)
                        .append("}, ")
                    current = current.next
                }
                // Drops the trailing ", ", so two groups print as "GroupedLinkedMap( {k1:2},
                // {k2:0} )".
                if (hadAtLeastOneItem) {
                    sb.delete(sb.length - 2, sb.length)
                }
                sb.append(" )").toString()
            }
            12 -> {
                val holder = primary as MatrixHolder?
                var s = "[ "
                if (holder != null) {
                    for (i in 0 until 9) {
                        s += "${holder.strengths[i]} "
                    }
                }
                "$s] $holder"
            }
            else -> super.toString()
        }
    }

    fun getTagsForWorkSpec(workSpecId: String): java.util.ArrayList<String> {
        val r = RoomStatement.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        r.bindString(1, workSpecId)
        val workDatabase: WorkDatabase = primary as WorkDatabase_Impl
        workDatabase.b()
        val query: Cursor = workDatabase.m(r)
        try {
            val result = java.util.ArrayList<String>(query.count)
            while (query.moveToNext()) {
                result.add(query.getString(0))
            }
            return result
        } finally {
            // The cursor and statement are released even when reading fails.
            query.close()
            r.release()
        }
    }

    fun addNode(node: LayoutNode) {
        // An unattached node is reported and then rejected with NullPointerException before it
        // reaches the set.
        if (!node.isAttached()) {
            Failures.fail("DepthSortedSet.add called on an unattached node")
            throw NullPointerException()
        }
        (secondary as DepthSortedSet).add(node)
    }

    fun removeNode(node: LayoutNode): Boolean {
        if (!node.isAttached()) {
            Failures.fail("DepthSortedSet.remove called on an unattached node")
            throw NullPointerException()
        }
        return (secondary as DepthSortedSet).remove(node)
    }

    fun findBackendFactory(name: String): CctBackendFactory? {
        if (secondary == null) {
            val context = primary as Context
            var metadata: Bundle? = null
            try {
                val pm = context.packageManager

                if (pm == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                } else {
                    val info =
                        pm.getServiceInfo(
                            ComponentName(context, TransportBackendDiscovery::class.java),
                            PackageManager.GET_META_DATA
                        )

                    if (info != null) {
                        metadata = info.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                metadata = null
            }

            // A metadata entry "backend:a.B" = "cct, x" yields {"cct" -> "a.B", "x" -> "a.B"}.
            // Names are trimmed, empty names are skipped, and entries whose value is not a String
            // are ignored.
            val backendRegistry: Map<String, String> = if (metadata != null) {
                val keyMap = HashMap<String, String>()
                for (key in metadata.keySet()) {
                    val value = metadata[key]
                    if (value is String && key.startsWith("backend:")) {
                        // 8 is the length of "backend:".
                        val prefix = key.substring(8)
                        val targets = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        for (target in targets) {
                            val targetName = target.trim { it <= ' ' }
                            if (!targetName.isEmpty()) {
                                keyMap[targetName] = prefix
                            }
                        }
                    }
                }
                keyMap
            } else {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                Collections.emptyMap<String, String>()
            }
            // The registry is built once and cached, including an empty map when metadata could
            // not be read, so later calls do not query the package manager again.
            secondary = backendRegistry
        }
        val className = (secondary as Map<String, String>)[name]
        if (className == null) {
            return null
        }
        // Each successful call creates a new instance through the no-argument constructor. Any
        // reflection failure is logged and gives null.
        try {
            return Class.forName(className)
                .asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor()
                .newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        return null
    }

    companion object {
        @JvmStatic
        fun syncModifierNodes(layoutNode: LayoutNode) {
            val nodeState = layoutNode.nodeState
            // The node's own modifier chain is dispatched only when the node is in state 5, has no
            // measure or layout pending, is not deactivated and is placed. The children below are
            // visited either way.
            if (
                nodeState.state == 5 &&
                !nodeState.measurePending &&
                !nodeState.layoutPending &&
                !layoutNode.isDeactivated &&
                layoutNode.isPlaced()
            ) {
                var node: NodeBase? = layoutNode.nodes.head
                // 0x100 marks nodes that want position callbacks.
                if (node!!.aggregateChildKindSet and 0x100 != 0) {
                    // The 0x100 bit in aggregateChildKindSet says whether any node further down
                    // the chain still wants the callback. Once it is clear the walk stops early.
                    while (node != null) {
                        if (node.kindSet and 0x100 != 0) {
                            var current: NodeBase? = node
                            var stack: MutableNodeVector? = null
                            while (current != null) {
                                if (current is PointerInputNode) {
                                    current.onPositioned(NodeChainUtils.requireCoordinator(current, 256))
                                } else if (current.kindSet and 0x100 != 0 && current is AggregateNode) {
                                    // When exactly one delegate has the 0x100 bit, the walk
                                    // descends into it directly. When several have it, they go
                                    // onto a stack, each one plus the first match, and are popped
                                    // one at a time.
                                    var child = current.delegate
                                    var count = 0
                                    while (child != null) {
                                        if (child.kindSet and 0x100 != 0) {
                                            count++
                                            if (count == 1) {
                                                current = child
                                            } else {
                                                if (stack == null) stack = MutableNodeVector(arrayOfNulls<NodeBase>(16))
                                                if (current != null) {
                                                    stack.add(current)
                                                    current = null
                                                }
                                                stack.add(child)
                                            }
                                        }
                                        child = child.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                current = NodeChainUtils.pop(stack)
                            }
                        }
                        if (node.aggregateChildKindSet and 0x100 == 0) {
                            break
                        }
                        node = node.child
                    }
                }
            }
            // The flag is cleared for every node reached, whether or not its chain was dispatched.
            // Recursion depth follows the depth of the layout tree.
            layoutNode.needsOnPositionedDispatch = false
            val children = layoutNode.children()
            val size = children.size
            if (size > 0) {
                val arr = children.content
                var i = 0
                do {
                    syncModifierNodes(arr[i] as LayoutNode)
                    i++
                } while (i < size)
            }
        }
    }

    override fun apply(key: ProcessorKey, value: Any?): Any? {
        return (primary as FunctionInvoker).invoke(key, value)
    }

    override fun then(task: Task<Any>): Any {
        val handler = primary as TaskResultHandler
        // A failed task, or a result without a "google.messenger" key, is returned unchanged.
        // Otherwise the bundle in secondary is sent again, and that request's task becomes the
        // result.
        if (!task.isSuccessful()) {
            return task
        }
        val bundle = task.getResult() as Bundle?
        if (bundle == null || !bundle.containsKey("google.messenger")) {
            return task
        }
        return handler.sendRequest(secondary as Bundle).onSuccessTask(TaskExecutors.direct, TaskConstants.continuation)
    }
}
