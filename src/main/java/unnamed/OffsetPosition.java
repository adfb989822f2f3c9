package unnamed;

public final class OffsetPosition extends ItemLayout {
	public OffsetPosition() {
		// The default passes -100 for both dimensions.
		super(-100, -100);
	}

	public OffsetPosition(int width, int height) {
		super(width, height);
	}
}
