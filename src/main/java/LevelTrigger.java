/**
 * Holds the data for one level object. Each constructor fills a different subset of the public
 * fields, and the rest keep their defaults, many of them -1 for unset. Creature.findTriggerAt
 * reads kind, group, hidden, the flag indices and the rectangle to decide whether a point hits an
 * active trigger, and Creature.setState changes requirement on level entities. spawnX and spawnY
 * copy the starting position, so a moved object's offset from spawn can be computed.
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
	/**
	 * Index into data.blocked for this level's map; once that flag is set the trigger is inactive,
	 * and -1 means no such flag.
	 */
	public int doneFlag = -1;
	public String title = "";
	public byte group = (byte)-1;
	public byte requiredState = (byte)-1;
	public int foundItem = -1;
	public int requiredItem = -1;
	public byte slot = (byte)-1;
	public byte subSlot = (byte)-1;
	public byte mode = (byte)-1;
	/**
	 * Requirement 2 on a level entity makes findTriggerAt ignore kind-0 triggers of the same
	 * group.
	 */
	public byte requirement = (byte)-1;
	public int targetGroup = -1;
	public byte targetState = (byte)-1;
	/**
	 * A hidden trigger with a group follows the movement of that group's members.
	 */
	public boolean hidden = false;
	public boolean repeatable = false;
	/**
	 * The flag at blocked[requiredFlagMap][requiredFlag] must be set before the trigger is active;
	 * -1 in either field skips the check.
	 */
	public byte requiredFlagMap = (byte)-1;
	public byte requiredFlag = (byte)-1;
	public byte setsFlagMap = (byte)-1;
	public byte setsFlag = (byte)-1;
	public byte worldState = (byte)-1;
	public String text = "";

	/**
	 * text and title come from the item tables at index id, so id must be a valid index into both.
	 */
	public LevelTrigger(int id)
	{
		this.id = id;
		this.text = GameWorld.itemNames[id];
		this.title = GameWorld.itemDescriptions[id];
	}

	/**
	 * A placed entity at a point with no size; findTriggerAt and setState read its requirement and
	 * group.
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

	/**
	 * Same as the next constructor with locked false.
	 */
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

	public LevelTrigger(int doneFlag, byte kind, int x, int y, int width, int height, boolean repeatable, boolean hidden, byte requiredState, String title, byte group, int foundItem, int requiredItem, int targetGroup, byte targetState, byte requiredFlagMap, byte requiredFlag, byte setsFlagMap, byte setsFlag, byte worldState)
	{
		this.doneFlag = doneFlag;
		this.kind = kind;
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.width = width;
		this.height = height;
		this.hidden = hidden;
		this.repeatable = repeatable;
		this.requiredState = requiredState;
		this.title = title;
		this.group = group;
		this.foundItem = foundItem;
		this.requiredItem = requiredItem;
		this.targetGroup = targetGroup;
		this.targetState = targetState;
		this.requiredFlagMap = requiredFlagMap;
		this.requiredFlag = requiredFlag;
		this.setsFlagMap = setsFlagMap;
		this.setsFlag = setsFlag;
		this.worldState = worldState;
	}

	/**
	 * A trigger variant that carries slot, subSlot and mode instead of the title, item and target
	 * fields.
	 */
	public LevelTrigger(int doneFlag, byte kind, int x, int y, int width, int height, byte group, byte requiredState, byte slot, byte subSlot, byte mode, byte requiredFlagMap, byte requiredFlag, byte setsFlagMap, byte setsFlag)
	{
		this.doneFlag = doneFlag;
		this.kind = kind;
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.width = width;
		this.height = height;
		this.group = group;
		this.requiredState = requiredState;
		this.slot = slot;
		this.subSlot = subSlot;
		this.mode = mode;
		this.requiredFlagMap = requiredFlagMap;
		this.requiredFlag = requiredFlag;
		this.setsFlagMap = setsFlagMap;
		this.setsFlag = setsFlag;
	}
}
