package us.music.listeners;

import android.view.View;

import us.music.models.Song;

/**
 * Taps on the rows of a song list.
 */
public interface ItemClickListener {

    /**
     * The row's overflow button was tapped; view anchors the menu.
     */
    void onItemMenu(View view, Song song, int position);

    void onItemClick(int position);

    /**
     * @return true when the long press was handled
     */
    boolean onItemLongClick(int position);
}
