package app.event

/** A password reset finished (the user is stored with the new credential); the reset pages close. */
class UserResetPwdSuccessEvent : BaseEvent()
