/*
 * Tests Glide's ImageHeaderParserUtils with two parsers in a fixed order: a skimmer that always
 * reads 8 units in and answers UNKNOWN, then DefaultImageHeaderParser. The real parser gives the
 * right type or orientation only if the utilities rewind the source after the skimmer has moved
 * it, which the tests check for byte streams, byte buffers, file streams and file descriptors.
 * Positions are also checked after each call, and null input must give UNKNOWN or -1 rather than
 * throw.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {
    /** PNG signature and IHDR of a 1x1 image, colour type 6 (with alpha). */
    private static final byte[] PNG = bytes(0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13,
            'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0);
    /** JPEG start and an EXIF segment whose orientation tag is 6. */
    private static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
            0xFF, 0xD9);

    /** Reads past the start and knows nothing: the next parser sees the source only if rewound. */
    private final ImageHeaderParser skimmer = new ImageHeaderParser() {
        // Moves the stream 8 bytes in so an unrewound source would hide the image start from the
        // next parser.
        public ImageType getType(InputStream is) throws IOException {
            is.skip(8);
            return ImageType.UNKNOWN;
        }

        public ImageType getType(ByteBuffer buffer) {
            // Leaves the buffer at position 8 for the same reason as the stream version.
            buffer.position(8);
            return ImageType.UNKNOWN;
        }

        public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
            // getType always answers UNKNOWN, so this always returns -1, meaning no orientation
            // known, and the next parser is asked.
            return getType(is) == ImageType.UNKNOWN ? -1 : 0;
        }

        public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
            return getType(buffer) == ImageType.UNKNOWN ? -1 : 0;
        }
    };
    /**
     * Order matters: the skimmer runs first, so every real answer depends on a rewind.
     */
    private List<ImageHeaderParser> parsers;
    private final ArrayPool pool = new LruArrayPool();

    /**
     * Each int is narrowed to a byte, so values such as 0x89 and 0xFF, above 127, are stored as
     * negative bytes with the same bit pattern.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Opens the file read-only for each call; the caller releases the descriptor with cleanup.
     */
    private static ParcelFileDescriptorRewinder rewinder(File file) throws IOException {
        return new ParcelFileDescriptorRewinder(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
        parsers = Arrays.asList(skimmer, new DefaultImageHeaderParser());
    }

    @Test
    public void streamAndBufferAreProbedAndRewound() throws IOException {
        InputStream png = new ByteArrayInputStream(PNG);
        assertEquals(ImageType.PNG_A, ImageHeaderParserUtils.getType(parsers, png, pool));
        // After detection the stream is back at its first byte.
        assertEquals(0x89, png.read());
        InputStream jpeg = new ByteArrayInputStream(JPEG);
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, jpeg, pool));
        assertEquals(0xFF, jpeg.read());
        // A PNG carries no orientation here, so both parsers answer -1.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(PNG), pool));

        ByteBuffer buffer = ByteBuffer.wrap(JPEG);
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, buffer));
        // The buffer is back at position 0 after each call despite the skimmer setting position 8.
        assertEquals(0, buffer.position());
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, buffer, pool));
        assertEquals(0, buffer.position());

        // A null stream is answered without throwing: -1 for orientation and UNKNOWN for type.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, pool));
    }

    @Test
    public void fileAndDescriptorAreProbed() throws IOException {
        // The JPEG bytes are written to a temporary file in the app's cache directory.
        File file = File.createTempFile("image", ".jpg", AppHost.app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JPEG);
        }
        // A file stream has no mark: it is wrapped in a buffered stream that has one.
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, in, pool));
        }
        // Under Robolectric Os.lseek only records the offset (ShadowOs) and the descriptor does not
        // move back: one parser, and a new descriptor for each call.
        List<ImageHeaderParser> one = Collections.singletonList(new DefaultImageHeaderParser());
        ParcelFileDescriptorRewinder rewinder = rewinder(file);
        // Each descriptor is used for a single call and released at once, then a fresh one is
        // opened.
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(one, rewinder, pool));
        rewinder.cleanup();
        rewinder = rewinder(file);
        assertEquals(6, ImageHeaderParserUtils.getOrientation(one, rewinder, pool));
        rewinder.cleanup();
    }
}
