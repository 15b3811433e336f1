/*
 * A Gson type adapter that writes LocalDateTime with toString and reads it back with
 * LocalDateTime.parse. JSON null stays null in both directions.
 */
package com.telvavik.deliveryguru.data.api.models

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.LocalDateTime

/** ISO-8601 text for java.time fields: Gson cannot reflect into java.time classes on JDK 17. */
class LocalDateTimeJson : TypeAdapter<LocalDateTime?>() {
    override fun write(out: JsonWriter, value: LocalDateTime?) {
        if (value == null) out.nullValue() else out.value(value.toString())
    }

    override fun read(reader: JsonReader): LocalDateTime? {
        if (reader.peek() == JsonToken.NULL) {
            // The null token must be consumed; otherwise the reader stays on it and the next read
            // fails.
            reader.nextNull()
            return null
        }
        // parse accepts only ISO local date-time text, meaning a date and a time with no offset.
        // Anything else throws DateTimeParseException.
        return LocalDateTime.parse(reader.nextString())
    }
}
