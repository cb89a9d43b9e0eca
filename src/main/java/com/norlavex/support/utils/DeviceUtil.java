/*
 * Static probes of the device through Build, ActivityManager, StatFs and kernel files under /proc
 * and /sys. A failed read falls back to 0, an empty array or Build.HARDWARE instead of throwing,
 * so callers must treat 0 as unknown. The RAM figures come from one fresh MemoryInfo per call, and
 * the storage figures from a fresh StatFs per call, so each value reflects the moment it is asked
 * for.
 */
package com.norlavex.support.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's model, memory, storage and processor. Sizes are in bytes, frequencies in kHz; 0
 * where the device does not tell.
 */
public class DeviceUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String[] getABIS() {
        // Falls back to an empty array so callers can loop over it without a null check.
        return Build.SUPPORTED_ABIS == null ? new String[0] : Build.SUPPORTED_ABIS;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getAvailableRAM(Context context) {
        return getMemoryInfo(context).availMem;
    }

    public static long getTotalRAM(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    /**
     * Returns {available, total} in bytes. Any failure, such as a path StatFs cannot read, gives
     * {0, 0}, and each getter then picks index 0 or 1.
     */
    private static long[] getSpace(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return new long[]{stat.getAvailableBytes(), stat.getTotalBytes()};
        } catch (Exception e) {
            return new long[]{0, 0};
        }
    }

    public static long getAvailableROM() {
        // Internal storage is measured on the data partition.
        return getSpace(Environment.getDataDirectory())[0];
    }

    public static long getTotalROM() {
        return getSpace(Environment.getDataDirectory())[1];
    }

    private static boolean isSDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableSD() {
        // Both SD figures are 0 unless external storage is in the MEDIA_MOUNTED state. The
        // read-only mount state does not match it.
        return isSDMounted() ? getSpace(Environment.getExternalStorageDirectory())[0] : 0;
    }

    public static long getTotalSD() {
        return isSDMounted() ? getSpace(Environment.getExternalStorageDirectory())[1] : 0;
    }

    /** The processor's name from /proc/cpuinfo, else the hardware name. */
    public static String getCoreModel() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with either key and having a colon after its first
                // character supplies the value, trimmed. For example, "Hardware\t: XYZ" gives
                // "XYZ".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when the file cannot be read or holds neither key with a colon.
        return Build.HARDWARE;
    }

    public static int getCoreNum() {
        // Counts the processors currently available to the runtime.
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getCPUMaxFreq() {
        // Only cpu0 is read, and its value is returned as the file holds it. The result is 0 when
        // the file is missing or unreadable.
        return readLong("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /** The GPU's top clock where the kernel shows it (Adreno), in kHz. */
    public static long getGPUMaxFreq() {
        // Dividing by 1000 gives the kHz the class states: 600000000 becomes 600000. A missing
        // file gives 0/1000 = 0.
        return readLong("/sys/class/kgsl/kgsl-3d0/max_gpuclk") / 1000;
    }

    /**
     * Parses only the first line, trimmed. An empty file, non-numeric text or any I/O error
     * returns 0, and the reader is closed in every case.
     */
    private static long readLong(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
