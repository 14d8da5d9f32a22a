package app.event

class RegTypeEvent(
    val regType: RegType
) : BaseEvent() {

    /**
     * One value per third-party registration source, so a new source needs a new constant here.
     */
    enum class RegType {
        Google, // google 三方注册
        Riot // riot 三方注册
    }

}
