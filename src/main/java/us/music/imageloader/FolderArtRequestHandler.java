package us.music.imageloader;

import android.content.Context;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import us.music.util.ArtworkUtils;

/**
 * Serves {@code folder://<songId>?path=<folder>}: the folder's cover image ("cover", "folder",
 * "albumart" or "front", as jpg or png), else its first jpg or png in name order.
 */
public class FolderArtRequestHandler extends RequestHandler {

    private static final String[] COVER_NAMES = {"cover", "folder", "albumart", "front"};

    public FolderArtRequestHandler(Context context) {
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ArtworkUtils.SCHEME_FOLDER.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String folder = request.uri.getQueryParameter(ArtworkUtils.PARAM_PATH);
        File[] files = folder != null ? new File(folder).listFiles() : null;
        String path = null;
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < COVER_NAMES.length && path == null; i++) {
                path = findImage(files, COVER_NAMES[i]);
            }
            if (path == null) {
                path = findImage(files, null);
            }
        }
        return AlbumArtRequestHandler.openFile(path);
    }

    /**
     * The first jpg or png file with this name before its extension (any name for null).
     */
    private static String findImage(File[] files, String baseName) {
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            int dot = name.lastIndexOf('.');
            if (dot < 0 || !file.isFile()) {
                continue;
            }
            String extension = name.substring(dot + 1);
            if ((extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png"))
                    && (baseName == null || name.substring(0, dot).equals(baseName))) {
                return file.getPath();
            }
        }
        return null;
    }
}
