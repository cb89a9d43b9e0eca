/*
 * Robolectric tests for the speech recorder, the player and their queue buffers. Before each test
 * an AppActivity is built and the shadow microphone is replaced by a source that sleeps 5 ms per
 * read and reports every read as full; after each test that source is cleared. Recorder tests
 * grant RECORD_AUDIO and poll getFullQueueBuffer for up to about 2 s. Player tests fill empty
 * queue buffers and wait for the play thread to drain them. The last two tests restart after a
 * stop and count how many distinct threads still read, or how many tracks still get data.
 */
package com.pelsaro.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Kept so the tests can read permission requests from its shadow and grant permissions on its
     * application.
     */
    private AppActivity activity;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so it is live before any
        // recorder asks for the microphone.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A microphone that takes 5 ms a block, so a record thread does not fill every buffer at once.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt ends the read early with 0 bytes, so a record thread that is
                    // being stopped is not held for the rest of the sleep.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void clearMicrophone() {
        // Removes the source set in start, or the one a test replaced it with.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAfterAskingForTheMicrophoneOnce() throws Exception {
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.open(1, 16, 8000));
        // A second open on an already opened recorder must be refused.
        assertFalse(recorder.open(1, 16, 8000));

        // Without the permission, record returns false, and the activity's shadow shows that
        // RECORD_AUDIO was requested.
        assertFalse(recorder.record());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(recorder.record());
        // A second record while the first is running must be refused.
        assertFalse(recorder.record());
        AudioQueueBuffer full = firstFull(recorder);
        recorder.stop();
        assertNotNull(full);
        // A buffer handed out as full has size equal to capacity.
        assertEquals(full.getCapacity(), full.getSize());
    }

    @Test
    public void playsFilledBuffersAtTheSetVolume() throws Exception {
        AudioPlayer player = new AudioPlayer();
        // Playing before open must fail.
        assertFalse(player.play());
        assertTrue(player.open(2, 8, 16000));
        AudioQueueBuffer empty = player.getEmptyQueueBuffer();
        // Fills the whole capacity with zero bytes, so the buffer is full before playback.
        empty.appendData(new byte[empty.getCapacity()], empty.getCapacity());
        assertFalse(empty.isEmpty());
        // Sets the player's own volume and also the static volume shared by players; the
        // assertions below check only that the buffer drains.
        player.setVolume(0.5f);
        AudioPlayer.setAudioVolume(0.8f);

        assertTrue(player.play());
        assertTrue(player.isPlaying());
        // Waits up to 200 × 10 ms, about 2 s, for the play thread to empty the buffer.
        for (int i = 0; i < 200 && !empty.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(empty.isEmpty());
        player.stop();
        assertFalse(player.isPlaying());
    }

    @Test
    public void refusesBadChannelsAndBitDepths() {
        // Channels 3 and 0 and depths 24 and 32 are refused; channels 1 and 2 and depths 8 and 16
        // open in the other tests.
        assertFalse(new AudioRecorder().open(3, 16, 8000));
        assertFalse(new AudioRecorder().open(1, 24, 8000));
        assertFalse(new AudioPlayer().open(0, 16, 8000));
        assertFalse(new AudioPlayer().open(1, 32, 8000));
    }

    @Test
    public void queueBufferKeepsWholeBlocksAndDropsOverflow() {
        AudioQueueBuffer buffer = new AudioQueueBuffer(1000, 300);
        // Capacity is rounded down to whole blocks: 1000 / 300 gives 3 blocks, 3 × 300 = 900.
        assertEquals(900, buffer.getCapacity());
        buffer.appendData(new byte[200], 200);
        // 200 bytes is less than one 300-byte block, so none of it is kept.
        assertTrue(buffer.isEmpty());
        buffer.appendData(new byte[1000], 1000);
        // Of 1000 bytes only 900 fit; the 100 left over are dropped rather than wrapped.
        assertEquals(900, buffer.getSize());
        assertTrue(buffer.isFull());
    }

    /**
     * Polls every 10 ms, at most 200 times; it returns null if no full buffer comes in about 2 s.
     */
    private AudioQueueBuffer firstFull(AudioRecorder recorder) throws InterruptedException {
        AudioQueueBuffer full = null;
        for (int i = 0; i < 200 && full == null; i++) {
            Thread.sleep(10);
            full = recorder.getFullQueueBuffer();
        }
        return full;
    }

    @Test
    public void stereoRecorderSizesItsBuffersForTheWholeRate() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.open(2, 16, 16000));
        assertTrue(recorder.record());
        AudioQueueBuffer full = firstFull(recorder);
        recorder.stop();
        // Expected capacity is five times the platform's minimum buffer for 16 kHz stereo 16-bit
        // input.
        assertEquals(5 * AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                full.getCapacity());
    }

    @Test
    public void recordingThatFailsToStartLetsTheNextOneStart() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorder recorder = new AudioRecorder();
        // The microphone takes no 384 kHz: the recorder fails on the record thread.
        assertTrue(recorder.open(1, 16, 384000));
        assertTrue(recorder.record());
        boolean again = false;
        for (int i = 0; i < 200 && !again; i++) {
            Thread.sleep(10);
            // record keeps returning false until the failed thread has cleared the recording
            // state, so the first true proves recording can start again.
            again = recorder.record();
        }
        assertTrue(again);
    }

    @Test
    public void stopThenRecordLeavesOneThreadReading() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Synchronized because the record threads add to it from outside the test thread.
        final Set<Thread> readers = Collections.synchronizedSet(new HashSet<Thread>());
        // A microphone that gives a block every 50 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                readers.add(Thread.currentThread());
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.open(1, 16, 8000));
        assertTrue(recorder.record());
        // Waits until the first read has begun, so stop lands while that thread is inside a 50 ms
        // read.
        for (int i = 0; i < 200 && readers.isEmpty(); i++) Thread.sleep(1);
        recorder.stop();
        assertTrue(recorder.record());
        // Cleared after the restart, so only reads that begin from here on are counted.
        readers.clear();
        Thread.sleep(300);
        recorder.stop();
        // In 300 ms the new thread makes about six 50 ms reads; a second entry would mean the
        // stopped thread kept reading.
        assertEquals(1, readers.size());
    }

    @Test
    public void stopThenPlayLeavesOneThreadPlaying() throws Exception {
        AudioPlayer player = new AudioPlayer();
        assertTrue(player.open(1, 16, 8000));
        // Two full buffers give the play thread a second one to write after the stop.
        for (int i = 0; i < 2; i++) {
            AudioQueueBuffer empty = player.getEmptyQueueBuffer();
            empty.appendData(new byte[empty.getCapacity()], empty.getCapacity());
        }
        final Set<AudioTrack> writers = Collections.synchronizedSet(new HashSet<AudioTrack>());
        // Records each AudioTrack that receives data, so the set counts distinct tracks being
        // written.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> writers.add(track);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            assertTrue(player.play());
            // Waits up to about 200 ms for the first write.
            for (int i = 0; i < 200 && writers.isEmpty(); i++) Thread.sleep(1);
            // The play thread has written the first buffer and sleeps before the next.
            Thread.sleep(10);
            player.stop();
            assertTrue(player.play());
            writers.clear();
            Thread.sleep(200);
            // Only one track may get data after the restart; the track of the stopped play must
            // write nothing more.
            assertEquals(1, writers.size());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
