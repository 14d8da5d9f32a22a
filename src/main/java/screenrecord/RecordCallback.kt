package screenrecord

/**
 * Interfaz base para callbacks de grabación de pantalla
 */
interface RecordCallback {
    /**
     * Se llama cuando se ha detenido la grabación
     */
    fun onStopped()

    /**
     * Se llama cuando hay un error en la grabación
     * @param error Mensaje de error detallado
     * @param type Razón del error
     */
    fun onError(error: String, type: StopReason)

    /**
     * Called after permission is granted and recording starts; notifySuccess calls it on every
     * registered callback.
     */
    fun success()
}
