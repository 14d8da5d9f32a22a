/*
 * Carries whether the AccBootDialog is showing, as a BaseEvent for posting.
 */
package app.event

data class AccBootDialogShowEvent(
    val isShowing: Boolean
) : BaseEvent(){

    override fun toString(): String {
        return "AccBootDialogShowEvent(isShowing=$isShowing)"
    }
}
