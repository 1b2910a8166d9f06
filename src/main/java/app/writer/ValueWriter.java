package app.writer;

import java.io.IOException;

/**
 * Receives values under a field key; each call returns the writer so calls can be chained.
 */
public interface ValueWriter {
    /**
     * Every write returns a writer, so several fields can be written as one chained expression.
     */
    ValueWriter writeObject(FieldInfo key, Object val) throws IOException;

    ValueWriter writeInt(FieldInfo key, int val) throws IOException;

    ValueWriter writeLong(FieldInfo key, long val) throws IOException;

    ValueWriter writeBoolean(FieldInfo key, boolean val) throws IOException;
}
