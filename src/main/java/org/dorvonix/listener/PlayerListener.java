/*
 * Marker interface with no methods; implementers have nothing to define.
 */
package org.dorvonix.listener;

public interface PlayerListener {
}
