/*
 * Value class with read-only fields for a template's type, key, fallback text, variable maps and
 * options.
 */
package app.groupchannel

data class TemplateMessageData(
    val type: String,
    val key: String,
    val fallbackMessage: String?,
    val variables: Map<*, *>,
    val viewVariables: Map<*, *>,
    val containerOptions: ContainerOptions
)
