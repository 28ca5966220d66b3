package doc.model

/**
 * Builds the map from key to [ReadingDirection].
 */
internal object ReadingDirectionLookup : () -> HashMap<String, ReadingDirection> {
  /**
   * A repeated key would keep only the last enum value that uses it.
   */
  override fun invoke(): HashMap<String, ReadingDirection> {
    val lookup = HashMap<String, ReadingDirection>()
    for(value in ReadingDirection.values()) {
      lookup.put(value.key, value)
    }
    return lookup
  }
}
