package resources

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

object DrawableLoader {
    /**
     * The drawable with the given resource id for the context's theme, or null when there is none.
     */
    fun load(ctx: Context, id: Int): Drawable? = try {
        ctx.getDrawable(id)
    } catch (e: Resources.NotFoundException) {
        // Only a missing resource gives null; other exceptions still propagate.
        null
    }
}
