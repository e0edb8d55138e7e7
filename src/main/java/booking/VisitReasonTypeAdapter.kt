package booking

object VisitReasonTypeAdapter: e4.a_2<VisitReasonType> {
    /**
     * Positions map to the when indices 0..3, so keep the list and the cases in step.
     */
    private val FIELD_NAMES: List<String> = listOf("id", "key", "name", "duration")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): VisitReasonType {
        var _id: String? = null
        var _key: String? = null
        var _name: String? = null
        var _duration: Int? = null

        while (true) {
            when (reader.b2(FIELD_NAMES)) {
                0 -> _id = e4.b_2.a.a(reader, customScalarAdapters)
                1 -> _key = e4.b_2.a.a(reader, customScalarAdapters)
                2 -> _name = e4.b_2.a.a(reader, customScalarAdapters)
                // duration goes through e4.b_2.b, not the e4.b_2.a used for the string fields, and
                // the write side matches.
                3 -> _duration = e4.b_2.b.a(reader, customScalarAdapters)
                else -> break
            }
        }

        // All four fields are checked, so none may be absent from the input.
        if(_id == null) e4.f_2.a(reader, "id")
        if(_key == null) e4.f_2.a(reader, "key")
        if(_name == null) e4.f_2.a(reader, "name")
        if(_duration == null) e4.f_2.a(reader, "duration")

        return VisitReasonType(
            id = _id,
            key = _key,
            name = _name,
            duration = _duration
        )
    }

    override fun b(
        writer: i4.g_2,
        customScalarAdapters: e4.n_2,
        value: VisitReasonType
    ) {
        writer.T("id")
        e4.b_2.a.b(writer, customScalarAdapters, value.id)
        writer.T("key")
        e4.b_2.a.b(writer, customScalarAdapters, value.key)
        writer.T("name")
        e4.b_2.a.b(writer, customScalarAdapters, value.name)
        writer.T("duration")
        e4.b_2.b.b(writer, customScalarAdapters, value.duration)
    }
}
