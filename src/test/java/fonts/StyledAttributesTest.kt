/*
 * Reads attributes back through ChatHolder.obtainStyledAttributes and its getters, then checks
 * where the GIF native library file is placed. Getter indexes follow wanted: 1 is the colour, 2
 * the drawable and 3 the font, while the unset index 0 gives null from every getter.
 */
package fonts

import android.R.attr
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import androidx.appcompat.widget.b0_2
import app.chat.ChatHolder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyTypeface

@RunWith(RobolectricTestRunner::class)
class StyledAttributesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    // Sorted, as obtainStyledAttributes needs: textSize is left unset.
    private val wanted = intArrayOf(attr.textSize, attr.textColor, attr.background, attr.fontFamily)
    private val attrs = Robolectric.buildAttributeSet()
        .addAttribute(attr.textColor, "@color/chat_tint")
        .addAttribute(attr.background, "@drawable/ic_car")
        .addAttribute(attr.fontFamily, "@font/chat_mono")
        .build()

    @Test
    fun readsStyledAttributesBackThroughTheHolder() {
        val holder = ChatHolder.obtainStyledAttributes(ctx, attrs, wanted)
        assertNotNull(holder.getCachedDrawable(2))
        assertNotNull(holder.getDrawableAttr(2))
        val tint = holder.getColorStateListAttr(1)!!
        // The pressed and default colours differ, so a state list was read rather than a single
        // colour.
        assertEquals(0xff0000ff.toInt(), tint.getColorForState(intArrayOf(attr.state_pressed), 0))
        assertEquals(0xff00ff00.toInt(), tint.defaultColor)
        var heard: Typeface? = null
        // The callback gets the very Typeface that loadFont returns, in the bold style that was
        // requested.
        val font = holder.loadFont(3, Typeface.BOLD, b0_2 { heard = it })!!
        assertSame(font, heard)
        assertEquals(Typeface.BOLD, font.style)
        // The default graphics mode's typeface names the font file it came from.
        assertEquals("res/font/chat_mono.ttf", Shadow.extract<ShadowLegacyTypeface>(font).fontDescription.familyName)
        // Unset index: nothing.
        assertNull(holder.getCachedDrawable(0))
        assertNull(holder.getDrawableAttr(0))
        assertNull(holder.getColorStateListAttr(0))
        assertNull(holder.loadFont(0, Typeface.NORMAL, null))
        // Recycles the typed array; the holder is not read after this.
        holder.recycleAttributes()
        // A restricted context loads no font.
        val restricted = object : ContextWrapper(ctx) {
            override fun isRestricted() = true
        }
        assertNull(ChatHolder.obtainStyledAttributes(restricted, attrs, wanted).loadFont(3, Typeface.NORMAL, null))
    }

    @Test
    fun gifLibraryLiesInAppLib() {
        // The path is dataDir/app_lib plus the platform library name, for example
        // libpl_droidsonroids_gif.so on Linux.
        val file = ChatHolder(0).getGifLibraryFile(ctx)
        assertEquals(File(ctx.applicationInfo.dataDir, "app_lib"), file.parentFile)
        assertEquals(System.mapLibraryName("pl_droidsonroids_gif"), file.name)
    }
}
