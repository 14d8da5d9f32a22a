package app.event

// RuStore product details (JSON) for the web page
class RuStoreQueryEvent(val json: String) : BaseEvent()
