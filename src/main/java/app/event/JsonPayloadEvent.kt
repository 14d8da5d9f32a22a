package app.event

// 用于携带 JSON 字符串的事件
class JsonPayloadEvent(val json: String) : BaseEvent()
