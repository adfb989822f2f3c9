package unnamed;

/**
 * Where TextUtils breaks a line: count characters, and hyphenated when the break splits a word
 * and needs a hyphen.
 */
final class LineBreak
{
	int count;
	boolean hyphenated;
}
