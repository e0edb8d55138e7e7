/*
 * Installs Compose content as an activity's content view, reusing a ComposeView already placed
 * there. setContent checks the first child of the window's content frame. If it is a ComposeView,
 * only its parent composition and content are replaced. Otherwise a new ComposeView is built, the
 * decor view gets lifecycle, ViewModel-store and saved-state owners, and the view is set with
 * wrap-content params.
 */
package app.activity;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.CompositionContext;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@SuppressWarnings("unused")
public abstract class ComposeContent {

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
     */
    private static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(-2, -2);

    public static final void setContent(ComponentActivity activity, CompositionContext parent, Function2<? super Composer, ? super Integer, Unit> content) {
        ComposeView composeView;
        View childAt = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        if (childAt instanceof ComposeView) {
            composeView = (ComposeView) childAt;
        } else {
            composeView = null;
        }
        if (composeView != null) {
            composeView.setParentCompositionContext(parent);
            composeView.setContent(content);
        } else {
            // attrs and defStyleAttr at their defaults, null and 0.
            composeView = new ComposeView(activity, null, 0);
            composeView.setParentCompositionContext(parent);
            composeView.setContent(content);
            // Owners go on the decor view before setContentView attaches the ComposeView, because
            // Compose finds them through the view tree once the view is attached.
            ensureViewTreeOwners(activity);
            activity.setContentView(composeView, WRAP_CONTENT_PARAMS);
        }
    }

    public static /* synthetic */ void setContent$default(ComponentActivity activity, CompositionContext parent, Function2<? super Composer, ? super Integer, Unit> content, int mask, Object marker) {
        // Bit 0 of mask set means parent was omitted and defaults to null; marker is ignored.
        if ((mask & 1) != 0) {
            parent = null;
        }
        setContent(activity, parent, content);
    }

    private static void ensureViewTreeOwners(ComponentActivity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Each owner is set only when absent, so one already present on the decor view is kept.
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            ViewTreeLifecycleOwner.set(decorView, activity);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            ViewTreeViewModelStoreOwner.set(decorView, activity);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            ViewTreeSavedStateRegistryOwner.set(decorView, activity);
        }
    }
}
