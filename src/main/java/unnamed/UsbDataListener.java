package unnamed;

// What an IoManager reports: the bytes it read, or the error that ended its loop.
interface UsbDataListener {
    void onDataRead(byte[] data);

    void onRunnerError(Exception error);
}
