package nh

/**
 * A set of options to select from a buffer, encoded as a trie; m returns the trie.
 */
class r_2(private val trie: IntArray) {
    fun m(): IntArray = trie
}
