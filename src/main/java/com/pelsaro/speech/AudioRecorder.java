/*
 * Captures microphone PCM on a background thread into a ring of three AudioQueueBuffer objects
 * that a separate reader drains. open() fixes the format and sizes the buffers from
 * AudioRecord.getMinBufferSize. It must succeed before record(), and it only succeeds once per
 * instance. record() checks the permission, resets the ring and starts a RecordThread. That thread
 * fills curWorkingBuffer and moves on through nextQueueBuffer, while the reader takes filled slots
 * from getFullQueueBuffer. stop() only clears the shared volatile flag that ends the thread's
 * loop.
 */
package com.pelsaro.speech;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.cocos2dx.javascript.AppActivity;

public class AudioRecorder {

    /**
     * Set in open(); it is both the chunk size of each read and the AudioRecord's internal buffer
     * size.
     */
    private int minAudioBufSize = 0;
    private int audioFormatEncoding;
    private int audioFormatChannel;
    private int audioFormatSampleRate;

    private volatile boolean isRecording = false;
    /**
     * Never cleared, so a second open() on the same instance always fails.
     */
    private boolean isOpened = false;

    public boolean open(int channelNum, int bitsPerSample, int sampleRate) {
        if (isOpened) {
            Log.e("AudioRecorder", "Recorder has been opened, can't open again!");
            return false;
        }

        // A failed channel check after this still leaves the encoding field assigned, but isOpened
        // stays false, so open() can be retried.
        if (bitsPerSample == 16)
            audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
        else if (bitsPerSample == 8)
            audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
        else {
            Log.e("AudioRecorder", "Unsuppoted bits per sample " + bitsPerSample);
            return false;
        }

        if (channelNum == 1)
            audioFormatChannel = AudioFormat.CHANNEL_IN_MONO;
        else if (channelNum == 2)
            audioFormatChannel = AudioFormat.CHANNEL_IN_STEREO;
        else {
            Log.e("AudioRecorder", "Unsuppoted audio channel " + channelNum);
            return false;
        }

        audioFormatSampleRate = sampleRate;
        // Example: a minimum of 3840 bytes gives each of the three queue buffers the arguments
        // 19200 and 3840.
        minAudioBufSize = AudioRecord.getMinBufferSize(audioFormatSampleRate,
                audioFormatChannel, audioFormatEncoding);
        bufferQueue = new AudioQueueBuffer[3];
        for (int i = 0; i < bufferQueue.length; ++i) {
            bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize * 5, minAudioBufSize);
        }

        isOpened = true;
        return true;
    }

    private AudioQueueBuffer[] bufferQueue;
    private int curBufferIndex;
    private AudioQueueBuffer curWorkingBuffer;
    /**
     * Volatile so an older thread sees that a later record() replaced it and leaves its loop.
     */
    private volatile RecordThread recordThread;

    public boolean record() {
        // The permission request is asynchronous, so this call returns false and the caller must
        // call record() again once access is granted.
        if (ContextCompat.checkSelfPermission(AppActivity.activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppActivity.activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return false;
        }

        if (!isOpened) {
            Log.e("AudioRecorder", "Recorder can't play before open!");
            return false;
        }
        if (isRecording) {
            Log.e("AudioRecorder", "Recorder is running, can't start record!");
            return false;
        }

        // Clears data left from a previous session so getFullQueueBuffer doesn't return it.
        for (int i = 0; i < bufferQueue.length; ++i)
            bufferQueue[i].reset();

        curBufferIndex = 0;
        curWorkingBuffer = bufferQueue[0];

        // Set before the thread starts so the loop condition already holds on entry.
        isRecording = true;
        recordThread = new RecordThread();
        recordThread.start();
        return true;
    }

    public void stop() {
        // Doesn't wait; the thread finishes its current read, then stops and releases the
        // AudioRecord itself.
        isRecording = false;
    }

    public AudioQueueBuffer nextQueueBuffer() {
        // Advances only into an empty slot, e.g. from index 2 it tries 0, and it leaves
        // curBufferIndex unchanged when that slot still holds data.
        int nextIndex = (curBufferIndex + 1) % bufferQueue.length;
        if (bufferQueue[nextIndex].isEmpty()) {
            curBufferIndex = nextIndex;
            return bufferQueue[nextIndex];
        } else {
            return null;
        }
    }

    public AudioQueueBuffer getFullQueueBuffer() {
        // Checks the slots after the working one in ring order and skips the working slot, e.g.
        // with curBufferIndex 1 it checks 2 and then 0.
        for (int i = 1; i < bufferQueue.length; ++i) {
            int index = (curBufferIndex + i) % bufferQueue.length;
            if (!bufferQueue[index].isEmpty())
                return bufferQueue[index];
        }

        return null;
    }

    /**
     * Reads chunks of the minimum buffer size until stop() clears isRecording or a later record()
     * starts another thread. The AudioRecord is created and released on this thread.
     */
    class RecordThread extends Thread {
        @Override
        public void run() {
            AudioRecord record = null;
            try {
                byte[] buffer = new byte[minAudioBufSize];
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, audioFormatSampleRate,
                        audioFormatChannel, audioFormatEncoding, minAudioBufSize);
                record.startRecording();

                while (isRecording && recordThread == this) {
                    int len = record.read(buffer, 0, minAudioBufSize);
                    // Zero or negative results from read carry no data and are skipped, so the
                    // loop simply reads again.
                    if (len <= 0)
                        continue;

                    curWorkingBuffer.appendData(buffer, len);
                    if (curWorkingBuffer.isFull()) {
                        curWorkingBuffer = nextQueueBuffer();
                        // The reader has not emptied the next slot in time, so recording ends
                        // instead of overwriting unread audio.
                        if (curWorkingBuffer == null) {
                            Log.e("RecordThread", "No empty queue buffer to queue audio data! Stop!");
                            isRecording = false;
                        }
                    }
                }

                record.stop();
                record.release();
            } catch (Throwable t) {
                t.printStackTrace();
                if (record != null) record.release();
                // Only the current thread clears the flag, so a failing stale thread cannot stop a
                // newer session.
                if (recordThread == this) isRecording = false;
            }
        }

    }

}
