/*
 * Converts a Provider to and from Apollo JSON one field at a time. fromJson fills nine local
 * variables in whatever order the fields arrive, then rejects the object if any required field is
 * absent. toJson writes all nine names in a fixed order. Nested values go through
 * PayersListAdapter, IdentifiersAdapter and KeyAdapter, each wrapped by obj() so the object braces
 * are handled around their field calls.
 */
package booking

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.BooleanAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj

object ProviderAdapter: Adapter<Provider> {
    /**
     * The position of each name is the index selectName returns, so this list must stay in step
     * with the when branches; moving avatar before title would swap their values.
     */
    private val FIELD_NAMES = listOf("id", "active", "firstName", "lastName", "title", "avatar", "payersList", "identifiers", "states")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Provider {
        var _id: String? = null
        var _active: Boolean? = null
        var _firstName: String? = null
        var _lastName: String? = null
        var _title: String? = null
        var _avatar: String? = null
        var _payersList: List<Provider.PayersList?>? = null
        var _identifiers: Provider.Identifiers? = null
        var _states: List<Provider.ProviderState?>? = null

        // A name that appears twice keeps its last value, and the loop stops once selectName
        // returns an index that none of the branches handles.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _active = BooleanAdapter.fromJson(reader, customScalarAdapters)
                2 -> _firstName = StringAdapter.fromJson(reader, customScalarAdapters)
                3 -> _lastName = StringAdapter.fromJson(reader, customScalarAdapters)
                4 -> _title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                5 -> _avatar = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // The inner nullable() lets single elements be null and the outer nullable() lets
                // the whole list be null, so [null, {...}] keeps a null entry.
                6 -> _payersList = PayersListAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                // There is no nullable() wrapper here, which matches identifiers being required
                // below.
                7 -> _identifiers = IdentifiersAdapter.obj().fromJson(reader, customScalarAdapters)
                8 -> _states = KeyAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // title, avatar, payersList and states may be missing and stay null, while a missing value
        // for any of these five makes missingField throw.
        if(_id == null) missingField(reader, "id")
        if(_active == null) missingField(reader, "active")
        if(_firstName == null) missingField(reader, "firstName")
        if(_lastName == null) missingField(reader, "lastName")
        if(_identifiers == null) missingField(reader, "identifiers")

        return Provider(
            id = _id,
            active = _active,
            firstName = _firstName,
            lastName = _lastName,
            title = _title,
            avatar = _avatar,
            payersList = _payersList,
            identifiers = _identifiers,
            states = _states
        )
    }

    /**
     * Every field name is written even when its value is null, so the output always carries all
     * nine keys.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Provider) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("active")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.active)
        writer.name("firstName")
        StringAdapter.toJson(writer, customScalarAdapters, value.firstName)
        writer.name("lastName")
        StringAdapter.toJson(writer, customScalarAdapters, value.lastName)
        writer.name("title")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
        writer.name("avatar")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatar)
        writer.name("payersList")
        PayersListAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.payersList)
        writer.name("identifiers")
        IdentifiersAdapter.obj().toJson(writer, customScalarAdapters, value.identifiers)
        writer.name("states")
        KeyAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.states)
    }
}
