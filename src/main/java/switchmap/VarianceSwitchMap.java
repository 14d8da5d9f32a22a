/*
 * Gives each Variance constant a fixed case number from 1 to 3, indexed by its ordinal, for use by
 * a switch over Variance.
 */
package switchmap;

import kotlin.reflect.jvm.internal.impl.types.Variance;

/**
 * {@link Variance} 的 switch 映射表
 */
public final class VarianceSwitchMap {
    public static final int[] $SwitchMap$ss$Variance = new int[Variance.values().length];

    static {
        $SwitchMap$ss$Variance[Variance.INVARIANT.ordinal()] = 1;
        $SwitchMap$ss$Variance[Variance.IN_VARIANCE.ordinal()] = 2;
        $SwitchMap$ss$Variance[Variance.OUT_VARIANCE.ordinal()] = 3;
    }
}
