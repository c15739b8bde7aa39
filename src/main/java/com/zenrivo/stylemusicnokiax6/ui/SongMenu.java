/*
 * Shows a popup menu for one song row and turns each choice into a call on the hosting activity:
 * queueing the song next or last, editing its details, or browsing its album or artist. The menu
 * is built on each call and shown through MenuHelper.
 */
package com.zenrivo.stylemusicnokiax6.ui;

import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.activities.BaseMusicServiceActivity;

import us.music.models.Song;
import us.music.utils.MenuHelper;

/**
 * The menu of a song row in the library and browse lists.
 */
public final class SongMenu {

    /**
     * Only the static show method is used, so no instances are made.
     */
    private SongMenu() {
    }

    public static void show(final BaseMusicServiceActivity activity, View anchor, final Song song) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        Menu items = menu.getMenu();
        // Each item's string resource is its id too.
        items.add(0, R.string.play_next, 1, R.string.play_next);
        items.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        items.add(0, R.string.details, 1, R.string.details);
        items.add(0, R.string.go_album, 1, R.string.go_album);
        items.add(0, R.string.go_artist, 1, R.string.go_artist);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play_next:
                        // The two number pairs match the enqueue action codes of the service: 1
                        // puts songs after the playing one, 2 at the end of the queue.
                        activity.playSongFrom(song, 1, 1);
                        break;
                    case R.string.add_to_queue:
                        activity.playSongFrom(song, 2, 2);
                        break;
                    case R.string.details:
                        activity.editSongInfo(song);
                        break;
                    case R.string.go_album:
                        activity.browseAlbum(song);
                        break;
                    case R.string.go_artist:
                        activity.browseArtist(song);
                        break;
                }
                // Returns true for every item, marking the click as handled even for ids the
                // switch does not list.
                return true;
            }
        });
        MenuHelper.show(activity, menu);
    }
}
