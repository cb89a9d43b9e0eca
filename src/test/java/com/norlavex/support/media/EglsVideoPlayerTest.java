/*
 * Plays a local file through EglsVideoPlayer on a Robolectric main looper and records each status
 * its listener reports. Time is advanced by hand: after the prepare delay, then while playing, and
 * then past the end. In between, clicks on the centre view pause and resume the video and a click
 * on the skip view skips it. The test compares the whole list of statuses at the end.
 */
package com.norlavex.support.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.norlavex.support.interfaces.OnVideoPlayListener;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsVideoPlayerTest {

    @Test
    public void playsALocalVideoTogglesAndSkips() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        File video = new File(activity.getFilesDir(), "intro.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // Sixty-four zero bytes, so a file exists at the path; what plays is set by the media info
        // that follows.
        out.write(new byte[64]);
        out.close();
        // The media player's stand-in plays a 3 s video that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 100));

        EglsVideoPlayer player = new EglsVideoPlayer(activity);
        final List<Integer> statuses = new ArrayList<>();
        player.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onStatus(int status) {
                statuses.add(status);
            }
        });
        activity.getResizeLayout().addView(player);
        // Child 1 is taken as the centre view and child 2 as the skip view.
        View centre = player.getChildAt(1);
        View skip = player.getChildAt(2);

        player.setVideoPath(video.getAbsolutePath());
        // Idling for the 100 ms prepare time lets the video become prepared before start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The first click pauses and shows the centre view; the second resumes and hides it again.
        centre.performClick();
        assertEquals(View.VISIBLE, centre.getVisibility());
        centre.performClick();
        assertEquals(View.INVISIBLE, centre.getVisibility());
        // 1000 ms plus 2500 ms passes the 3000 ms length, so completion is reported before the
        // skip click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        skip.performClick();

        // set, prepared, playing, paused, playing, completed, skipped
        assertEquals(Arrays.asList(0, 1, 2, 3, 2, 5, -2), statuses);
    }
}
