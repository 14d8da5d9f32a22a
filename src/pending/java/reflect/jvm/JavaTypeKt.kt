package reflect.jvm

import impl.KTypeImpl
import java.lang.reflect.Type
import kotlin.reflect.KType
import kotlin.reflect.v_2

/**
 * Returns the [java.lang.reflect.Type] of this [KType]; when the type implementation has none,
 * it is computed from the [KType].
 */
val KType.javaType: Type get() = (this as KTypeImpl).javaType ?: v_2.f(this)
