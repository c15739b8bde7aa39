/*
 * Asks MusicUtils for the rating from the music service given at construction and returns it as
 * the background result.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;

import us.music.loader.BaseLoader;

public final class ServiceDataLoader extends BaseLoader {
    private IMusicService service;

    @Override
    public Object loadInBackground() {
        return MusicUtils.getRating(service);
    }

    public ServiceDataLoader(Context context, IMusicService service) {
        super(context);
        this.service = service;
    }
}
