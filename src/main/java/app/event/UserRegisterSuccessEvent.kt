package app.event

/** A sign-up finished (the user is stored and signed in); open sign-up pages close. */
class UserRegisterSuccessEvent : BaseEvent()
