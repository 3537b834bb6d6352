package javax.microedition.io;

import java.io.IOException;

/**
 * Stand-in for the CLDC Connector on Android. No connection kind is offered here (sensor
 * connections are its only users, and no sensor is offered), so open always fails.
 */
public class Connector {
    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        throw new IOException("no connection for " + name);
    }
}
