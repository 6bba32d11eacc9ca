/*
 * Buffers text written through PrintWriter calls in a fixed char array and passes it to the
 * wrapped Writer when the array fills, on flush or close, and after println when autoFlush is on.
 * The superclass is given a ClosedWriter that throws on use, so output reaches the target only
 * through the overrides here. Those overrides funnel into writeChar, writeString and writeChars
 * under the inherited lock. Write failures are caught, logged through LogFactory and kept in an
 * error flag that checkError reports, rather than thrown.
 */
package cm.java.logging.print;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

import cm.java.logging.LogFactory;

/**
 * A PrintWriter that collects output in its own char buffer and hands it to the target writer on flush.
 */
public class FastPrintWriter extends PrintWriter {

    /**
     * Placeholder handed to the superclass: flush and write both delegate to close, which throws
     * UnsupportedOperationException, so any output reaching the superclass's own writer fails at
     * once instead of vanishing.
     */
    private static class ClosedWriter extends Writer {

        @Override
        public void close() throws IOException {
            throw new UnsupportedOperationException("Shouldn't be here");
        }

        @Override
        public void flush() throws IOException {
            close();
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            close();
        }
    }
    // Target of print(char)
    private final char[] buffer;
    /**
     * Capacity of buffer as given to the constructor, and also the largest piece writeString and
     * writeChars copy in one step.
     */
    private final int bufferSize;
    private final String lineSeparator;
    /**
     * When true, println() pushes the buffer to the target right after the separator; print calls
     * flush only when the buffer runs out of room.
     */
    private final boolean autoFlush;
    // target of buffer
    private final Writer writer;
    private final LineSink lineSink;
    /**
     * Number of pending chars in buffer[0, count); it stays at most bufferSize and is reset to 0
     * by flushBuffer.
     */
    private int count;
    private CharsetEncoder encoder;

    private final ByteBuffer byteBuffer;
    private final OutputStream outputStream;

    /**
     * Set by setError after a caught IOException. While it is set, flushBuffer stops writing to
     * the target but still empties the buffer, so later output is dropped until clearError.
     */
    private boolean error;

    /**
     * The superclass needs a writer to initialize,
     * but we will never use it, so just pass in a closed writer
     * which will throw an error if it's ever used.
     */
    public FastPrintWriter(Writer writer, boolean autoFlush, int buffSize) {
        // PrintWriter(Writer) makes its writer the lock object, so every synchronized block below
        // locks on this ClosedWriter instance, not on the target writer.
        super(new ClosedWriter(), autoFlush);
        if (writer == null) throw new NullPointerException("wr is null");
        // buffSize must be positive: a negative size fails in the allocation below. With 0,
        // writeChar indexes buffer[0] out of bounds, and the chunking loops in writeString and
        // writeChars never advance.
        bufferSize = buffSize;
        buffer = new char[bufferSize];
        byteBuffer = null;
        outputStream = null;
        this.writer = writer;
        lineSink = null;
        this.autoFlush = autoFlush;
        lineSeparator = System.lineSeparator();
        initEncoder();
    }

    @Override
    public boolean checkError() {
        // Flushing first lets pending chars fail now, so the flag reflects everything written so
        // far and not only earlier failures.
        flush();
        synchronized (lock) {
            return error;
        }
    }

    @Override
    protected void clearError() {
        synchronized (lock) {
            error = false;
        }
    }

    @Override
    protected void setError() {
        synchronized (lock) {
            error = true;
        }
    }


