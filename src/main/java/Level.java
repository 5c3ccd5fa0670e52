/*
 * Loads one map from the resource "/<mapId>.map" and draws it. The resource holds a header (width
 * in 176-pixel screens and a name whose first character picks the map type), then three counted
 * record lists: map objects kept in entities, creatures appended to the shared GameWorld entity
 * array, and triggers. draw paints a tiled room background for the map type plus the visible
 * objects, updateEntities slides objects whose requirement code marks them as moving, and
 * drawLinks follows kind-4 triggers to lay out a mini-map of connected levels of the same type,
 * skipping neighbours already marked drawn.
 */
import java.io.DataInputStream;

public class Level {
    protected int scrollOffset = 0;
    /**
     * Number of 176-pixel screens the map spans; load sets it before the constructor computes
     * pixelWidth, so a width byte of 3 gives 528. It stays 1 if the header cannot be read.
     */
    protected int widthUnits = 1;
    protected int mapId = 0;
    protected int pixelWidth;
    private int[] slotIds = new int[4];
    protected Level[] neighbors = new Level[4];
    protected boolean[] neighborOpen = new boolean[4];
    protected LevelTrigger[] entities;
    protected LevelTrigger[] triggers;
    /**
     * Set once drawLinks has drawn this level's box; a linked level with the flag set is not
     * recursed into, which stops two levels that link to each other from recursing forever.
     */
    protected boolean drawn = false;
    private StageScreen owner;
    private GameWorld world;
    /**
     * Advanced by each draw; drawLinks uses it modulo 30 to pulse the player's level.
     */
    protected int frameCount = 0;
    protected String mapName;
    protected int mapType = 0;
    /**
     * Toggled by each draw, so animated objects alternate between two table entries on successive
     * frames.
     */
    protected boolean flip = false;

    public Level(StageScreen owner, int mapId) {
        this.owner = owner;
        // world must be taken before load, because readObjects writes creatures into
        // world.entities.
        this.world = owner.context;
        this.mapId = mapId;
        this.load();
        this.pixelWidth = 176 * this.widthUnits;
    }

