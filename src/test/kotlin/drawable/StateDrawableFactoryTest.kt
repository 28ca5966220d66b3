/*
 * Checks that a factory given a shape style builds a two-state background from a gradient shape
 * resource: pressed first, then default. The corner radius is scaled by density, and the style
 * itself is left unchanged. When the resource is not a gradient shape, the result has no states.
 */
package drawable

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import style.Dimension
import style.ShapeStyle

@RunWith(RobolectricTestRunner::class)
class StateDrawableFactoryTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun backgroundHasPressedAndDefaultStates() {
        // toast_frame is a framework <shape> with one solid colour: the placeholder art
        val style = ShapeStyle(android.R.drawable.toast_frame, Color.WHITE, Color.BLUE, Dimension(4f))
        // The style gives the resource, default colour, pressed colour and corner radius in dp.
        val bg = StateDrawableFactory(style).createBackground(ctx)

        assertEquals(2, bg.stateCount)
        // State 0 matches pressed. State 1 is the fallback, so order matters: a state list uses
        // the first match.
        assertArrayEquals(intArrayOf(android.R.attr.state_pressed), bg.getStateSet(0))
        val pressed = bg.getStateDrawable(0) as GradientDrawable
        val default = bg.getStateDrawable(1) as GradientDrawable
        assertEquals(Color.BLUE, pressed.color!!.defaultColor)
        assertEquals(Color.WHITE, default.color!!.defaultColor)
        // A 4 dp radius becomes 4 × density pixels.
        assertEquals(4f * ctx.resources.displayMetrics.density, default.cornerRadius)
        // Building the pressed state did not change the style's own colour.
        assertEquals(Color.WHITE, style.color)
    }

    @Test
    fun nonGradientResourceLeavesStatesEmpty() {
        // btn_default is not a GradientDrawable, so no state is added.
        val style = ShapeStyle(android.R.drawable.btn_default, Color.WHITE, Color.BLUE)
        assertEquals(0, StateDrawableFactory(style).createBackground(ctx).stateCount)
    }
}
