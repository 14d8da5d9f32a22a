/*
 * Holds a user's profile as plain immutable data: name and icon, plus nested records for
 * subscriptions, trials, timing packs and fps status. Desktop and mobile subscriptions and trials
 * are kept in separate fields, and buy counts are stored per platform.
 */
package com.melbezo.mobile.acclerater.model

/**
 * Every property is nullable and has no default, so each must be passed, possibly as null, and
 * readers must null-check.
 */
data class UserExpandInfoBean(
    val nickname: String?,
    val icon_url: String?,
    val subscription_info: SubscriptionInfo?,
    val mobile_subscription_info: MobileSubscriptionInfo?,
    val trail_info: TrailInfo?,
    val mobile_trail_info: MobileTrailInfo?,
    val timing_info: TimingInfo?,
    val fps_info: FpsInfo?,
    val mobile_buy_count: Int?,
    val pc_buy_count:Int?
)
{
    data class SubscriptionInfo(
        val contract_no: String?,
        val current_order_id: String?,
        val expire_at: Long?,
        val next_deduct_at: Long?,
        val package_id: Long?,
        val package_name: String?,
        val start_at: Long?,
        val status: String?
    )
    /**
     * Has the same fields as SubscriptionInfo but is a distinct type, so the two aren't
     * interchangeable.
     */
    data class MobileSubscriptionInfo(
        val contract_no: String?,
        val current_order_id: String?,
        val expire_at: Long?,
        val next_deduct_at: Long?,
        val package_id: Long?,
        val package_name: String?,
        val start_at: Long?,
        val status: String?
    )
    data class TrailInfo(
        val device_id: String?,
        val expire_at: Long?
    )
    /**
     * Mirrors TrailInfo field for field as a separate type.
     */
    data class MobileTrailInfo(
        val device_id: String?,
        val expire_at: Long?
    )

    data class TimingInfo(
        val purchased: String?, // 用户是否购买过加时包
        val time_left: Long? // 加时包剩余时长
    )

    /**
     * Same shape as SubscriptionInfo without current_order_id and package_id.
     */
    data class FpsInfo(
        val contract_no: String?,
        val expire_at:Long?,
        val next_deduct_at: Long?,
        val package_name: String?,
        val start_at: Long?,
        val status: String?
    )
}
