package com.zenrivo.stylemusicnokiax6.service;

/**
 * Implemented by the screens that hold a connection to the music service.
 */
public interface MusicServiceProvider {

    /**
     * @return the bound service, or null while it is not connected
     */
    IMusicService getMusicService();
}