    /**
     * Reads the sections in file order; any exception is printed and swallowed, keeping whatever
     * was read so far, and the stream is closed only when all four sections succeed.
     */
    protected void load() {
        DataInputStream in = Features.openStream("/" + this.mapId + ".map");

        try {
            this.readHeader(in);
            this.readEntities(in);
            this.readObjects(in);
            this.readTriggers(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void readHeader(DataInputStream in) throws Exception {
        this.widthUnits = in.readByte();
        this.mapName = in.readUTF();
        this.mapType = this.readMapType();
    }

    private void readEntities(DataInputStream in) throws Exception {
        // Each record is x, y and tag as shorts, then a state byte and a type byte; the
        // constructor receives type before state, the reverse of file order.
        int count = in.readInt();
        this.entities = new LevelTrigger[count];

        for (int i = 0; i < count; ++i) {
            short x = in.readShort();
            short y = in.readShort();
            short tag = in.readShort();
            byte state = in.readByte();
            byte type = in.readByte();
            this.entities[i] = new LevelTrigger(x, y, tag, type, state);
        }

    }

    private void readObjects(DataInputStream in) throws Exception {
        // Records carry the same fields as in readEntities but store type before state. Each
        // creature goes to world.entityCount, which is then advanced, so creatures of every loaded
        // level share one array.
        int count = in.readInt();

        for (int i = 0; i < count; ++i) {
            short x = in.readShort();
            short y = in.readShort();
            short tag = in.readShort();
            byte type = in.readByte();
            byte state = in.readByte();
            this.world.entities[this.world.entityCount++] = new Creature(this, this.world, x, y, tag, type, state);
        }

    }

    /**
     * Every trigger starts with the same fields, followed by a tail that depends on kind: kinds 1
     * and 2 add target level, target x, item id, value and extra byte; kind 3 adds target level,
     * target y before target x, value, extra byte and a flag; kind 4 adds slot, sub-slot and
     * direction; any other kind has no tail.
     */
    private void readTriggers(DataInputStream in) throws Exception {
        int count = in.readInt();
        this.triggers = new LevelTrigger[count];

        for (int i = 0; i < count; ++i) {
            byte kind = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            short width = in.readShort();
            short height = in.readShort();
            byte areaX = in.readByte();
            byte areaY = in.readByte();
            byte areaWidth = in.readByte();
            byte areaHeight = in.readByte();
            boolean visible = in.readBoolean();
            byte mode = in.readByte();
            byte option = in.readByte();
            String text = in.readUTF();
            // Fields absent from a kind's tail keep -1, or false for flag.
            byte targetLevel = -1;
            short targetX = -1;
            short targetY = -1;
            byte slot = -1;
            byte direction = -1;
            byte subSlot = -1;
            short value = -1;
            byte extraByte = -1;
            byte itemId = -1;
            boolean flag = false;
            if (kind != 1 && kind != 2) {
                if (kind == 3) {
                    targetLevel = in.readByte();
                    targetY = in.readShort();
                    targetX = in.readShort();
                    value = in.readShort();
                    extraByte = in.readByte();
                    flag = in.readBoolean();
                } else if (kind == 4) {
                    slot = in.readByte();
                    subSlot = in.readByte();
                    direction = in.readByte();
                }
            } else {
                targetLevel = in.readByte();
                targetX = in.readShort();
                itemId = in.readByte();
                value = in.readShort();
                extraByte = in.readByte();
            }

            if (kind == 4) {
                this.triggers[i] = new LevelTrigger(targetLevel, kind, x, y, width, height, mode, option, slot, subSlot, direction, areaX, areaY, areaWidth, areaHeight);
            } else {
                this.triggers[i] = new LevelTrigger(targetLevel, kind, x, y, width, height, flag, visible, option, text, mode, targetX, targetY, value, extraByte, areaX, areaY, areaWidth, areaHeight, itemId);
            }
        }

    }

    /**
     * x is the screen position of the level's left edge and is kept in baseX because x is then
     * advanced past the left wall; the incoming column value is never read, since column is reused
     * as a loop counter.
     */
    protected void draw(ImageRenderer renderer, int x, int column) {
        int baseX = x;
        int tile = 0;
        int image;
        // Map type 2 uses image 4 with 46-by-98 wall tiles, and types 0 and 1 use images 3 and 2
        // with 22-by-40 tiles. Both paint a 24-wide left wall, a top strip, wall rows from y 14
        // while below 109, a bottom strip at 109 and a right wall at the level's far end, tiling
        // each band rightwards only while below x 176.
        if (this.mapType == 2) {
            image = 4;
            renderer.drawClippedImage(image, x, 0, 24, 148, -25, 0);
            x += 24;

            for (column = x; column < 176; column += 38) {
                renderer.drawClippedImage(image, column, 0, 38, 14, -50, -139);
            }

            for (column = x; column < 176; column += 46) {
                for (int row = 14; row < 109; row += 98) {
                    renderer.drawClippedImage(image, column, row, 46, 98, -50, 0);
                }
            }

            for (column = x; column < 176; column += 38) {
                renderer.drawClippedImage(image, column, 109, 38, 39, -50, -99);
            }

            // For a two-screen level (pixelWidth 352) drawn at baseX -176, the right wall lands at
            // x 152.
            renderer.drawClippedImage(image, this.pixelWidth - 24 + baseX, 0, 24, 148, 0, 0);

            for (column = 0; column < this.entities.length; ++column) {
                tile = this.entities[column].id;
                // Objects 3, 5, 16 and 18 with requirement 0 draw the next table entry instead,
                // and requirement 2 hides an object.
                if ((tile == 3 || tile == 5 || tile == 18 || tile == 16) && this.entities[column].requirement == 0) {
                    ++tile;
                }

                if (this.entities[column].requirement != 2) {
                    this.drawEntity(renderer, baseX + this.entities[column].posX, this.entities[column].posY, tile);
                }
            }
        } else {
            if (this.mapType == 0) {
                tile = 3;
            } else if (this.mapType == 1) {
                tile = 2;
            }

            image = tile;
            renderer.drawClippedImage(tile, x, 0, 24, 148, -25, 0);
            x += 24;

            for (column = x; column < 176; column += 38) {
                renderer.drawClippedImage(image, column, 0, 38, 14, -50, -134);
            }

            for (column = x; column < 176; column += 22) {
                // Rows start at 14, 54 and 94; the last reaches past y 109, where the bottom strip
                // drawn next covers it.
                for (int row = 14; row < 109; row += 40) {
                    renderer.drawClippedImage(image, column, row, 22, 40, -50, -13);
                }
            }

            for (column = x; column < 176; column += 38) {
                renderer.drawClippedImage(image, column, 109, 38, 39, -50, -94);
            }

            renderer.drawClippedImage(image, this.pixelWidth - 24 + baseX, 0, 24, 148, 0, 0);

            for (column = 0; column < this.entities.length; ++column) {
                tile = this.entities[column].id;
                if ((tile == 3 || tile == 5 || tile == 18 || tile == 16) && this.entities[column].requirement == 0) {
                    ++tile;
                }

                // Unlike map type 2, objects starting at x 176 or beyond are skipped here.
                if (this.entities[column].requirement != 2 && baseX + this.entities[column].posX < 176) {
                    this.drawEntity(renderer, baseX + this.entities[column].posX, this.entities[column].posY, tile);
                }
            }
        }

        ++this.frameCount;
        this.flip = !this.flip;
    }

    /**
     * index selects a GameWorld.objects entry; when flip is on and the entry is enabled, index + 1
     * is drawn instead, so that neighbour must exist. A locked entry is drawn with drawGradient
     * rather than drawClippedImage.
     */
    private void drawEntity(ImageRenderer renderer, int x, int y, int index) {
        LevelTrigger sprite = GameWorld.objects[index];
        if (this.flip && sprite.enabled) {
            sprite = GameWorld.objects[index + 1];
        }

        if (sprite.locked) {
            renderer.drawGradient(sprite.id, x, y, sprite.width, sprite.height, sprite.posX, sprite.posY, 0);
        } else {
            renderer.drawClippedImage(sprite.id, x, y, sprite.width, sprite.height, sprite.posX, sprite.posY);
        }

    }

    /**
     * Moves objects one pixel per call by requirement code, with y at spawnY or one above it: 3
     * slides left and becomes 2 (hidden) once x is below 50; 5 slides left, rests at 0 once below
     * 24, and gives the first creature on the player's level in group 2 health 0 and state 7; 6
     * slides left and rests once below spawnX - 20; 7 slides right and rests once past spawnX +
     * 24; 8 slides left and becomes 2 once below spawnX - 49. Other codes are left alone.
     */
    protected void updateEntities() {
        for (int i = 0; i < this.entities.length; ++i) {
            if (this.entities[i].requirement != 0) {
                int j;
                if (this.entities[i].requirement == 3) {
                    this.entities[i].posY = this.entities[i].spawnY - GameWorld.randomUpTo(1);
                    --this.entities[i].posX;
                    if (this.entities[i].posX < 50) {
                        this.entities[i].requirement = 2;
                    }
                } else if (this.entities[i].requirement == 5) {
                    this.entities[i].posY = this.entities[i].spawnY - GameWorld.randomUpTo(1);
                    --this.entities[i].posX;
                    if (this.entities[i].posX < 24) {
                        this.entities[i].posY = this.entities[i].spawnY;
                        this.entities[i].requirement = 0;

                        for (j = 0; j < this.world.entityCount; ++j) {
                            Creature creature = this.world.entities[j];
                            if (creature.level == this.world.entities[0].level && creature.getGroup() == 2) {
                                this.world.entities[j].health = 0;
                                this.world.entities[j].setState((byte) 7);
                                break;
                            }
                        }
                    }
                } else if (this.entities[i].requirement == 6) {
                    this.entities[i].posY = this.entities[i].spawnY - GameWorld.randomUpTo(1);
                    --this.entities[i].posX;
                    if (this.entities[i].posX < this.entities[i].spawnX - 24 + 4) {
                        this.entities[i].posY = this.entities[i].spawnY;
                        this.entities[i].requirement = 0;
                    }
                } else if (this.entities[i].requirement == 7) {
                    this.entities[i].posY = this.entities[i].spawnY - GameWorld.randomUpTo(1);
                    ++this.entities[i].posX;
                    if (this.entities[i].posX > this.entities[i].spawnX + 24) {
                        this.entities[i].posY = this.entities[i].spawnY;
                        this.entities[i].requirement = 0;
                    }
                } else if (this.entities[i].requirement == 8) {
                    this.entities[i].posY = this.entities[i].spawnY - GameWorld.randomUpTo(1);
                    --this.entities[i].posX;
                    if (this.entities[i].posX < this.entities[i].spawnX - 49) {
                        this.entities[i].posY = this.entities[i].spawnY;
                        this.entities[i].requirement = 2;
                    }
                }
            }
        }

    }

    /**
     * Gives the mini-map x of an entity: 3 plus 9 per whole 176-pixel screen of posX, so posX 400
     * gives 3 + 2 * 9 = 21. direction does not change the result.
     */
    protected static int computeOffset(LevelTrigger entity, int direction) {
        int offset;
        if (direction == 0) {
            offset = 3 + entity.posX / 176 * 9;
        } else {
            offset = 3 + entity.posX / 176 * 9;
        }

        return offset;
    }

    /**
     * Maps a side to the opposite one as drawLinks places boxes: 0 (above) and 2 (below) swap, as
     * do 1 (right) and 3 (left); any other value gives 0.
     */
    protected static int mapDirection(int direction) {
        if (direction == 0) {
            direction = 2;
        } else if (direction == 1) {
            direction = 3;
        } else if (direction == 3) {
            direction = 1;
        } else {
            direction = 0;
        }

        return direction;
    }

    /**
     * Draws this level as a box 9 pixels per screen wide and 9 tall at x, y, then follows each
     * kind-4 trigger with a group id to its linked level in owner.levels[slot], skipping links to
     * another map type. If an entity lookup by id fails, the method returns at once and later
     * triggers are not drawn.
     */
    protected void drawLinks(ImageRenderer renderer, int x, int y, int direction) {
        if (this.world.entities[0].level == this) {
            // The player's level is filled with the base colour brightened by 0 to 29 as
            // frameCount advances.
            renderer.setColor(shadeColor(0xB6552B, this.frameCount % 30));
            renderer.fillRect(x, y, this.widthUnits * 9, 9);
        }

        renderer.setColor(0xFFFFFF);
        // The clip is set after the fill, so the outline, link marks and recursive boxes that
        // follow are confined to 96 by 56 at 40, 86.
        renderer.setClip(40, 86, 96, 56);
        renderer.drawRect(x, y, this.widthUnits * 9, 9);
        this.drawn = true;

        for (int i = 0; i < this.triggers.length; ++i) {
            if (this.triggers[i].kind == 4 && this.triggers[i].group != -1) {
                LevelTrigger entity = this.findEntityById(this.triggers[i].group);
                if (entity == null) {
                    return;
                }

                byte mode = this.triggers[i].mode;
                int offset = computeOffset(entity, mode);
                Level linked = this.owner.levels[this.triggers[i].slot];
                if (linked.mapType == this.mapType) {
                    LevelTrigger linkedEntity = linked.findEntityById(this.triggers[i].subSlot);
                    if (linkedEntity == null) {
                        return;
                    }

                    int linkedOffset = computeOffset(linkedEntity, mapDirection(mode));
                    int linkedWidth = linked.widthUnits;
                    int startX;
                    int startY;
                    int endX;
                    int endY;
                    // Places the linked box on the side given by mode with the two entities
                    // aligned: with this box at x 50, offset 3 and a linked entity at posX 200
                    // (linked offset 12), mode 0 puts the linked box at x 41 one row up, so both
                    // marks fall at x 53.
                    if (mode == 0) {
                        startX = x + offset - linkedOffset;
                        startY = y - 9;
                    } else if (mode == 1) {
                        startX = x + 9 * this.widthUnits;
                        startY = y;
                    } else if (mode == 2) {
                        startX = x + offset - linkedOffset;
                        startY = y + 9;
                    } else {
                        startX = x - 9 * linkedWidth;
                        startY = y;
                    }

                    if (!linked.drawn) {
                        linked.drawLinks(renderer, startX, startY, mapDirection(mode));
                    }

                    // Then draws a 3-pixel mark on the shared edge, horizontal on the top or
                    // bottom and vertical on the right or left, red when the entity's requirement
                    // is 1 and black otherwise.
                    if (mode == 0) {
                        startX = x + offset;
                        startY = y;
                        endX = startX + 3;
                        endY = startY;
                    } else if (mode == 1) {
                        startX = x + this.widthUnits * 9;
                        startY = y + 3;
                        endX = startX;
                        endY = startY + 3;
                    } else if (mode == 2) {
                        startX = x + offset;
                        startY = y + 9;
                        endX = startX + 3;
                        endY = startY;
                    } else {
                        startX = x;
                        startY = y + 3;
                        endX = x;
                        endY = startY + 3;
                    }

                    if (entity.requirement == 1) {
                        renderer.setColor(0xFF0000);
                    } else {
                        renderer.setColor(0);
                    }

                    renderer.drawLine(startX, startY, endX, endY);
                }
            }
        }

    }

    // Adds delta to each RGB channel, clamping to 0..255, and returns an opaque color.
    public static int shadeColor(int color, int delta) {
        // Shifting the channel byte to the top and arithmetically back extracts it signed, so 0xB6
        // reads as -74 and adding 256 gives 182. With 0xB6552B and delta 10 the channels 182, 85,
        // 43 become 192, 95, 53, returning 0xFFC05F35.
        int red = color << 8 >> 24;
        int green = color << 16 >> 24;
        int blue = color << 24 >> 24;
        red = red < 0 ? 256 + red : red;
        green = green < 0 ? 256 + green : green;
        blue = blue < 0 ? 256 + blue : blue;
        red += delta;
        green += delta;
        blue += delta;
        red = red < 0 ? 0 : (red > 255 ? 255 : red);
        green = green < 0 ? 0 : (green > 255 ? 255 : green);
        blue = blue < 0 ? 0 : (blue > 255 ? 255 : blue);
        return 0xFF000000 + (red << 16) + (green << 8) + blue;
    }

    /**
     * A leading '1' gives type 0, '2' gives 1 and anything else 2; an empty name makes charAt
     * throw, which load prints and swallows.
     */
    protected int readMapType() {
        if (this.mapName.charAt(0) == '1') {
            return 0;
        } else {
            return this.mapName.charAt(0) == '2' ? 1 : 2;
        }
    }

    /**
     * Returns the first entity whose group equals id, or null when none matches.
     */
    protected LevelTrigger findEntityById(int id) {
        for (int i = 0; i < this.entities.length; ++i) {
            if (this.entities[i].group == id) {
                return this.entities[i];
            }
        }

        return null;
    }
}
