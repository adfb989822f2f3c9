package unnamed;

/**
 * Text layout cache key. Keys are equal when font flags, height, text, width and bold all match.
 * The hash is fixed at construction, so fields must not change afterwards.
 */
final class TextLayoutKey {
	private String text;
	
	private int fontId;
	
	private int width;
	
	private int height;
	
	private boolean bold;
	
	private int cachedHash;
	
	public TextLayoutKey(String text, TextMeasurer measurer, int widthPercent, int height) {
		this.text = text;
		this.fontId = measurer.getFontFlags();
		this.width = widthPercent;
		this.height = height;
		this.bold = false;
		int code = 1;
		code = 31 * code + this.fontId;
		code = 31 * code + this.height;
		// Null text hashes as 0, and equals treats two null texts as equal.
		code = 31 * code + (this.text == null ? 0 : this.text.hashCode());
		code = 31 * code + this.width;
		code = 31 * code + (this.bold ? 1 : 0);
		this.cachedHash = code;
	}

	public TextLayoutKey(String text, int widthPercent, TextMeasurer measurer, boolean bold) {
		this.text = text;
		this.fontId = measurer.getFontFlags();
		this.width = widthPercent;
		// Height is always 0 here. wrapText caches no layout with a line limit of 0, so a truncate key
		// never equals a wrap key.
		this.height = 0;
		this.bold = bold;
		int code = 1;
		code = 31 * code + this.fontId;
		code = 31 * code + this.height;
		code = 31 * code + (this.text == null ? 0 : this.text.hashCode());
		code = 31 * code + this.width;
		code = 31 * code + (this.bold ? 1 : 0);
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
		if (this.fontId != other.fontId) {
			return false;
		}
		if (this.height != other.height) {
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
		if (this.bold != other.bold) {
			return false;
		}
		return true;
	}
}
