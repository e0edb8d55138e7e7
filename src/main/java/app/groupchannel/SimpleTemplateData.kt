/*
 * Holds a template key paired with a map of untyped variables.
 */
package app.groupchannel

data class SimpleTemplateData(val key: String, val variables: Map<*,*>) {

}
