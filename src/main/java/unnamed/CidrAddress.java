/*
 * Stores the address as written and works on it as a 32-bit number from toLong. normalize rewrites
 * the address from that number, and toString joins it with the prefix.
 */
package unnamed;

import java.util.Locale;

/**
 * An IPv4 address with its prefix length, as the tun interface and its routes need it.
 */
public class CidrAddress {
    public String address;
    public int prefixLength;

    public CidrAddress(String address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }

    /**
     * The mask is given in dotted form ("255.255.255.0"); its leading one bits are the prefix.
     */
    public CidrAddress(String address, String mask) {
        this.address = address;
        this.prefixLength = 32 - Long.numberOfTrailingZeros(toLong(mask) | (1L << 32));
    }

    /**
     * Clears the host bits, so 10.1.2.3/16 becomes 10.1.0.0/16. Returns true when it changed.
     */
    public boolean normalize() {
        long ip = toLong(address);
        // For prefix 0 the shift by 32 leaves only high bits, which the last mask clears, so the
        // network is 0.0.0.0.
        long network = ip & (0xffffffffL << (32 - prefixLength)) & 0xffffffffL;
        if (network == ip) {
            return false;
        }
        address = String.format(Locale.US, "%d.%d.%d.%d",
                (network >> 24) & 0xff, (network >> 16) & 0xff, (network >> 8) & 0xff, network & 0xff);
        return true;
    }

    public long getInt() {
        return toLong(address);
    }

    static long toLong(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + ip);
        }
        long value = 0;
        for (String part : parts) {
            // parseInt throws NumberFormatException, itself an IllegalArgumentException, for a
            // part that is not a number.
            int octet = Integer.parseInt(part.trim());
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip);
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s/%d", address, prefixLength);
    }
}
