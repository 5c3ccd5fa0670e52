/**
 * Simulates and draws one creature in a side-on level, including entities[0], which setState casts
 * to Player2. update runs a small state machine: wandering (0, 1), attack or jump (2), hit stun
 * (7), a return to the previous state (8) and rising from the ground (10). These states fill
 * nextX/nextY, and resolvePosition then pushes that target out of the edge collision profile and
 * commits it only if no probe point is blocked. attack tests this creature's attack box against
 * other creatures on the same level and calls takeHit, which starts the stun through setState;
 * setState runs every state's entry work, including map-specific scripting on entering state 3.
 * draw must also run once per frame, because it finishes the death animation by setting dead and
 * it advances kind 5's attack frames.
 */
public class Creature
{

	/**
	 * Set on entering state 7; the next draw uses it to show a hit frame (kinds 0 and 1) or to
	 * skip the body for one frame (kinds 2 and 4), then clears it.
	 */
	private boolean flashing = false;
	/**
	 * Flips after each drawn frame, alternating between two body frames for kinds 2, 4 and 5.
	 */
	private boolean drawToggle = false;
	protected boolean dead = false;
	/**
	 * Offsets of the four probe points around the next position, at x ±8 and y ±4, tested in
	 * resolvePosition.
	 */
	protected final int[] probeDx = new int[]
		{ -8, 8, 8, -8 };
	protected final int[] probeDy = new int[]
		{ -4, -4, 4, 4 };
	/**
	 * Attack box relative to the body box, used by attack; attackOffsetX is mirrored when facing
	 * right.
	 */
	public int attackOffsetX = 0;
	public int attackOffsetY = 27;
	public int attackWidth = 11;
	public int attackHeight = 16;
	public int bodyWidth = 27;
	public int bodyHeight = 72;
	protected int posX = 0;
	protected int posY = 0;
	/**
	 * Added to posY when drawing and used in attack boxes; negative values raise the sprite, and
	 * in state 10 a positive value hides its lower part.
	 */
	protected int verticalSpeed = 0;
	protected int spawnX = 0;
	protected int spawnY = 0;
	/**
	 * Target position for this tick, filled by update and copied to posX/posY by resolvePosition
	 * only when no probe is blocked.
	 */
	protected int nextX = 0;
	protected int nextY = 0;
	protected int walkSpeed = 0;
	/**
	 * Subtracted from verticalSpeed each airborne tick and then decremented, so the offset rises,
	 * slows and comes back.
	 */
	protected int gravity = 0;
	protected Level level;
	protected int kind = 0;
	protected byte group = 0;
	/**
	 * 0 and 1 wander, 2 attacks or jumps, 3 dies, 7 is hit stun, 10 rises from the ground and 11
	 * is not drawn; 8 is only passed to setState to return to previousState.
	 */
	protected byte state = (byte)0;
	protected int maxHealth = 20;
	protected int attackDamage = 10;
	protected int health = 20;
	protected boolean moveRight = false;
	protected boolean moveLeft = false;
	protected boolean moveUp = false;
	protected boolean moveDown = false;
	protected boolean facingLeft = false;
	protected boolean knockbackLeft = false;
	/**
	 * True while a timed move chosen by the wander logic runs; actionTimer counts it down.
	 */
	protected boolean actionBusy = false;
	protected GameWorld data;
	/**
	 * Ticks spent in state 2 for kinds 2 and 4; for kind 5 it is the attack animation frame,
	 * advanced by draw.
	 */
	protected int attackPhase = 0;
	protected int stateTimer = 0;
	protected int animFrame = 0;
	protected int recoilTimer = 0;
	protected int actionTimer = 0;
	/**
	 * State held before the last setState call; setState(8) returns to it, which is how hit stun
	 * resumes what the creature was doing.
	 */
	protected byte previousState = (byte)0;
	/**
	 * While cooling is set, takeHit ignores hits and draw blinks the sprite; update counts
	 * cooldown down and clears cooling once it drops below 0.
	 */
	protected int cooldown = 0;
	protected boolean cooling = false;
	protected boolean blinkToggle = false;

	public Creature()
	{
	}

