package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyGameCategoryListBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyRankingListBean

/**
 * 处理公共接口相关的统一策略管理类
 */
abstract class QyUnifiedProcessStrategy {

    /**
     * Tags one of three zone node calls, declared here so every strategy subclass shares the same
     * set of values. Constants keep declaration order, so ordinal is 0, 1 and 2 for the three
     * entries. Any ordinal stored or compared elsewhere shifts if entries are reordered or
     * inserted above others. name and valueOf use the exact constant text, so renaming an entry
     * breaks string lookups that still pass the old name.
     */
    enum class ZoneNodeCallTag {
        GetShowZoneNodes,
        GetAccZoneNodes,
        /**
         * The trailing comma lets a new tag be appended here without touching this line. Append
         * new tags after this entry so the ordinals of existing tags stay the same.
         */
        GetTestZoneNodes,
    }

    /**
     * 请求用户会员到期时间回调结构
     */
    interface OnLoadQyUserAccExpiredDateCallBack {

        /**
         * 用户会员到期时间获取回调
         *
         * @param isSuccess                     是否成功
         * @param errCode                       业务返回码 Int类
         *
         * @param errMsg                        业务返回信息 String类
         *
         * @param userCanAccMills               会员可加速时长 Long类
         *
         * @param userAccExpiredMills           会员到期时间 Long类
         *
         * @param userAccExpiredDate            会员到期时间 String类
         */
        fun loadQyUserAccExpiredDate(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            userCanAccMills: Long? = -1,
            userAccExpiredMills: Long? = -1,
            userAccExpiredDate: String? = null,
        )
    }

    /**
     * 扫描游戏回调结构
     */
    interface OnScanQyGameCallBack {

        /**
         * 扫描到的游戏数据回调
         *
         * @param isSuccess                     是否成功
         * @param errCode                       业务返回码 Int类
         *
         * @param errMsg                        业务返回信息 String类
         *
         * @param gameList                      扫描到的游戏列表 List类型
         */
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null,
        )
    }

    /**
     * 游戏分类信息结构
     */
    interface OnGameCategoryListCallBack {

        /**
         * 游戏分类信息获取回调结构
         *
         * @param isSuccess                     是否成功
         * @param errCode                       业务返回码 Int类
         *
         * @param errMsg                        业务返回信息 String类
         *
         * @param data                          游戏分类信息 QyGameCategoryListBean类型
         */
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            data: QyGameCategoryListBean? = null,
        )
    }

    /**
     * 游戏排行榜信息结构
     */
    interface OnGameRankingListCallBack {

        /**
         * 游戏分类排行榜单获取回调结构
         *
         * @param data                          游戏分类排行榜单 QyRankingListBean类型
         */
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            data: QyRankingListBean? = null,
        )
    }

    /**
     * 游戏搜索信息结构
     */
    interface OnSearchGameCallBack {

        /**
         * 通过关键字搜索到的游戏数据回调结构
         *
         * @param isSuccess                     是否成功
         * @param errCode                       业务返回码 Int类
         *
         * @param errMsg                        业务返回信息 String类
         *
         * @param gameList                      搜索到的游戏列表 List类型
         */
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null,
        )
    }

    /**
     * 根据包名等信息获取信息结构
     */
    interface OnGameInfoListCallBack {

        /**
         * 批量上传包名等数据，获取游戏数据回调结构
         *
         * @param isSuccess                     是否成功
         * @param errCode                       业务返回码 Int类
         *
         * @param errMsg                        业务返回信息 String类
         *
         * @param gameList                      根据包名等数据，获取游戏信息 List类型
         */
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null,
        )
    }

    /**
     * 上报游戏信息结构
     *
     */
    interface OnReportGameListCallBack {

        /**
         * 上报游戏信息包名等数据回调结构
         *
         * @param isSuccess                     是否成功
         * @param errCode                       业务返回码 Int类
         *
         * @param errMsg                        业务返回信息 String类
         */
        fun reportQyGamesData(
            isSuccess: Boolean,
            errCode: Int?,
            errMsg: String?,
        )
    }

}
