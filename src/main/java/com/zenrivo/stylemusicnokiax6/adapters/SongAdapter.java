/*
 * Binds a list of songs, held by RecentSongAdapter, to rows of a layout fixed when the adapter is
 * built. It marks each row whose song id matches the service's current audio id. The playing id
 * and play state are read from the service at construction and on refreshPlayback. Rows forward
 * clicks, long clicks and the menu button to one SongClickListener.
 */
package com.zenrivo.stylemusicnokiax6.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.artwork.ArtworkLoader;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import java.util.List;

import us.music.listeners.SongClickListener;
import us.music.models.Song;
import us.music.util.ArtworkUtils;

/**
 * Song rows, simple or as cards as the "song_layout" setting (0 simple, 1 cards) reads when the
 * adapter is made. The playing song's row is marked with a play or pause sign.
 */
public class SongAdapter extends RecentSongAdapter<SongAdapter.SongHolder> {

    private final AppCompatActivity activity;
    private final SongClickListener listener;
    /**
     * Read once, so a changed setting shows only in a new adapter. Any stored value but 1 gives
     * the simple rows.
     */
    private final int layout;
    /**
     * Compared with each song's id on bind, so every row of the same song in the list gets the
     * mark.
     */
    private long playingId;
    private boolean playing;

    public SongAdapter(AppCompatActivity activity, List<Song> songs, IMusicService service,
                       SongClickListener listener) {
        super(songs);
        this.activity = activity;
        this.listener = listener;
        this.layout = PreferenceManager.getDefaultSharedPreferences(activity).getInt("song_layout", 0) == 1
                ? R.layout.item_song_card : R.layout.item_song;
        updatePlayingId(service);
    }

    public long getPlayingId() {
        return playingId;
    }

    /** Reads the playing song and whether it plays, without redrawing. */
    public void updatePlayingId(IMusicService service) {
        // Both values come from the same service. The constructor calls this without redrawing,
        // since no rows are bound yet.
        playingId = MusicUtils.getCurrentAudioId(service);
        playing = MusicUtils.isPlaying(service);
    }

    /** Redraws the rows with the service's playing song and state. */
    public void refreshPlayback(Context context, IMusicService service) {
        updatePlayingId(service);
        // Redraws every row, because the mark may now belong to another song.
        notifyDataSetChanged();
    }

    /** Holds artwork loads while the list is scrolled. */
    public void pause() {
        ArtworkLoader.getInstance(activity).pauseLoads();
    }

    public void resume() {
        ArtworkLoader.getInstance(activity).resumeLoads();
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // Uses the same key rule as the queue rows, without high quality.
        ArtworkLoader.getInstance(activity).loadWithPlaceholder(holder.art,
                ArtworkUtils.getSongArtwork(false, song.getId(),
                        song.getArtist(), song.getAlbum(), song.getPath(), song.getArtUri()),
                2, song.getTitle());
        if (song.getId() == playingId) {
            // A playing song shows the play sign and a paused one the pause sign.
            holder.playingMark.setImageResource(playing ? android.R.drawable.ic_media_play
                    : android.R.drawable.ic_media_pause);
            holder.playingMark.setVisibility(View.VISIBLE);
        } else {
            // Hidden on other rows, since a recycled holder may still show the mark.
            holder.playingMark.setVisibility(View.GONE);
        }
    }

    public final class SongHolder extends RecyclerView.ViewHolder {
        final ImageView art;
        final TextView title;
        final TextView artist;
        final ImageView playingMark;

        SongHolder(View itemView) {
            super(itemView);
            art = (ImageView) itemView.findViewById(R.id.song_art);
            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            playingMark = (ImageView) itemView.findViewById(R.id.song_playing);
            itemView.setOnClickListener(v -> {
                // Rows being removed or laid out report NO_POSITION, and their clicks are dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
            // Returns false when there is no position, so the long click is not consumed.
            itemView.setOnLongClickListener(v -> getAdapterPosition() != RecyclerView.NO_POSITION
                    && listener.onItemLongClick(getAdapterPosition()));
            itemView.findViewById(R.id.song_menu).setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Passes the song at the row's current position, read from the adapter's list.
                    listener.onItemMenu(v, songs.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
