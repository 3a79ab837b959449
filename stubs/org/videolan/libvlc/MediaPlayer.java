/*
 * Stand-in for libVLC's MediaPlayer (see LibVLC.java for why), with the customised build's
 * record and isVideoSwapped calls. It decodes and shows nothing, but does the rest of a player's
 * work: play() opens the media (an HTTP GET for http/https, the file for file paths, a TCP connect
 * for other network schemes such as rtsp) on a worker thread, reads an FLV's onMetaData for the
 * video size and duration, and keeps the play state and clock. Events go to the listener on the
 * main thread as libVLC sends them: Opening, Buffering, Playing, Vout, TimeChanged/PositionChanged
 * while time passes, Paused, Stopped, EndReached at the end of a media with a known length, and
 * EncounteredError for a media that can't be opened. Recording writes what was received.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayer {

    /**
     * A player event; the type constants carry libVLC's values.
     */
    public static class Event {

        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int Vout = 0x114;

        /**
         * These events carry no time, position or vout count, unlike libVLC's, whose events give
         * them through getTimeChanged, getPositionChanged and getVoutCount; a listener here has to
         * ask the player, for example with getTime.
         */
        public final int type;

        private final float buffering;

        Event(int type) {
            this(type, 0f);
        }

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        /**
         * Buffering percent (0..100) of a Buffering event.
         */
        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {

        void onEvent(Event event);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_ENDED = 5;
    private static final int STATE_ERROR = 6;

    /** Interval of TimeChanged/PositionChanged while playing. */
    private static final long TICK_MS = 500;

    /** How much of a media is read when it is opened. */
    private static final int READ_LIMIT = 256 * 1024;

    private static final int TIMEOUT_MS = 10000;

    private final LibVLC libVLC;

    private final AWindow window = new AWindow();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile EventListener eventListener;

    private Media media;

    private int state = STATE_IDLE;

    /** Raised by stop/setMedia/release so an open still in flight is dropped. */
    private int openGeneration;

    /** Bytes received when the media was opened. */
    private byte[] received;

    private Media.VideoTrack videoTrack;

    /** Length in ms; 0 for a live stream or unknown. */
    private long length;

    /** Play time in ms banked at the last pause or seek. */
    private long timeBase;

    /** elapsedRealtime when playing last (re)started. */
    private long playStartedAt;

    private int volume = 100;

    private float scale;

    private String aspectRatio;

    private String recordPath;

    private boolean released;

    private final Runnable tick = new Runnable() {

        @Override
        public void run() {
            onTick();
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Replacing the media stops the current one.
     */
    public synchronized void setMedia(Media media) {
        if (released) {
            return;
        }
        stop();
        this.media = media;
        this.state = STATE_IDLE;
        this.received = null;
        this.videoTrack = null;
        this.length = 0;
        this.timeBase = 0;
    }

    /**
     * Opens the media, or resumes it when paused.
     */
    public synchronized void play() {
        if (released || media == null) {
            return;
        }
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            playStartedAt = SystemClock.elapsedRealtime();
            send(new Event(Event.Playing));
            scheduleTick(0);
            return;
        }
        if (state == STATE_OPENING || state == STATE_PLAYING) {
            return;
        }
        state = STATE_OPENING;
        timeBase = 0;
        final int generation = ++openGeneration;
        final Media opening = media;
        send(new Event(Event.Opening));
        send(new Event(Event.Buffering, 0f));
        Thread opener = new Thread(new Runnable() {

            @Override
            public void run() {
                byte[] data;
                try {
                    data = open(opening);
                } catch (IOException e) {
                    data = null;
                }
                final byte[] result = data;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onOpened(generation, result);
                    }
                });
            }
        }, "vlc-stand-in-open");
        opener.setDaemon(true);
        opener.start();
    }

    public synchronized void pause() {
        if (state != STATE_PLAYING) {
            return;
        }
        timeBase = currentTime();
        state = STATE_PAUSED;
        handler.removeCallbacks(tick);
        send(new Event(Event.Paused));
    }

    public synchronized void stop() {
        if (state == STATE_IDLE || state == STATE_STOPPED) {
            return;
        }
        openGeneration++;
        handler.removeCallbacks(tick);
        state = STATE_STOPPED;
        timeBase = 0;
        recordPath = null;
        send(new Event(Event.Stopped));
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        stop();
        eventListener = null;
        window.detachViews();
        released = true;
    }

    public synchronized boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * Only a media with a known length (a recording, a file) can seek.
     */
    public synchronized boolean isSeekable() {
        return length > 0 && (state == STATE_PLAYING || state == STATE_PAUSED);
    }

    public synchronized void setTime(long time) {
        if (!isSeekable()) {
            return;
        }
        timeBase = Math.max(0, Math.min(time, length));
        playStartedAt = SystemClock.elapsedRealtime();
        send(new Event(Event.TimeChanged));
        send(new Event(Event.PositionChanged));
    }

    /**
     * With no media set this gives 0, where libVLC's gives -1.
     */
    public synchronized long getTime() {
        return currentTime();
    }

    /**
     * Only an FLV's onMetaData duration sets this, so every other file gives 0; libVLC's takes the
     * length from the media it demuxes and gives -1 when there is no media.
     */
    public synchronized long getLength() {
        return length;
    }

    public synchronized int getVolume() {
        return volume;
    }

    /**
     * Any value is stored unchecked and 0 is always returned; libVLC's returns -1 when the volume
     * can't be set. No sound is played here, so the value changes nothing.
     */
    public synchronized int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public IVLCVout getVLCVout() {
        return window;
    }

    /**
     * Stored only: nothing here reads scale or aspectRatio, whereas libVLC's applies them to the
     * video output.
     */
    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    /**
     * The video track of the opened media, or null before it is open or when it declares none.
     */
    public synchronized Media.VideoTrack getCurrentVideoTrack() {
        // Only an FLV's onMetaData gives a track, so any other media, even one with video, gives
        // null here, where libVLC's reports the track it decodes.
        if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_ENDED) {
            return videoTrack;
        }
        return null;
    }

    public synchronized boolean isVideoSwapped() {
        Media.VideoTrack track = getCurrentVideoTrack();
        return track != null && track.isVideoSwapped();
    }

    /**
     * Writes what was received of the media to the file; 0 on success, -1 when not playing,
     * already recording or the file can't be written.
     */
    public synchronized int startVideoRecord(String path) {
        if (!isVideoRecordable() || recordPath != null || path == null) {
            return -1;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return -1;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(received);
        } catch (IOException e) {
            return -1;
        }
        recordPath = path;
        return 0;
    }

    /**
     * 0 when a recording was stopped, -1 when none was running.
     */
    public synchronized int stopVideoRecord() {
        if (recordPath == null) {
            return -1;
        }
        recordPath = null;
        return 0;
    }

    public synchronized boolean isVideoRecording() {
        return recordPath != null;
    }

    public synchronized boolean isVideoRecordable() {
        return state == STATE_PLAYING && received != null && received.length > 0;
    }

    private long currentTime() {
        long time = timeBase;
        if (state == STATE_PLAYING) {
            time += SystemClock.elapsedRealtime() - playStartedAt;
        }
        return length > 0 ? Math.min(time, length) : time;
    }

    /**
     * Main thread: the result of an open (null when it failed).
     */
    private synchronized void onOpened(int generation, byte[] data) {
        if (released || generation != openGeneration || state != STATE_OPENING) {
            return;
        }
        if (data == null) {
            state = STATE_ERROR;
            send(new Event(Event.EncounteredError));
            return;
        }
        received = data;
        Map<String, Object> meta = readFlvMetaData(data);
        videoTrack = null;
        length = 0;
        if (meta != null) {
            Object width = meta.get("width");
            Object height = meta.get("height");
            if (width instanceof Double && height instanceof Double) {
                videoTrack = new Media.VideoTrack();
                videoTrack.width = ((Double) width).intValue();
                videoTrack.height = ((Double) height).intValue();
                Object rotation = meta.get("rotation");
                videoTrack.orientation = rotation instanceof Double ? ((Double) rotation).intValue() : 0;
            }
            Object duration = meta.get("duration");
            if (duration instanceof Double) {
                length = (long) (((Double) duration) * 1000);
            }
        }
        state = STATE_PLAYING;
        timeBase = 0;
        playStartedAt = SystemClock.elapsedRealtime();
        send(new Event(Event.Buffering, 100f));
        send(new Event(Event.Playing));
        if (window.hasVideoOutput()) {
            send(new Event(Event.Vout));
            window.onVideoTrack(videoTrack);
        }
        scheduleTick(0);
    }

    private void scheduleTick(long delay) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    private synchronized void onTick() {
        if (state != STATE_PLAYING) {
            return;
        }
        send(new Event(Event.TimeChanged));
        send(new Event(Event.PositionChanged));
        if (length > 0 && currentTime() >= length) {
            timeBase = length;
            state = STATE_ENDED;
            recordPath = null;
            send(new Event(Event.EndReached));
            return;
        }
        scheduleTick(TICK_MS);
    }

    /**
     * Events reach the listener on the main thread, in the order sent.
     */
    private void send(final Event event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EventListener l = eventListener;
                if (l != null) {
                    l.onEvent(event);
                }
            }
        });
    }

    /**
     * Worker thread: reads the start of the media, or for a stream protocol it can't speak just
     * reaches the server. IOException when it can't be opened.
     */
    private byte[] open(Media m) throws IOException {
        Uri uri = m.getUri();
        if (uri == null) {
            throw new IOException("no location");
        }
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "http":
            case "https": {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code);
                    }
                    return readLimited(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            }
            case "file": {
                String path = uri.getPath();
                if (path == null || !new File(path).isFile()) {
                    throw new IOException("no such file: " + path);
                }
                return readLimited(new FileInputStream(path));
            }
            case "content": {
                Context context = m.getLibVLC() == null ? null : m.getLibVLC().getContext();
                if (context == null) {
                    throw new IOException("no context for " + uri);
                }
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("can't open " + uri);
                }
                return readLimited(in);
            }
            default: {
                String host = uri.getHost();
                if (host == null) {
                    throw new IOException("no host in " + uri);
                }
                int port = uri.getPort() > 0 ? uri.getPort() : defaultPort(scheme);
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                }
                return new byte[0];
            }
        }
    }

    private static int defaultPort(String scheme) {
        switch (scheme) {
            case "rtsp":
                return 554;
            case "rtmp":
                return 1935;
            default:
                throw new IllegalArgumentException("unsupported scheme " + scheme);
        }
    }

    private static byte[] readLimited(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < READ_LIMIT && (n = in.read(buffer, 0, Math.min(buffer.length, READ_LIMIT - out.size()))) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The top-level values of an FLV's onMetaData script tag (numbers as Double, booleans,
     * strings), or null when the data is not FLV or has no such tag.
     */
    static Map<String, Object> readFlvMetaData(byte[] b) {
        if (b == null || b.length < 13 || b[0] != 'F' || b[1] != 'L' || b[2] != 'V') {
            return null;
        }
        int offset = readInt(b, 5, 4) + 4;
        while (offset + 11 <= b.length) {
            int type = b[offset] & 0x1f;
            int size = readInt(b, offset + 1, 3);
            int data = offset + 11;
            if (data + size > b.length) {
                return null;
            }
            if (type == 18) {
                try {
                    Amf0 amf = new Amf0(b, data, data + size);
                    if ("onMetaData".equals(amf.readValue())) {
                        Object value = amf.readValue();
                        if (value instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> map = (Map<String, Object>) value;
                            return map;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    return null;
                }
            }
            offset = data + size + 4;
        }
        return null;
    }

    private static int readInt(byte[] b, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (b[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * Reader of the AMF0 values found in FLV script tags.
     */
    private static class Amf0 {

        private final byte[] b;

        private int pos;

        private final int end;

        Amf0(byte[] b, int pos, int end) {
            this.b = b;
            this.pos = pos;
            this.end = end;
        }

        Object readValue() {
            if (pos >= end) {
                throw new IndexOutOfBoundsException();
            }
            int marker = b[pos++] & 0xff;
            switch (marker) {
                case 0:
                    long bits = 0;
                    for (int i = 0; i < 8; i++) {
                        bits = (bits << 8) | (b[pos++] & 0xff);
                    }
                    return Double.longBitsToDouble(bits);
                case 1:
                    return b[pos++] != 0;
                case 2:
                    return readString(2);
                case 3:
                    return readProperties();
                case 5:
                case 6:
                    return null;
                case 8:
                    pos += 4;
                    return readProperties();
                case 10: {
                    int count = readInt(b, pos, 4);
                    pos += 4;
                    Object[] items = new Object[count];
                    for (int i = 0; i < count; i++) {
                        items[i] = readValue();
                    }
                    return items;
                }
                case 11:
                    pos += 10;
                    return null;
                case 12:
                    return readString(4);
                default:
                    throw new IndexOutOfBoundsException("AMF0 marker " + marker);
            }
        }

        private String readString(int lengthBytes) {
            int length = readInt(b, pos, lengthBytes);
            pos += lengthBytes;
            if (pos + length > end) {
                throw new IndexOutOfBoundsException();
            }
            String s = new String(b, pos, length, Charset.forName("UTF-8"));
            pos += length;
            return s;
        }

        private Map<String, Object> readProperties() {
            Map<String, Object> map = new HashMap<>();
            while (pos + 3 <= end) {
                if (b[pos] == 0 && b[pos + 1] == 0 && b[pos + 2] == 9) {
                    pos += 3;
                    return map;
                }
                String key = readString(2);
                map.put(key, readValue());
            }
            return map;
        }
    }
}