	/**
	 * Stats are chosen by kind, and kind 3 and unknown kinds keep the field defaults. health is
	 * set after the switch so it starts at the kind's maxHealth. setState(state) then runs the
	 * initial state's entry work, such as sizing verticalSpeed for state 10.
	 */
	public Creature(Level level, GameWorld data, int x, int y, int kind, byte group, byte state)
	{
		this.level = level;
		this.posX = x;
		this.posY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.kind = kind;
		this.group = group;
		this.state = state;
		this.data = data;
		switch (kind)
		{
			case 0:
				this.maxHealth = 90;
				break;
			case 1:
				this.maxHealth = 9999;
				break;
			case 2:
				// Kind 2 starts raised by 20, the same limit its lunge clamps to in update.
				this.verticalSpeed = -20;
				this.maxHealth = 225;
				this.attackOffsetX = 0;
				this.attackOffsetY = 0;
				this.attackWidth = 48;
				this.attackHeight = 59;
				this.bodyWidth = 48;
				this.bodyHeight = 59;
				break;
			case 3:
			default:
				break;
			case 4:
				this.maxHealth = 150;
				this.attackOffsetX = 0;
				this.attackOffsetY = 0;
				this.attackWidth = 46;
				this.attackHeight = 88;
				this.bodyWidth = 46;
				this.bodyHeight = 88;
				break;
			case 5:
				this.maxHealth = 810;
				this.attackOffsetX = 0;
				this.attackOffsetY = 0;
				this.attackWidth = 43;
				this.attackHeight = 63;
				this.bodyWidth = 117;
				this.bodyHeight = 63;
				break;
		}
		this.health = this.maxHealth;
		this.setState(this.state);
	}

