package shape

import android.content.Context
import android.graphics.drawable.GradientDrawable
import style.ShapeStyle

object ShapeUtils {
    /**
     * Fills the drawable with the style's current colour. A null style or drawable changes nothing.
     */
    fun applyTo(style: ShapeStyle?, ctx: Context, drawable: GradientDrawable?) {
        // Applies whichever state the style set last, so call applyDefaults or applyAlternate
        // first.
        if (style != null) drawable?.setColor(style.color)
    }
}
