/*
 * Declares turning an array of queued messages into one byte array.
 */
package unnamed;

public interface PayloadBuilder {
	byte[] build(QueuedMessage[] list);
}
