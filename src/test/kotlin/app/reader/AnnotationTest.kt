/*
 * Tests the annotation layers of the reader view against the engine's record of them, read through
 * the ANNOTATION_LAYER channel held by standIn. Each test builds a view, loads the example EPUB,
 * creates layers and annotations, and calls idleMain so the queued messages reach the engine. It
 * then compares the app-side objects with the engine's layers and annotations. Events travel the
 * other way: click, contextMenu and setInView on the channel reach the app's listeners after
 * another idleMain.
 */
package app.reader

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AnnotationLayerChannel
import testing.at
import testing.idleMain
import testing.loadExampleEpub
import testing.newReadingView
import testing.standIn

@RunWith(RobolectricTestRunner::class)
class AnnotationTest {
    /**
     * Looks the channel up again on each access. Its find(locator) gives the engine's (layer id,
     * annotation id) pair for an annotation, so tests reach engine records without app-side ids.
     */
    private val TelnetroReadingSystemView.engineLayers get() = standIn.channels[NativeBridgeChannelId.ANNOTATION_LAYER] as AnnotationLayerChannel

    private fun TelnetroReadingSystemView.createLayer() = getReadingSystemEngine().getReaderView().createAnnotationLayer()

    @Test
    fun annotationsAreCreatedStyledClickedAndDestroyed() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        val other = view.createLayer()
        val layer = view.createLayer()
        other.createAnnotation(epub.at(0, 0, 3))
        // Default options apply to annotations the layer creates afterwards, so first, second and
        // third all start with class "note". Second then has its options replaced by a style-only
        // set, so its class name reads null.
        layer.defaultAnnotationOptions = ReaderViewAnnotationOptions(containerClassName = "note")
        val (first, second) = layer.createAnnotations(listOf(epub.at(0, 10, 23), epub.at(1, 4, 9)))
        val third = layer.createAnnotation(epub.at(1, 0, 3), "mine")
        second.options = ReaderViewAnnotationOptions(containerStyle = mapOf("background" to "yellow"))
        layer.visible = false
        layer.options = ReaderViewAnnotationLayerOptions(zIndex = 3)
        idleMain()
        // The layer id is taken from third's engine record rather than assumed, because two layers
        // exist and other's annotation lives under a different id.
        val (layerId, thirdId) = view.engineLayers.find(epub.at(1, 0, 3))
        val engineLayer = view.engineLayers.layers.getValue(layerId)
        val (firstId, secondId) = listOf(epub.at(0, 10, 23), epub.at(1, 4, 9)).map { view.engineLayers.find(it).second }
        assertEquals(listOf("note", null, "note"), listOf(firstId, secondId, thirdId).map { engineLayer.style(it).containerClassName })
        assertEquals(mapOf("background" to "yellow"), engineLayer.style(secondId).containerStyle)
        // Visibility and zIndex set after the annotations exist still reach the engine layer:
        // visible false, zIndex 3.
        assertEquals(false to 3, engineLayer.visible to engineLayer.options.zIndex)

        // The engine's events reach the annotation they name, through its layer's listeners only.
        val events = ArrayList<String>()
        other.addOnAnnotationClickListener { _, _ -> events += "other layer" }
        layer.addOnAnnotationClickListener { annotation, event -> events += "click ${annotation.customData} ${event.clientX}" }
        layer.addOnAnnotationContextMenuListener { annotation, _ -> events += "menu ${annotation.customData}" }
        layer.addOnAnnotationIntersectsVisibleRangeChangedListener { events += "in view ${it.customData} ${it.intersectsVisibleRange}" }
        // All three events name third, whose customData is "mine". Other's click listener must
        // stay silent because the events carry layer's id.
        view.engineLayers.click(layerId, thirdId, 12.0, 34.0)
        view.engineLayers.contextMenu(layerId, thirdId, 12.0, 34.0)
        view.engineLayers.setInView(layerId, thirdId, true)
        idleMain()
        assertEquals(listOf("click mine 12.0", "menu mine", "in view mine true"), events)

