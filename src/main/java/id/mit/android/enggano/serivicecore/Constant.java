/*
 * Holds the default read, write and connect timeouts in milliseconds, 15 seconds each.
 */
package id.mit.android.enggano.serivicecore;

public class Constant {

    public static final int DEFAULT_READ_TIMEOUT = 15000;
    public static final int DEFAULT_WRITE_TIMEOUT = 15000;
    public static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
}
