/*
 * Entries hold their network as a BigInteger with host bits cleared, so IPv4 and IPv6 share one
 * containment and split arithmetic. entries() cuts each positive route by every narrower outside
 * route of its family and gathers the pieces without duplicates. cut halves a piece through split
 * until each part lies wholly inside or wholly outside the outside route.
 */
package unnamed;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The routes queued for the tun interface. Routes that go through the tunnel (positive) and routes
 * that stay outside it are added in any order; entries() gives the positive routes with the more
 * specific outside routes cut out of them, since VpnService.Builder only takes routes to include.
 */
public class RouteTable {
    private final List<RouteEntry> routes = new ArrayList<>();

    public void add(CidrAddress route, boolean isPositive) {
        routes.add(new RouteEntry(route, isPositive));
    }

    public void addIpv6(Inet6Address address, int prefixLength, boolean isPositive) {
        routes.add(new RouteEntry(address, prefixLength, isPositive));
    }

    public void clear() {
        routes.clear();
    }

    /**
     * Longest prefix wins: an outside route is removed from every positive route that holds it,
     * by splitting that route into halves until the outside part is gone. A positive route inside
     * a wider outside route is kept.
     */
    public Collection<RouteEntry> entries() {
        List<RouteEntry> result = new ArrayList<>();
        for (RouteEntry route : routes) {
            if (!route.included) continue;
            List<RouteEntry> pieces = new ArrayList<>();
            pieces.add(route);
            for (RouteEntry outside : routes) {
                // Outside routes of the other family, or as wide as this route or wider, are
                // skipped; an outside route equal to a positive one leaves it in place.
                if (outside.included || outside.isV4 != route.isV4 || outside.prefixLength <= route.prefixLength) {
                    continue;
                }
                // Each outside route is applied to every piece the earlier ones left, so the
                // pieces shrink step by step.
                List<RouteEntry> next = new ArrayList<>();
                for (RouteEntry piece : pieces) {
                    cut(piece, outside, next);
                }
                pieces = next;
            }
            for (RouteEntry piece : pieces) {
                // contains scans with equals, so a piece made twice from overlapping positive
                // routes is listed once.
                if (!result.contains(piece)) result.add(piece);
            }
        }
        return result;
    }

    private static void cut(RouteEntry piece, RouteEntry outside, List<RouteEntry> out) {
        // A piece wholly inside the outside route is dropped; one that does not hold it is kept
        // whole.
        if (outside.contains(piece)) {
            return;
        }
        if (!piece.contains(outside)) {
            out.add(piece);
            return;
        }
        RouteEntry[] halves = piece.split();
        cut(halves[0], outside, out);
        cut(halves[1], outside, out);
    }

    public static class RouteEntry {
        public final int prefixLength;
        public final boolean included;
        final boolean isV4;
        private final BigInteger network;

        public RouteEntry(CidrAddress ip, boolean included) {
            this(BigInteger.valueOf(ip.getInt()), ip.prefixLength, included, true);
        }

        public RouteEntry(Inet6Address address, int prefixLength, boolean included) {
            // Signum 1 reads the 16 bytes as an unsigned number, so addresses with the top bit set
            // stay positive.
            this(new BigInteger(1, address.getAddress()), prefixLength, included, false);
        }

        private RouteEntry(BigInteger address, int prefixLength, boolean included, boolean isV4) {
            this.prefixLength = prefixLength;
            this.included = included;
            this.isV4 = isV4;
            int bits = isV4 ? 32 : 128;
            this.network = address.shiftRight(bits - prefixLength).shiftLeft(bits - prefixLength);
        }

        private int bits() {
            return isV4 ? 32 : 128;
        }

        /**
         * True when every address of other lies inside this route.
         */
        public boolean contains(RouteEntry other) {
            if (isV4 != other.isV4 || prefixLength > other.prefixLength) {
                return false;
            }
            int shift = bits() - prefixLength;
            // Compares only the top prefixLength bits of both networks; the check above ensures
            // other is at least as narrow.
            return network.shiftRight(shift).equals(other.network.shiftRight(shift));
        }

        RouteEntry[] split() {
            BigInteger second = network.add(BigInteger.ONE.shiftLeft(bits() - prefixLength - 1));
            return new RouteEntry[]{
                    new RouteEntry(network, prefixLength + 1, included, isV4),
                    new RouteEntry(second, prefixLength + 1, included, isV4)};
        }

        public String getAddress() {
            long v = network.longValue();
            return String.format(Locale.US, "%d.%d.%d.%d", (v >> 24) & 0xff, (v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff);
        }

        public InetAddress getInetAddress() {
            byte[] raw = network.toByteArray();
            byte[] bytes = new byte[16];
            int n = Math.min(raw.length, 16);
            // toByteArray may add a leading sign byte or drop leading zero bytes; right-aligning
            // its last bytes into a zeroed 16-byte array gives a full address either way.
            System.arraycopy(raw, raw.length - n, bytes, 16 - n, n);
            try {
                return InetAddress.getByAddress(bytes);
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RouteEntry && ((RouteEntry) o).isV4 == isV4
                    && ((RouteEntry) o).prefixLength == prefixLength && ((RouteEntry) o).network.equals(network);
        }

        @Override
        public int hashCode() {
            return network.hashCode() * 31 + prefixLength;
        }

        @Override
        public String toString() {
            return (isV4 ? getAddress() : getInetAddress().getHostAddress()) + "/" + prefixLength;
        }
    }
}
