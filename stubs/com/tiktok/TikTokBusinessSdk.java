// Stand-in for the TikTok Business SDK (never rebuilt): logs tracked events locally.
package com.tiktok;

import android.util.Log;
import com.tiktok.appevents.base.TTBaseEvent;

public class TikTokBusinessSdk {
    private TikTokBusinessSdk() {}

    public static void trackTTEvent(TTBaseEvent event) {
        Log.d("TikTokBusinessSdk", "trackTTEvent " + event);
    }
}
