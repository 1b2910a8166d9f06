package app.headers;

import okhttp3.Headers;
import okhttp3.internal.Internal;

import okio.BufferedSource;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads a block of header lines from a {@link BufferedSource}, limiting the total number of characters read.
 *
 * <p>It does not have internal synchronization and thus is NOT thread-safe.
 */
public final class HeaderReader {

    public static final Companion Companion = new Companion(null);

    /** Kotlin companion object; it holds no state. */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final BufferedSource source;
    /**
     * Budget of 256 * 1024 = 262144 characters shared by every line this reader returns. It only
     * decreases and is never reset.
     */
    private long bytesRemaining = 256 * 1024;

    /** Creates a reader for given source. */
    public HeaderReader(BufferedSource source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
    }

    /** Reads header lines up to the first empty line. */
    public Headers readHeaders() throws IOException {
        Headers.Builder headersBuilder = new Headers.Builder();
        while (true) {
            String next = readLine();
            // An empty line ends the block. It is consumed but not added to the headers.
            if (next.length() == 0) return headersBuilder.build();
            Internal.instance.addLenient(headersBuilder, next);
        }
    }

    /** Reads single line from the source and lowers the remaining limit by its length. */
    public String readLine() throws IOException {
        // Passes only what earlier lines left of the shared budget.
        String line = source.readUtf8LineStrict(this.bytesRemaining);
        this.bytesRemaining -= line.length();
        return line;
    }
}
