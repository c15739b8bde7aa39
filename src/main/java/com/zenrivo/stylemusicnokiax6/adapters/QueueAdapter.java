/*
 * Keeps the queue's songs in a list, with a parallel list of entry ids and the index of the
 * playing row, and binds them to rows. A finished drag ends in onMoveItem, which hands the move to
 * the screen through QueueItemListener so the screen can move the entry in all its lists, this
 * adapter's moveItem among them. A swipe ends in the screen's queue swipe action. removeAt drops a
 * row here and the same index in the service's queue. Taps, double taps, long presses and the menu
 * button of a row go to the two listeners.
 */
package com.zenrivo.stylemusicnokiax6.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToOrigin;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.activities.PlayQueueActivity;
import com.zenrivo.stylemusicnokiax6.artwork.ArtworkLoader;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import us.music.listeners.ItemClickListener;
import us.music.models.Song;
import us.music.util.ArtworkUtils;

/**
 * The play queue as a list, in queue order. A row is dragged by its handle to a new place and
 * swiped sideways to run the queue swipe action; the playing row is marked. Each entry keeps its
 * own id through moves, as the drag and swipe managers need stable ids.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueHolder> implements
        DraggableItemAdapter<QueueAdapter.QueueHolder>,
        SwipeableItemAdapter<QueueAdapter.QueueHolder> {

    /** Row events; onHeaderAttached gets the playing row's view each time it is shown. */
    public interface QueueItemListener {
        void onDoubleTap(int position);

        void onHeaderAttached(View view);

        void onQueueItemMoved(Song song, int from, int to);

        void onTap(int position);
    }

    private final PlayQueueActivity activity;
    private final ItemClickListener itemClickListener;
    private final List<Song> songs = new ArrayList<>();
    /**
     * Parallel to songs, index by index: every change to songs makes the same change here, so each
     * row keeps its id through moves.
     */
    private final List<Long> entryIds = new ArrayList<>();
    /**
     * Only ever grows, so ids stay unique even across setItems: after a queue of 3 (ids 0 to 2) is
     * replaced by 2 songs, the new entries get ids 3 and 4.
     */
    private long nextEntryId = 0;
    private IMusicService service;
    private QueueItemListener actionListener;
    /**
     * Index of the playing row in songs; -1 marks none, which no row index equals.
     */
    private int playingPosition = -1;
    /**
     * Set by pause and cleared by resume; while it is set, refresh redraws but does not scroll.
     */
    private boolean paused = false;
    /** True while a finished drag is handed on; the rows are already in place then. */
    private boolean dragMove = false;

    public QueueAdapter(PlayQueueActivity activity, ArrayList<Song> songs, IMusicService service,
                        ItemClickListener itemClickListener) {
        this.activity = activity;
        this.service = service;
        this.itemClickListener = itemClickListener;
        addEntries(songs);
    }

    public void setActionListener(QueueItemListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Runs before the drag and swipe managers wrap the adapter: they need stable ids. */
    public void init() {
        // RecyclerView refuses a change to stable ids once observers are registered, so this must
        // run before the adapter is wrapped or attached.
        setHasStableIds(true);
        playingPosition = MusicUtils.getQueuePosition(service);
    }

    private void addEntries(List<Song> items) {
        for (Song song : items) {
            songs.add(song);
            entryIds.add(nextEntryId++);
        }
    }

    public void setItems(List<Song> items) {
        // Both lists are cleared together to keep them the same length. The playing index is read
        // again, since the old one may point at a different song.
        songs.clear();
        entryIds.clear();
        addEntries(items);
        playingPosition = MusicUtils.getQueuePosition(service);
        notifyDataSetChanged();
    }

    public void clear() {
        setItems(new ArrayList<Song>());
    }

    public Song getItem(int position) {
        return songs.get(position);
    }

    /**
     * Marks the service's playing row and scrolls to it, unless the user is scrolling the list.
     */
    public void refresh(Context context, IMusicService service, RecyclerView recyclerView) {
        this.service = service;
        playingPosition = MusicUtils.getQueuePosition(service);
        notifyDataSetChanged();
        // The bounds check skips the scroll when the service reports a position outside this list.
        if (!paused && playingPosition >= 0 && playingPosition < songs.size()) {
            recyclerView.scrollToPosition(playingPosition);
        }
    }

    /** Moves the entry with its id; the playing mark follows the playing entry. */
    public void moveItem(Song song, int from, int to) {
        // The song argument is inserted, not the removed element; callers pass songs.get(from), as
        // onMoveItem does.
        songs.remove(from);
        songs.add(to, song);
        entryIds.add(to, entryIds.remove(from));
        // Keeps the mark on the same entry. Moving 1 to 4 shifts rows 2 to 4 up, so playing 3
        // becomes 2. Moving 4 to 1 shifts rows 1 to 3 down, so playing 2 becomes 3. Rows outside
        // the span stay put.
        if (playingPosition == from) {
            playingPosition = to;
        } else if (from < playingPosition && playingPosition <= to) {
            playingPosition--;
        } else if (to <= playingPosition && playingPosition < from) {
            playingPosition++;
        }
        // During a drag the drag manager already shows the new order, and onItemDragFinished
        // redraws everything, so a second move animation is skipped. The flag only holds if
        // onQueueItemMoved reaches moveItem before it returns.
        if (!dragMove) {
            notifyItemMoved(from, to);
        }
    }

    /** Drops the row and the same entry of the service's queue. */
    public void removeAt(int position, IMusicService service) {
        songs.remove(position);
        entryIds.remove(position);
        // Removing a row above the playing one shifts the playing index up by one; removing the
        // playing row itself leaves no row marked.
        if (position < playingPosition) {
            playingPosition--;
        } else if (position == playingPosition) {
            playingPosition = -1;
        }
        // The row goes first, and then the service gets the same index as both ends of the range.
        // A RemoteException is only printed, so the row stays gone even if the service call fails.
        notifyItemRemoved(position);
        if (service != null) {
            try {
                service.removeTracks(position, position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /** Holds artwork loads and the scroll to the playing row while the list scrolls. */
    public void pause() {
        paused = true;
        ArtworkLoader.getInstance(activity).pauseLoads();
    }

    public void resume() {
        paused = false;
        ArtworkLoader.getInstance(activity).resumeLoads();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // These are entry ids, not song ids, so the same song queued twice still gets two distinct
        // ids.
        return entryIds.get(position);
    }

    @Override
    public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // The artwork key is built from the song's data and never asks for the high-quality art.
        ArtworkLoader.getInstance(activity).loadWithPlaceholder(holder.art,
                ArtworkUtils.getSongArtwork(false, song.getId(), song.getArtist(), song.getAlbum(),
                        song.getPath(), song.getArtUri()), 2, song.getTitle());
        boolean playing = position == playingPosition;
        holder.playingMark.setVisibility(playing ? View.VISIBLE : View.GONE);
        // Puts back the background the row container had when the holder was made, so a reused
        // holder starts from its original background.
        ViewCompat.setBackground(holder.container, holder.rowBackground);
        // Runs on every bind of the playing row, so the listener gets its view again after each
        // redraw or each scroll back into view.
        if (playing && actionListener != null) {
            actionListener.onHeaderAttached(holder.container);
        }
    }

    /** The handle spans the row's height at its left edge; x is taken in the row. */
    private static boolean isOnHandle(QueueHolder holder, int x) {
        // The right edge is exclusive and y is ignored.
        return x >= holder.handle.getLeft() && x < holder.handle.getRight();
    }

    @Override
    public boolean onCheckCanStartDrag(QueueHolder holder, int position, int x, int y) {
        return isOnHandle(holder, x);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(QueueHolder holder, int position) {
        // Every row may go anywhere.
        return null;
    }

    /**
     * Called once when a drag ends on a new place. The screen moves the entry in every list,
     * this one included, through onQueueItemMoved.
     */
    @Override
    public void onMoveItem(int from, int to) {
        dragMove = true;
        if (actionListener != null) {
            actionListener.onQueueItemMoved(songs.get(from), from, to);
        } else {
            moveItem(songs.get(from), from, to);
        }
        dragMove = false;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Nothing changes until the drag ends.
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public int onGetSwipeReactionType(QueueHolder holder, int position, int x, int y) {
        // A touch on the handle may not swipe, which leaves it to the drag check; a touch anywhere
        // else may swipe left or right.
        return isOnHandle(holder, x) ? SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_BOTH_H
                : SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSwipeItemStarted(QueueHolder holder, int position) {
        // The row's background is set by onSetSwipeBackground.
    }

    @Override
    public void onSetSwipeBackground(QueueHolder holder, int position, int type) {
        // The neutral state clears the colour, and both swipe directions share one colour.
        holder.itemView.setBackgroundColor(type == SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND
                ? Color.TRANSPARENT : ContextCompat.getColor(activity, R.color.queue_swipe_background));
    }

    /**
     * A sideways swipe lets the row slide back, then runs the queue swipe action on it.
     */
    @Override
    public SwipeResultAction onSwipeItem(QueueHolder holder, final int position, int result) {
        // position is captured when the swipe ends and used after the slide-back animation. The
        // row stays in the list, because it moves back to its origin.
        if (result == SwipeableItemConstants.RESULT_SWIPED_LEFT
                || result == SwipeableItemConstants.RESULT_SWIPED_RIGHT) {
            return new SwipeResultActionMoveToOrigin() {
                @Override
                protected void onSlideAnimationEnd() {
                    activity.performQueueSwipeAction(position);
                }
            };
        }
        // Any other result, such as a cancelled swipe, does nothing further.
        return new SwipeResultActionDefault();
    }

    /**
     * An inner, non-static class, so its listeners can read the adapter's songs and listeners.
     */
    public class QueueHolder extends AbstractDraggableSwipeableItemViewHolder {
        final View container;
        final Drawable rowBackground;
        final ImageView art;
        final TextView title;
        final TextView artist;
        final View playingMark;
        final View handle;

        QueueHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.queue_row);
            // Captured once so onBindViewHolder can restore it.
            rowBackground = container.getBackground();
            art = (ImageView) itemView.findViewById(R.id.queue_art);
            title = (TextView) itemView.findViewById(R.id.queue_title);
            artist = (TextView) itemView.findViewById(R.id.queue_artist);
            playingMark = itemView.findViewById(R.id.queue_playing);
            handle = itemView.findViewById(R.id.queue_handle);
            itemView.findViewById(R.id.queue_menu).setOnClickListener(v -> {
                // NO_POSITION comes back while the row is being removed or laid out, and the click
                // is dropped then.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemMenu(v, songs.get(position), position);
                }
            });
            final GestureDetector detector = new GestureDetector(itemView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                itemClickListener.onItemClick(position);
                                if (actionListener != null) {
                                    actionListener.onTap(position);
                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // Only actionListener handles double taps.
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION && actionListener != null) {
                                actionListener.onDoubleTap(position);
                            }
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // A long press goes only to itemClickListener.
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                itemClickListener.onItemLongClick(position);
                            }
                        }
                    });
            // The detector's result decides whether the container consumes the touch; since onDown
            // returns true, down events are consumed.
            container.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }

        @Override
        public View getSwipeableContainerView() {
            // The swipe manager slides this view, not the whole row.
            return container;
        }
    }
}
