package unnamed;

/**
 * A transferable that RapCodec writes through its current dictionary.
 */
public interface Resource extends CurrentHolder {
}
