/*
 * Teaches Gson to read and write QyNetBaseResponse envelopes. The code, message and data keys are
 * looked up on the QyNetRequester instance at each call, and fall back to status, msg and data
 * when unset. The factory claims only QyNetBaseResponse types and reads the whole JSON value as a
 * tree. It then picks the fields out by key and hands the data field back to Gson with the
 * requested generic argument. Writing mirrors this, emitting the data through Gson as raw JSON.
 */
package com.qy.net.requester

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.qy.net.requester.bean.QyNetBaseResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 把接口返回的数据信封（code/msg/data键由init配置，默认status/msg/data，另有url）解析为QyNetBaseResponse<T>，
 * data部分按T解析；供GsonConverterFactory使用
 */
internal class QyNetBaseResponseAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson try its other factories for every type that is not a
        // QyNetBaseResponse.
        if (type.rawType != QyNetBaseResponse::class.java) {
            return null
        }
        // For QyNetBaseResponse<List<String>> this is List<String>; a raw QyNetBaseResponse falls
        // back to Any, so data comes back as Gson's generic maps, lists, strings and numbers.
        val dataType: Type = (type.type as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        // The cast holds because the rawType check above guarantees T is a QyNetBaseResponse.
        @Suppress("UNCHECKED_CAST")
        return object : TypeAdapter<QyNetBaseResponse<Any?>>() {
            override fun write(out: JsonWriter, value: QyNetBaseResponse<Any?>?) {
                if (value == null) {
                    out.nullValue()
                    return
                }
                val requester = QyNetRequester.getInstance()
                out.beginObject()
                out.name(requester.apiKeyForCode ?: "status").value(value.retCode)
                out.name(requester.apiKeyForMsg ?: "msg").value(value.errMsg)
                out.name(requester.apiKeyForData ?: "data").jsonValue(gson.toJson(value.beanData))
                out.name(QyNetBaseResponse.apiKeyForUrl).value(value.reqUrl)
                out.endObject()
            }

            override fun read(reader: JsonReader): QyNetBaseResponse<Any?>? {
                // Reading into a JsonElement consumes the whole value; JSON null, arrays and
                // primitives are not objects and yield a null response.
                val element = elementAdapter.read(reader)
                if (element == null || !element.isJsonObject) {
                    return null
                }
                val requester = QyNetRequester.getInstance()
                val obj = element.asJsonObject
                val codeElement = obj.get(requester.apiKeyForCode ?: "status")
                val msgElement = obj.get(requester.apiKeyForMsg ?: "msg")
                val dataElement = obj.get(requester.apiKeyForData ?: "data")
                val urlElement = obj.get(QyNetBaseResponse.apiKeyForUrl)
                // A missing or non-primitive field gives null; asInt turns a numeric string such
                // as "0" into 0 and throws on text that is not an int.
                return QyNetBaseResponse(
                    retCode = if (codeElement != null && codeElement.isJsonPrimitive) codeElement.asInt else null,
                    errMsg = if (msgElement != null && msgElement.isJsonPrimitive) msgElement.asString else null,
                    beanData = if (dataElement == null || dataElement.isJsonNull) null else gson.fromJson<Any?>(dataElement, dataType),
                    reqUrl = if (urlElement != null && urlElement.isJsonPrimitive) urlElement.asString else null
                )
            }
        } as TypeAdapter<T>
    }
}
