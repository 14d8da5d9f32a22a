/*
 * Computes the MD5 digest of a file's bytes and returns it as uppercase hexadecimal text.
 * md5OfFile opens the file and passes the stream to md5OfStream. md5OfStream memory-maps the
 * channel read-only in segments of at most 2^31−1 bytes and feeds each segment, in file order,
 * into one MessageDigest. toHex then encodes the 16-byte result. Any exception is printed and
 * turns into an empty string instead of being thrown.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileMd5Util {

    public static String toHex(byte[] b) {
        char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F' };

        char[] out = new char[b.length << 1];// b.length <<1 是 b.length * 2 的优化
        for (int i = 0, j = 0; i < b.length; i++) {
            // The high nibble comes first. The mask keeps only four bits after the shift of the
            // sign-extended byte, so byte -1 (0xFF) gives "FF" and not an out-of-range index.
            out[j++] = DIGITS[0xF & (b[i] >>> 4)];
            out[j++] = DIGITS[0xF & b[i]];
        }
        return new String(out);
    }


    /** 计算文件MD5 */
    public static String md5OfFile(File file) {
        // A missing file returns "" without opening a stream, so a caller cannot tell it apart
        // from a failed read.
        if (!file.exists()) {
            return "";
        }
        try {
            return md5OfStream(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 计算文件MD5 */
    public static String md5OfStream(FileInputStream fis) {
        if (fis == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try {
            FileChannel ch = fis.getChannel();
            /* NIO 文件映射 */
            long fsize = ch.size();
            // Gives the number of segments, each no larger than the largest size FileChannel.map
            // accepts. For example, a 5 GiB file needs ceil(2.5) = 3 segments, and an empty file
            // needs 0, which digests empty input.
            int bsize = (int) Math.ceil(fsize / (2.0 * 1024 * 1024 * 1024 - 1));

            MappedByteBuffer[] bbarray = new MappedByteBuffer[bsize];
            /*
             * 首先将文件按照2GB进行划分。
             */
            long curpos = 0, curlen = (1l << 31) - 1;
            for (int i = 0; i < bbarray.length; i++) {
                // Only the last segment shrinks, down to the bytes that remain.
                if (fsize - curpos < curlen) {
                    curlen = fsize - curpos;
                }

                bbarray[i] = ch.map(FileChannel.MapMode.READ_ONLY, curpos, curlen);
                curpos += curlen;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (int i = 0; i < bbarray.length; i++) {
                // The segments must be fed in order so the result equals the digest of the whole
                // file.
                md.update(bbarray[i]);
            }
            String signature = toHex(md.digest());
            sb.append(signature);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed on every path, success or failure, so the caller must not
                // reuse it.
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The builder is appended to only after the digest succeeds, so any failure returns "".
        return sb.toString();
    }
}