	/**
	 * One simulation tick: state logic fills nextX/nextY and verticalSpeed, kinds 2 and 4 deal
	 * contact damage, the invulnerability cooldown runs, and resolvePosition commits the move; a
	 * dead creature does nothing.
	 */
	public void update()
	{
		if (!this.dead)
		{
			switch (this.state)
			{

				case 0:
				case 1:
					// State 1 draws from a wider range than state 0. Codes matching no branch
					// below leave every move flag cleared, so the creature stands still for that
					// tick.
					int action = this.state == 1 ? GameWorld.randomUpTo(20) : GameWorld.randomUpTo(4);
					// A timed move ends once actionTimer drops below 0; until then the flags set
					// when it started keep being applied.
					if (--this.actionTimer < 0)
					{
						this.actionTimer = 0;
						this.actionBusy = false;
					}
					if (!this.actionBusy)
					{
						this.moveUp = this.moveLeft = this.moveDown = this.moveRight = false;
						if (action == 0)
						{
							this.moveUp = true;
							this.actionBusy = true;
							this.actionTimer = GameWorld.randomUpTo(5);
						}
						else if (action == 1)
						{
							this.moveRight = true;
							this.actionBusy = true;
							this.facingLeft = false;
							this.actionTimer = GameWorld.randomUpTo(10);
						}
						else if (action == 2)
						{
							this.moveDown = true;
							this.actionBusy = true;
							this.actionTimer = GameWorld.randomUpTo(5);
						}
						else if (action == 3)
						{
							this.moveLeft = true;
							this.actionBusy = true;
							this.facingLeft = true;
							this.actionTimer = GameWorld.randomUpTo(10);
						}
						else if (action == 6)
							this.setState((byte)2);
						else if (action == 5)
							this.facingLeft = !this.facingLeft;
						else if (action == 10)
						{
							// Code 10 sets a move flag toward entities[0] and enters state 2. Like
							// codes 5 and 6, it leaves actionBusy false, so a new code is drawn on
							// the next tick.
							if (this.posX - this.data.entities[0].posX < 0)
								this.moveRight = true;
							else
								this.moveLeft = true;
							this.setState((byte)2);
						}
						else if (action == 8)
						{
							// Code 8 walks horizontally until the bodies touch: the gap is shrunk
							// by both half widths and walked at 2 px per tick for |dx|/2 ticks.
							// Example: at x 200 with entities[0] at 100 and both 24 wide, dx = 100
							// - 24 = 76, so it walks left for 38 ticks.
							int dx = this.posX - this.data.entities[0].posX;
							if (dx > 0)
								dx -= this.getBodyWidth() / 2 + this.data.entities[0].getBodyWidth() / 2;
							else
								dx += this.getBodyWidth() / 2 + this.data.entities[0].getBodyWidth() / 2;
							if (dx < 0)
							{
								this.moveRight = true;
								this.facingLeft = false;
							}
							else
							{
								this.moveLeft = true;
								this.facingLeft = true;
							}
							this.actionTimer = dx / 2;
							if (this.actionTimer < 0)
								this.actionTimer = -this.actionTimer;
							this.actionBusy = true;
						}
						else if (action == 9)
						{
							// Code 9 closes the full vertical gap the same way, without any width
							// adjustment.
							int dy = this.posY - this.data.entities[0].posY;
							if (dy > 0)
								this.moveUp = true;
							else
								this.moveDown = true;
							this.actionTimer = dy / 2;
							if (this.actionTimer < 0)
								this.actionTimer = -this.actionTimer;
							this.actionBusy = true;
						}
					}
					// Moves 2 px per axis. nextX/nextY restart from posX/posY, so a move rejected
					// last tick is not carried over.
					this.nextX = this.posX;
					this.nextY = this.posY;
					if (this.moveLeft)
						this.nextX = this.posX - 2;
					if (this.moveRight)
						this.nextX = this.posX + 2;
					if (this.moveUp)
						this.nextY = this.posY - 2;
					if (this.moveDown)
						this.nextY = this.posY + 2;
					break;
				case 2:
					// Kind 5 deals damage only on attack frames 1 and 2; draw advances those
					// frames and ends state 2.
					if (this.kind == 5 && (this.attackPhase == 1 || this.attackPhase == 2))
						this.attack();
					if (this.kind == 2 || this.kind == 4)
					{
						// Kinds 2 and 4 lunge 8 px per tick with verticalSpeed held between -20
						// and 0. On the tenth tick attackPhase passes 9 and they return to state
						// 1.
						if (++this.attackPhase > 9)
						{
							this.attackPhase = 0;
							this.setState((byte)1);
						}
						else
						{
							this.nextX = this.posX + 8 * (this.facingLeft ? -1 : 1);
							this.verticalSpeed -= this.gravity;
							this.gravity--;
							if (this.verticalSpeed < -20)
								this.verticalSpeed = -20;
							else if (this.verticalSpeed > 0)
								this.verticalSpeed = 0;
						}
					}
					else if (this.kind != 5)
					{
						// Other kinds jump forward at walkSpeed and attack on every airborne tick.
						// From verticalSpeed 0 with gravity 5, verticalSpeed runs -5, -9, -12,
						// -14, -15, -15, -14, -12, -9, -5, 0. On the twelfth tick it reaches +6,
						// which is clamped to 0 and ends the jump.
						this.nextX = this.posX + this.walkSpeed;
						this.nextY = this.posY;
						this.verticalSpeed -= this.gravity;
						this.gravity--;
						if (this.verticalSpeed > 0)
						{
							this.verticalSpeed = 0;
							this.setState((byte)1);
						}
						else
							this.attack();
					}
					break;
				case 7:
					// Stun lasts 10 ticks from stateTimer 0. On the eleventh it resumes the
					// earlier state through 8, or starts dying with 3 once health is 0.
					if (++this.stateTimer > 10)
					{
						this.flashing = false;
						if (this.health > 0)
							this.setState((byte)8);
						else
							this.setState((byte)3);
					}
					else
					{
						// Knockback is 3 px per tick away from the attacker; kind 5 is never
						// pushed.
						if (this.kind != 5)
							this.nextX += 3 * (this.knockbackLeft ? -1 : 1);
						// gravity starts at 0 here and goes negative, so verticalSpeed climbs back
						// to 0 and lands a creature hit in the air; it is clamped at 0.
						this.verticalSpeed -= this.gravity;
						this.gravity--;
						if (this.verticalSpeed > 0)
							this.verticalSpeed = 0;
					}
					break;
				case 10:
					// verticalSpeed starts at the body height and drops 2 per tick, and the sound
					// plays on the second tick. For height 72 the values are 70, 68 (sound) … 0;
					// the next tick reaches -2, which is clamped to 0 and starts state 1, 37 ticks
					// in all.
					this.verticalSpeed -= 2;
					if (this.verticalSpeed == this.getBodyHeight() - 4)
						SoundManager.play(4, false);
					if (this.verticalSpeed < 0)
					{
						this.verticalSpeed = 0;
						this.setState((byte)1);
					}
					break;
			}
			// Contact damage is dealt every tick for kinds 2 and 4, whatever the state.
			if (this.kind == 2 || this.kind == 4)
				this.attack();
			if (--this.cooldown < 0)
			{
				this.cooldown = 0;
				this.cooling = false;
			}
			this.resolvePosition();
		}
	}

