/*
 * Fixed-size byte store that a producer fills and AudioPlayer drains, measured in blocks: it
 * counts as empty until at least one whole block is in it and as full once less than a block of
 * space is left.
 */
package com.pelsaro.speech;

import android.util.Log;

public class AudioQueueBuffer {
    private byte[] data;
    private int size;
    private int capacity;
    private int blockSize;

    public AudioQueueBuffer(int totalSize, int blockSize)
    {
        this.capacity = totalSize;
        this.blockSize = blockSize;

        // Rounds the capacity down to whole blocks: total 10000 with block 4096 gives 8192.
        this.capacity = totalSize / blockSize * blockSize;
        this.data = new byte[this.capacity];
        this.size = 0;
    }

    public void appendData(byte[] data, int dSize) {
        // Bytes beyond the free space are dropped, and the caller is not told how many.
        if(dSize > this.capacity - this.size) {
            dSize = this.capacity - this.size;
            Log.e("AudioQueueBuffer", "No more space for appending data, some data may be lost!");
        }

        System.arraycopy(data, 0, this.data, this.size, dSize);
        this.size += dSize;
    }

    public boolean isFull() {
        if(this.capacity - this.size < this.blockSize) return true;
        return false;
    }

    public boolean isEmpty() {
        // With block 4096, a buffer holding 4000 bytes still counts as empty.
        if(this.size < this.blockSize) return true;
        return false;
    }

    public int getSize() {
        return size;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * For callers that write straight into getData(); the size is clamped to capacity.
     */
    public void setSize(int size) {
        this.size = size;
        if(this.size > this.capacity) this.size = this.capacity;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public void reset() {
        // Only the count is cleared; the old bytes stay in the array.
        this.size = 0;
    }
}
