/*
 * Pairs a nullable timestamp with a nullable download detail.
 */
package com.melbezo.mobile.acclerater.model

data class DownloadDetailsResponseBean(
    val timestamp: Int?,
    val download_detail: GameDownloadDetail?
)
