/*
 * Subclasses FileProvider without overriding anything, so all behaviour is FileProvider's own.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall

import androidx.core.content.FileProvider

class InstallFileProvider : FileProvider() {

}
