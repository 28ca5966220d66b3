/*
 * Drives SharedSlotPool with a minimal slot that is either taken or free and may hold one waiting
 * continuation. It checks that allocation hands out distinct slots, that freeing resumes the
 * returned waiter and makes the slot reusable, and that the slot array grows.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SharedSlotPoolTest {
    class Slot : SharedFlowSlot() {
        var taken = false
        var waiter: Continuation<Unit>? = null
        /**
         * Gives true only if the slot was free, and marks it taken either way.
         */
        override fun tryAllocate(pool: SharedSlotPool) = !taken.also { taken = true }
        override fun freeAndTakeWaiters(pool: SharedSlotPool): Array<Continuation<Unit>?> {
            taken = false
            // Hands back the waiter once and clears it, so a later free resumes nothing.
            return arrayOf(waiter.also { waiter = null })
        }
    }

    class Pool : SharedSlotPool() {
        override fun createSlot() = Slot()
        override fun newSlotArray(size: Int) = arrayOfNulls<SharedFlowSlot>(size)
        fun take() = allocateSlot() as Slot
        fun free(slot: Slot) = freeSlot(slot)
        fun size() = getSlots()!!.size
    }

    @Test
    fun allocatesGrowsFreesAndResumesWaiters() {
        val pool = Pool()
        val a = pool.take()
        val b = pool.take()
        assertNotSame(a, b)
        var resumed = false
        a.waiter = Continuation(EmptyCoroutineContext) { resumed = true }
        pool.free(a)
        assertTrue(resumed)
        assertSame(a, pool.take())

        // Slot a was reused, so c has to be a newly created slot.
        val c = pool.take()
        // With three slots in use, the array is expected to hold 4.
        assertEquals(4, pool.size())
        assertTrue(c !== a && c !== b && c.taken)
    }
}
