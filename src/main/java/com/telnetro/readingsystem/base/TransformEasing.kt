/*
 * Named easing curves kept as CSS cubic-bezier timing-function strings, so a curve can be passed
 * as plain text; each gives four control-point coordinates in x1, y1, x2, y2 order.
 */
package com.telnetro.readingsystem.base

object TransformEasing {
    const val EASE: String = "cubic-bezier(0.25, 0.1, 0.25, 1.0)"

    const val EASE_IN: String = "cubic-bezier(0.42, 0.0, 1.0, 1.0)"

    const val EASE_IN_OUT: String = "cubic-bezier(0.42, 0.0, 0.58, 1.0)"

    const val EASE_OUT: String = "cubic-bezier(0.0, 0.0, 0.58, 1.0)"

    const val MATERIAL_ACCELERATION_CURVE: String = "cubic-bezier(0.4, 0.0, 1, 1)"

    const val MATERIAL_DECELERATION_CURVE: String = "cubic-bezier(0.0, 0.0, 0.2, 1)"

    const val MATERIAL_STANDARD_CURVE: String = "cubic-bezier(0.4, 0.0, 0.2, 1)"
}