	/**
	 * Pushes the target out of the edge collision profile, then commits it only if all four probes
	 * are free.
	 */
	protected void resolvePosition()
	{
		boolean blocked = false;
		int pushed = 0;
		// A target within 48 px of x 0 is measured from the left edge; any other is measured from
		// the right edge.
		boolean fromLeft = this.nextX < 48;
		int maxPush = 0;
		for (int probe = 0; probe < 4; probe++)
		{
			// The deepest overlap of the four probes is used, so a single push clears them all.
			int distance = this.probeDistance(this.nextX + this.probeDx[probe], this.nextY + this.probeDy[probe], fromLeft);
			if (distance > maxPush)
				maxPush = distance;
		}
		if (maxPush != 0)
		{
			this.nextX += maxPush * (fromLeft ? 1 : -1);
			pushed = 1;
		}
		// A probe is blocked when it leaves the walkable band or lies inside an active kind-0
		// trigger. Any blocked probe rejects the move on both axes, leaving posX/posY unchanged.
		for (int probe = 0; probe < 4; probe++)
			blocked = ((blocked |= this.isBlocked(this.nextX + this.probeDx[probe], this.nextY + this.probeDy[probe]))
				| this.findTriggerAt(this.nextX + this.probeDx[probe], this.nextY + this.probeDy[probe], (byte)0) != -1);
		if (!blocked)
		{
			this.posX = this.nextX;
			this.posY = this.nextY;
		}
	}

	/**
	 * Returns the index of the first trigger of triggerKind that is active and contains (x, y), or
	 * -1 if there is none. A trigger is inactive when its own flag in blocked[mapId] is set, or
	 * when its required flag requiredFlagMap/requiredFlag is not yet set.
	 */
	protected int findTriggerAt(int x, int y, byte triggerKind)
	{
		for (int index = 0; index < this.level.triggers.length; index++)
		{
			LevelTrigger trigger = this.level.triggers[index];
			if (trigger.kind == triggerKind && (trigger.doneFlag == -1 || !this.data.blocked[this.level.mapId][trigger.doneFlag]) && (trigger.requiredFlag == -1 || trigger.requiredFlagMap == -1 || this.data.blocked[trigger.requiredFlagMap][trigger.requiredFlag]))
			{
				// A kind-0 trigger with a group is ignored while any level entity of that group
				// has requirement 2; the death scripting in setState resets such requirements to
				// 0.
				boolean suppressed = false;
				if (trigger.kind == 0 && trigger.group != -1)
				{
					for (int j = 0; j < this.level.entities.length; j++)
					{
						LevelTrigger entity = this.level.entities[j];
						if (entity.group == trigger.group && entity.requirement == 2)
						{
							suppressed = true;
							break;
						}
					}
				}
				if (!suppressed)
				{
					// Hidden grouped triggers move with their group, shifted by how far a member
					// has moved from its spawn. Example: a trigger at x 100 with a member spawned
					// at 50 and now at 70 is tested at x 120. Level entities are checked first,
					// then creatures on the same level.
					if (trigger.hidden && trigger.group != -1)
					{
						for (int j = 0; j < this.level.entities.length; j++)
						{
							LevelTrigger entity = this.level.entities[j];
							if (entity.group == trigger.group && this.containsPoint(x, y, trigger.posX - entity.spawnX + entity.posX, trigger.posY - entity.spawnY + entity.posY, trigger.width, trigger.height))
								return index;
						}
						for (int j = 0; j < this.data.entityCount; j++)
						{
							Creature creature = this.data.entities[j];
							if (creature.level == this.level && creature.getGroup() == trigger.group && this.containsPoint(x, y, trigger.posX - creature.getSpawnX() + creature.getPosX(), trigger.posY - creature.getSpawnY() + creature.getPosY(), trigger.width, trigger.height))
								return index;
						}
					}
					else if (this.containsPoint(x, y, trigger.posX, trigger.posY, trigger.width, trigger.height))
						return index;
				}
			}
		}
		return -1;
	}

