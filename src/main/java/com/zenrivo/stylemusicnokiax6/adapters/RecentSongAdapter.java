package com.zenrivo.stylemusicnokiax6.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.music.models.Song;

/**
 * The song list behind the short song lists (most played, recently added, recently played):
 * the rows are the songs in list order and each row's id is its song's id.
 */
public abstract class RecentSongAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final List<Song> songs = new ArrayList<>();

    protected RecentSongAdapter(List<Song> songs) {
        this.songs.addAll(songs);
    }

    public void updateSongs(List<Song> newSongs) {
        List<Song> copy = new ArrayList<>(newSongs);
        songs.clear();
        songs.addAll(copy);
    }

    public void clear() {
        songs.clear();
        notifyDataSetChanged();
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void removeSong(Song song) {
        int position = songs.indexOf(song);
        if (position >= 0) {
            songs.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return songs.get(position).getId();
    }
}
