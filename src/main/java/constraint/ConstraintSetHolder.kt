/*
 * Turns the elements of a constraint set into ConstraintEntry objects, which ConstraintSetHolder
 * keys by view id in constraints. createEntry fills only viewId and layout; propertySet, transform
 * and motion stay empty. Every attribute is kept as its raw string, by name. CustomAttributeLoader
 * adds one name-to-value pair per custom element to a map that the caller passes in.
 */
package constraint

import android.content.Context
import android.util.AttributeSet
import org.xmlpull.v1.XmlPullParser

/** One parsed constraint set: its entries by view id. */
class ConstraintSetHolder {
    @JvmField
    val constraints = HashMap<Int, ConstraintEntry>()

    companion object {
        /** An entry for the element: its view id (the `id` attribute) and its attributes as layout. */
        @JvmStatic
        fun createEntry(context: Context, attrs: AttributeSet, override: Boolean): ConstraintEntry {
            val entry = ConstraintEntry(override)
            for (i in 0 until attrs.attributeCount) {
                // The id is read as a resource reference, so a literal or missing id leaves viewId
                // at -1; when several attributes are named id, the last one wins.
                if (attrs.getAttributeName(i) == "id") entry.viewId = attrs.getAttributeResourceValue(i, -1)
            }
            // The id attribute is copied into layout as well, as its string, along with all the
            // others.
            entry.layout.fillFromAttributes(context, attrs)
            return entry
        }
    }
}

/** The attributes of one element of a constraint set, by name. */
open class AttributeValues {
    @JvmField
    val values = HashMap<String, String>()

    fun fillFromAttributes(context: Context, attrs: AttributeSet) {
        // A repeated name keeps its last value; values are stored unresolved, as the strings the
        // AttributeSet holds.
        for (i in 0 until attrs.attributeCount) values[attrs.getAttributeName(i)] = attrs.getAttributeValue(i)
    }
}

class LayoutValues : AttributeValues() {
    @JvmField
    var isGuideline = false

    /** -1 a plain view, 1 a barrier. */
    @JvmField
    var helperType = -1
}

/** [override]: from a ConstraintOverride, patching only the attributes it names. */
class ConstraintEntry(@JvmField val override: Boolean) {
    /**
     * Stays -1 until createEntry finds an id that is a resource reference.
     */
    @JvmField
    var viewId = -1

    @JvmField
    val layout = LayoutValues()

    @JvmField
    val propertySet = AttributeValues()

    @JvmField
    val transform = AttributeValues()

    @JvmField
    val motion = AttributeValues()

    /** CustomAttribute / CustomMethod name to value. */
    @JvmField
    val customAttributes = HashMap<String, String>()
}

object CustomAttributeLoader {
    /** Adds the element's attributeName (or methodName) with its other attribute's value. */
    @JvmStatic
    fun parse(context: Context, parser: XmlPullParser, customAttributes: HashMap<String, String>) {
        var name: String? = null
        var value = ""
        for (i in 0 until parser.attributeCount) {
            // Every attribute other than the name counts as the value, so with several the last
            // wins; attributeName alpha and customFloatValue 0.5 store alpha mapped to "0.5".
            when (parser.getAttributeName(i)) {
                "attributeName", "methodName" -> name = parser.getAttributeValue(i)
                else -> value = parser.getAttributeValue(i)
            }
        }
        // An element that has neither attributeName nor methodName adds nothing, and a repeated
        // name replaces the earlier value.
        if (name != null) customAttributes[name] = value
    }
}
