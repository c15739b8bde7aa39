/*
 * Reduces scroll-state changes to one onScrollStart and one onScrollEnd per scroll, with the
 * scrolling flag remembering which was last sent.
 */
package us.music.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Tells when a list starts scrolling and when it comes to rest.
 */
public abstract class SwipeCallback extends RecyclerView.OnScrollListener {

    private boolean scrolling;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (scrolling) {
                scrolling = false;
                onScrollEnd();
            }
        } else if (!scrolling) {
            scrolling = true;
            onScrollStart();
        }
    }

    public abstract void onScrollStart();

    public abstract void onScrollEnd();
}
