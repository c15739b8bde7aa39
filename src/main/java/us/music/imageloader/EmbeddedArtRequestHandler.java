/*
 * Serves the picture embedded in an audio file. load reads the file named by the path query
 * parameter with jaudiotagger, takes the first artwork of its tag and serves the artwork's bytes
 * from memory.
 */
package us.music.imageloader;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import us.music.util.ArtworkUtils;

/**
 * Serves {@code embedded://<songId>?path=<file>}: the first picture in the file's tag.
 */
public class EmbeddedArtRequestHandler extends RequestHandler {

    public EmbeddedArtRequestHandler(Context context) {
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ArtworkUtils.SCHEME_EMBEDDED.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getQueryParameter(ArtworkUtils.PARAM_PATH);
        byte[] picture = null;
        if (path != null) {
            // Any failure while reading or parsing the file is rethrown as IOException, the only
            // checked type load may throw, with the original as cause.
            try {
                AudioFile file = AudioFileIO.read(new File(path));
                Tag tag = file.getTag();
                Artwork artwork = tag != null ? tag.getFirstArtwork() : null;
                picture = artwork != null ? artwork.getBinaryData() : null;
            } catch (Exception e) {
                throw new IOException("cannot read the tag of " + path, e);
            }
        }
        // A missing path, a file with no tag or no artwork, and an artwork with zero bytes all end
        // here with FileNotFoundException.
        if (picture == null || picture.length == 0) {
            throw new FileNotFoundException("no embedded artwork in " + path);
        }
        // Reported as DISK since the bytes were read from a local file.
        return new Result(new ByteArrayInputStream(picture), Picasso.LoadedFrom.DISK);
    }
}
