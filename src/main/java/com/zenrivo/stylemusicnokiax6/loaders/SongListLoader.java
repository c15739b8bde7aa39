/*
 * Builds the data for the queue screen by walking a SongCursor over the play queue in queue order.
 * For each row it creates a Song and a SearchItem, and it returns them together as QueueData. The
 * SearchItem's artwork is the artist's artwork in artist mode, otherwise song artwork chosen with
 * the high-quality preference. Both settings are read once per load, and an empty queue yields two
 * empty lists.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.zenrivo.stylemusicnokiax6.model.SearchItem;
import com.zenrivo.stylemusicnokiax6.models.QueueData;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;

import us.music.loader.BaseLoader;
import us.music.models.Song;
import us.music.util.ArtworkUtils;
import us.music.util.PreferenceUtils;
import us.music.util.TimeUtils;

public final class SongListLoader extends BaseLoader {
    private MusicServiceProvider serviceProvider;

    @Override
    public Object loadInBackground() {
        final SongCursor dataCursor = new SongCursor(getContext(), serviceProvider);
        final List<Song> songs = new ArrayList<>(dataCursor.getCount());
        final List<SearchItem> searchItems = new ArrayList<>(dataCursor.getCount());
        boolean isArtistMode = PreferenceUtils.getInstance(getContext()).isArtistMode();
        boolean highQuality = PreferenceUtils.getInstance(getContext()).isHighQuality();
        if (dataCursor.moveToFirst()) {
            do {
                // Indexes 0 to 4 follow SongCursor's projection: id, title, artist, album,
                // duration.
                long id = dataCursor.getLong(0);
                String title = dataCursor.getString(1);
                String artist = dataCursor.getString(2);
                String album = dataCursor.getString(3);
                int duration = dataCursor.getInt(4);
                long albumId = dataCursor.getLong(dataCursor.getColumnIndex("album_id"));
                long artistId = dataCursor.getLong(dataCursor.getColumnIndex("artist_id"));
                String data = dataCursor.getString(dataCursor.getColumnIndex("_data"));
                Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                String uri = ContentUris.withAppendedId(artworkUri, albumId).toString();
                SearchItem searchItem;
                searchItem = new SearchItem(isArtistMode ? ArtworkUtils.getArtistArtwork(artistId, artist)
                        :
                        ArtworkUtils.getSongArtwork(highQuality, id, artist,
                                album, data, uri), title);
                // The cursor position passed last is the song's queue index, since SongCursor
                // positions follow queue order.
                Song song = new Song(id,
                        title,
                        artist,
                        album,
                        duration,
                        albumId,
                        TimeUtils.formatDuration(duration),
                        artistId, data, uri, dataCursor.getPosition());
                songs.add(song);
                searchItems.add(searchItem);
            } while (dataCursor.moveToNext());
        }
        // Closing releases the MediaStore cursor that SongCursor holds.
        dataCursor.close();
        return new QueueData(songs, searchItems);
    }

    public SongListLoader(Context context, MusicServiceProvider serviceProvider) {
        super(context);
        this.serviceProvider = serviceProvider;
    }
}
