/*
 * Parses and writes one visit reason entry whose fragment fields share the object with __typename.
 * fromJson reads __typename, rewinds, and lets VisitReasonTypeAdapter parse the same object, then
 * joins the two results. toJson writes __typename and then the fragment's fields into the same
 * object. The private constructor leaves instance as the only adapter.
 */
package app.booking.adapter

import app.booking.graphql.VisitReasonsQuery
import booking.VisitReasonTypeAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

/**
 * Reads one entry of the visitReasons list: a __typename plus the VisitReason fragment fields from
 * the same object.
 */
class VisitReasonAdapter private constructor() : Adapter<VisitReasonsQuery.VisitReason> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VisitReasonsQuery.VisitReason {
        var typeName: String? = null

        // Reads names while selectName returns 0. Any other result ends the loop.
        while (true) {
            when (reader.selectName(VisitReasonAdapter.keys)) {
                // If __typename comes again, the later value replaces the earlier one.
                0 -> typeName = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // The rewind lets VisitReasonTypeAdapter read the whole object from its start.
        reader.rewind()
        // Parses the fragment from the start of the object, including __typename.
        val value = VisitReasonTypeAdapter.fromJson(reader, customScalarAdapters)

        // When __typename was never read, missingField throws and names the missing field.
        return VisitReasonsQuery.VisitReason(
                __typename = typeName ?: missingField(reader, "__typename"),
                visitReason = value,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VisitReasonsQuery.VisitReason) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

        // The fragment's fields follow __typename in the same object, which is the layout fromJson
        // expects.
        VisitReasonTypeAdapter.toJson(writer, customScalarAdapters, value.visitReason)
    }

    companion object {
        /**
         * The shared adapter that callers use.
         */
        val instance: VisitReasonAdapter = VisitReasonAdapter()
        /**
         * Holds a single name, so index 0 in fromJson means __typename.
         */
        private val keys = listOf("__typename")
    }
}
