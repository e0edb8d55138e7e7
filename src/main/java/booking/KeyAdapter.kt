package booking

object KeyAdapter: e4.a_2<Provider.ProviderState> {
    /**
     * With a single name, index 0 is the only case read, and any other value ends the loop.
     */
    private val KEY_NAMES = listOf("key")

    override fun a(reader: i4.f_2, customScalarAdapters: e4.n_2): Provider.ProviderState {
        var _key: String? = null
        while (true) {
            when (reader.b2(KEY_NAMES)) {
                0 -> _key = e4.b_2.a.a(reader, customScalarAdapters)
                else -> break
            }
        }

        // key is the only field and is checked.
        if(_key == null) e4.f_2.a(reader, "key")

        return Provider.ProviderState(key = _key)
    }

    override fun b(writer: i4.g_2, customScalarAdapters: e4.n_2, value: Provider.ProviderState) {
        writer.T("key")
        e4.b_2.a.b(writer, customScalarAdapters, value.key)
    }
}