	/**
	 * Besides drawing, this advances animation: it flips blinkToggle and drawToggle, finishes the
	 * death animation and steps kind 5's attack.
	 */
	public void draw(ImageRenderer renderer, int offsetX, int offsetY)
	{
		if (!this.dead && this.state != 11)
		{
			// blinkToggle flips on every call, so while cooling the body is skipped on every other
			// frame.
			this.blinkToggle = !this.blinkToggle;
			if (!this.cooling || !this.blinkToggle)
			{
				// The rising body is drawn with height bodyHeight - verticalSpeed and its bottom
				// at posY, so it grows from the ground as verticalSpeed falls. Example: at 36 for
				// kind 0, a 36 px tall part ends at posY.
				if (this.state == 10)
				{
					if (this.kind == 0)
						renderer.drawClippedImage(10, this.posX + offsetX - 12, this.posY + this.verticalSpeed - 72, 24, 72 - this.verticalSpeed, 0, 0);
					else if (this.kind == 4)
						renderer.drawClippedImage(18, this.posX + offsetX - 23, this.posY + this.verticalSpeed - 88, 46, 88 - this.verticalSpeed, 0, 0);
					else if (this.kind == 2)
						renderer.drawClippedImage(16, this.posX + offsetX - 24, this.posY + this.verticalSpeed - 59, 48, 59 - this.verticalSpeed, 0, 0);
				}
				else if (this.state == 3)
				{
					// Four calls show frames 0, 1, 2, 2 and then set dead. The early return skips
					// the drawToggle flip.
					if (this.animFrame == 0)
						renderer.drawClippedImage(16, this.posX + offsetX - 31, this.posY - 59, 31, 59, -12, -75);
					else if (this.animFrame == 1)
						renderer.drawClippedImage(16, this.posX + offsetX - 32, this.posY - 59 + -26, 32, 59, -46, -75);
					else
						renderer.drawClippedImage(16, this.posX + offsetX - 30, this.posY - 59 + -52, 30, 59, -83, -75);
					if (++this.animFrame > 3)
					{
						this.animFrame = 0;
						this.dead = true;
					}
					return;
				}
				// Drawn at posY without verticalSpeed, so it stays at ground level while the body
				// rises or sinks.
				if (this.kind == 0 || this.kind == 1 || this.kind == 4)
				{
					// Facing left draws with drawClippedImage and facing right with drawGradient
					// at the same offsets; the body frames below follow the same pattern.
					if (this.facingLeft)
						renderer.drawClippedImage(16, this.posX + offsetX - 7, this.posY, 14, 4, -106, -65);
					else
						renderer.drawGradient(16, this.posX + offsetX - 7, this.posY, 14, 4, -106, -65, 0);
				}
				else if (this.kind == 2)
				{
					if (this.facingLeft)
						renderer.drawClippedImage(16, this.posX + offsetX - 19, this.posY, 38, 8, -57, -63);
					else
						renderer.drawGradient(16, this.posX + offsetX - 19, this.posY, 38, 8, -57, -63, 0);
				}
				if (this.state != 10)
				{
					// Kinds 0 and 1 show a separate hit frame for one draw after a hit, with the
					// renderer clip reset first.
					if (this.flashing && (this.kind == 1 || this.kind == 0))
					{
						renderer.setClip(0, 0, 176, 208);
						if (this.facingLeft)
							renderer.drawClippedImage(10, this.posX + offsetX - 12, this.posY + this.verticalSpeed - 72, 24, 72, -53, 0);
						else
							renderer.drawGradient(10, this.posX + offsetX - 12, this.posY + this.verticalSpeed - 72, 24, 72, -53, 0, 0);
						this.flashing = false;
					}
					else if (this.kind == 0)
					{
						if (this.facingLeft)
							renderer.drawClippedImage(10, this.posX + offsetX - 12, this.posY + this.verticalSpeed - 72, 24, 72, 0, 0);
						else
							renderer.drawGradient(10, this.posX + offsetX - 12, this.posY + this.verticalSpeed - 72, 24, 72, 0, 0, 0);
					}
					else if (this.kind == 1)
					{
						if (this.facingLeft)
							renderer.drawClippedImage(10, this.posX + offsetX - 12, this.posY + this.verticalSpeed - 72, 24, 72, -27, 0);
						else
							renderer.drawGradient(10, this.posX + offsetX - 12, this.posY + this.verticalSpeed - 72, 24, 72, -27, 0, 0);
					}
					else if (this.kind == 2)
					{
						// For kinds 2 and 4 the hit flash is one frame with no body drawn.
						if (this.flashing)
							this.flashing = false;
						else if (this.drawToggle)
						{
							if (this.facingLeft)
								renderer.drawClippedImage(16, this.posX + offsetX - 24, this.posY + this.verticalSpeed - 59, 48, 59, 0, 0);
							else
								renderer.drawGradient(16, this.posX + offsetX - 24, this.posY + this.verticalSpeed - 59, 48, 59, 0, 0, 0);
						}
						else if (this.facingLeft)
							renderer.drawClippedImage(16, this.posX + offsetX - 24, this.posY + this.verticalSpeed - 59, 48, 59, -48, 0);
						else
							renderer.drawGradient(16, this.posX + offsetX - 24, this.posY + this.verticalSpeed - 59, 48, 59, -48, 0, 0);
					}
					else if (this.kind == 4)
					{
						if (this.flashing)
							this.flashing = false;
						else if (this.drawToggle)
						{
							if (this.facingLeft)
								renderer.drawClippedImage(18, this.posX + offsetX - 23, this.posY + this.verticalSpeed - 88, 46, 88, 0, 0);
							else
								renderer.drawGradient(18, this.posX + offsetX - 23, this.posY + this.verticalSpeed - 88, 46, 88, 0, 0, 0);
						}
						else if (this.facingLeft)
							renderer.drawClippedImage(18, this.posX + offsetX - 25, this.posY + this.verticalSpeed - 88, 50, 88, -47, 0);
						else
							renderer.drawGradient(18, this.posX + offsetX - 25, this.posY + this.verticalSpeed - 88, 50, 88, -47, 0, 0);
					}
					else if (this.kind == 5)
					{
						// Each draw shows the frame for attackPhase and then advances it; phases 0
						// to 3 are shown, with 3 reusing the last frame, and then the state
						// returns to 1.
						if (this.state == 2)
						{
							if (this.attackPhase == 0)
							{
								if (this.facingLeft)
									renderer.drawClippedImage(21, this.posX + offsetX - 37 + 5, this.posY + this.verticalSpeed - 83 + 3, 75, 83, -145, 0);
								else
									renderer.drawGradient(21, this.posX + offsetX - 37 + 5, this.posY + this.verticalSpeed - 83 + 3, 75, 83, -145, 0, 0);
							}
							else if (this.attackPhase == 1)
							{
								if (this.facingLeft)
									renderer.drawClippedImage(21, this.posX + offsetX - 60 + -33, this.posY + this.verticalSpeed + -64 + 0, 120, 64, -222, -18);
								else
									renderer.drawGradient(21, this.posX + offsetX - 60 + -33, this.posY + this.verticalSpeed + -64 + 0, 120, 64, -222, -18, 0);
							}
							else if (this.facingLeft)
								renderer.drawClippedImage(21, this.posX + offsetX - 48 + -21, this.posY + this.verticalSpeed - 61 + 3, 97, 61, -343, -22);
							else
								renderer.drawGradient(21, this.posX + offsetX - 48 + -21, this.posY + this.verticalSpeed - 61 + 3, 97, 61, -343, -22, 0);
							this.attackPhase++;
							if (this.attackPhase > 3)
							{
								this.attackPhase = 0;
								this.setState((byte)1);
							}
						}
						else if (this.drawToggle && this.actionBusy)
						{
							// This frame appears only on alternate draws while a timed wander move
							// runs; otherwise the idle frame is drawn.
							if (this.facingLeft)
								renderer.drawClippedImage(21, this.posX + offsetX - 38 + -2, this.posY + this.verticalSpeed - 72 + 0, 76, 72, 0, -9);
							else
								renderer.drawGradient(21, this.posX + offsetX - 38 + -2, this.posY + this.verticalSpeed - 72 + 0, 76, 72, 0, -9, 0);
						}
						else if (this.facingLeft)
							renderer.drawClippedImage(21, this.posX + offsetX - 34 + -6, this.posY + this.verticalSpeed - 68 + 0, 68, 68, -77, -14);
						else
							renderer.drawGradient(21, this.posX + offsetX - 34 + -6, this.posY + this.verticalSpeed - 68 + 0, 68, 68, -77, -14, 0);
					}
				}
				this.drawToggle = !this.drawToggle;
			}
		}
	}

