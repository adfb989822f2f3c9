package unnamed;

/**
 * Anything that can supply a GraphicsContext to draw on.
 */
public interface Drawable
{
	GraphicsContext getCanvas();
}
