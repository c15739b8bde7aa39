/*
 * A single test that moving an entry in QueueAdapter carries its stable id with it, even when the
 * queue holds the same song twice.
 */
package com.zenrivo.stylemusicnokiax6.adapters;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import us.music.listeners.ItemClickListener;
import us.music.models.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class QueueAdapterTest {

    /**
     * The drag and swipe managers take the adapter, and a moved entry keeps its id while the
     * entries it passes shift by one, so the same song twice in the queue stays two rows.
     */
    @Test
    public void moveKeepsEachEntrysStableId() {
        // Song ids 7, 8, 7 put one song in the queue twice, so row ids cannot simply be song ids.
        ArrayList<Song> songs = new ArrayList<>();
        Song first = song(7);
        songs.add(first);
        songs.add(song(8));
        songs.add(song(7));
        // No clicks happen here, so every listener method is empty. The null arguments are never
        // touched by the calls that follow.
        QueueAdapter adapter = new QueueAdapter(null, songs, null, new ItemClickListener() {
            @Override
            public void onItemMenu(View view, Song song, int position) {
            }

            @Override
            public void onItemClick(int position) {
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        // init is called before wrapping and before any id is read, as the real list does.
        adapter.init();
        new RecyclerViewSwipeManager().createWrappedAdapter(
                new RecyclerViewDragDropManager().createWrappedAdapter(adapter));
        // Ids are taken before the move, so they can be matched to where each entry ends up.
        long[] ids = {adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2)};

        // Moving row 0 to row 2 turns [7 first, 8, 7 second] into [8, 7 second, 7 first]. The two
        // rows it passes each shift up by one.
        adapter.moveItem(first, 0, 2);

        assertEquals(ids[1], adapter.getItemId(0));
        assertEquals(ids[2], adapter.getItemId(1));
        assertEquals(ids[0], adapter.getItemId(2));
        // assertSame checks that it is the very first Song object, not the other entry with the
        // same id 7.
        assertSame(first, adapter.getItem(2));
    }

    /**
     * Only the id differs between songs: it goes into the title and the file path. Everything else
     * is fixed.
     */
    private static Song song(long id) {
        return new Song(id, "T" + id, "Artist", "Album", 1000, 1, "0:01", 1, "/m/" + id + ".mp3", null, 0);
    }
}
