/*
 * Finds an image's orientation or format by asking a list of header parsers in turn and stopping
 * at the first that returns a definite answer. Each public overload adapts one source: a
 * rewindable file descriptor, an InputStream or a ByteBuffer. It wraps that source in a small
 * reader object that calls one parser and then restores the source to its start. The two private
 * loops run that reader over the parsers, so every parser reads the same bytes from the beginning.
 * Sources with no answer from any parser yield -1 or ImageType.UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class ImageHeaderParserUtils {

    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool) throws IOException {
        // Each parser gets a new buffered stream over a freshly rewound descriptor rather than
        // sharing one stream across parsers.
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is =
                            new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    // The null check covers a failure while opening the stream, before is is
                    // assigned; release hands the buffer back to byteArrayPool.
                    if (is != null) {
                        is.release();
                    }
                    // Rewinding again after each parser leaves the descriptor at its start for the
                    // next parser and for whoever uses the rewinder afterwards.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is,
            final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives the same -1 that means no parser found an orientation.
        if (is == null) {
            return -1;
        }

        // Streams without mark support are wrapped so that reset works; the wrapper takes its
        // buffer from byteArrayPool.
        final InputStream markable = is.markSupported()
                ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        // 5 MB read limit so every parser can rewind the stream
        markable.mark(5242880);

        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markable, byteArrayPool);
                } finally {
                    // Resetting in finally returns the stream to the mark even when a parser
                    // throws, so later reads start from the header again.
                    markable.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer,
            final ArrayPool byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }

        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // Done in finally so the next parser, or the caller, does not see a position
                    // the previous parser left behind.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first result other than -1. With parsers [A gives -1, B gives 6, C], the result
     * is 6 and C is never called. An empty list gives -1, and an IOException from any parser stops
     * the loop.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader reader)
            throws IOException {
        int orientation;
        for (int index = 0, size = parsers.size(); index < size; index++) {
            ImageHeaderParser imageHeaderParser = parsers.get(index);
            orientation = reader.getOrientation(imageHeaderParser);
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
            throws IOException {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is =
                            new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    // Only getType(is) is called; byteArrayPool is used just for the stream's
                    // buffer.
                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final InputStream is,
            final ArrayPool byteArrayPool) throws IOException {
        // A null stream is reported as UNKNOWN, the same value as when no parser recognises the
        // data.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        final InputStream markable = is.markSupported()
                ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        // 5 MB read limit so every parser can rewind the stream
        markable.mark(5242880);

        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markable);
                } finally {
                    markable.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer)
            throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Same first-match loop as getOrientationInternal, with UNKNOWN as the "no answer" value; an
     * empty list returns UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader reader)
            throws IOException {
        ImageHeaderParser.ImageType type;
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            type = reader.getType(imageHeaderParser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * These callbacks keep the parser loops independent of the source type; each overload supplies
     * the reading and rewinding.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }
}
