package reflect.jvm

import descriptors.ClassDescriptor
import descriptors.ClassKind
import impl.KTypeImpl
import impl.KotlinReflectionInternalError
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter

val KClassifier.jvmErasure: KClass<*>
    get() =
        when (this) {
            is KClass<*> -> this
            is KTypeParameter -> {
                // The first upper bound that is a class is used; otherwise the first upper bound
                // of the list. Without any upper bound the erasure is Any.
                val type = upperBounds.firstOrNull {
                    // Casts to KTypeImpl, so any other KType implementation throws
                    // ClassCastException here.
                    val classifier = (it as KTypeImpl).type.constructor.declarationDescriptor
                    // Interfaces and annotation classes are skipped, so T : Comparable<T>, Number
                    // erases to Number.
                    classifier is ClassDescriptor &&
                            classifier.kind != ClassKind.INTERFACE &&
                            classifier.kind != ClassKind.ANNOTATION_CLASS
                } ?: upperBounds.firstOrNull()
                // Recursion handles bounds that are themselves type parameters, as in T : U.
                type?.jvmErasure ?: Any::class
            }
            else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
        }

/**
 * Returns the [KClass] erasure of this type's classifier.
 */
val KType.jvmErasure: KClass<*>
    get() = classifier?.jvmErasure ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
