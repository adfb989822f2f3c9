package com.valrivel.client.system.cache;

import unnamed.CurrentHolder;

/**
 * An entry of the image cache; getCurrent gives what is saved of it.
 */
public interface CacheableItem extends CurrentHolder
{
	/** drops decoded images, keeping what can decode them again */
	void releaseImages();

	/** drops everything held */
	void clearImages();

	boolean isPersistent();

	int getPriority();

	int getType();
}
