/*
 * Part of the stand-in surveillance server (see SurveillanceServer.java): the media files it hands
 * out. A live or record stream is an FLV that carries only its onMetaData (video size, duration),
 * enough for the libVLC stand-in to open it; an HLS address gives a playlist; a snapshot is a JPEG
 * of one solid colour per camera.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class SurveillanceMedia {

    private SurveillanceMedia() {
    }

    /**
     * Picture size of a stream id: 1 SD, 2 HD, 3 smart (0 unknown is served as SD).
     */
    static int[] streamSize(int streamId) {
        switch (streamId) {
            case 2:
                return new int[] {1280, 720};
            case 3:
                return new int[] {960, 540};
            default:
                return new int[] {640, 360};
        }
    }

    /**
     * An FLV header and one script tag; durationSeconds 0 means a live stream.
     */
    static byte[] flv(int width, int height, double durationSeconds) {
        Map<String, Double> meta = new LinkedHashMap<>();
        meta.put("duration", durationSeconds);
        meta.put("width", (double) width);
        meta.put("height", (double) height);
        meta.put("framerate", 25d);
        meta.put("videocodecid", 7d);

        ByteArrayOutputStream script = new ByteArrayOutputStream();
        script.write(2);
        writeString(script, "onMetaData");
        script.write(8);
        writeInt(script, meta.size(), 4);
        for (Map.Entry<String, Double> e : meta.entrySet()) {
            writeString(script, e.getKey());
            script.write(0);
            long bits = Double.doubleToLongBits(e.getValue());
            for (int i = 7; i >= 0; i--) {
                script.write((int) (bits >>> (i * 8)) & 0xff);
            }
        }
        script.write(0);
        script.write(0);
        script.write(9);
        byte[] data = script.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('F');
        out.write('L');
        out.write('V');
        out.write(1);
        out.write(1);
        writeInt(out, 9, 4);
        writeInt(out, 0, 4);
        out.write(18);
        writeInt(out, data.length, 3);
        writeInt(out, 0, 4);
        writeInt(out, 0, 3);
        out.write(data, 0, data.length);
        writeInt(out, 11 + data.length, 4);
        return out.toByteArray();
    }

    /**
     * A live HLS playlist of one segment, pointing at the FLV of the same stream.
     */
    static byte[] m3u8(String segmentUrl) {
        String text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:2.0,\n" + segmentUrl + "\n";
        return text.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * A 320x180 JPEG of one colour derived from the key (a camera id).
     */
    static byte[] jpeg(String key) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(Charset.forName("UTF-8"));
        writeInt(out, b.length, 2);
        out.write(b, 0, b.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((value >>> (i * 8)) & 0xff);
        }
    }
}
