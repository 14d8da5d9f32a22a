package app.event

// The operations badge state changed: the boost tab refreshes it
class OperationsBadgeEvent : BaseEvent()
