/*
 * Acts as the device's media store for picker tests. install creates the provider under
 * MediaStore.AUTHORITY, so resolver calls on media URIs reach it. addPicture writes a real JPEG,
 * then inserts its row through the resolver like any client. Rows live in an in-memory list
 * guarded by the instance lock. query, update, delete and openFile all pick rows with matches,
 * which keys on a numeric last URI segment. waitFor lets tests drive the main looper until picker
 * work finishes.
 */
package com.ixvafen.imagepicker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media store for the picker tests: a provider under the "media" authority that keeps
 * image rows (MediaStore.Images columns) and opens the files they point at.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Rows in insertion order; query returns them in this order or reversed.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /**
     * Ids start at 1 and only grow, so a deleted row's id is never handed out again.
     */
    private long nextId = 1;
    private File root;

    /** Registers a fresh media store; new rows without _data get files under root. */
    public static TestMediaStore install(File root) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        TestMediaStore store = Robolectric.buildContentProvider(TestMediaStore.class).create(info).get();
        store.root = root;
        return store;
    }

    /** Writes a real JPEG of the given size and colour and adds it to the store, like a camera would. */
    public ContentValues addPicture(File file, int width, int height, int rgb, long dateAddedSeconds) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        // A real JPEG is written, so the picker gets a valid image of the stated size and colour.
        ImageIO.write(image, "jpg", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAddedSeconds);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put("latitude", 31.2);
        values.put("longitude", 121.5);
        // insert copies values, so the returned values carry no _ID.
        getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return values;
    }

    public synchronized List<ContentValues> rows() {
        // A new list made under the lock; the ContentValues inside are the stored rows themselves.
        return new ArrayList<>(rows);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> list = new ArrayList<>();
        for (ContentValues row : rows) {
            if (matches(uri, row)) list.add(row);
        }
        // Any order ending in DESC just reverses insertion order: "date_added DESC" lists the last
        // inserted row first, whatever its dates.
        if (sortOrder != null && sortOrder.toUpperCase().endsWith("DESC")) {
            java.util.Collections.reverse(list);
        }
        // Without a projection, the first row's keys become the columns; an empty result still has
        // an _ID column.
        String[] columns = projection != null ? projection : list.isEmpty()
                ? new String[]{MediaStore.Images.Media._ID} : list.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : list) {
            Object[] values = new Object[columns.length];
            // A column that a row lacks comes back as null.
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(Uri uri, ContentValues row) {
        String last = uri.getLastPathSegment();
        // A numeric last segment selects that id: .../media/3 matches only _ID 3; any other URI
        // matches every row.
        if (last != null && last.matches("\\d+")) {
            return row.getAsLong(MediaStore.Images.Media._ID) == Long.parseLong(last);
        }
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.Images.Media._ID, id);
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            String dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            // Only the parent directory is made, not the file: id 4 with no RELATIVE_PATH or
            // DISPLAY_NAME gives root/Pictures/4.jpg.
            File file = new File(new File(root, dir == null ? "Pictures" : dir), name == null ? id + ".jpg" : name);
            file.getParentFile().mkdirs();
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        rows.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = 0;
        for (ContentValues row : rows) {
            if (matches(uri, row)) {
                // Values are merged into the row, overwriting keys they share and leaving the
                // rest.
                row.putAll(values);
                n++;
            }
        }
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> matches(uri, row));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (ContentValues row : rows) {
            if (matches(uri, row)) {
                // Opens the file named in the row's _data column with the caller's mode string,
                // such as "r" or "rw".
                return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)),
                        ParcelFileDescriptor.parseMode(mode));
            }
        }
        // Reached only when no row matches the URI.
        throw new FileNotFoundException(uri.toString());
    }

    /** Runs the main looper (and lets background work finish) until cond holds, at most 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock 20 ms, then sleeps 20 ms of real time so
            // background threads can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
