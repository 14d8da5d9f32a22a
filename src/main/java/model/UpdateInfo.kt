/*
 * Holds both values as given; either getter may return null.
 */
package model

/** A new app version offered to the user: its release message and whether the update is forced. */
class UpdateInfo(private val message: String?, private val forced: Boolean?) {

    fun message(): String? = message

    fun isForced(): Boolean? = forced
}