        // Destroying an annotation in view takes it out of view; then it is unusable.
        layer.destroyAnnotation(third)
        idleMain()
        assertEquals("in view mine false", events.last())
        // Only third's record leaves the engine layer. First and second keep their ids and stay in
        // creation order.
        assertEquals(listOf(first, second), layer.getAnnotations())
        assertEquals(setOf(firstId, secondId), engineLayer.annotations.keys)
        // A destroyed annotation refuses any change at once, even setting its options to null.
        assertThrows(ViewAnnotationDestroyedException::class.java) { third.options = null }
        layer.destroyAllAnnotations()
        idleMain()
        assertTrue(engineLayer.annotations.isEmpty() && layer.getAnnotations().isEmpty())
        assertTrue(first.destroyed && second.destroyed)
    }

    @Test
    fun aDestroyedLayerAndItsAnnotationsCannotBeUsed() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        val readerView = view.getReadingSystemEngine().getReaderView()
        val layer = readerView.createAnnotationLayer()
        val annotation = layer.createAnnotation(epub.at(0, 10, 23))
        // The reader view lists each layer it created. Destroying one removes it from that list
        // and from the engine's layers, and destroys its annotations.
        assertEquals(listOf(layer), readerView.annotationLayers)
        readerView.destroyAnnotationLayer(layer)
        idleMain()
        assertTrue(layer.destroyed && annotation.destroyed && readerView.annotationLayers.isEmpty())
        assertTrue(view.engineLayers.layers.isEmpty())
        // The layer's methods and setters throw the layer exception, while its former annotation
        // throws the annotation exception.
        assertThrows(ViewAnnotationLayerDestroyedException::class.java) { layer.createAnnotation(epub.at(0, 0, 3)) }
        assertThrows(ViewAnnotationLayerDestroyedException::class.java) { layer.visible = false }
        assertThrows(ViewAnnotationDestroyedException::class.java) { annotation.options = ReaderViewAnnotationOptions() }
    }

    @Test
    fun aSearchAgentMarksTheHitsOfItsQuery() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        val layer = view.createLayer()
        val search = view.getReadingSystemEngine().getReaderDocumentSearch()
        // The agent writes each hit into layer as an annotation whose customData is the hit's
        // SearchResultItem and whose locator equals the item's locator.
        val agent = search.createSearchAgent(layer)
        // "night": once in chapter 1, twice in chapter 2; "keeper": twice in chapter 1.
        agent.query = search.createTextQuery("night")
        idleMain()
        val hits = layer.getAnnotations().map { it.customData as SearchResultItem }
        assertEquals(listOf(0, 1, 1), hits.map { it.readerDocumentIndexInSpine })
        assertEquals(hits.map { it.locator }, layer.getAnnotations().map { it.locator })
        val clicked = ArrayList<Any?>()
        layer.addOnAnnotationClickListener { annotation, _ -> clicked += annotation.customData }
        // The third hit's engine ids are found by its locator. The click then delivers that hit's
        // own item to the listener.
        view.engineLayers.find(hits[2].locator).let { (layerId, id) -> view.engineLayers.click(layerId, id, 1.0, 1.0) }
        idleMain()
        assertEquals(listOf(hits[2]), clicked)

        // A new query replaces the earlier hits, leaving only the two "keeper" annotations.
        agent.query = search.createTextQuery("keeper")
        idleMain()
        assertEquals(listOf("keeper", "keeper"), layer.getAnnotations().map { (it.customData as SearchResultItem).matchingText })
        search.destroySearchAgent(agent)
        // destroySearchAgent empties the app-side layer before idleMain runs. The engine's layers
        // are empty only once the queued messages have run.
        assertTrue(layer.getAnnotations().isEmpty())
        idleMain()
        assertFalse(view.engineLayers.layers.values.any { it.annotations.isNotEmpty() })
    }
}
