package app.writer;

import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;

/**
 * Receives values under a field key; each call returns the writer so calls can be chained.
 */
public interface ValueWriter {
    /**
     * Every write returns a writer, so several fields can be written as one chained expression.
     */
    ValueWriter writeObject(FieldDescriptor key, Object val) throws IOException;

    ValueWriter writeInt(FieldDescriptor key, int val) throws IOException;

    ValueWriter writeLong(FieldDescriptor key, long val) throws IOException;

    ValueWriter writeBoolean(FieldDescriptor key, boolean val) throws IOException;
}
