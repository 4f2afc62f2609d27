/*
 * Empty interface with no methods, usable only as a type tag.
 */
package app.network;

public interface Marker2
{
}
