package app.appointments.confirm

import app.core.base.ViewState
import app.model.Insurance

/**
 * Starts loading so the screen shows progress before init fills categories.
 */
data class CategoryViewState(
    val isLoading: Boolean = true,
    val categories: List<Insurance> = emptyList(),
) : app.core.mvi.ViewState
