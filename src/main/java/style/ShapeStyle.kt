package style

/**
 * The look of a shape background: its drawable resource (a `<shape>`), a fill colour for the
 * default and for the alternate (pressed) state, and an optional corner radius. [color] is the
 * colour of the state applied last.
 */
class ShapeStyle(
    private val drawableRes: Int,
    private val defaultColor: Int,
    private val alternateColor: Int,
    private val cornerRadius: Dimension? = null,
) {
    /**
     * Starts at the default colour; only applyDefaults and applyAlternate change it.
     */
    var color: Int = defaultColor
        private set

    fun drawableRes(): Int = drawableRes

    fun cornerRadius(): Dimension? = cornerRadius

    fun applyDefaults() {
        color = defaultColor
    }

    fun applyAlternate() {
        color = alternateColor
    }
}
