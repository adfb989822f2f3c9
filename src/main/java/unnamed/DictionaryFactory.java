package unnamed;

/**
 * Creates the dictionaries that the transferable classes fill and RapCodec writes: an anonymous
 * dictionary, or one named after the class that fromDictionary is later called on.
 */
public final class DictionaryFactory {
	private DictionaryFactory() {
	}

	public static Dictionary create() {
		return new RapObject(RapObject.OBJECT, (byte) 0);
	}

	public static Dictionary create(String className) {
		return new RapObject(className);
	}

	public static Dictionary createForClass(String className) {
		return create(className);
	}
}
