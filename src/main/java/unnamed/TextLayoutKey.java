package unnamed;

/**
 * Text layout cache key. Keys are equal when font flags, line limit, text, width and ellipsis all match.
 * The hash is fixed at construction, so fields must not change afterwards.
 */
final class TextLayoutKey {
	private String text;
	
	private int fontFlags;
	
	private int width;
	
	private int lineLimit;
	
	private boolean ellipsis;
	
	private int cachedHash;
	
	public TextLayoutKey(String text, TextMeasurer measurer, int width, int lineLimit) {
		this.text = text;
		this.fontFlags = measurer.getFontFlags();
		this.width = width;
		this.lineLimit = lineLimit;
		this.ellipsis = false;
		int code = 1;
		code = 31 * code + this.fontFlags;
		code = 31 * code + this.lineLimit;
		// Null text hashes as 0, and equals treats two null texts as equal.
		code = 31 * code + (this.text == null ? 0 : this.text.hashCode());
		code = 31 * code + this.width;
		code = 31 * code + (this.ellipsis ? 1 : 0);
		this.cachedHash = code;
	}

	public TextLayoutKey(String text, int width, TextMeasurer measurer, boolean ellipsis) {
		this.text = text;
		this.fontFlags = measurer.getFontFlags();
		this.width = width;
		// Always 0 here. wrapText caches no layout with a line limit of 0, so a truncate key
		// never equals a wrap key.
		this.lineLimit = 0;
		this.ellipsis = ellipsis;
		int code = 1;
		code = 31 * code + this.fontFlags;
		code = 31 * code + this.lineLimit;
		code = 31 * code + (this.text == null ? 0 : this.text.hashCode());
		code = 31 * code + this.width;
		code = 31 * code + (this.ellipsis ? 1 : 0);
		this.cachedHash = code;
	}
	
	public final int hashCode() {
		return this.cachedHash;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}

		TextLayoutKey other = (TextLayoutKey) obj;
		if (this.fontFlags != other.fontFlags) {
			return false;
		}
		if (this.lineLimit != other.lineLimit) {
			return false;
		}
		if (this.text == null) {
			if (other.text != null) {
				return false;
			}
		} else if (this.text.equals(other.text) == false) {
			return false;
		}
		if (this.width != other.width) {
			return false;
		}
		if (this.ellipsis != other.ellipsis) {
			return false;
		}
		return true;
	}
}
