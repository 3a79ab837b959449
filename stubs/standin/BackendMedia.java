/*
 * Stand-in part: the media files that the app-backend stand-in (Backend) links to in its answers.
 * It makes each file from its name, the way a file server hands out stored uploads:
 *   *.png   a solid-colour picture (colour from the name, size from an optional "_WxH" suffix)
 *   *.wav   a short sine tone (length registered by the backend for audio tracks, else 2 s)
 *   *.mp4   a few bytes of an MP4 container (header boxes only; there is no real video here)
 *   *.html  a small page with a title (agreements)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds each served file's bytes on demand from its name alone, with no stored content.
 * registerAudio and registerPage fill static maps that file() reads, so a name must be registered
 * before it is requested: an unregistered .html name gives null, while an unregistered .wav name
 * falls back to a 2000 ms tone. Any name containing a slash or starting with a dot gives null. A
 * PNG size suffix is clamped to 1..1024 on each side, and an unparsable suffix keeps the 120x120
 * default. Every method that touches the two maps is static synchronized.
 */
final class BackendMedia {

    /** Track lengths in ms, by file name (audio tracks list their length in the answers). */
    private static final Map<String, Long> audioLengths = new HashMap<>();
    /** Page titles, by file name. */
    private static final Map<String, String> pageTitles = new HashMap<>();

    private BackendMedia() {
    }

    static synchronized void registerAudio(String name, long lengthMs) {
        audioLengths.put(name, lengthMs);
    }

    static synchronized void registerPage(String name, String title) {
        pageTitles.put(name, title);
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return null;
    }

    /** The file's bytes, or null when no such file is served. */
    static synchronized byte[] file(String name) throws IOException {
        if (name.indexOf('/') >= 0 || name.startsWith(".")) return null;
        if (name.endsWith(".png")) {
            int w = 120, h = 120;
            int us = name.lastIndexOf('_'), dot = name.lastIndexOf('.');
            if (us > 0 && dot > us) {
                String[] wh = name.substring(us + 1, dot).split("x");
                if (wh.length == 2) {
                    try {
                        w = Integer.parseInt(wh[0]);
                        h = Integer.parseInt(wh[1]);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return png(Math.max(1, Math.min(w, 1024)), Math.max(1, Math.min(h, 1024)), colour(name));
        }
        if (name.endsWith(".wav")) {
            Long ms = audioLengths.get(name);
            return wav(ms == null ? 2000 : ms, 330 + Math.abs(name.hashCode() % 5) * 55);
        }
        if (name.endsWith(".mp4")) {
            return mp4();
        }
        if (name.endsWith(".html")) {
            String title = pageTitles.get(name);
            if (title == null) return null;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1></body></html>";
            return html.getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /** An RGB colour picked from the name's hash: distinct hues tell the pictures apart. */
    private static int colour(String name) {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = java.awt.Color.HSBtoRGB(hue, 0.55f, 0.9f);
        return rgb & 0xffffff;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) raw.write(row);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v);
        le16(out, v >>> 16);
    }

    /** 8 kHz mono 16-bit PCM sine tone. */
    static byte[] wav(long ms, int freq) {
        int rate = 8000;
        int samples = (int) (rate * ms / 1000);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le32(out, 36 + samples * 2);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, rate);
        le32(out, rate * 2);
        le16(out, 2);
        le16(out, 16);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le32(out, samples * 2);
        for (int i = 0; i < samples; i++) {
            le16(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        }
        return out.toByteArray();
    }

    /** An ftyp box, an empty moov box and an empty mdat box. */
    static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, 24);
        for (char c : "ftypisom".toCharArray()) out.write(c);
        int32(out, 0x200);
        for (char c : "isommp41".toCharArray()) out.write(c);
        int32(out, 8);
        for (char c : "moov".toCharArray()) out.write(c);
        int32(out, 8);
        for (char c : "mdat".toCharArray()) out.write(c);
        return out.toByteArray();
    }
}
