/*
 * Holds a ranking response: a timestamp plus a list of Top entries, each carrying its descriptive
 * fields and a list of game records.
 */
package com.renvatec.dravotia.bean

data class QyRankingListBean(val timestamp:Int?=null,val top_list:List<Top>?=null){
    /**
     * Every property defaults to null, so any field left unset stays null.
     */
    data class Top(val is_selected:Int?=null,val selected_top_games:List<QyGameInfoBean.Game>?=null,
                   val top_id:Int?=null,val top_image:String?=null,val top_name:String?=null,
                   val top_summary:String?=null,val top_title:String?=null,
                   val top_type:String?=null)
}
