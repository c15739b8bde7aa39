/*
 * Handles the popup menu of one queue row. Each menu item's id is a string resource id, and each
 * known id runs one action on the row's song through the play queue activity.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.utils.PlaylistUtils;

import us.music.models.Song;

final class QueueItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PlayQueueActivity activity;
    final Song song;
    /**
     * The row's queue index when the menu was built; only the remove action uses it.
     */
    final int position;

    QueueItemMenuListener(PlayQueueActivity activity, Song song, int position) {
        this.activity = activity;
        this.song = song;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.add_to_playlist:
                // Adding to a playlist needs only the song id and goes through PlaylistUtils, not
                // the activity.
                PlaylistUtils.addToPlaylist(activity, song.getId());
                break;
            case R.string.delete:
                activity.confirmDelete(song);
                break;
            case R.string.go_album:
                activity.browseAlbum(song);
                break;
            case R.string.go_artist:
                activity.browseArtist(song);
                break;
            case R.string.play:
                activity.playSong(song);
                break;
            case R.string.remove:
                activity.removeFromQueue(position);
                break;
            case R.string.share:
                activity.shareSong(song);
                break;
        }
        // False marks the click as not consumed. An id that matches no case falls through the
        // switch and runs nothing.
        return false;
    }
}
