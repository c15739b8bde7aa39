/*
 * Shows a mixed list in one RecyclerView: setRows copies any list into rows, getItemViewType
 * splits String section titles from items, and onBindViewHolder fills one or two text lines by the
 * row's class. Taps on item rows reach the OnRowClickListener with the row and its index, while
 * taps on titles are dropped.
 */
package com.zenrivo.stylemusicnokiax6.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;

import java.util.ArrayList;
import java.util.List;

import us.music.models.Album;
import us.music.models.Artist;
import us.music.models.Playlist;
import us.music.models.Song;

/**
 * Two-line rows of albums, artists, genres, playlists and songs. A String row is a section title.
 */
public final class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {

    /** A genre of the media store with the number of its songs. */
    public static final class Genre {
        public final long id;
        public final String name;
        public final int songCount;

        public Genre(long id, String name, int songCount) {
            this.id = id;
            this.name = name;
            this.songCount = songCount;
        }
    }

    /**
     * Receives the row object itself, so callers test its class to decide what to open.
     */
    public interface OnRowClickListener {
        void onRowClick(Object row, int position);
    }

    private final List<Object> rows = new ArrayList<>();
    private final OnRowClickListener listener;

    public RowAdapter(OnRowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the rows, so later changes to newRows do not reach the adapter until setRows is
     * called again.
     */
    public void setRows(List<?> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for section titles, 1 for every other row; onCreateViewHolder picks its layout from
        // this.
        return rows.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The one-line platform layout has no text2, so holders for titles get a null subtitle.
        int layout = viewType == 0 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object row = rows.get(position);
        String title;
        String subtitle = null;
        // Each type supplies its own second line: the artist for songs and albums, a song count
        // for artists and genres, none for playlists; unknown types show their String value, which
        // also covers the titles.
        if (row instanceof Song) {
            title = ((Song) row).getTitle();
            subtitle = ((Song) row).getArtist();
        } else if (row instanceof Album) {
            title = ((Album) row).getName();
            subtitle = ((Album) row).getArtist();
        } else if (row instanceof Artist) {
            title = ((Artist) row).getName();
            subtitle = songCount(holder, ((Artist) row).getSongCount());
        } else if (row instanceof Genre) {
            title = ((Genre) row).name;
            subtitle = songCount(holder, ((Genre) row).songCount);
        } else if (row instanceof Playlist) {
            title = ((Playlist) row).getName();
        } else {
            title = String.valueOf(row);
        }
        holder.title.setText(title);
        // Guards the one-line title layout; for playlists setText(null) clears text left by a
        // recycled holder.
        if (holder.subtitle != null) {
            holder.subtitle.setText(subtitle);
        }
    }

    private static String songCount(Holder holder, int count) {
        // Formats the count with the browse_song_count string of the row's own context.
        return holder.itemView.getContext().getString(R.string.browse_song_count, count);
    }

    final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView subtitle;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
            subtitle = (TextView) itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is NO_POSITION while the row is being removed or rebound, and
            // title rows are not clickable.
            if (position != RecyclerView.NO_POSITION && !(rows.get(position) instanceof String)) {
                listener.onRowClick(rows.get(position), position);
            }
        }
    }
}
