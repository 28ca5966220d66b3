/*
 * Builds the lookup from each SyncMediaReaderViewSynchronizationMethod string value to its
 * constant, which that enum's companion passes to lazy() for use by parse.
 */
package com.telnetro.readingsystem.base

internal object ReaderViewSynchronizationMethodValueMapInitializer : () -> HashMap<String, SyncMediaReaderViewSynchronizationMethod> {
    override fun invoke(): HashMap<String, SyncMediaReaderViewSynchronizationMethod> {
        val valueMap = HashMap<String, SyncMediaReaderViewSynchronizationMethod>()
        val instances = SyncMediaReaderViewSynchronizationMethod.values()

        for  (instance in instances) {
            // If two constants shared a value, only the later one would remain in the map.
            valueMap[instance.value] = instance
        }

        return valueMap
    }
}
