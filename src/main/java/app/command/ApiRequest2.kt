/*
 * The GET side of the request family; ChannelListRequest fills both params and filters, the latter
 * holding the list values.
 */
package app.command

/**
 * A GET request: adds params and list params (filters) to the base envelope.
 */
interface ApiRequest2 : ApiRequest {

    /**
     * Params default to null while filters default to an empty map, so only params need a null
     * check.
     */
    fun getParams(): Map<String, String>? = null

    val filters: Map<String, Any> get() = emptyMap()
}
