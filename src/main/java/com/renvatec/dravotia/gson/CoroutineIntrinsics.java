/*
 * An empty final class that declares no fields or methods.
 */
package com.renvatec.dravotia.gson;

public final class CoroutineIntrinsics {
}
