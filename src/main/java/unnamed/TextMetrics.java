package unnamed;

/**
 * Vertical font measures: ascent above and descent below the baseline.
 */
public final class TextMetrics
{
	private TextMetrics()
	{
	}

	public static int getAscent(TextMeasurer measurer)
	{
		return measurer.font.getBaselinePosition();
	}

	public static int getDescent(TextMeasurer measurer)
	{
		return measurer.font.getHeight() - measurer.font.getBaselinePosition();
	}
}
