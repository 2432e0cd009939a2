/*
 * Single-slot-per-bucket cache that returns one shared String for repeated character runs,
 * avoiding new allocations for identical keys.
 */
package app.text;

final class StringInterner {
    private final String[] pool = new String[512];

    StringInterner() {
    }

    public String intern(char[] chars, int offset, int length) {
        int hash = 0;
        int k = offset;
        while (k < offset + length) {
            int k2 = k + 1;
            // Same polynomial as String.hashCode; the shifts below spread high bits downward
            // before masking.
            hash = (hash * 31) + chars[k];
            k = k2;
        }
        int hash2 = hash;
        int hash3 = hash2 ^ (hash2 >>> 20) ^ (hash2 >>> 12);
        // For "ab": hash 3105, mixed 3323, index 3323 & 511 = 251. The mask needs the pool length
        // to be a power of two.
        int idx = ((hash3 ^ (hash3 >>> 7)) ^ (hash3 >>> 4)) & (this.pool.length - 1);
        String interned = this.pool[idx];
        if (interned != null && interned.length() == length) {
            for (int k3 = 0; k3 < length; k3++) {
                if (interned.charAt(k3) != chars[offset + k3]) {
                    // On a mismatch, the newest string takes over the slot and the older one is
                    // evicted.
                    String interned2 = new String(chars, offset, length);
                    this.pool[idx] = interned2;
                    return interned2;
                }
            }
            return interned;
        }
        String interned3 = new String(chars, offset, length);
        this.pool[idx] = interned3;
        return interned3;
    }
}
