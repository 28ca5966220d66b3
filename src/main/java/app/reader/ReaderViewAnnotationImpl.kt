package app.reader

import app.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException

/**
 * Implementation of a reader view annotation.
 *
 * @property locator The locator identifying the annotation's position.
 * @property destroyed Whether the annotation has been destroyed.
 * @property intersectsVisibleRange Whether the annotation intersects the current visible range.
 * @property customData Custom data associated with the annotation.
 * @property options The visual options for the annotation.
 */
internal class ReaderViewAnnotationImpl(
    override val locator: SimpleLocatorData,
    private val layerIndex: Int,
    private val onOptionsSet: (options: ReaderViewAnnotationOptions?, annotationId: Int) -> Unit
) : ReaderViewAnnotation {
    override var destroyed: Boolean = false
        private set

    override var intersectsVisibleRange: Boolean = false
        internal set

    override var customData: Any? = null

    override var options: ReaderViewAnnotationOptions? = null
        set(value) {
            // After destroy, setting options throws, even when the new value equals the current
            // one.
            if (destroyed) {
                throw ViewAnnotationDestroyedException()
            }

            // Assigning a value equal to the current one does nothing, so onOptionsSet only fires
            // on real changes. Assigning null after non-null options does count as a change.
            if (field != value) {
                field = value
                onOptionsSet(value, annotationId)
            }
        }

    /**
     * Each new annotation takes the counter's current value as its id and then advances the
     * counter by one. Because the get and set are separate calls, two annotations created at the
     * same moment could receive the same id.
     */
    val annotationId: Int = AnnotationIdCounter.get().also { AnnotationIdCounter.set(it + 1) }

    /**
     * Marks the annotation as destroyed; [onWasInView] is invoked if it was in the visible range.
     */
    fun destroy(onWasInView: () -> Unit) {
        // A second call to destroy does nothing, so onWasInView runs at most once per annotation.
        if (!destroyed) {
            destroyed = true
            if (intersectsVisibleRange) {
                // The visible flag is cleared before the callback runs, so the callback already
                // sees the annotation as out of view.
                intersectsVisibleRange = false
                onWasInView()
            }
        }
    }
}
