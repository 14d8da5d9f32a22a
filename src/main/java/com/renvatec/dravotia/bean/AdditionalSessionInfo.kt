/*
 * Mutable holder for a nullable list of per-connection session records. Every field is nullable
 * and defaults to null, so an instance built without arguments is valid.
 */
package com.renvatec.dravotia.bean

data class AdditionalSessionInfo(
    var sessionInfo: List<SessionInfo>? = null
) {
    data class SessionInfo(
        var area: String? = null,
        var dns: String? = null,
        var protocol: Int? = null,
        var recvBytes: Int? = null,
        var remoteAddress: String? = null,
        var remotePort: Int? = null,
        var sendBytes: Int? = null,
        var appNo: Int? = null,
        var packageName: String? = null
    )
}
