/*
 * Maps each SyncMediaRangeSeekBehavior value string to its constant, for that enum's lazily built
 * parse lookup.
 */
package com.telnetro.readingsystem.base

internal object SeekBehaviorValueMapInitializer : () -> HashMap<String, SyncMediaRangeSeekBehavior> {
    override fun invoke(): HashMap<String, SyncMediaRangeSeekBehavior> {
        val valueMap = HashMap<String, SyncMediaRangeSeekBehavior>()
        val instances = SyncMediaRangeSeekBehavior.values()

        for  (instance in instances) {
            // A string with no entry here makes parse throw an IOException.
            valueMap[instance.value] = instance
        }

        return valueMap
    }
}
