/*
 * Result model holding an award list, which may itself be null.
 */
package com.melbezo.mobile.acclerater.model

/**
 *@description:查询cdk结果
 **/
data class SearchCdkResultModel(val award_list:List<Award>?){

    /**
     * All three award fields are nullable strings.
     */
    data class Award(val award_desc: String?, val award_name: String?, val award_type: String?)
}
