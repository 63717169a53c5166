/*
 * Reads files in the engine's format when a data source is set: a text header line starting
 * LUYOU-MEDIA with width= and height= fields, then records of a kind byte, a little-endian
 * timestamp, a little-endian length and the data. It registers width, height, the largest
 * timestamp as the duration, and the first non-blank 'R' or 'V' frame, decoded from pixel runs, as
 * the frame at time 1. A file whose header lacks the marker gets no metadata.
 */
package host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * The device's media framework for the files the engine stand-ins write (stubs/native/engine.h):
 * their duration and size, and their first frame ('R', or 'V' from the host's encoder; a blank
 * one is passed over) for a thumbnail. Other files stay unknown.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(new File(path)))) {
            read(path, new DataInputStream(in));
        } catch (IOException ignored) {
            // Not a file of the engine's: nothing is known of it.
        }
        // super runs for every path, whether or not read found anything.
        super.setDataSource(path);
    }

    private static void read(String path, DataInputStream in) throws IOException {
        StringBuilder header = new StringBuilder();
        int c;
        // A zero byte or end of stream (-1) also ends the header.
        while ((c = in.read()) > 0 && c != '\n') {
            header.append((char) c);
        }
        if (!header.toString().startsWith("LUYOU-MEDIA")) {
            return;
        }
        for (String field : header.toString().split(" ")) {
            if (field.startsWith("width=")) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, field.substring(6));
            } else if (field.startsWith("height=")) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, field.substring(7));
            }
        }
        boolean framed = false;
        long last = 0;
        try {
            while (true) {
                int kind = in.readUnsignedByte();
                // The fields are little-endian but DataInputStream reads big-endian, hence
                // reverseBytes.
                long pts = Long.reverseBytes(in.readLong());
                byte[] data = new byte[Integer.reverseBytes(in.readInt())];
                in.readFully(data);
                last = Math.max(last, pts);
                // Bytes 0 and 1 are the frame's 16-bit width; a width of zero counts as blank and
                // is skipped, and only the first other 'R' or 'V' frame becomes the thumbnail.
                if ((kind == 'R' || kind == 'V') && !framed && (data[0] | data[1]) != 0) {
                    addFrame(path, 1, frame(data));
                    framed = true;
                }
            }
        } catch (EOFException end) {
            // A file that ends inside a record also lands here, so the duration is the largest
            // timestamp read so far.
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(last));
        }
    }

    /** Decodes a run-length coded RGBA frame. */
    private static Bitmap frame(byte[] data) {
        // Width and height are 16-bit little-endian: bytes 0x80 0x02 give 640.
        int width = (data[0] & 0xff) | (data[1] & 0xff) << 8;
        int height = (data[2] & 0xff) | (data[3] & 0xff) << 8;
        int[] pixels = new int[width * height];
        int at = 0;
        // Each 6-byte run is a 16-bit count and then R, G, B, A bytes; a trailing partial run is
        // ignored, a run is cut off at the last pixel, and pixels no run reaches stay 0.
        for (int i = 4; i + 6 <= data.length && at < pixels.length; i += 6) {
            int run = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8;
            // Reorders R, G, B, A into Android's ARGB int: bytes 0x0A 0x14 0x1E 0xFF give
            // 0xFF0A141E.
            int argb = (data[i + 5] & 0xff) << 24 | (data[i + 2] & 0xff) << 16 | (data[i + 3] & 0xff) << 8 | (data[i + 4] & 0xff);
            for (int k = 0; k < run && at < pixels.length; k++) {
                pixels[at++] = argb;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
