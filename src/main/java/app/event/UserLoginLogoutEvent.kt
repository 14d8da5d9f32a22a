/*
 * Reports a login or logout attempt and whether it succeeded; both fields are mutable vars.
 */
package app.event

data class UserLoginLogoutEvent(
    var eventType: LoginEventType,
    var isSuccess: Boolean
) : BaseEvent() {


    enum class LoginEventType {
        Login, Logout;
    }

    override fun toString(): String {
        return "UserLoginLogoutEvent(eventType=$eventType, isSuccess=$isSuccess)"
    }
}
