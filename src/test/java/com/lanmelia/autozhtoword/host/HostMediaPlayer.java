package com.lanmelia.autozhtoword.host;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * MediaPlayer on the host: a file or URL given to setDataSource gets its real duration from ffprobe, so
 * prepare/getDuration/completion behave as for that media. Use with @Config(shadows = HostMediaPlayer.class).
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null) {
            String duration = HostMediaMetadataRetriever.probe(path).get(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                addMediaInfo(source, new MediaInfo(Integer.parseInt(duration), 0));
            }
        }
        super.setDataSource(path);
    }
}
