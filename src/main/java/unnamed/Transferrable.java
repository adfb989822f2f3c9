package unnamed;

/**
 * An object that RapCodec writes as a Dictionary: toDictionary gives its entries, and
 * fromDictionary fills a new instance from them.
 */
public interface Transferrable {
   Dictionary toDictionary();

   void fromDictionary(Dictionary dictionary);
}
