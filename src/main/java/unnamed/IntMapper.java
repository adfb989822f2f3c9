/*
 * Declares a single mapping from one int value to another.
 */
package unnamed;

public interface IntMapper {
    int map(int value);
}
