/*
 * Stand-in for the class that the string-obfuscation plugin generates at build time from the
 * project's hidden strings. It holds none of them and decodes nothing: every id gives "".
 */
package io.michaelrocks.paranoid;

public class Deobfuscator$engganoandroidsdk$Release {

    public static String getString(long id) {
        return "";
    }
}
