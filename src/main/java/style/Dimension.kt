/*
 * Holds a length in dp and scales it to pixels.
 */
package style

import android.content.Context
import android.util.TypedValue

/**
 * A length in density-independent pixels.
 */
class Dimension(private val dp: Float) {
    /**
     * At density 2.0, 8 dp gives 16 px.
     */
    fun toPixels(ctx: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.resources.displayMetrics)
}
