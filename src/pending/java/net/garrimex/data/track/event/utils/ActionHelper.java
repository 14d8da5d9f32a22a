/*
 * Buffers tracked events as JSON records in memory and mirrors the whole buffer into a per-device
 * JSON file on one background thread. getLog turns an event type and a flat list of key/value
 * arguments into a record. logEventInfoFile appends that record to the in-memory array and
 * rewrites the file, skipping the write once the file has reached ActionTracker's size limit.
 * ActionTracker calls reset when a sampling session starts, and reads the same file through
 * getFilePath to upload it.
 */
package net.garrimex.data.track.event.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.track.event.ActionTracker;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.DeviceUuidFactory;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "IOStreamConstructor", "ResultOfMethodCallIgnored", "ConstantConditions"})
public enum ActionHelper {
    INSTANCE;

    // Holds every record since the last reset; each write replaces the file with this whole array
    // rather than appending one record.
    private JSONArray jsonArray;

    private ThreadPoolExecutor threadPoolExecutor;

    ActionHelper() {
        jsonArray = new JSONArray();
        if (threadPoolExecutor == null) {
            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
            // One core thread, one maximum thread and an unbounded queue mean tasks run one at a
            // time in the order submitted, so file rewrites never overlap.
            threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, workQueue, new ThreadFactory() {
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "EventLogger");
                }
            });
        }
    }

    private JSONObject getLog(final int eventType, final Object... extraData) {
        JSONObject root = JsonHelper.getJsonObject();
        JsonHelper.put(root, "type", eventType);
        JsonHelper.put(root, "time", System.currentTimeMillis());
        JsonHelper.put(root, "desc", ActionType.getEventDesc(eventType));
        JSONObject metadata = JsonHelper.getJsonObject();
        // Arguments are read as key, value pairs, with keys turned into strings by String.valueOf;
        // with 5 arguments i takes 0 and 2, leaving the fifth for the odd-length case below.
        for (int i = 0; i < extraData.length - 1; i += 2) {
            Object key = extraData[i];
            Object value = extraData[i + 1];
            JsonHelper.put(metadata, String.valueOf(key), value);
        }
        // A trailing JSONObject replaces all metadata built so far with its shallow copy; any
        // other trailing value is stored as other, so ("a", 1, "b") gives {"a":1,"other":"b"}.
        if ((extraData.length % 2 == 1)) {
            Object value = extraData[extraData.length - 1];
            if (value instanceof JSONObject) {
                metadata = JsonHelper.shallowCopy((JSONObject) value);
            } else {
                JsonHelper.put(metadata, "other", value);
            }
        }
        // The header event 100 carries no formattedTime; every other record gets the current time
        // formatted to milliseconds.
        if (eventType != 100) {
            JsonHelper.put(metadata, "formattedTime", DateFormatUtil.dateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
        }
        JsonHelper.put(root, "metadata", metadata);
        return root;
    }

    // Builds <filesDir>/GarriMex/event/<deviceId>.json; with no files dir the result is just a
    // separator and the file name.
    public String getFilePath(Context context) {
        File filesDir = context.getFilesDir();
        String filePath = "";
        String fileName = String.format("%s.json", DeviceUuidFactory.id(context));
        if (filesDir != null) {
            // An existing folder and a failed mkdirs both fall through to the same path that a
            // newly created folder returns.
            filePath = filesDir.getAbsolutePath() + "/GarriMex/event";
            File folder = new File(filePath);
            boolean exists = folder.exists();
            if (!exists) {
                boolean created = folder.mkdirs();
                if (created) {
                    String path = folder.getAbsolutePath();
                    return path + File.separator + fileName;
                }
            }
        }
        return filePath + File.separator + fileName;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void logEventInfoFile(final int type, final Object... extraData) {
        threadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The record joins the buffer even when the file is over the limit, so memory
                    // keeps growing while the file stops changing.
                    jsonArray.put(getLog(type, extraData));
                    File file = new File(getFilePath(GarriMexContext.getInstance().getContext()));
                    // A missing file has length 0 and is written; at or above the limit, for
                    // example 2,097,152 bytes, the file is left as it is. Deleting the file and
                    // then opening it for append replaces it with the whole array each time.
                    if (file.length() < ActionTracker.SAMPLING_LOG_SIZE_LIMIT) {
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsoluteFile(), true);
                        fileOutputStream.write(jsonArray.toString().getBytes());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    // Tasks still queued put their records into the new array, because they read the field when
    // they run.
    public void reset() {
        this.jsonArray = new JSONArray();
    }

    // The runnable runs on the same single thread, so it is ordered with pending log writes.
    public void submit(Runnable runnable) {
        threadPoolExecutor.submit(runnable);
    }
}
