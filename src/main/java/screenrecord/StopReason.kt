package screenrecord

/**
 * Razones posibles para detener la grabación
 */
enum class StopReason {
    /**
     * Passed to onError so callers can tell a user stop from a refusal.
     */
    USER_CLOSE,
    PERMISSION_DENIED
}
