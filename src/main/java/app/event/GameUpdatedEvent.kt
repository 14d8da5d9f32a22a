package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

/**
 * A game's tool data changed (e.g. the translation dictionary download of its
 * "update_translation_dictionary" tool); the space list copies the tool's download fields.
 */
data class GameUpdatedEvent(val game: GameListBean.Game) : BaseEvent()
