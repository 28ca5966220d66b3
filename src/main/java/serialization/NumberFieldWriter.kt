package serialization

import com.fasterxml.jackson.core.JsonGenerator

/**
 * Writes a number whose field name the caller has already written, then the name of the next field
 * and the opening brace of that field's object. The caller writes the object's members and closes it.
 */
object NumberFieldWriter {
    /**
     * For example, value 3 and "x" after the caller's "n" give "n":3,"x":{ with the object left
     * open.
     */
    fun write(generator: JsonGenerator, value: Int, nextFieldName: String) {
        generator.writeNumber(value)
        generator.writeFieldName(nextFieldName)
        generator.writeStartObject()
    }
}
