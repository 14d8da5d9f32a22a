/*
 * Holds an optional member entity plus nullable server_at and status values, all defaulting to
 * null.
 */
package com.renvatec.dravotia.bean

data class AccDomesticUserBean (
    var member : QyUserInfoBean.QyUserInfoEntity?=null,
    var server_at : Long ?= null,
    var status : Int ?= null
)
