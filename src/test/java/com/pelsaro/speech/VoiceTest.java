package com.pelsaro.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void recordsAfterAskingForTheMicrophoneOnce() throws Exception {
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.open(1, 16, 8000));
        assertFalse(recorder.open(1, 16, 8000));

        assertFalse(recorder.record());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(recorder.record());
        assertFalse(recorder.record());
        AudioQueueBuffer full = null;
        for (int i = 0; i < 200 && full == null; i++) {
            Thread.sleep(10);
            full = recorder.getFullQueueBuffer();
        }
        recorder.stop();
        assertNotNull(full);
        assertEquals(full.getCapacity(), full.getSize());
    }

    @Test
    public void playsFilledBuffersAtTheSetVolume() throws Exception {
        AudioPlayer player = new AudioPlayer();
        assertFalse(player.play());
        assertTrue(player.open(2, 8, 16000));
        AudioQueueBuffer empty = player.getEmptyQueueBuffer();
        empty.appendData(new byte[empty.getCapacity()], empty.getCapacity());
        assertFalse(empty.isEmpty());
        player.setVolume(0.5f);
        AudioPlayer.setAudioVolume(0.8f);

        assertTrue(player.play());
        assertTrue(player.isPlaying());
        for (int i = 0; i < 200 && !empty.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(empty.isEmpty());
        player.stop();
        assertFalse(player.isPlaying());
    }

    @Test
    public void refusesBadChannelsAndBitDepths() {
        assertFalse(new AudioRecorder().open(3, 16, 8000));
        assertFalse(new AudioRecorder().open(1, 24, 8000));
        assertFalse(new AudioPlayer().open(0, 16, 8000));
        assertFalse(new AudioPlayer().open(1, 32, 8000));
    }

    @Test
    public void queueBufferKeepsWholeBlocksAndDropsOverflow() {
        AudioQueueBuffer buffer = new AudioQueueBuffer(1000, 300);
        assertEquals(900, buffer.getCapacity());
        buffer.appendData(new byte[200], 200);
        assertTrue(buffer.isEmpty());
        buffer.appendData(new byte[1000], 1000);
        assertEquals(900, buffer.getSize());
        assertTrue(buffer.isFull());
    }
}
