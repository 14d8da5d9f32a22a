/*
 * Extends FileProvider without overriding anything, so it behaves exactly like the base class.
 */
package com.melbezo.mobile.acclerater.tool.xapk

import androidx.core.content.FileProvider

class InstallFileProvider : FileProvider()
