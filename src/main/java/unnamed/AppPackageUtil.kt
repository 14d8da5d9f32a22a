/*
 * Wraps one shared Gson and the org.json parsers. The parse and build helpers catch every
 * exception and give null instead.
 */
package unnamed

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON and package-list helpers for the VPN service and its worker thread. Parse failures are
 * handed to the log callback and give null.
 */
object AppPackageUtil {
    private val gson = Gson()

    /**
     * A transform that returns null keeps the package name as is, and a null collection gives an
     * empty string; with an upper-casing transform, [a, b] gives A,B.
     */
    fun formatPackages(packages: Collection<String>?, transform: ((pkg: String) -> String?)?): String =
        packages?.joinToString(",") { transform?.invoke(it) ?: it } ?: ""

    /**
     * Failures reach logCallback with the target class's simple name, then give null.
     */
    fun <T> parseObject(json: String?, clazz: Class<T>, logCallback: ((msg: String) -> Unit)?): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: Exception) {
        logCallback?.invoke("parseObject ${clazz.simpleName} err:${e.message}")
        null
    }

    fun buildConfig(config: Any?, logCallback: ((msg: String) -> Unit)?): String? = try {
        gson.toJson(config)
    } catch (e: Exception) {
        logCallback?.invoke("buildConfig err:${e.message}")
        null
    }

    /**
     * Unlike the Gson helpers, these two drop the parse error without a log; blank input never
     * reaches the parser.
     */
    fun parseSplitFlowJson(json: String?): JSONObject? = if (json.isNullOrBlank()) null else try {
        JSONObject(json)
    } catch (e: Exception) {
        null
    }

    fun parseFiveTupleJson(json: String?): JSONArray? = if (json.isNullOrBlank()) null else try {
        JSONArray(json)
    } catch (e: Exception) {
        null
    }
}
