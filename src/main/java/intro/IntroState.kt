/*
 * The private constructor makes initial the single instance every caller shares.
 */
package intro

import app.core.base.ViewState

/**
 * The intro draws only fixed pages (IntroPage), so its state holds no values.
 */
class IntroState private constructor() : ViewState {
    companion object {
        val initial = IntroState()
    }
}
