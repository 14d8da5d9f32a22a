/*
 * Wraps a numeric string and parses it only when a value accessor is called, parsing again on
 * every call since nothing is cached. intValue tries int, then long, then BigDecimal, and
 * longValue tries long, then BigDecimal. Equality and hashing use the text itself.
 */
package com.renvatec.dravotia.gson.internal;

import java.io.ObjectStreamException;
import java.math.BigDecimal;

public final class LazilyParsedNumber extends Number {
    private final String value;

    public LazilyParsedNumber(final String value) {
        this.value = value;
    }

    /**
     * @serialData This class is serialized as {@code java.math.BigDecimal}.
     */
    private Object writeReplace() throws ObjectStreamException {
        // Java serialization stores a BigDecimal in place of this object, so reading it back
        // yields a BigDecimal.
        return new BigDecimal(value);
    }

    @Override
    public int intValue() {
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            try {
                // The cast keeps only the low 32 bits, e.g. "4294967297" (2^32 + 1) gives 1.
                return (int) Long.parseLong(value);
            } catch (final NumberFormatException nfe) {
                // Reached for text such as "2.5e3", which BigDecimal reads as 2500.
                return new BigDecimal(value).intValue();
            }
        }
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (final NumberFormatException e) {
            return new BigDecimal(value).longValue();
        }
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(value);
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Compares the raw text, so "1" and "1.0" are unequal even though they are numerically the
     * same.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LazilyParsedNumber) {
            final LazilyParsedNumber other = (LazilyParsedNumber) obj;
            return value == other.value || value.equals(other.value);
        }
        return false;
    }
}
