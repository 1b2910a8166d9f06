package app.headers;

import C2.u_2;

import P2.g_2;

import java.io.EOFException;

import t2.i_2;

/**
 * Reads a block of header lines from a {@link g_2}, limiting the total number of characters read.
 *
 * <p>It does not have internal synchronization and thus is NOT thread-safe.
 */
public final class HeaderReader {

    public static final Companion Companion = new Companion(null);

    /** Kotlin companion object; it holds no state. */
    public static final class Companion {
        private Companion() {}

        public Companion(t2.g_2 marker) {
            this();
        }
    }

    private final g_2 source;
    /**
     * Budget of 256 * 1024 = 262144 characters shared by every line this reader returns. It only
     * decreases and is never reset.
     */
    private long bytesRemaining = 256 * 1024;

    /** Creates a reader for given source. */
    public HeaderReader(g_2 source) {
        i_2.f(source, "source");
        this.source = source;
    }

    /** Reads header lines up to the first empty line. */
    public u_2 readHeaders() throws EOFException {
        u_2.a_2 headersBuilder = new u_2.a_2();
        while (true) {
            String next = readLine();
            // An empty line ends the block. It is consumed but not added to the headers.
            if (next.length() == 0) return headersBuilder.e();
            headersBuilder.c(next);
        }
    }

    /** Reads single line from the source and lowers the remaining limit by its length. */
    public String readLine() throws EOFException {
        // Passes only what earlier lines left of the shared budget.
        String str = source.C(this.bytesRemaining);
        this.bytesRemaining -= str.length();
        return str;
    }
}
