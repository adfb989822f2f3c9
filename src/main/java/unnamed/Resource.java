package unnamed;

/**
 * A transferable that RapCodec writes through its dictionary.
 */
public interface Resource extends Transferrable {
}
