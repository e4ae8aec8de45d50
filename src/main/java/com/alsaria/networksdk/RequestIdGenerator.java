package com.alsaria.networksdk;

/**
 * Packs a request cursor (high 32 bits) and a tag hash code (low 32 bits) into one id.
 */
public final class RequestIdGenerator {
    private static final int SPEC_SHIFT = 32;
    private static final long SPEC_MASK = (1L << SPEC_SHIFT) - 1;

    public static int getCursor(long id) {
        return (int) ((id & ~SPEC_MASK) >> SPEC_SHIFT);
    }

    public static int getTagHashCode(long id) {
        return (int) (id & SPEC_MASK);
    }

    public static long makeId(int cursor, int tagHashCode) {

        // Masking the tag stops sign extension. makeId(3, -1) gives 0x00000003FFFFFFFF, not all
        // ones, and getCursor still returns 3.
        return (((long) cursor) << SPEC_SHIFT) | ((long) tagHashCode & SPEC_MASK);
    }

    private RequestIdGenerator() {
    }
}
