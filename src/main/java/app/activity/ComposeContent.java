package app.activity;

import Q.p_2;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.r0_2;
import androidx.lifecycle.V_2;
import androidx.lifecycle.W_2;

import j3.m_2;

@SuppressWarnings("unused")
public abstract class ComposeContent {

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
     */
    private static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(-2, -2);

    public static final void setContent(c.j_2 activity, p_2 parent, Ka.p_2 content) {
        r0_2 composeView;
        // A compose view already present as the first child of the content frame is reused, so a
        // repeat call only swaps parent and content.
        View childAt = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        if (childAt instanceof r0_2) {
            composeView = (r0_2) childAt;
        } else {
            composeView = null;
        }
        if (composeView != null) {
            composeView.setParentCompositionContext(parent);
            composeView.setContent(content);
        } else {
            // Kotlin default-argument form: mask 6 is binary 110, which leaves the second and
            // third constructor parameters at their defaults.
            composeView = new r0_2(activity, null, 0, 6, null);
            composeView.setParentCompositionContext(parent);
            composeView.setContent(content);
            // Owners are set on the decor view before setContentView, so the new view finds them
            // once attached.
            ensureViewTreeOwners(activity);
            activity.setContentView(composeView, WRAP_CONTENT_PARAMS);
        }
    }

    public static /* synthetic */ void setContent$default(c.j_2 activity, p_2 parent, Ka.p_2 content, int mask, Object marker) {
        // Bit 0 of mask means parent was omitted, so it falls back to null.
        if ((mask & 1) != 0) {
            parent = null;
        }
        setContent(activity, parent, content);
    }

    /**
     * Only missing owners are filled in. Owners already on the decor view are kept.
     */
    private static void ensureViewTreeOwners(c.j_2 activity) {
        View decorView = activity.getWindow().getDecorView();
        if (V_2.a(decorView) == null) {
            V_2.b(decorView, activity);
        }
        if (W_2.a(decorView) == null) {
            W_2.b(decorView, activity);
        }
        if (m_2.a(decorView) == null) {
            m_2.b(decorView, activity);
        }
    }
}