	public int getPosX()
	{
		return this.posX;
	}

	public int getPosY()
	{
		return this.posY;
	}

	public Level getLevel()
	{
		return this.level;
	}

	public int getGroup()
	{
		return this.group;
	}

	/**
	 * Used when this creature is a target and for code-8 spacing. It differs from the bodyWidth
	 * field that attack uses for the creature's own box: 76 against 117 for kind 5, and 24 against
	 * 27 by default.
	 */
	public int getBodyWidth()
	{
		if (this.kind == 2)
			return 48;
		if (this.kind == 4)
			return 46;
		if (this.kind == 5)
			return 76;
		return 24;
	}

	public int getBodyHeight()
	{
		if (this.kind == 2)
			return 59;
		if (this.kind == 4)
			return 88;
		if (this.kind == 5)
			return 72;
		return 72;
	}

	public int getSpawnX()
	{
		return this.spawnX;
	}

	public int getSpawnY()
	{
		return this.spawnY;
	}

	/**
	 * The walkable band is x from 0 to pixelWidth - 1 and y from 109 to 147 (floorY 148 minus
	 * walkHeight 39), and anything outside it blocks. Example: y 108 blocks, y 147 does not.
	 */
	protected boolean isBlocked(int x, int y)
	{
		int width = this.level.pixelWidth;
		int floorY = 148;
		int walkHeight = 39;
		if (x >= 0 && x <= width - 1 && y >= floorY - walkHeight && y <= floorY - 1)
			return false;
		return true;
	}

