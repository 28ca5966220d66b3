/*
 * Finds which segment of an okio SegmentedByteString holds a byte offset by binary searching its
 * directory, whose first segments.size entries are cumulative segment end offsets.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.buffer

import okio.SegmentedByteString

object SegmentUtils {

    /**
     * Searching offset+1 puts a segment's last byte on an exact hit, e.g. directory [3,7]: offset
     * 2 finds index 0, while offset 3 misses with insertion point 1; inv() undoes the -lower-1
     * encoding.
     */
    fun SegmentedByteString.findSegmentIndex(offset: Int) =
        SegmentUtils.binarySearchInts(
            array = directory,
            value = offset + 1,
            startIndex = 0,
            endIndex = segments.size
        ).let { if (it < 0) it.inv() else it }

    fun binarySearchInts(array: IntArray, value: Int, startIndex: Int, endIndex: Int): Int {
        var lower = startIndex
        var higher = endIndex - 1

        while (lower <= higher) {
            val middle = (lower + higher) ushr 1
            val midValue = array[middle]
            if (midValue < value) lower = middle + 1
            else if (midValue > value) higher = middle - 1
            else return middle
        }

        return -lower - 1
    }

}
