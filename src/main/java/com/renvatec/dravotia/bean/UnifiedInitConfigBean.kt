/*
 * Holds a nested configuration record: a list of attribute entries and three file descriptors;
 * every property is a nullable var defaulting to null, so an instance can be built empty and
 * filled in later.
 */
package com.renvatec.dravotia.bean

data class UnifiedInitConfigBean(

    var global_extra_attr: MutableList<GlobalExtraAttr>? = null,

    var global_route_file: GlobalRouteFile? = null,

    var global_route_file_v3: GlobalRouteFile? = null,

    var process_black_file: ProcessBlackFile? = null,

    ) {

    data class ProcessBlackFile(
        var md5: String? = null,
        var url: String? = null,
        var version: String? = null
    )

    /**
     * Used by both global_route_file and global_route_file_v3; it has the same fields as
     * ProcessBlackFile but is a distinct type.
     */
    data class GlobalRouteFile(
        var md5: String? = null,
        var url: String? = null,
        var version: String? = null
    )

    data class GlobalExtraAttr(
        var client_channel: String? = null,
        var client_version: String? = null,
        var desc: String? = null,
        var key: String? = null,
        var name: String? = null,
        var value: String? = null
    )

}
