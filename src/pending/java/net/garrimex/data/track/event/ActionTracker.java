/*
 * Decides whether the current user's events should be sampled into a local log, and uploads that
 * log. prepareDataSource loads the sampling rules from a local file: target ids, a user-id
 * pattern, a version and a size limit. updateTargetedStatus then checks the current user against
 * those rules, and a match resets the ActionHelper buffer and records a header event of type 100.
 * syncTrackMessage later copies the collected file to a device-named .txt, deletes the source and
 * uploads the copy. ActionHelper reads SAMPLING_LOG_SIZE_LIMIT before every write.
 */
package net.garrimex.data.track.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.track.event.utils.ActionHelper;
import net.garrimex.ui.helper.BreakReleaseHelper;
import net.garrimex.utils.ClipboardUtil;
import net.garrimex.utils.DeviceInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ToastUtil;
import net.garrimex.utils.UploadFileHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import rt.AuthConfig;
import rt.Config;
import rt.PathConstants;
import ut.Codec;

@SuppressWarnings({"unused", "FieldCanBeLocal", "TryFinallyCanBeTryWithResources"})
public enum ActionTracker {
    INSTANCE;

    // sampling log size limit of 2M
    public static long SAMPLING_LOG_SIZE_LIMIT = 2 * 1024 * 1024L;
    public static String SAMPLING_LOG_VERSION = "1.0";
    // Once true, updateTargetedStatus returns at once, so the header event is recorded only once
    // per session; syncTrackMessage clears it.
    private boolean isTargeted = false;
    private JSONArray targetUserIds = new JSONArray();
    private String matchingRegex = "";

    // Toasts appear only in break builds, so release users see no messages.
    private void makeToast(Context context, String message) {
        if (BreakReleaseHelper.isBreak()) {
            ToastUtil.INSTANCE.makeRawToast(context, message);
        }
    }

    private void markTargetedAndStartingPoint() {
        isTargeted = true;
        // The buffer is reset before logging so that event 100, with the device and user details,
        // becomes the first entry of a fresh buffer.
        ActionHelper.INSTANCE.reset();
        log(100, "domain", PathConstants.domain,
                "appId", Config.appId,
                "deviceId", DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()),
                "userId", AuthConfig.userId,
                "deviceInfo", String.format("%s %s %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE),
                "sdkVersion", "5.3.12",
                "originLanguage", Config.originLanguage,
                "countryCode", DeviceInfoUtil.getInstance().getSimCountryIso(),
                "timeZone", new Date().toString());
    }

    public void prepareDataSource() {
        // Fields are assigned in order, so a failure part-way keeps the new values already read
        // and the old values for the rest; the exception is swallowed and the status check still
        // runs.
        try {
            String content = FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(100));
            JSONObject json = JsonHelper.getJsonObject(content);
            targetUserIds = JsonHelper.getJsonArray(json, "userIds");
            matchingRegex = JsonHelper.optString(json, "wildcardSamplingUserId");
            SAMPLING_LOG_VERSION = JsonHelper.optString(json, "version");
            SAMPLING_LOG_SIZE_LIMIT = JsonHelper.opt(json, "maxSize", SAMPLING_LOG_SIZE_LIMIT).longValue();
        } catch (Exception ignored) {
        }

        updateTargetedStatus();
    }

    public void syncTrackMessage() {
        // Clearing the flag lets the next updateTargetedStatus call start a new sampling session.
        isTargeted = false;

        Context context = GarriMexContext.getInstance().getContext();

        String srcFilePath = ActionHelper.INSTANCE.getFilePath(context);
        String destFilePath = String.format("%s.txt", DeviceUuidFactory.id(context));

        File originalFile = new File(srcFilePath);
        // An absent or empty log ends here, with a toast in break builds and nothing uploaded.
        if (!originalFile.exists() || !(originalFile.length() > 0)) {
            makeToast(context, "No logs are found.");
            return;
        }
        File file = FileUtil.copyAndRenameFile(context, srcFilePath, destFilePath);
        // The source is deleted only after the copy is confirmed non-empty, so a failed copy
        // leaves the log in place.
        if (file == null || !file.exists() || !(file.length() > 0)) {
            return;
        }
        originalFile.delete();
        makeToast(context, "Uploading log, please be patient...");

        UploadFileHelper.getInstance().setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
            @Override
            public void onFileUploaded(String fileName) {
                // The uploaded copy is removed once the upload reports back, and in break builds
                // the returned file name goes to the clipboard.
                file.delete();

                if (BreakReleaseHelper.isBreak()) {
                    ClipboardUtil.copy(context, fileName);
                }
            }
        }).performUpload(file);
    }

    public void updateTargetedStatus() {
        if (isTargeted) return;
        try {
            // Break builds sample every user regardless of the rules.
            if (BreakReleaseHelper.isBreak()) {
                markTargetedAndStartingPoint();
                return;
            }

            if (RegexUtil.isRegexValid(matchingRegex)) {
                // Pattern.matches needs the whole user id to match: for example, the pattern
                // test.* matches test42 but not mytest. A null user id throws here and ends the
                // check through the catch.
                if (Pattern.matches(matchingRegex, AuthConfig.userId)) {
                    markTargetedAndStartingPoint();
                    return;
                }
            }

            if (targetUserIds != null) {
                for (int i = 0; i < targetUserIds.length(); i++) {
                    String userId = targetUserIds.optString(i, "");
                    // List entries are compared with Codec.encode of the user id, ignoring case on
                    // both sides.
                    if (TextUtils.equals(userId.toLowerCase(), Codec.encode(AuthConfig.userId).toLowerCase())) {
                        markTargetedAndStartingPoint();
                        return;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("all")
    public void log(final int eventType, final Object... extraData) {
    }
}
