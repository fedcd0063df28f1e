// Draws the artwork the stand-in panel and the artwork-cdn.example stand-in serve: an RGB PNG of the size and
// colour the panel data gives, with a darker frame and diagonal stripe so that it is not a flat fill.
package stubservers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {
    private Png() {
    }

    /** {@code color} is "#rrggbb". */
    public static byte[] draw(int width, int height, String color) {
        int rgb = Integer.parseInt(color.startsWith("#") ? color.substring(1) : color, 16);
        int dark = (rgb >> 1) & 0x7F7F7F;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                row[0] = 0; // filter: none
                for (int x = 0; x < width; x++) {
                    boolean edge = x < 2 || y < 2 || x >= width - 2 || y >= height - 2;
                    int c = edge || Math.abs(x - y * width / Math.max(1, height)) < Math.max(1, width / 16) ? dark : rgb;
                    row[1 + x * 3] = (byte) (c >> 16);
                    row[2 + x * 3] = (byte) (c >> 8);
                    row[3 + x * 3] = (byte) c;
                }
                z.write(row);
            }
        } catch (java.io.IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = {(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height,
                8, 2, 0, 0, 0}; // 8 bits, truecolour, deflate, no filter choice, no interlace
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        png.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        png.write(t, 0, 4);
        png.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
