package app.event

//用于只需要一个时间通知，不需要携带数据时使用
class EmptyEventB : BaseEvent()
