/*
 * Lists module kinds, each with a key and a shortcut prefix. For example, Core.getValue("x")
 * yields "cx", and None returns the value unchanged.
 */
package listeners

enum class ModuleType(private val key: String, private val shortCut: String) {
    None("none", ""),
    Core("core", "c"),
    UIKit("sb_uikit", "u"),
    AIAgent("ai_agent", "a");

    fun getValue(value: String): String {
        return shortCut + value
    }

    companion object
}
