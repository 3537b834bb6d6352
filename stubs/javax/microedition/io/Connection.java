package javax.microedition.io;

import java.io.IOException;

/**
 * Stand-in for the CLDC Generic Connection Framework interface of the same name.
 */
public interface Connection {
    void close() throws IOException;
}
