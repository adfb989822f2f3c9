package unnamed;

public final class SizedLayout extends ItemLayout {
	public SizedLayout() {
		// The default passes -100 for both dimensions.
		super(-100, -100);
	}

	public SizedLayout(int width, int height) {
		super(width, height);
	}
}
