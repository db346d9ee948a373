/*
 * Event that carries one CacheBackMusicModel, set in the constructor and replaceable through the
 * setter.
 */
package com.lanmelia.autozhtoword.model;

public class BackMusicChangeEvent {
    /**
     * The reference is stored as given, not copied, so later changes to the model show through the
     * event.
     */
    private CacheBackMusicModel cacheBackMusicModel;

    public BackMusicChangeEvent(CacheBackMusicModel pCacheBackMusicModel) {
        cacheBackMusicModel = pCacheBackMusicModel;
    }

    public CacheBackMusicModel getCacheBackMusicModel() {
        return cacheBackMusicModel;
    }

    public void setCacheBackMusicModel(CacheBackMusicModel cacheBackMusicModel) {
        this.cacheBackMusicModel = cacheBackMusicModel;
    }
}
