/*
 * Smaller form of the same table: only Function (1) and SuspendFunction (2) are numbered; every
 * other kind's ordinal maps to 0.
 */
package app.reflect;

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind;

public final class FunctionKindMappingLite {
    public static final int[] $SwitchMap$app$reflect$FunctionClassKind = new int[FunctionClassKind.values().length];

    static {
        $SwitchMap$app$reflect$FunctionClassKind[FunctionClassKind.Function.ordinal()] = 1;
        $SwitchMap$app$reflect$FunctionClassKind[FunctionClassKind.SuspendFunction.ordinal()] = 2;
    }
}
