/*
 * Returns one fixed store page address as a constant string.
 */
package app.ui.compose;

public final class PlayStoreLinks {
    public final String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=us.zoom.videomeetings";
    }
}
