/*
 * A 48-bit linear congruential generator whose single static state is shared by all callers. set
 * seeds it, and nextDouble advances it.
 */
package com.pelsanex.qelmc.util;

import java.nio.ByteBuffer;

public class Drand48 {

    private static final long MULTIPLIER = 0x5deece66dL;
    private static final long INCREMENT = 0xbL;
    private static final long MASK = 0xffffffffffffL;
    private static final long EXPONENT_ONE = 0x3ff0000000000000L;
    private static long seed;

    public static void set(long newSeed) {
        seed = newSeed & MASK;
    }

    public static double nextDouble() {
        seed = (seed * MULTIPLIER + INCREMENT) & MASK;
        ByteBuffer buf = ByteBuffer.allocate(8);
        // The shift puts the 48 state bits in the 52-bit mantissa. With the exponent of 1.0 the
        // value lies in [1, 2), and subtracting 1 gives [0, 1).
        buf.putLong(0, (seed << 4) | EXPONENT_ONE);
        return buf.getDouble(0) - 1.0;
    }

}
