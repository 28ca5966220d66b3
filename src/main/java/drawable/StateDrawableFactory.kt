/*
 * Builds a pressed/default StateListDrawable from one ShapeStyle, using two separately styled
 * copies of the style's drawable resource.
 */
package drawable

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import resources.DrawableLoader
import shape.ShapeUtils
import style.ShapeStyle

class StateDrawableFactory(private val mStyle: ShapeStyle) {

  fun createBackground(ctx: Context): StateListDrawable {
    val res = StateListDrawable()
    // A missing or non-gradient resource leaves both backgrounds null, so no states are added
    // below.
    val defaultBgd = DrawableLoader.load(ctx, mStyle.drawableRes()) as? GradientDrawable
    // A mutated copy of the loaded drawable's constant state, so styling it does not change
    // defaultBgd.
    val selectedBgd = defaultBgd?.constantState?.newDrawable()?.mutate() as GradientDrawable?

    with(mStyle) {
      applyDefaults()
      ShapeUtils.applyTo(this, ctx, defaultBgd)
      applyAlternate()
      ShapeUtils.applyTo(this, ctx, selectedBgd)
      applyDefaults()

      cornerRadius()?.let { radius ->
        defaultBgd?.cornerRadius = radius.toPixels(ctx)
        selectedBgd?.cornerRadius = radius.toPixels(ctx)
      }
    }

    // Order matters: the wildcard matches every state, so the pressed entry must be added first to
    // be reachable.
    res.addState(intArrayOf(android.R.attr.state_pressed), selectedBgd)
    res.addState(StateSet.WILD_CARD, defaultBgd)

    return res
  }
}
