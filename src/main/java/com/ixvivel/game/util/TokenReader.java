/*
 * Wraps a Gson JsonReader so that every read goes through reader(), which applies the current
 * lenient flag just before the call. The flag can therefore be changed between calls and takes
 * effect on the next read. peek() shifts the JsonToken ordinal up by one, so callers compare
 * against those shifted codes.
 */
package com.ixvivel.game.util;

import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * JSON pull reader. Set {@link #lenient} before reading; {@link #peek()} gives the token as
 * JsonToken.ordinal() + 1 (6 string, 7 number, 9 null).
 */
public final class TokenReader implements Closeable {

    public boolean lenient;
    private final JsonReader in;

    public TokenReader(Reader reader) {
        in = new JsonReader(reader);
    }

    final JsonReader reader() {
        // The strictness is set on every call rather than once in the constructor, so a change to
        // lenient after construction is honoured.
        in.setStrictness(lenient ? Strictness.LENIENT : Strictness.LEGACY_STRICT);
        return in;
    }

    public void beginObject() throws IOException {
        reader().beginObject();
    }

    public void endObject() throws IOException {
        reader().endObject();
    }

    public void beginArray() throws IOException {
        reader().beginArray();
    }

    public void endArray() throws IOException {
        reader().endArray();
    }

    public boolean hasNext() throws IOException {
        return reader().hasNext();
    }

    public int peek() throws IOException {
        return reader().peek().ordinal() + 1;
    }

    public String nextName() throws IOException {
        return reader().nextName();
    }

    public String nextString() throws IOException {
        return reader().nextString();
    }

    public int nextInt() throws IOException {
        return reader().nextInt();
    }

    public boolean nextBoolean() throws IOException {
        return reader().nextBoolean();
    }

    public void nextNull() throws IOException {
        reader().nextNull();
    }

    public void skipValue() throws IOException {
        reader().skipValue();
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped JsonReader, which also closes the Reader given to the constructor.
        in.close();
    }
}
