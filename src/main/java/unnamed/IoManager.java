package unnamed;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Reads a serial port in a loop (run it on a thread) and hands what it reads to the listener;
// writeAsync queues data that its own writer thread sends.
final class IoManager implements Runnable {

    private final UsbSerialPort port;
    private final UsbDataListener listener;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Volatile so a buffer from setReadBufferSize reaches the reader, which uses it from its next
     * read.
     */
    private volatile byte[] readBuffer = new byte[4096];
    private ByteBuffer writeBuffer = ByteBuffer.allocate(4096);
    private volatile int readTimeout;
    private volatile boolean running = true;

    IoManager(UsbSerialPort port, UsbDataListener listener) {
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            while (running) {
                // One local copy, so the read and its copy use the same array even if it is
                // swapped meanwhile.
                byte[] buffer = readBuffer;
                int len = port.read(buffer, readTimeout);
                // A copy, since the next read reuses the buffer.
                if (len > 0) listener.onDataRead(Arrays.copyOf(buffer, len));
            }
        } catch (Exception error) {
            // An error once stop() has cleared running is not reported.
            if (running) listener.onRunnerError(error);
        }
    }

    /**
     * Queued bytes and data must fit the write buffer (4096 unless set), else put throws
     * BufferOverflowException. One flush may send several writes; later ones then find nothing.
     */
    public synchronized void writeAsync(byte[] data) {
        writeBuffer.put(data);
        writer.execute(this::flush);
    }

    private void flush() {
        byte[] data;
        synchronized (this) {
            // Through Buffer: ByteBuffer's own flip() and clear() (Java 9) are missing on older Android.
            ((Buffer) writeBuffer).flip();
            // The lock keeps writeAsync from adding bytes between flip and clear.
            data = new byte[writeBuffer.remaining()];
            writeBuffer.get(data);
            ((Buffer) writeBuffer).clear();
        }
        // Empty after an earlier flush took these bytes.
        if (data.length == 0) return;
        try {
            port.write(data, 0);
        } catch (IOException error) {
            listener.onRunnerError(error);
        }
    }

    public void setReadBufferSize(int size) {
        readBuffer = new byte[size];
    }

    // Keeps what is queued in the new buffer.
    public synchronized void setWriteBufferSize(int size) {
        // flip makes the queued bytes readable for put; the new size must still hold them.
        ByteBuffer queued = writeBuffer;
        ((Buffer) queued).flip();
        writeBuffer = ByteBuffer.allocate(size);
        writeBuffer.put(queued);
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /**
     * The reader ends once its current read returns; flushes already queued still run, and
     * writeAsync after this throws RejectedExecutionException.
     */
    public void stop() {
        running = false;
        writer.shutdown();
    }
}
