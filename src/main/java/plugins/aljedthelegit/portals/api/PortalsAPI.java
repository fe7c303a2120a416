/*
 * Declares an empty public class with no fields or methods.
 */
package plugins.aljedthelegit.portals.api;

public class PortalsAPI {
}
