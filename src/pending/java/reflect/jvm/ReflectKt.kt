/*
 * Rebuilds a KFunction for a function object from the Kotlin metadata on its class, returning null
 * when the annotation, the data strings or the deserialized descriptor is missing.
 */
package reflect.jvm

import deserialization.MemberDeserializer
import impl.CallableDeserializer
import impl.KCallableContainer
import impl.KFunctionImpl
import kotlin.reflect.KFunction
import protobuf.FunctionContainer
import protobuf.JvmProtoBufUtil
import tables.TypeTableWrapper

fun <R> Function<R>.reflect(): KFunction<R>? {
    val metadata = javaClass.getAnnotation(Metadata::class.java) ?: return null

    // The function is rebuilt from the protobuf data stored in the class's Kotlin metadata
    val strings = metadata.d1
    val data = strings.takeIf { it.isNotEmpty() } ?: return null
    val (nameResolver, proto) = JvmProtoBufUtil.readFunctionDataFrom(data, metadata.d2)
    // The flag is a single bit test, e.g. xi = 10 gives true and xi = 2 gives false.
    val container = FunctionContainer(metadata.mv, (metadata.xi and 8) != 0)
    val descriptor =
        CallableDeserializer.deserializeFunction(
            this::class.java,
            proto,
            nameResolver,
            TypeTableWrapper(proto.typeTable),
            container,
            MemberDeserializer::loadFunction
        ) ?: return null

    // R comes only from the receiver's type, so this cast is unchecked.
    @Suppress("UNCHECKED_CAST")
    return KFunctionImpl(KCallableContainer.TOP_LEVEL, descriptor) as KFunction<R>
}
