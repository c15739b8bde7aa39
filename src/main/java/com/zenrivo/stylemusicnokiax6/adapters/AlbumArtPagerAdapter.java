package com.zenrivo.stylemusicnokiax6.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrivo.stylemusicnokiax6.artwork.ArtworkLoader;

import java.util.ArrayList;
import java.util.List;

import us.music.models.Song;
import us.music.util.ArtworkUtils;
import us.music.util.PreferenceUtils;

/**
 * One page of artwork for each song of the queue, in queue order. The pages take the player's art
 * gestures: a swipe up or down, a tap and a double tap.
 */
public class AlbumArtPagerAdapter extends PagerAdapter {

    /**
     * Runs the art's gesture actions. onItemSelected gets the gesture slot: 2 for a tap, 3 for a
     * double tap (a swipe down is slot 0, a swipe up slot 1).
     */
    public interface QueueActionListener {
        boolean onItemSelected(int actionId);

        boolean onSwipeUp();

        boolean onSwipeDown();
    }

    private final Context context;
    private final QueueActionListener listener;
    private final GestureDetector gestureDetector;
    private List<Song> songs;

    public AlbumArtPagerAdapter(Context context, List<Song> songs, QueueActionListener listener) {
        this.context = context;
        this.songs = new ArrayList<>(songs);
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return AlbumArtPagerAdapter.this.listener.onItemSelected(2);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return AlbumArtPagerAdapter.this.listener.onItemSelected(3);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly vertical fling is an art gesture; sideways ones turn the page.
                if (e1 == null || Math.abs(e2.getY() - e1.getY()) <= Math.abs(e2.getX() - e1.getX())) {
                    return false;
                }
                return velocityY < 0 ? AlbumArtPagerAdapter.this.listener.onSwipeUp()
                        : AlbumArtPagerAdapter.this.listener.onSwipeDown();
            }
        });
    }

    public void setItems(List<Song> items) {
        songs = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void moveItem(int from, int to) {
        songs.add(to, songs.remove(from));
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        songs.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after every change, since songs move between positions. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The art key follows the queue list's rule: the artist's image in artist mode, otherwise
     * the song's art, in high quality when that is set.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Song song = songs.get(position);
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        PreferenceUtils prefs = PreferenceUtils.getInstance(context);
        String key = prefs.isArtistMode()
                ? ArtworkUtils.getArtistArtwork(song.getArtistId(), song.getArtist())
                : ArtworkUtils.getSongArtwork(prefs.isHighQuality(), song.getId(), song.getArtist(),
                song.getAlbum(), song.getPath(), song.getArtUri());
        ArtworkLoader.getInstance(context).loadWithLetter(page, key, song.getAlbum());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
