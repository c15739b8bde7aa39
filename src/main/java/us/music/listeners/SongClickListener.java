package us.music.listeners;

/**
 * Taps on the rows of a SongAdapter: the same three callbacks as ItemClickListener.
 */
public interface SongClickListener extends ItemClickListener {
}
