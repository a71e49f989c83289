// Part of the backend stand-in: small PNG images the server makes: a code picture for a link
// (finder squares and a pattern derived from the link; not a decodable QR code).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private Png() {
    }

    static byte[] code(String text) {
        int n = 29;
        boolean[][] m = new boolean[n][n];
        long h = text.hashCode() * 0x9E3779B97F4A7C15L;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                h ^= h << 13;
                h ^= h >>> 7;
                h ^= h << 17;
                m[y][x] = (h & 1) == 1;
            }
        }
        int[][] corners = {{0, 0}, {n - 7, 0}, {0, n - 7}};
        for (int[] c : corners) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 7; j++) {
                    m[c[1] + j][c[0] + i] = i == 0 || i == 6 || j == 0 || j == 6 || (i >= 2 && i <= 4 && j >= 2 && j <= 4);
                }
            }
        }
        int scale = 4;
        int quiet = 4;
        int size = (n + 2 * quiet) * scale;
        byte[] raw = new byte[size * (size + 1)];
        int p = 0;
        for (int y = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                int i = x / scale - quiet;
                int j = y / scale - quiet;
                boolean dark = i >= 0 && j >= 0 && i < n && j < n && m[j][i];
                raw[p++] = (byte) (dark ? 0 : 255);
            }
        }
        return gray(size, size, raw);
    }

    /** An 8-bit grayscale PNG from filtered rows (each row starts with filter byte 0). */
    static byte[] gray(int w, int h, byte[] rows) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
                def.write(rows);
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
