/*
 * Decodes and encodes the top-level data of VisitReasonsQuery, whose single required field
 * visitReasons is a JSON array of visit reason objects handled by VisitReasonAdapter. A missing
 * visitReasons key throws through missingField, while an empty array gives an empty list.
 */
package app.booking.adapter

import app.booking.graphql.VisitReasonsQuery
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

class VisitReasonsAdapter private constructor() : Adapter<VisitReasonsQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VisitReasonsQuery.Data {
        var visitReasons: List<VisitReasonsQuery.VisitReason?>? = null

        while (true) {
            when (reader.selectName(VisitReasonsAdapter.keys)) {
                // The chain works from the outside in: list() walks the array, and nullable()
                // keeps null elements as null. obj(true) opens each element's object and buffers
                // it on read, which lets VisitReasonAdapter rewind within it.
                0 -> visitReasons = VisitReasonAdapter.instance.obj(true).nullable().list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return VisitReasonsQuery.Data(
                visitReasons = visitReasons ?: missingField(reader, "visitReasons")
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VisitReasonsQuery.Data) {
        writeValue(writer, customScalarAdapters, value)
    }

    private fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VisitReasonsQuery.Data) {
        writer.name("visitReasons")
        VisitReasonAdapter.instance.obj(true).nullable().list().toJson(writer, customScalarAdapters, value.visitReasons)
    }

    companion object {
        val instance: VisitReasonsAdapter = VisitReasonsAdapter()
        private val keys = listOf("visitReasons")
    }
}
