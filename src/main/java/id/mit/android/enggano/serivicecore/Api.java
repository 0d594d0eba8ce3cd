package id.mit.android.enggano.serivicecore;

import io.michaelrocks.paranoid.Deobfuscator$engganoandroidsdk$Release;

public class Api {

    /**
     * These three top-level constants take indices 0, 1 and 2. The two Param fields below continue
     * at 3 and 4.
     */
    public static final String URL_PREFIX = Deobfuscator$engganoandroidsdk$Release.getString(0);
    public static final String PATH_SUFFIX = Deobfuscator$engganoandroidsdk$Release.getString(1);
    public static final String AUTH_MOBILE = Deobfuscator$engganoandroidsdk$Release.getString(2);

    /**
     * Indices 3 to 24 follow one another in declaration order. Inserting or reordering a constant
     * without renumbering shifts every name after it onto a different string.
     */
    public class Param {

        public static final String MESSAGE = Deobfuscator$engganoandroidsdk$Release.getString(3);
        public static final String ERROR_MESSAGE = Deobfuscator$engganoandroidsdk$Release.getString(4);

        public static final String USERNAME = Deobfuscator$engganoandroidsdk$Release.getString(5);
        public static final String PASSWORD = Deobfuscator$engganoandroidsdk$Release.getString(6);
        public static final String API_KEY = Deobfuscator$engganoandroidsdk$Release.getString(7);
        public static final String SESSION_KEY = Deobfuscator$engganoandroidsdk$Release.getString(8);
        public static final String CLIENT_PUBLIC_KEY_CPK = Deobfuscator$engganoandroidsdk$Release.getString(9);
        public static final String ACCESS_TOKEN = Deobfuscator$engganoandroidsdk$Release.getString(10);
        public static final String CLIENT_TOKEN = Deobfuscator$engganoandroidsdk$Release.getString(11);
        public static final String SEC = Deobfuscator$engganoandroidsdk$Release.getString(12);
        public static final String API_VERSION = Deobfuscator$engganoandroidsdk$Release.getString(13);
        public static final String SECURITY_PATCH = Deobfuscator$engganoandroidsdk$Release.getString(14);
        public static final String OS_VERSION = Deobfuscator$engganoandroidsdk$Release.getString(15);
        public static final String APK_VERSION_NAME = Deobfuscator$engganoandroidsdk$Release.getString(16);
        public static final String SDK_VERSION_NAME = Deobfuscator$engganoandroidsdk$Release.getString(17);
        public static final String SDK_VERSION_CODE = Deobfuscator$engganoandroidsdk$Release.getString(18);
        public static final String BRAND = Deobfuscator$engganoandroidsdk$Release.getString(19);
        public static final String MODEL = Deobfuscator$engganoandroidsdk$Release.getString(20);
        public static final String MANUFACTURER = Deobfuscator$engganoandroidsdk$Release.getString(21);
        public static final String SCREEN_SIZE = Deobfuscator$engganoandroidsdk$Release.getString(22);
        public static final String SCREEN_DENSITY = Deobfuscator$engganoandroidsdk$Release.getString(23);
        public static final String FINGERPRINT_STATUS = Deobfuscator$engganoandroidsdk$Release.getString(24);
    }
}
