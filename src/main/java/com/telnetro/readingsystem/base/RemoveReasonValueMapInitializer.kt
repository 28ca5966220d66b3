/*
 * Builds the map from value string to constant that SyncMediaRangePlaybackRemoveReason.parse
 * reads, created once through lazy() on the first lookup.
 */
package com.telnetro.readingsystem.base

internal object RemoveReasonValueMapInitializer : () -> HashMap<String, SyncMediaRangePlaybackRemoveReason> {
    override fun invoke(): HashMap<String, SyncMediaRangePlaybackRemoveReason> {
        val valueMap = HashMap<String, SyncMediaRangePlaybackRemoveReason>()
        val instances = SyncMediaRangePlaybackRemoveReason.values()

        for  (instance in instances) {
            // Keys are the value strings, not the enum names, though the two are the same for
            // every constant shown.
            valueMap[instance.value] = instance
        }

        return valueMap
    }
}
