/*
 * Declares no members, so it carries no state or behavior.
 */
package id.mit.android.enggano.serivicecore;

public class ConverterDelegate {
}
