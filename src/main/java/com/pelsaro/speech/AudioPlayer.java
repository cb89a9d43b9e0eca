/*
 * Streams PCM audio that a producer writes into a ring of three AudioQueueBuffers. open fixes the
 * format and allocates the ring, and play starts a PlayRunnable on a shared thread pool. That
 * thread writes each buffer to its own AudioTrack, resets it and moves to the next, and stops by
 * itself when the next one holds less than a block. Producers get buffers to fill from
 * getEmptyQueueBuffer, and every live AudioTrack of every player sits in one static list so
 * setAudioVolume can change them together.
 */
package com.pelsaro.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioPlayer {

    private boolean isOpened;
    /**
     * Volatile because both the caller's thread and the playback thread set and read it.
     */
    private volatile boolean isPlaying;
    private int audioFormatEncoding;
    private int audioFormatChannel;
    private int audioFormatSampleRate;
    private int minAudioBufSize;
    private float customVolume = -1.0f;


    private AudioQueueBuffer []bufferQueue;
    private int curBufferIndex;
    private AudioQueueBuffer curWorkingBuffer;
    /**
     * Replaced on each play(); the loop compares its thread with the running one, so an older
     * playback thread quits.
     */
    private volatile PlayRunnable playThread;

    /**
     * Shared by all players: up to 32 playback threads run at once and any more wait in the
     * unbounded queue; idle threads end after 30 seconds.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(32, 32, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    static {
        executor.allowCoreThreadTimeOut(true);
    }

    private static float volume = 1.0f;
    /**
     * Sets the global volume on every registered track, including tracks of players with their own
     * volume, and it becomes the starting volume of later tracks without a custom one.
     */
    public static void setAudioVolume(float v) {
        volume = v;
        operationAudioTrackList(new Runnable() {
            @Override
            public void run() {
                ListIterator<AudioTrack> it= audioTrackList.listIterator();
                while(it.hasNext()){
                    it.next().setStereoVolume(volume, volume);
                }
            }
        });
    }

    /**
     * Read and changed only inside operationAudioTrackList, so adds, removes and volume changes
     * from different threads run one at a time.
     */
    private static List<AudioTrack> audioTrackList = new LinkedList<AudioTrack>();

    // bitPerSample: 8, 16
    // channel: 1, 2 (mono, stereo)
    public boolean open(int channel, int bitPerSample, int sampleRate)
    {
        // A second open is refused, so the format and buffers from the first call stay.
        if(this.isOpened)
        {
            Log.e("AudioPlayer", "Player has been opened, can't open again!");
            return false;
        }

        this.audioFormatEncoding = AudioFormat.ENCODING_DEFAULT;
        if(bitPerSample == 16) {
            this.audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
        } else if(bitPerSample == 8){
            this.audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            Log.e("AudioPlayer", "Unsuppoted bits per sample " + bitPerSample);
            return false;
        }

        this.audioFormatChannel = AudioFormat.CHANNEL_OUT_DEFAULT;
        if(channel == 1)
        {
            this.audioFormatChannel = AudioFormat.CHANNEL_OUT_MONO;
        }
        else if(channel == 2)
        {
            this.audioFormatChannel = AudioFormat.CHANNEL_OUT_STEREO;
        }
        else
        {
            Log.e("AudioPlayer", "Unsuppoted audio channel " + channel);
            return false;
        }
        this.audioFormatSampleRate = sampleRate;

        this.minAudioBufSize = AudioTrack.getMinBufferSize(sampleRate, this.audioFormatChannel, this.audioFormatEncoding);

        // Each buffer is twice the track minimum, counted in blocks of that minimum: a minimum of
        // 4096 bytes gives capacity 8192, and a buffer counts as filled from 4096 bytes.
        bufferQueue = new AudioQueueBuffer[3];
        for (int i = 0; i < bufferQueue.length; ++i) {
            bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize * 2, minAudioBufSize);
        }

        this.isOpened = true;
        return true;
    }

    public boolean play() {
        if(!this.isOpened) {
            Log.e("AudioPlayer", "Player can't play before open!");
            return false;
        }

        if(this.isPlaying) {
            Log.e("AudioPlayer", "Player is running, can't start playing!");
            return false;
        }

        this.curBufferIndex = 0;
        // Buffer 0 is written once without checking its fill, so data meant for the first write
        // belongs there before play().
        this.curWorkingBuffer = this.bufferQueue[0];
        this.isPlaying = true;

        this.playThread = new PlayRunnable();
        executor.execute(playThread);

        return true;
    }

    /**
     * Drops all queued data by zeroing the sizes; the bytes stay in the arrays.
     */
    public void resetQueueBuffer() {
        for (int i = 0; i < bufferQueue.length; ++i) {
            bufferQueue[i].reset();
        }
    }

    public void stop()
    {
        // Only clears the flag. The playing thread leaves the loop after its current sleep, then
        // waits 500 ms before releasing the track; a play() before then starts a new thread, and
        // the old one still leaves.
        if(this.isPlaying) {
            this.isPlaying = false;
        }
    }

    /**
     * Moves the index even when it returns null, e.g. from 2 to 0; null means the buffer holds
     * less than a block, and the loop then stops.
     */
    public AudioQueueBuffer nextQueueBuffer() {
        curBufferIndex = (curBufferIndex + 1) % bufferQueue.length;
        if (!bufferQueue[curBufferIndex].isEmpty()) return bufferQueue[curBufferIndex];
        return null;
    }

    /**
     * Checks the buffers after the current one and never the one being played. Playing at index 1
     * it checks 2 then 0; when not playing the start is -1, so it checks 0 then 1.
     */
    public AudioQueueBuffer getEmptyQueueBuffer() {
        int index = curBufferIndex;
        if (!isPlaying) index = -1;
        for (int i = 1; i < bufferQueue.length; ++i) {
            int buffer_num = (index + i) % bufferQueue.length;

            if (bufferQueue[buffer_num].isEmpty()){
                return bufferQueue[buffer_num];
            }
        }
        return null;
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    /**
     * Also applied to tracks created later; the field is read once into a local because the
     * playing thread may set it to null at any moment.
     */
    public void setVolume(float v) {
        this.customVolume = v;
        AudioTrack track = mAudioTrack;
        if (track!=null) track.setStereoVolume(v, v);
    }

    class PlayRunnable implements Runnable {
        /**
         * Recorded at the start of run so playAudioLoop can tell whether this runnable is still
         * the current playThread.
         */
        private volatile Thread thread;

        @Override
        public void run() {
            thread = Thread.currentThread();
            final AudioTrack audioTrack = createAudioTrack();
            if (audioTrack == null) {
                Log.e("AudioPalyer", "Create audio track failed!");
                return;
            }

            playAudioLoop(audioTrack);
            destroyAudioTrack(audioTrack);
        }
    }

    /**
     * The track now in the loop, or null; lets setVolume reach it from another thread.
     */
    private volatile AudioTrack mAudioTrack;
    /**
     * Track buffer is the minimum size and every write after the first is at least that size. A
     * track that fails to initialise is released and null returned, and the runnable then ends.
     */
    public AudioTrack createAudioTrack()
    {
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.audioFormatSampleRate, this.audioFormatChannel,
                this.audioFormatEncoding, this.minAudioBufSize, AudioTrack.MODE_STREAM);

        if(audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            return null;
        }

        // Registered before its volume is set, so a concurrent setAudioVolume reaches it; the
        // volume is customVolume, or the global one while customVolume is negative, as the -1
        // default is.
        operationAudioTrackList(new Runnable() {
            @Override
            public void run() {
                audioTrackList.add(audioTrack);
            }
        });

        float trackVolume = this.customVolume < 0 ? volume : this.customVolume;
        audioTrack.setStereoVolume(trackVolume, trackVolume);

        audioTrack.play();
        return audioTrack;
    }

    public void destroyAudioTrack(final AudioTrack audioTrack)
    {
        if(audioTrack != null) {
            // Removed from the list before release, so setAudioVolume never touches a released
            // track.
            operationAudioTrackList(new Runnable() {
                @Override
                public void run() {
                    audioTrackList.remove(audioTrack);
                }
            });

            audioTrack.stop();
            audioTrack.release();
        }
    }

    /**
     * Static synchronized, so every Runnable passed here runs under the AudioPlayer class lock.
     */
    synchronized public static void operationAudioTrackList(Runnable method) {
        method.run();
    }

    public void playAudioLoop(final AudioTrack audioTrack)
    {
        this.mAudioTrack = audioTrack;
        // A thread that a later play() has replaced leaves the loop.
        while(this.isPlaying && this.playThread.thread == Thread.currentThread()) {
            // Running dry ends playback: the flag is cleared, so the caller may play() again.
            if (this.curWorkingBuffer == null) {
                this.isPlaying = false;
                break;
            }

            byte[] a_data = this.curWorkingBuffer.getData();
            int a_size = this.curWorkingBuffer.getSize();

            // Writes the larger of the fill and the track minimum; the array holds two minimums,
            // so with minimum 4096 a fill of 8192 writes 8192 and a fill of 1000 writes 4096
            // bytes.
            int size = this.minAudioBufSize;
            if (a_size > size) size = this.curWorkingBuffer.getSize();

            audioTrack.write(a_data, 0, size);

            // Reset marks the buffer free for getEmptyQueueBuffer before the loop moves on.
            this.curWorkingBuffer.reset();
            this.curWorkingBuffer = this.nextQueueBuffer();
            try {
                // A 50 ms pause between buffers; the stream write blocks until its bytes are
                // queued, and the next buffer has to be filled by the time both are done.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Cleared only if setVolume's target is still this track, not one a newer thread set.
        if (this.mAudioTrack == audioTrack) this.mAudioTrack = null;
        try {
            // Waits 500 ms before returning, after which PlayRunnable stops and releases the
            // track.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
