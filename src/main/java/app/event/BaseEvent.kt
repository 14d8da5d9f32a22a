package app.event

/**
 * Common parent of the app's EventBus payloads; postEvent() accepts only its subtypes.
 */
abstract class BaseEvent
