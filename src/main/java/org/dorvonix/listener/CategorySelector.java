/*
 * Single callback signalling a category selection; it passes no data.
 */
package org.dorvonix.listener;

public interface CategorySelector {
	public void categorySelected();
}
