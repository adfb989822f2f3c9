package com.valrivel.client.system.cache;

import unnamed.Transferrable;

/**
 * An entry of the image cache; toDictionary gives what is saved of it.
 */
public interface CacheableItem extends Transferrable
{
	/** drops decoded images, keeping what can decode them again */
	void releaseImages();

	/** drops everything held */
	void clearImages();

	boolean isPersistent();

	int getPriority();

	int getType();
}
