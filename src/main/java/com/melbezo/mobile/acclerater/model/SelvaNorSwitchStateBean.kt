/*
 * Wraps a nullable map from Int keys to Boolean on/off states.
 */
package com.melbezo.mobile.acclerater.model

class SelvaNorSwitchStateBean(val map:HashMap<Int,Boolean>?)