    private final void initEncoder() {
        Charset charset = Charset.defaultCharset();
        encoder = charset.newEncoder();
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    private void writeChar(char c) throws IOException {
        int pos = count;
        // Flushes once count reaches bufferSize - 1, so this path leaves the last slot unused.
        // With a size of 256, a char arriving at count 255 first sends those 255 chars to the
        // target.
        if (pos >= bufferSize - 1) {
            flushBuffer();
            pos = count;
        }
        buffer[pos] = c;
        count = pos + 1;
    }

    private void writeString(String str, int off, int len) throws IOException {
        int buffSize = bufferSize;
        // Text longer than the whole buffer is split into buffSize pieces, each handled by the
        // copy path below; size 256 with off 0 and len 600 gives pieces of 256, 256 and 88.
        if (len > buffSize) {
            int last = off + len;
            for (int i = off; i < last; i += buffSize) {
                int next = i + buffSize;
                writeString(str, i, next < last ? buffSize : last - i);
            }
            return;
        }
        int pos = count;
        // A piece that doesn't fit behind the pending chars flushes them all first. Count is then
        // 0, and the piece, at most buffSize long, fits, so count never exceeds bufferSize.
        if (pos + len > buffSize) {
            flushBuffer();
            pos = count;
        }
        str.getChars(off, off + len, buffer, pos);
        count = pos + len;
    }

    private void writeChars(char[] chars, int off, int len) throws IOException {
        int buffSize = bufferSize;
        // Same chunking and flush-before-copy rule as writeString, copying with System.arraycopy
        // instead of getChars.
        if (len > buffSize) {
            int last = off + len;
            for (int i = off; i < last; i += buffSize) {
                int next = i + buffSize;
                writeChars(chars, i, next < last ? buffSize : last - i);
            }
            return;
        }
        int pos = count;
        if (pos + len > buffSize) {
            flushBuffer();
            pos = count;
        }
        System.arraycopy(chars, off, buffer, pos, len);
        count = pos + len;
    }

    private void flushBytes() throws IOException {
        if (!error) {
            int position = byteBuffer.position();
            if (position > 0) {
                ((Buffer)byteBuffer).flip();
                outputStream.write(byteBuffer.array(), 0, position);
                ((Buffer)byteBuffer).clear();
            }
        }
    }

    private void flushBuffer() throws IOException {
        // An empty buffer does nothing here, so the target is neither written nor flushed by this
        // method; flush() still flushes the target separately.
        if (count > 0) {
            if (outputStream != null) {
                CharBuffer charBuffer = CharBuffer.wrap(buffer, 0, count);
                CoderResult result = encoder.encode(charBuffer, byteBuffer, true);
                while (!error) {
                    if (result.isError()) {
                        throw new IOException(result.toString());
                    } else if (!result.isOverflow()) {
                        break;
                    }
                    flushBytes();
                    result = encoder.encode(charBuffer, byteBuffer, true);
                }
                if (!error) {
                    flushBytes();
                    outputStream.flush();
                }
            } else if (writer != null) {
                // With the error flag set the pending chars aren't written, yet count is still
                // reset below, so they are discarded.
                if (!error) {
                    writer.write(buffer, 0, count);
                    writer.flush();
                }
            } else {
                int lineSepLength = lineSeparator.length();
                if (lineSepLength >= count) {
                    lineSepLength = count;
                }
                int endingMatched = 0;
                for (int i = 0; i < lineSepLength; ++i) {
                    if (buffer[count - 1 - i] != lineSeparator.charAt(lineSeparator.length() - 1 - i)) {
                        break;
                    }
                    ++endingMatched;
                }
                if (endingMatched >= count) {
                    lineSink.accept("");
                } else {
                    lineSink.accept(new String(buffer, 0, count - endingMatched));
                }
            }
            count = 0;
        }
    }

    @Override
    public void flush() {
        synchronized (lock) {
            try {
                flushBuffer();
                if (!error) {
                    if (outputStream != null) {
                        outputStream.flush();
                    } else if (writer != null) {
                        writer.flush();
                    }
                }
            } catch (IOException e) {
                // With LogFactory's default provider this logger is Logger.NONE and the warning is
                // discarded, leaving the error flag as the only record of the failure.
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            try {
                // Pending chars go out before the target is closed; if that write throws, the
                // target stays open and the failure is only logged and flagged.
                flushBuffer();
                if (outputStream != null) {
                    outputStream.close();
                } else if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void print(char[] charArray) {
        synchronized (lock) {
            try {
                writeChars(charArray, 0, charArray.length);
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void print(char ch) {
        synchronized (lock) {
            try {
                writeChar(ch);
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void print(String str) {
        if (str == null) {
            // The cast selects String.valueOf(Object), which yields "null"; String.valueOf(char[])
            // would throw on a null argument.
            str = String.valueOf((Object) null);
        }
        synchronized (lock) {
            try {
                writeString(str, 0, str.length());
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void print(int value) {
        // Zero takes the String path directly. Other values go to PrintWriter.print(int), which
        // converts them with String.valueOf and calls the overridden write(String), so they are
        // buffered here as well.
        if (value == 0) {
            print("0");
        } else {
            super.print(value);
        }
    }

    @Override
    public void print(long value) {
        if (value == 0) {
            print("0");
        } else {
            super.print(value);
        }
    }

    @Override
    public void println() {
        synchronized (lock) {
            try {
                // With autoFlush, the separator and everything before it reach the target and the
                // target is flushed; otherwise it waits in the buffer.
                writeString(lineSeparator, 0, lineSeparator.length());
                if (autoFlush) {
                    flushBuffer();
                }
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void println(int value) {
        // Zero goes to the inherited println(String), which calls the print(String) and println()
        // overrides here.
        if (value == 0) {
            println("0");
        } else {
            super.println(value);
        }
    }

    @Override
    public void println(long value) {
        if (value == 0) {
            println("0");
        } else {
            super.println(value);
        }
    }

    @Override
    public void println(char[] charArray) {
        print(charArray);
        println();
    }

    @Override
    public void println(char ch) {
        print(ch);
        println();
    }

    @Override
    public void write(char[] buf, int off, int len) {
        synchronized (lock) {
            try {
                writeChars(buf, off, len);
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void write(int oneChar) {
        synchronized (lock) {
            // The cast keeps only the low 16 bits, so 0x1F600 becomes the single char 0xF600.
            char ch = (char) oneChar;
            try {
                writeChar(ch);
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void write(String str) {
        synchronized (lock) {
            try {
                // A null string throws NullPointerException here, unlike print(String), which
                // writes "null".
                writeString(str, 0, str.length());
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public void write(String str, int off, int len) {
        synchronized (lock) {
            try {
                // off and len are not checked here. A range outside str throws
                // StringIndexOutOfBoundsException from String.getChars, and that exception is not
                // caught.
                writeString(str, off, len);
            } catch (IOException e) {
                LogFactory.getLogger("FastPrintWriter").warn("Write failure", e);
                setError();
            }
        }
    }

    @Override
    public PrintWriter append(CharSequence csq, int start, int end) {
        // A null sequence is treated as the text "null", so append(null, 1, 3) writes "ul";
        // indexes outside the sequence throw from subSequence.
        CharSequence cs = (csq == null ? "null" : csq);
        String output = cs.subSequence(start, end).toString();
        write(output, 0, output.length());
        return this;
    }
}
