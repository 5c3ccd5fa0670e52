/**
 * Contract for objects that receive reset, leave, hide and show calls, a per-tick update, key
 * press and release codes, and drawing through an ImageRenderer.
 */
public interface Updatable
{

	public abstract void reset();

	public abstract void leave();

	public abstract void hide();

	public abstract void show();

	public abstract void tick();

	public abstract void keyReleased(int keyCode);

	public abstract void keyPressed(int keyCode);

	public abstract void draw(ImageRenderer renderer);
}
