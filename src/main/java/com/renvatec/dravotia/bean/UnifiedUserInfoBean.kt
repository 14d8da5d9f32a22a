/*
 * Maps the bean's member id and name onto a QyUserInfoEntity, either writing them into a given
 * entity or building a new one.
 */
package com.renvatec.dravotia.bean

/**
 * 重构后，新的统一userInfo接口的
 */
data class UnifiedUserInfoBean(
    var member_id: String? = null,
    var member_name: String? = null,
) {
    /**
     * 转换之前旧接口的样子
     */
    fun convertToQyUserInfoEntity(appUserInfoBean: QyUserInfoBean.QyUserInfoEntity? = null): QyUserInfoBean.QyUserInfoEntity {
        // A passed entity is changed in place and returned, so its other fields are kept.
        return appUserInfoBean?.apply {
            uid = member_id
            // The qualifier reads the bean's name, not the entity's own field.
            member_name = this@UnifiedUserInfoBean.member_name
        } ?: QyUserInfoBean.QyUserInfoEntity(
            uid = member_id,
            member_name = member_name,
        )
    }
}
