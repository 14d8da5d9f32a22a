package com.renvatec.teldarex.core;

/**
 * Each constant carries its own mode number, not its ordinal.
 */
public enum QyAccFlag {
    DravoTia(2),
    TeldaRex(8),
    QyPure(7);
    public int mode;
    private QyAccFlag(int mode) {
        this.mode = mode;
    }
}
