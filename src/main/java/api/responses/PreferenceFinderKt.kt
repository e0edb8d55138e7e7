/*
 * Returns the first preference whose name equals name.name, or null otherwise.
 */
package api.responses

fun List<PreferenceResponse>.findByName(name: NetworkReceiver): PreferenceResponse? = find { it.name == name.name }
