package unnamed;

/**
 * Where TextUtils breaks a line: count characters, and selected when the break splits a word
 * and needs a hyphen.
 */
final class Slot
{
	int count;
	boolean selected;
}
