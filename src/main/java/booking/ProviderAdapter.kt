package booking

object ProviderAdapter: e4.a_2<Provider> {
    /**
     * Each name's position is the index matched in the when below, so reorder the list and the
     * cases together.
     */
    private val FIELD_NAMES = listOf("id", "active", "firstName", "lastName", "title", "avatar", "payersList", "identifiers", "states")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): Provider {
        var _id: String? = null
        var _active: Boolean? = null
        var _firstName: String? = null
        var _lastName: String? = null
        var _title: String? = null
        var _avatar: String? = null
        var _payersList: List<Provider.PayersList?>? = null
        var _identifiers: Provider.Identifiers? = null
        var _states: List<Provider.ProviderState?>? = null

        // The loop runs until a value other than 0..8 comes back; a field absent from the input
        // leaves its variable null.
        while (true) {
            when (reader.b2(FIELD_NAMES)) {
                0 -> _id = e4.b_2.a.a(reader, customScalarAdapters)
                1 -> _active = e4.b_2.f.a(reader, customScalarAdapters)
                2 -> _firstName = e4.b_2.a.a(reader, customScalarAdapters)
                3 -> _lastName = e4.b_2.a.a(reader, customScalarAdapters)
                4 -> _title = e4.b_2.i.a(reader, customScalarAdapters)
                5 -> _avatar = e4.b_2.i.a(reader, customScalarAdapters)
                // The same wrapper chain is used on the write side for payersList, so change both
                // together.
                6 -> _payersList = e4.b_2.b(e4.b_2.a(e4.b_2.b(e4.b_2.d(PayersListAdapter, false, 1, null)))).a(reader, customScalarAdapters)
                7 -> _identifiers = e4.b_2.d(IdentifiersAdapter, false, 1, null).a(reader, customScalarAdapters)
                8 -> _states = e4.b_2.b(e4.b_2.a(e4.b_2.b(e4.b_2.d(KeyAdapter, false, 1, null)))).a(reader, customScalarAdapters)
                else -> break
            }
        }

        // Only id, active, firstName, lastName and identifiers are checked here; title, avatar,
        // payersList and states may stay null.
        if(_id == null) e4.f_2.a(reader, "id")
        if(_active == null) e4.f_2.a(reader, "active")
        if(_firstName == null) e4.f_2.a(reader, "firstName")
        if(_lastName == null) e4.f_2.a(reader, "lastName")
        if(_identifiers == null) e4.f_2.a(reader, "identifiers")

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
     * Every field is written in FIELD_NAMES order, the nullable ones included.
     */
    override fun b(writer: i4.g_2, customScalarAdapters: e4.n_2, value: Provider) {
        writer.T("id")
        e4.b_2.a.b(writer, customScalarAdapters, value.id)
        writer.T("active")
        e4.b_2.f.b(writer, customScalarAdapters, value.active)
        writer.T("firstName")
        e4.b_2.a.b(writer, customScalarAdapters, value.firstName)
        writer.T("lastName")
        e4.b_2.a.b(writer, customScalarAdapters, value.lastName)
        writer.T("title")
        e4.b_2.i.b(writer, customScalarAdapters, value.title)
        writer.T("avatar")
        e4.b_2.i.b(writer, customScalarAdapters, value.avatar)
        writer.T("payersList")
        e4.b_2.b(e4.b_2.a(e4.b_2.b(e4.b_2.d(PayersListAdapter, false, 1, null)))).b(writer, customScalarAdapters, value.payersList)
        writer.T("identifiers")
        e4.b_2.d(IdentifiersAdapter, false, 1, null).b(writer, customScalarAdapters, value.identifiers)
        writer.T("states")
        e4.b_2.b(e4.b_2.a(e4.b_2.b(e4.b_2.d(KeyAdapter, false, 1, null)))).b(writer, customScalarAdapters, value.states)
    }
}
