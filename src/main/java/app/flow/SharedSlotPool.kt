/*
 * Hands out reusable slots from an array that is created lazily and grows by doubling, all under a
 * lock on the pool, and takes slots back. allocateSlot scans round-robin from nextIndex, creating
 * missing slots, until one accepts tryAllocate. freeSlot decrements the count and resumes the
 * continuations the freed slot returns, after the lock is released.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract class SharedSlotPool {
    private var nextIndex = 0
    protected abstract fun createSlot(): SharedFlowSlot
    protected abstract fun newSlotArray(size: Int): Array<SharedFlowSlot?>
    private var slots: Array<SharedFlowSlot?>? = null
    private var count = 0

    protected fun getSlots(): Array<SharedFlowSlot?>? = slots

    protected fun allocateSlot(): SharedFlowSlot = synchronized(this) {
        val slots = when (val curSlots = slots) {
            null -> newSlotArray(2).also { slots = it }
            else -> if (count < curSlots.size) curSlots else {
                // Grows only when every counted slot is in use. For example, a full array of 2
                // becomes 4, with the old slots kept at their indexes.
                curSlots.copyOf(curSlots.size * 2).also { slots = it }
            }
        }
        var index = nextIndex
        var slot: SharedFlowSlot
        while (true) {
            slot = slots[index] ?: createSlot().also { slots[index] = it }
            index++
            if (index >= slots.size) index = 0
            if (slot.tryAllocate(this)) break // allocated
        }
        // The next search starts just after the slot taken, wrapping to 0 at the end.
        nextIndex = index
        count++
        slot
    }

    protected fun freeSlot(slot: SharedFlowSlot) {
        val cEmitters: Array<Continuation<Unit>?> = synchronized(this) {
            count--
            if (count == 0) nextIndex = 0 // reset search index for slots on the last free
            slot.freeAndTakeWaiters(this)
        }
        for (cEmitter in cEmitters) cEmitter?.resume(Unit)
    }
}
