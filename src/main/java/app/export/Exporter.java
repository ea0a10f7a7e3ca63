package app.export;

import java.io.IOException;

/**
 * One export run: start does the work on the caller's thread, cancel drops what a failed run has
 * written, release frees what the run holds.
 */
public abstract class Exporter {

    public abstract void start() throws IOException;

    public abstract void cancel();

    public abstract void release();
}
