/*
 * Checks how GameDownloadDetail derives its download file name and its xapk and popup flags from
 * the decoded download address and the needPopup value.
 */
package com.melbezo.mobile.acclerater.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameDownloadDetailTest {

    private static GameDownloadDetail detail(String address, Integer needPopup) {
        // Only the name "My: Game", id 7, version "1.0" and needPopup are set. In the file names
        // the ": " in the name becomes a single underscore.
        GameDownloadDetail d = new GameDownloadDetail("My: Game", null, null, null, null, null, null,
                null, null, 7, "1.0", null, null, null, null, needPopup);
        d.setDecodeDownloadAddress(address);
        return d;
    }

    @Test
    public void downloadFileNameFollowsThePackageTypeInTheAddress() {
        // The name follows id_name_version.ext. The extension is matched regardless of case and
        // before the query string, so game.XAPK?k=1 gives .xapk.
        assertEquals("7_My_Game_1.0.xapk", detail("https://cdn/x/game.XAPK?k=1", null).getDownloadFileName());
        assertEquals("7_My_Game_1.0.apks", detail("https://cdn/x/game.apks", null).getDownloadFileName());
        assertEquals("7_My_Game_1.0.apk", detail("https://cdn/x/game.apk", null).getDownloadFileName());
        // An address with an unrecognised extension gives an empty string, while a null address
        // gives null.
        assertEquals("", detail("https://cdn/x/game.zip", null).getDownloadFileName());
        assertNull(detail(null, null).getDownloadFileName());
    }

    @Test
    public void xapkAndPopupFlags() {
        assertTrue(detail("https://cdn/game.xapk", 1).isXapk());
        assertFalse(detail("https://cdn/game.apk", 1).isXapk());
        // A null address makes isXapk false rather than failing.
        assertFalse(detail(null, 1).isXapk());
        // Only needPopup 1 turns the popup on; 0 and null both leave it off.
        assertTrue(detail(null, 1).isNeedShowPopup());
        assertFalse(detail(null, 0).isNeedShowPopup());
        assertFalse(detail(null, null).isNeedShowPopup());
    }
}
