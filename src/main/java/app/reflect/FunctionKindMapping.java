/*
 * Table turning each FunctionClassKind ordinal into a case number: Function 1, KFunction 2,
 * SuspendFunction 3, KSuspendFunction 4. It is sized by values().length, so every ordinal is a
 * valid index, and any other kind stays 0.
 */
package app.reflect;

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind;

public final class FunctionKindMapping {
    public static final int[] $SwitchMap$app$reflect$FunctionClassKind = new int[FunctionClassKind.values().length];

    static {
        $SwitchMap$app$reflect$FunctionClassKind[FunctionClassKind.Function.ordinal()] = 1;
        $SwitchMap$app$reflect$FunctionClassKind[FunctionClassKind.KFunction.ordinal()] = 2;
        $SwitchMap$app$reflect$FunctionClassKind[FunctionClassKind.SuspendFunction.ordinal()] = 3;
        $SwitchMap$app$reflect$FunctionClassKind[FunctionClassKind.KSuspendFunction.ordinal()] = 4;
    }
}