	/**
	 * Edges are inclusive, so width rw accepts rw + 1 columns: with rx 10 and rw 5, px 15 is
	 * inside and 16 is not.
	 */
	public final boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh)
	{
		if (px < rx)
			return false;
		if (px > rx + rw)
			return false;
		if (py < ry)
			return false;
		if (py > ry + rh)
			return false;
		return true;
	}

	/**
	 * Also inclusive, so boxes that only touch along an edge count as overlapping.
	 */
	public final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1)
			return true;
		return false;
	}

	/**
	 * Counts solid collisionMap cells from x inward, stopping at the first free cell or at x 23.
	 * Near the right edge x is first mirrored to pixelWidth + 1 - x, so both edges read the same
	 * columns. The row is y - 109, the offset inside the walkable band. Example: with cells 5, 6
	 * and 7 solid and 8 free, a probe at x 5 returns 3.
	 */
	protected int probeDistance(int x, int y, boolean fromLeft)
	{
		int distance = 0;
		int width = this.level.pixelWidth;
		int floorY = 148;
		int walkHeight = 39;
		int limit = 24;
		if (!fromLeft)
			x = width + 1 - x;
		try
		{
			while (x < limit - 1 && GameWorld.collisionMap[x][y - (floorY - walkHeight)])
			{
				x++;
				distance++;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// a probe outside the collision map stops the count
		}
		return distance;
	}

	/**
	 * Applies this creature's contact attack: it hits the first other creature on the same level
	 * whose body overlaps the attack box and whose posY is within 8. Only one target is hit per
	 * call, and the damage is attackDamage.
	 */
	protected void attack()
	{
		for (int index = 0; index < this.data.entityCount; index++)
		{
			Creature other = this.data.entities[index];
			if (other != this && other.level == this.level)
			{
				if (other.posY - this.posY < 8 && other.posY - this.posY > -8)
				{
					int otherWidth = other.getBodyWidth();
					int otherHeight = other.getBodyHeight();
					int otherLeft = other.posX - otherWidth / 2;
					// Both boxes leave out posY, which is compared separately above, so vertical
					// overlap depends only on heights, verticalSpeed and attackOffsetY.
					int otherTop = -otherHeight - other.verticalSpeed;
					int width = this.bodyWidth;
					int height = this.bodyHeight;
					int left = this.posX - width / 2;
					int top = -height - this.verticalSpeed;
					int hitWidth = this.attackWidth;
					int hitHeight = this.attackHeight;
					// Facing right mirrors the attack box to the far side of the body. Default
					// example: posX 100 and width 27 give left 87, and with attackWidth 11 and
					// offset 0 the box starts at 103 facing right or at 87 facing left.
					int hitX = left + (this.facingLeft ? this.attackOffsetX : width - this.attackOffsetX - hitWidth);
					int hitY = top + this.attackOffsetY;
					if (this.overlaps(otherLeft, otherTop, otherWidth, otherHeight, hitX, hitY, hitWidth, hitHeight))
					{
						// The second argument tells takeHit whether the target stands left of this
						// creature; the break limits each call to one target.
						other.takeHit(this.attackDamage, other.posX < this.posX);
						break;
					}
				}
			}
		}
	}

	/**
	 * Only creatures in states 0, 1 or 2 that are not cooling take damage, so hits during stun,
	 * dying or rising are ignored.
	 */
	protected void takeHit(int damage, boolean fromLeft)
	{
		if (this.state != 0 && this.state != 1 && this.state != 2)
			return;
		if (this.cooling)
			return;
		this.health -= damage;
		if (this.health < 0)
			this.health = 0;
		// The target is then pushed away from the attacker and turned to face it. Example: a
		// target at x 80 hit by a creature at 100 is knocked left and faces right.
		this.setState((byte)7);
		this.knockbackLeft = fromLeft;
		this.facingLeft = !fromLeft;
		// Only kinds 2, 4 and 5 get a random invulnerability window after each hit.
		if (this.kind == 4 || this.kind == 2 || this.kind == 5)
		{
			this.cooling = true;
			this.cooldown = GameWorld.randomUpTo(40);
		}
	}

	/**
	 * Runs the entry work for newState, then records the old state in previousState.
	 */
	protected void setState(byte newState)
	{
		switch (newState)
		{

			// Kind 5 keeps its walk values; every kind restarts attackPhase at 0.
			case 2:
				if (this.kind != 5)
				{
					this.walkSpeed = this.facingLeft ? -3 : 3;
					this.gravity = 5;
				}
				this.attackPhase = 0;
				break;
			case 3:
				// Death scripting keyed on map and group. It resets level-entity requirements,
				// which findTriggerAt checks for the value 2, and drives entities[0] and its game
				// through Player2.
				if (this.level.mapId == 15 && this.getGroup() == 2)
				{
					this.level.entities[0].requirement = (byte)0;
					this.level.entities[1].requirement = (byte)0;
				}
				else if (this.level.mapId == 29 && this.getGroup() == 1)
				{
					this.level.entities[0].requirement = (byte)0;
					((Player2)this.data.entities[0]).setSegments("the glint dagger is broken into pieces.");
					((Player2)this.data.entities[0]).setState((byte)4);
					((Player2)this.data.entities[0]).game.removeItem(33);
					((Player2)this.data.entities[0]).game.startSlide(32, this.posX, this.posY - 80);
				}
				else if (this.level.mapId == 32 && this.getGroup() == 3)
					((Player2)this.data.entities[0]).game.startSlide(0, this.posX, this.posY - 80);
				else if (this.level.mapId == 38)
				{
					if (this.getGroup() == 2)
					{
						// On this map the gates open only after groups 2 and 3 are both dead or
						// dying, whichever of them dies last.
						for (int index = 0; index < this.data.entityCount; index++)
						{
							Creature creature = this.data.entities[index];
							if (creature.level == this.level && creature.getGroup() == 3 && (creature.dead || creature.state == 3))
							{
								this.level.entities[0].requirement = (byte)0;
								this.level.entities[1].requirement = (byte)0;
							}
						}
					}
					else if (this.getGroup() == 3)
					{
						for (int index = 0; index < this.data.entityCount; index++)
						{
							Creature creature = this.data.entities[index];
							if (creature.level == this.level && creature.getGroup() == 2 && (creature.dead || creature.state == 3))
							{
								this.level.entities[0].requirement = (byte)0;
								this.level.entities[1].requirement = (byte)0;
							}
						}
					}
				}
				else if (this.level.mapId == 37)
				{
					if (this.getGroup() == 5)
					{
						for (int index = 0; index < this.level.entities.length; index++)
						{
							if (this.level.entities[index].group == 0)
							{
								this.level.entities[index].requirement = (byte)0;
								break;
							}
						}
					}
					// On this map, the death of any creature other than entities[0] starts slide 6
					// at 80 px above it.
					if (this != this.data.entities[0])
						((Player2)this.data.entities[0]).game.startSlide(6, this.posX, this.posY - 80);
				}
				else if (this.level.mapId == 36)
				{
					if (this.getGroup() == 2)
						((Player2)this.data.entities[0]).game.startSlide(34, this.posX, this.posY - 80);
				}
				else if (this.level.mapId == 39&&this.getGroup()==1)
				{
					((Player2)this.data.entities[0]).setSegments("-2;all in?");
					((Player2)this.data.entities[0]).setState((byte)4);
					this.data.setState((byte)5);
				}
				break;
			case 7:
				this.flashing = true;
				this.stateTimer = 0;
				this.gravity = 0;
				break;
			case 8:
				// state is set to previousState here and newState matches it, so the final
				// assignments leave state and previousState both holding the restored state.
				this.state = this.previousState;
				newState = this.previousState;
				break;
			case 10:
				// The rise starts with verticalSpeed at the full body height; update counts it
				// down by 2 per tick.
				this.verticalSpeed = this.getBodyHeight();
				break;
		}
		this.previousState = this.state;
		this.state = newState;
	}
}
