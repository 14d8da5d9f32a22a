/*
 * Implements Hashing.Hasher by digesting a formatted key built from the two strings and returning
 * the hashCode of that digest.
 */
package util;

import tk.Digests;
import tk.Hashing;

/**
 * 按拼接后的路径键计算哈希，目录额外带 @dir 后缀
 */
public class PathHasher implements Hashing.Hasher {

    @Override
    public int hashKey(String str, String str2, boolean z) {
        // The suffix means the same pair of strings hashes differently as a directory and as a
        // file.
        if (z) {
            return Digests.digest(Digests.format("%sp%s@dir", str, str2)).hashCode();
        }
        return Digests.digest(Digests.format("%sp%s", str, str2)).hashCode();
    }

    /**
     * The index i is ignored, so every position gives the same result as hashKey for the same
     * strings and flag.
     */
    @Override
    public int hashKeyAt(int i, String str, String str2, boolean z) {
        return hashKey(str, str2, z);
    }
}
