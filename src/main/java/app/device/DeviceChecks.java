/*
 * Reads free space in the app's external cache directory and tells device vendors apart by the
 * build's manufacturer and brand fields; each vendor check matches either field, ignoring case.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

public class DeviceChecks {
    public static boolean hasEnoughSpace(Context context, long requiredBytes) {
        long availableBytes = getAvailableBytes(context);
        // Strictly less: a request equal to the free space returns false.
        return requiredBytes < availableBytes;
    }

    /**
     * Free bytes are block size × available blocks, e.g. 4096 × 250000 = 1,024,000,000.
     */
    private static long getAvailableBytes(Context context) {
        File fileDir = context.getExternalCacheDir();
        StatFs mStatFs = new StatFs(fileDir.getPath());
        long mBlockSize = mStatFs.getBlockSizeLong();
        long mAvailableBlocks = mStatFs.getAvailableBlocksLong();
        return mBlockSize * mAvailableBlocks;
    }

    public static boolean isOnePlus() {
        return "OnePlus".equalsIgnoreCase(Build.MANUFACTURER) ||
                "OnePlus".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) ||
                "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isRealme() {
        return "realme".equalsIgnoreCase(Build.MANUFACTURER) ||
                "realme".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) ||
                "vivo".equalsIgnoreCase(Build.BRAND);
    }
}
