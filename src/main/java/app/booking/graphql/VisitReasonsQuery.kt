/*
 * Describes the VisitReasons query, which takes no variables and lists every visit reason through
 * the VisitReason fragment. VisitReasonsAdapter parses the response into Data, and each entry
 * keeps its __typename next to the fragment fields held in VisitReasonType.
 */
package app.booking.graphql

import app.booking.adapter.VisitReasonsAdapter
import booking.VisitReasonType
import app.collections.CollectionUtils2
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj

class VisitReasonsQuery : Query<VisitReasonsQuery.Data> {
  override fun document(): String = document

  /**
   * Left empty because the document declares no variables, so there is nothing to write.
   */
  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
  }

  override fun adapter(): Adapter<Data> = VisitReasonsAdapter.instance.obj()

  override fun id(): String = "006fa7c60a5caedbea411ece14947807d0d750adc2d320aa41f38f0da31707da"

  override fun name(): String = "VisitReasons"

  override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Query").build()).build()

  /**
   * The class holds no state, so every instance equals every other instance of the same class;
   * hashCode below returns the class hash so that equal instances hash alike.
   */
  override fun equals(other: Any?): Boolean = other != null && other.javaClass == this.javaClass

  override fun hashCode(): Int = VisitReasonsQuery::class.hashCode()

  data class Data(
    val visitReasons: List<VisitReason?>,
  ) : Query.Data {
    fun visitReasonsCopy(): List<VisitReason> = CollectionUtils2.copyList(visitReasons)
  }

  data class VisitReason(
    val __typename: String,
    val visitReason: VisitReasonType,
  )

  companion object {
    val document: String
      get() = "query VisitReasons { visitReasons { __typename ...VisitReason } }  fragment VisitReason on VisitReason { id key name duration }"
  }
}
