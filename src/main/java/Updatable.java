/**
 * Shared lifecycle for objects that are ticked and drawn each frame.
 */
public interface Updatable
{

	public abstract void reset();

	public abstract void activate();

	public abstract void deactivate();

	public abstract void pause();

	public abstract void tick();

	public abstract void setSpeed(int speed);

	public abstract void takeDamage(int amount);

	public abstract void draw(ImageRenderer renderer);
}
