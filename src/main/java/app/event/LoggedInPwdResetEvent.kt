package app.event

/** A signed-in user reset the password; the stored credential was replaced. */
class LoggedInPwdResetEvent : BaseEvent()
