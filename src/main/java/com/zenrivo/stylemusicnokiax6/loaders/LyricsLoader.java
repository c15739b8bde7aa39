/*
 * Reads the lyrics tag of the music service's current file off the main thread. The path comes
 * from MusicUtils.getFilePath, the file is parsed with jaudiotagger, and the first LYRICS field is
 * returned.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;

import us.music.loader.BaseLoader;

public final class LyricsLoader extends BaseLoader {
    private MusicServiceProvider serviceProvider;

    @Override
    public Object loadInBackground() {
        return readLyrics();
    }

    public LyricsLoader(Context context, MusicServiceProvider serviceProvider) {
        super(context);
        this.serviceProvider = serviceProvider;
    }

    private String readLyrics() {
        String path = MusicUtils.getFilePath(serviceProvider.getMusicService());
        String lyrics = "";
        // Returns an empty string when there is no path, no audio file or no tag. Any Exception or
        // OutOfMemoryError during parsing is caught and printed, and the empty string is returned.
        if (path != null) {
            try {
                AudioFile file = AudioFileIO.read(new File(path));
                if (file != null) {
                    Tag tag = file.getTag();
                    if (tag != null) {
                        lyrics = tag.getFirst(FieldKey.LYRICS);
                    }
                }
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        }
        return lyrics;
    }
}
