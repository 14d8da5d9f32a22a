/*
 * Reports a package install, removal or update by its type and package name.
 */
package app.event

class PackageChangeEvent(
    var type: PackageChangeType,
    var packageName: String
) : BaseEvent() {

    enum class PackageChangeType {
        ADDED, // 安装
        REMOVED, // 卸载
        REPLACED // 更新
    }

}
