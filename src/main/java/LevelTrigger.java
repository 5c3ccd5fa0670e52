/**
 * One record for level objects, entities, triggers and items. Which fields mean anything depends
 * on the constructor used, and unset fields stay -1, false or "".
 */
public class LevelTrigger
{

	public int posX;
	public int posY;
	public int width;
	public int height;
	public int spawnX;
	public int spawnY;
	public int id = -1;
	public boolean locked = false;
	public boolean enabled = false;
	public byte kind = (byte)-1;
	public int levelIndex = -1;
	public String title = "";
	public byte group = (byte)-1;
	public byte direction = (byte)-1;
	public int tier = -1;
	public int stage = -1;
	public byte slot = (byte)-1;
	public byte subSlot = (byte)-1;
	public byte mode = (byte)-1;
	public byte requirement = (byte)-1;
	public int counter = -1;
	public byte flagType = (byte)-1;
	public boolean hidden = false;
	public boolean repeatable = false;
	public byte triggerType = (byte)-1;
	public byte cue = (byte)-1;
	public byte extraB = (byte)-1;
	public byte extraC = (byte)-1;
	public byte extraD = (byte)-1;
	public String text = "";

	/**
	 * An item record: its text and title come from the GameWorld tables indexed by id, so id has
	 * to be a valid index.
	 */
	public LevelTrigger(int id)
	{
		this.id = id;
		this.text = GameWorld.itemNames[id];
		this.title = GameWorld.itemDescriptions[id];
	}

	/**
	 * An entity placed at (x, y). The spawn point is kept so that grouped hidden triggers can
	 * follow its movement.
	 */
	public LevelTrigger(int x, int y, int id, byte requirement, byte group)
	{
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.id = id;
		this.requirement = requirement;
		this.group = group;
	}

	public LevelTrigger(int x, int y, int width, int height)
	{
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.width = width;
		this.height = height;
	}

	public LevelTrigger(int x, int y, int width, int height, int id)
	{
		this(x, y, width, height, id, false);
	}

	public LevelTrigger(int x, int y, int width, int height, int id, boolean locked)
	{
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.width = width;
		this.height = height;
		this.id = id;
		this.locked = locked;
	}

	public LevelTrigger(int levelIndex, byte kind, int x, int y, int width, int height, boolean repeatable, boolean hidden, byte direction, String title, byte group, int tier, int stage, int counter, byte flagType, byte triggerType, byte cue, byte extraB, byte extraC, byte extraD)
	{
		this.levelIndex = levelIndex;
		this.kind = kind;
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.width = width;
		this.height = height;
		this.hidden = hidden;
		this.repeatable = repeatable;
		this.direction = direction;
		this.title = title;
		this.group = group;
		this.tier = tier;
		this.stage = stage;
		this.counter = counter;
		this.flagType = flagType;
		this.triggerType = triggerType;
		this.cue = cue;
		this.extraB = extraB;
		this.extraC = extraC;
		this.extraD = extraD;
	}

	public LevelTrigger(int levelIndex, byte kind, int x, int y, int width, int height, byte group, byte direction, byte slot, byte subSlot, byte mode, byte triggerType, byte cue, byte extraB, byte extraC)
	{
		this.levelIndex = levelIndex;
		this.kind = kind;
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.width = width;
		this.height = height;
		this.group = group;
		this.direction = direction;
		this.slot = slot;
		this.subSlot = subSlot;
		this.mode = mode;
		this.triggerType = triggerType;
		this.cue = cue;
		this.extraB = extraB;
		this.extraC = extraC;
	}
}
