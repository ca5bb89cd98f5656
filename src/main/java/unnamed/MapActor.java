package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class MapActor extends Walker {
    private byte animIndex;
    public int[] stats;
    public int points;
    public String label;
    public byte blinkFactor;
    public Vector items;
    public Vector faceChanges;
    public Vector moveQueue;
    public byte drawOffsetY;
    public int initiatorId;
    public int targetId;
    public int pendingValue;
    public String shortName;
    public String title;
    public int totalExp;
    public boolean marked;
    public boolean removeOnArrival;
    public byte groupIndex;
    private byte hopLimit;
    public byte levelProgress;
    public byte rank;
    public byte savedDirection;
    public short iconId;
    public short level;
    private boolean needsSort;
    public boolean autoWalk;
    public int action;
    public int hopCounter;
    private int turnDelay;
    public short faceId;
    public short flashTimer;
    public short savedFaceId;
    private short nameWidth;
    private short blinkTimer;
    public short petId;
    public short styleId;
    public short badgeIcon;
    public short interactionDelay;
    public short maxLift;
    public short rightIconId;
    public short clanId;
    private int moveAngle;
    public byte statusIcon;
    public boolean visible2;
    public static SpriteSheet statusIcons;
    public byte team;
    public byte slot;
    public short maxHealth;
    public short maxMana;
    public short bonusExp;
    public short bonusGems;
    public short spell1;
    public short spell2;
    public short bonusValue;
    private short liftStep;
    public MapActor partner;
    public static SpriteSheet actionIcons;
    public static SpriteSheet particleSprites;
    private byte interactionTimer;
    private ArcheryBot particles;
    public String[] chatLines;
    private int chatTick;
    // Animation frame indices per state, ten frames each.
    private static byte[][] frameTable;
    private static byte[] iconOffsets;
    public short faceTick;
    public boolean[][] visited;
    private short[] queue;
    private short[] parents;
    private short[] path;
    public int pathLength;
    public GridCell pathTarget;

    static {
        byte[][] table = new byte[15][];
        byte[] row0 = new byte[10];
        row0[5] = 1;
        row0[6] = 1;
        row0[7] = 1;
        row0[8] = 1;
        row0[9] = 1;
        table[0] = row0;
        byte[] row1 = new byte[10];
        row1[5] = 2;
        row1[6] = 2;
        row1[7] = 2;
        row1[8] = 2;
        row1[9] = 2;
        table[1] = row1;
        table[2] = new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        table[3] = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        table[4] = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
        table[5] = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
        table[6] = new byte[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
        table[7] = new byte[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
        table[8] = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
        table[9] = new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
        table[10] = new byte[]{11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
        table[11] = new byte[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
        table[12] = new byte[]{13, 13, 13, 13, 13, 13, 13, 13, -2, 13};
        table[13] = new byte[]{14, 14, 14, 14, 14, 14, 14, 14, 14, 14};
        byte[] row14 = new byte[10];
        row14[5] = 1;
        row14[6] = 1;
        row14[7] = 1;
        row14[8] = 1;
        row14[9] = 1;
        table[14] = row14;
        frameTable = table;
        byte[] offsets = new byte[3];
        offsets[0] = -3;
        offsets[2] = 1;
        iconOffsets = offsets;
    }

    public MapActor() {
        int[] values = new int[4];
        values[1] = -1;
        stats = values;
        currency = values;
        label = "";
        moveQueue = new Vector();
        items = new Vector();
        removeOnArrival = false;
        groupIndex = -1;
        needsSort = false;
        autoWalk = false;
        action = 0;
        hopCounter = -1;
        turnDelay = 0;
        faceId = 4;
        flashTimer = 0;
        petId = -1;
        badgeIcon = -1;
        maxLift = 0;
        rightIconId = -1;
        clanId = -1;
        moveAngle = 0;
        statusIcon = -1;
        team = 0;
        slot = -1;
        maxHealth = 1000;
        maxMana = 300;
        bonusExp = 0;
        bonusGems = 0;
        spell1 = 1000;
        spell2 = 1000;
        interactionTimer = 0;
        faceTick = 0;
        pathLength = 0;
        super.alignment = 0;
        super.flags = 42;
        animIndex = (byte) GameUtils.randomInt(9);
        hopLimit = (byte) (GameUtils.randomInt(30) + 10);
    }

    public final int changeHealth() {
        return stats[0];
    }

    public final void setHealth(int i) {
        stats[0] = i;
        label = new StringBuffer(String.valueOf(GameCanvas.formatThousands(stats[0]))).append(StringTable.firstUnit).toString();
    }

    public final int initialPosition() {
        if (WorldScreen.dialogOpen)
            return stats[3];
        return stats[0];
    }

    public final void playSound(int i) {
        if (WorldScreen.dialogOpen) {
            stats[3] = i;
            return;
        }
        stats[0] = i;
    }

    public final void addMaxHp(int i) {
        stats[2] = i;
    }

    public final void paint(Graphics g) {
        if ((super.width + 15) * Widget.defaultScale < Camera.getInstance().offsetX || (super.width - 15) * Widget.defaultScale > Camera.getInstance().offsetX + GameCanvas.screenWidth)
            return;
        if (super.locked)
            return;
        if (GameCanvas.screenMode > 0 && GameCanvas.currentScreen == MainMenu.getInstance())
            return;
        if (super.state != 14) {
            int i = direction == Walker.leftDirection ? 2 : -2;
            g.drawImage(GameMap.tileSheet, (super.width + i) * Widget.defaultScale, (super.height - 1) * Widget.defaultScale, 3);
        }
        boolean drawBlink = false;
        int k = items.size();
        int l = 0;
        do {
            if (l >= k)
                break;
            SpriteBase h;
            if ((h = RecordCache.getSprite(((ItemRecord) items.elementAt(l)).code)) != null && (super.state != 14 || h.dirBits == 30 || h.dirBits == 40 || h.dirBits == 50)) {
                if (h.dirBits == 40)
                    if (faceId != 4)
                        h = RecordCache.getSprite(faceId);
                    else
                    if ((faceId == 4 || faceId == 6) && blinkTimer < 1 + blinkFactor)
                        drawBlink = true;
                if (GameMap.mapId != 24 && GameMap.mapId != 53 || RecordCache.isMenuKey(h.dirBits) || h.dirBits == 52) {
                    h.prepare(g, super.frame, super.width * Widget.defaultScale, (super.height + super.jumpOffset + drawOffsetY + super.facing) * Widget.defaultScale, direction);
                    if (drawBlink) {
                        drawBlink = false;
                        SpriteBase h1 = RecordCache.getSprite((short) 606);
                        if (GameMap.mapId != 24 && GameMap.mapId != 53 || RecordCache.isMenuKey(h1.dirBits) || h1.dirBits == 52)
                            h1.prepare(g, super.frame, super.width * Widget.defaultScale, (super.height + super.jumpOffset + drawOffsetY + super.facing) * Widget.defaultScale, direction);
                    }
                }
            }
            l++;
        } while (true);
        if ((SettingsMenu.getInstance().rowValues[0] == 0 || this == GameMap.selected) && GameMap.mapId != 24)
            _code(g, super.width * Widget.defaultScale, (super.height + super.facing) * Widget.defaultScale - MenuScreen.lineHeight);
        if (particles != null) {
            ArcheryBot group = particles;
            for (int i1 = 0; i1 < 3; i1++) {
                particleSprites.drawFrame(group.frames[i1] / 3, (group.x + group.offsetX[i1]) * Widget.defaultScale, (group.y + group.offsetY[i1]) * Widget.defaultScale, 0, 3, g);
            }

        }
        if (interactionTimer > 0 && action == -2) {
            actionIcons.drawFrame(GameCanvas.frameTick % 6 >= 3 ? 0 : 1, super.width * Widget.defaultScale, super.height * Widget.defaultScale - super.flags / 2, 0, 3, g);
        }
        super.paint(g);
    }

    public final void _draw(Graphics g, int i, int j, boolean flag) {
        g.drawImage(GameMap.tileSheet, i + (direction == Walker.leftDirection ? 2 : -2), j - 1, 3);
        if (items != null) {
            int j1 = items.size();
            for (int k1 = 0; k1 < j1; k1++) {
                SpriteBase h1;
                if ((h1 = RecordCache.getSprite(((ItemRecord) items.elementAt(k1)).code)) != null) {
                    if (h1.dirBits == 40 && faceId != 4) {
                        h1 = RecordCache.getSprite(faceId);
                    }
                    h1.prepare(g, super.frame, i, j, direction);
                }
            }
        }

        if (flag) {
            _code(g, i, j - MenuScreen.lineHeight);
        }
        super.paint(g);
    }

    public final void _code(Graphics g, int i, int j) {
        int iconShift = 0;
        int k = j - super.flags * Widget.defaultScale + (super.jumpOffset + drawOffsetY) * Widget.defaultScale;
        if (badgeIcon != -1) {
            iconShift = 7;
            RecordCache.drawTile(g, badgeIcon, i + iconOffsets[direction] * Widget.defaultScale - nameWidth / 2, k + MenuScreen.lineHeight / 2, 3);
        }
        int j1 = i + (iconOffsets[direction] + iconShift) * Widget.defaultScale;
        if (rightIconId != -1) {
            RecordCache.drawTile(g, rightIconId, j1 + nameWidth / 2 + 6 * Widget.defaultScale, k + MenuScreen.lineHeight / 2, 3);
        }
        if (statusIcon != -1) {
            statusIcons.drawFrame(statusIcon, j1 + nameWidth / 2 + 7 * Widget.defaultScale, k + 3, 0, 3, g);
        }

        if (super.levelId == GameMidlet.player.levelId) {
            GameCanvas.menuItemR.drawString(g, super.name, j1, k, 2);
            return;
        }
        GameCanvas.menuItemS.drawString(g, super.name, j1, k, 2);
    }

    public final void setDistance(int i) {
        totalExp = i;
        int j = 1;
        do {
            if (i - j * 100 < 0)
                break;
            i -= j * 100;
            j++;
        } while (true);
        level = (byte) j;
        levelProgress = (byte) (i * 100 / (j * 100));
    }

    public final void addItem(ItemRecord ik) {
        if (items == null)
            items = new Vector();
        items.addElement(ik);
    }

    public final void fillColor(String s) {
        super.name = s;
        if (s.length() > 7)
            shortName = new StringBuffer(String.valueOf(s.substring(0, 6))).append(NumericKeypad.toString("\"/", (7 + (7 << 2) + (4 + (4 + 4))) / (5 + (5 + 5)))).toString();
        else
            shortName = s;
        nameWidth = (short) GameCanvas.menuItemR.stringWidth(s);
    }

    public final void setTag(int i) {
        faceId = (short) i;
    }

    public final void update() {
        if (particles != null) {
            ArcheryBot group = particles;
            for (int i = 0; i < 3; i++) {
                group.offsetY[i]--;
                if (group.offsetY[i] < -60) {
                    group.offsetY[i] = 0;
                    group.counters[i] = 6;
                }
                group.frames[i]++;
                if (group.frames[i] == 6)
                    group.frames[i] = 0;
                group.offsetX[i] += group.directions[i] << 1;
                if (group.directions[i] == 1) {
                    if (group.offsetX[i] > 10 - GameUtils.abs(group.offsetY[i] / 10)) {
                        group.directions[i] = -1;
                        if (group.counters[i] > 0)
                            group.counters[i]--;
                    }
                } else {
                    if (group.offsetX[i] < -(10 - GameUtils.abs(group.offsetY[i] / 10)))
                        group.directions[i] = 1;
                    if (group.counters[i] > 0)
                        group.counters[i]--;
                }
            }

        }
        if (needsSort && GameCanvas.frameTick % 20 == 10)
            sortCooldown();
        if (removeOnArrival && (!WorldScreen.cutsceneActive || super.levelId != WorldScreen.duelFirstId && super.levelId != WorldScreen.duelSecondId) && moveQueue.size() == 0 && super.width == super.startX && super.height == super.startY) {
            GameMap.removeActor(this);
            if (WorldScreen.focusedActor != null && WorldScreen.focusedActor.levelId == super.levelId) {
                WorldScreen.focusedActor = null;
                GameMap.selected = null;
            }
        }
        if (super.startX == super.width && super.startY == super.height && pathLength >= 0) {
            pathLength--;
            if (pathLength < 0) {
                pathLength = -1;
                autoWalk = false;
                action = 0;
                if (this == GameMidlet.player)
                    GameMap.lastIndicatorMode = -1;
            } else {
                int i1 = (path[pathLength] & 255) * GameMap.tileSize + GameMap.tileSize / 2;
                int j1 = (path[pathLength] >> 8) * GameMap.tileSize + GameMap.tileSize / 2;
                if (pathLength == 1) {
                    GameMidlet.player.autoWalk = true;
                    i1 = pathTarget.row / Widget.defaultScale;
                    j1 = pathTarget.column / Widget.defaultScale;
                    pathLength = 0;
                }
                if (this != GameMidlet.player) {
                    super.state = 1;
                    moveTo(i1, j1);
                } else if (!isBlockedAt(i1 - super.width, j1 - super.height) && !tryMove(i1 - super.width, j1 - super.height)) {
                    if (!GameMap.isBlocked(GameMap.getTileType(i1, j1))) {
                        super.state = 1;
                        moveTo(i1, j1);
                    }
                } else {
                    pathLength = 0;
                    checkItems();
                    autoWalk = false;
                }
            }
        }
        updateMovement();
        if (faceChanges != null) {
            for (int k = 0; k < faceChanges.size(); k++) {
                EnemyInfo n;
                if ((n = (EnemyInfo) faceChanges.elementAt(k)).posY == faceTick) {
                    faceTick = 0;
                    faceId = n.posX;
                    faceChanges.removeElement(n);
                    break;
                }
            }

            faceTick++;
        }
    }

    public final void loadConfig(int i) {
        if (i < 0) {
            super.frame = frameTable[0][animIndex];
            return;
        }
        super.frame = frameTable[i][animIndex];
    }

    public final void updateMovement() {
        if (blinkTimer <= 0)
            blinkTimer = (short) (10 + GameUtils.randomInt(70) / (blinkFactor + 1));
        blinkTimer--;
        animIndex++;
        if (animIndex >= 10)
            animIndex = 0;
        if (super.state < 0)
            super.frame = frameTable[0][animIndex];
        else
        if (super.state < frameTable.length)
            super.frame = frameTable[super.state][animIndex];
        if (flashTimer != 0 || faceId == 11 || faceId == 7 || faceId == 9) {
            if (flashTimer == 0)
                savedFaceId = faceId;
            flashTimer++;
            if (flashTimer % 10 > 5) {
                if (flashTimer > 45)
                    flashTimer = 0;
                faceId = 4;
            } else {
                faceId = savedFaceId;
            }
        }
        if (this == GameMidlet.player && action == 0 && GameCanvas.currentScreen == WorldScreen.instance) {
            super.startX = super.width;
            super.startY = super.height + super.facing;
        }
        if ((this != GameMidlet.player || action != 0 || GameCanvas.currentScreen != WorldScreen.instance) && super.state != 10) {
            if (GameUtils.distance(super.width, super.height + super.facing, super.startX, super.startY) <= super.moveStep) {
                if (super.climbing && liftStep == 0) {
                    liftStep = 0;
                    super.climbing = false;
                    super.facing = 0;
                }
                if (partner != null && interactionTimer == 0)
                    if (action == -2) {
                        interactionTimer = 20;
                    } else {
                        if (action == 11) {
                            interactionTimer = 30;
                            faceId = 107;
                            partner.faceId = 107;
                            if (particleSprites == null) {
                                PackedResources.load(StringTable.particlePack);
                                particleSprites = SpriteSheet.load("tuyet", 5 * MenuScreen.scale, 5 * MenuScreen.scale);
                                PackedResources.dispose();
                            }
                            particles = new ArcheryBot(this, super.width, super.height);
                        }
                    }
                if (action == -5) {
                    savedDirection = direction;
                    super.width = super.startX;
                    super.height = super.startY;
                    if (pathLength <= 0)
                        action = 0;
                    if (GameCanvas.modalScreen == null) {
                        WorldScreen.getInstance();
                        WorldScreen.sendInitialRequests(super.width, super.height, direction, super.facing);
                    }
                    if (WorldScreen.cutsceneActive && GameMidlet.player.levelId == super.levelId)
                        direction = 0;
                } else {
                    if (super.levelId != GameMidlet.player.levelId) {
                        super.startX = super.width;
                        super.startY = super.height + super.facing;
                    }
                    if (moveQueue.size() == 0) {
                        if (super.state == 1)
                            super.state = 0;
                        direction = savedDirection;
                    } else {
                        GridCell step = (GridCell) moveQueue.elementAt(0);
                        moveTo(step.row, step.column + step.flags);
                        liftStep = step.flags;
                        if (step.flags != 0)
                            super.climbing = true;
                        if (super.startX == -1 && super.startY == -1) {
                            super.startX = super.width;
                            super.startY = super.height + super.facing;
                            if (super.state == 14)
                                GameMap.cellValueType[super.height / GameMap.tileSize * GameMap.columns + super.width / GameMap.tileSize] = 112;
                            super.state = (byte) step.layer;
                            if (super.state == 14) {
                                super.height = super.startY;
                                super.width = super.startX;
                                GameMap.cellValueType[super.height / GameMap.tileSize * GameMap.columns + super.width / GameMap.tileSize] = 90;
                            }
                            if (super.state == 2 || super.state == 13 || super.state == 4) {
                                int k1;
                                if ((k1 = (super.height - GameMap.tileSize) / GameMap.tileSize * GameMap.columns + super.width / GameMap.tileSize) >= 0 && k1 < GameMap.cellValueType.length) {
                                    if (super.state == 4 && GameMap.cellValueType[k1] == 67) {
                                        drawOffsetY = -10;
                                    }
                                    int l5 = GameMap.getCellValueIndex(super.width, super.height - 10);
                                    super.startY = super.height;
                                    if (l5 != -1) {
                                        short tile1;
                                        if ((tile1 = GameMap.cellValueType[l5]) == 92)
                                            drawOffsetY = -10;
                                        if (tile1 == 79 || tile1 == 92 || tile1 == 90 || tile1 == 54)
                                            GameMap.cellValueType[l5] = 90;
                                    }
                                }
                            }
                        } else {
                            savedDirection = (byte) step.layer;
                            direction = savedDirection;
                        }
                        moveQueue.removeElementAt(0);
                    }
                }
                if (action != 0 && action != -5)
                    if (super.levelId == targetId && GameMap.findActor(initiatorId) == null) {
                        action = 0;
                        initiatorId = -1;
                    } else
                    if (initiatorId != -1 && targetId != -1) {
                        MapActor f1 = GameMap.findActor(initiatorId);
                        MapActor f3;
                        if ((f3 = GameMap.findActor(targetId)) != null && f1 != null) {
                            if (f3.width > f1.width) {
                                f3.direction = f3.savedDirection = Walker.leftDirection;
                                f1.savedDirection = 0;
                                f1.direction = 0;
                            } else {
                                f3.savedDirection = 0;
                                f3.direction = 0;
                                f1.direction = f1.savedDirection = Walker.leftDirection;
                            }
                            if (super.levelId == initiatorId) {
                                if (interactionDelay > 0) {
                                    interactionDelay--;
                                } else {
                                    switch (action) {
                                    case -3:
                                        if (GameMap.effectState == -1) {
                                            ParticleEffect particleeffect = new ParticleEffect(2, 0);
                                            GameCanvas.sprites.addElement(particleeffect);
                                        }
                                        action = 0;
                                        f3.action = 0;
                                        break;

                                    case 9: // '\t'
                                        if (this == GameMidlet.player) {
                                            WorldScreen.getInstance();
                                            WorldScreen.switchScene((byte) 9);
                                        } else
                                        if (GameMidlet.player.action == 8 && super.levelId == GameMidlet.player.initiatorId) {
                                            WorldScreen.getInstance();
                                            WorldScreen.switchScene((byte) 8);
                                            GameMidlet.player.action = 0;
                                        }
                                        WorldScreen.getInstance();
                                        WorldScreen.updateActorItems(f3);
                                        action = 0;
                                        f3.action = 0;
                                        break;

                                    case 12: // '\f'
                                        f3.action = 0;
                                        action = 0;
                                        break;

                                    default:
                                        break;
                                    }
                                    pendingValue = -1;
                                    initiatorId = -1;
                                    targetId = -1;
                                }
                            }
                        } else {
                            if (f1 != null) {
                                f1.action = 0;
                                f1.locked = false;
                            }
                            if (f3 != null) {
                                f3.action = 0;
                                f3.locked = false;
                            }
                        }
                    }
            } else {
                moveAngle = GameUtils.atan2Degrees(super.startX - super.width, -(super.startY - (super.height + super.facing)));
                int i1 = super.moveStep * GameUtils.cos(moveAngle) >> 10;
                int l1 = -(super.moveStep * GameUtils.sin(moveAngle)) >> 10;
                if (autoWalk && action == -5 && GameMidlet.player.climbAt(super.width + i1, super.height + super.facing + l1)) {
                    checkItems();
                    super.velY = 0;
                    super.velX = 0;
                } else {
                    super.velX = i1;
                    super.velY = l1;
                    super.jumpVelocity = 0;
                    super.jumpOffset = 0;
                    drawOffsetY = 0;
                    faceDirection(super.width + i1);
                    if (super.width != super.startX)
                        checkTile();
                    if (super.height + super.facing != super.startY)
                        checkTile();
                    super.state = 1;
                }
            }
        }
        if (super.climbing) {
            super.width += super.velX;
            super.facing += super.velY;
            if (super.levelId == GameMidlet.player.levelId && super.facing < -maxLift) {
                super.facing = (short) -maxLift;
            }
        } else {
            super.width += super.velX;
            super.height += super.velY;
        }
        super.jumpOffset += super.jumpVelocity;
        if (super.state == 10) {
            super.jumpVelocity++;
        }
        if (Math.abs(super.jumpVelocity) >= super.moveSpeed || Math.abs(super.jumpOffset) > 28) {
            super.state = 0;
            super.jumpVelocity = 0;
            super.jumpOffset = 0;
        }
        if (hopCounter != -1 && super.state == 0) {
            hopCounter++;
            if (hopCounter > hopLimit) {
                hopCounter = -1;
            } else if (hopCounter % 6 == 0) {
                resetIdleTimer();
            }
        }
        if (super.state == 0) {
            drawOffsetY = 0;
        }
        if (super.state == 1 && super.velX == 0 && super.velY == 0) {
            super.state = 0;
        }
        super.velX = 0;
        super.velY = 0;
        if (interactionTimer > 0) {
            interactionTimer--;
            if (interactionTimer == 0) {
                if (action == -2) {
                    partner.state = 4;
                    partner.faceId = 20;
                    super.state = 4;
                    faceId = 20;
                } else if (action == 11) {
                    faceId = 12;
                    partner.faceId = 12;
                }
                action = 0;
                partner.action = 0;
                partner = null;
                particles = null;
            }
        }
        if (chatLines != null) {
            super.bubble = new Bubble(100, chatLines[chatTick / 40], (byte) (initiatorId >= 2000000000 ? 1 : 0));
            chatTick++;
            if (chatTick >= chatLines.length * 40) {
                if (super.levelId >= 2000000000)
                    chatTick = 0;
                else {
                    chatLines = null;
                    chatTick = 0;
                }
            }
        }
        super.update();
    }

    public final void keyRepeated() {
        if (super.state == -1 || super.locked)
            return;
        if (action == 0 && !WorldScreen.cutsceneActive) {
            super.velX = 0;
            super.velY = 0;
            if (GameCanvas.keyState[2]) {
                GameView.getInstance().idleTicks = 0L;
                hopCounter = -1;
                leaveLevel();
                if (super.climbing) {
                    super.velY = -super.moveStep;
                } else if (tryMove(super.velX, -(super.moveStep - 1))) {
                    if (!isBlockedAt(super.velX, -(super.moveStep - 1))) {
                        climbAt(super.width + super.velX, super.height - (super.moveStep - 1));
                    } else {
                        super.velX = 0;
                        super.velY = 0;
                    }
                }
            } else if (GameCanvas.keyState[8]) {
                GameView.getInstance().idleTicks = 0L;
                hopCounter = -1;
                checkTile();
                checkTrap(0, 1);
                if (super.climbing) {
                    super.velY = super.moveStep;
                    if (super.facing + super.moveStep >= 0) {
                        super.facing = 0;
                        if (GameMap.getTileType(super.width, super.height + GameMap.tileSize / 2) == 80)
                            super.climbing = false;
                        else
                            super.velY = 0;
                    }
                } else if (!isBlockedAt(super.velX, super.moveStep - 1)) {
                    tryMove(super.velX, super.moveStep - 1);
                } else {
                    super.velX = 0;
                    super.velY = 0;
                }
            }
            if (GameCanvas.keyState[4]) {
                GameView.getInstance().idleTicks = 0L;
                hopCounter = -1;
                if (turnDelay == 0 && direction == Walker.leftDirection) {
                    turnDelay = 3;
                }
                direction = Walker.leftDirection;
                if (turnDelay > 2) {
                    if (super.climbing) {
                        super.velX = -super.moveStep;
                    } else if (!isBlockedAt(-(super.moveStep + 8), super.velY)) {
                        tryMove(-(super.moveStep + 8), super.velY);
                        checkTrap(-1, 0);
                    } else {
                        super.velX = 0;
                        super.velY = 0;
                    }
                }
                turnDelay++;
            } else if (GameCanvas.keyState[6]) {
                GameView.getInstance().idleTicks = 0L;
                hopCounter = -1;
                if (turnDelay == 0 && direction == 0) {
                    turnDelay = 3;
                }
                direction = 0;
                if (turnDelay > 2) {
                    if (super.climbing) {
                        super.velX = super.moveStep;
                    } else if (!isBlockedAt(super.moveStep + 6, super.velY)) {
                        tryMove(super.moveStep + 6, super.velY);
                        checkTrap(1, 0);
                    } else {
                        super.velX = 0;
                        super.velY = 0;
                    }
                }
                turnDelay++;
            } else {
                turnDelay = 0;
            }
            boolean tap = false;
            if (GameCanvas.keyHeld[2]) {
                if (GameCanvas.keyState[4] || GameCanvas.keyState[6] || GameCanvas.keyState[8]) {
                    tap = true;
                }
            } else if (GameCanvas.keyHeld[4]) {
                if (GameCanvas.keyState[2] || GameCanvas.keyState[6] || GameCanvas.keyState[8]) {
                    tap = true;
                }
            } else if (GameCanvas.keyHeld[6]) {
                if (GameCanvas.keyState[4] || GameCanvas.keyState[2] || GameCanvas.keyState[8]) {
                    tap = true;
                }
            } else if (GameCanvas.keyHeld[8]) {
                if (GameCanvas.keyState[4] || GameCanvas.keyState[6] || GameCanvas.keyState[2]) {
                    tap = true;
                }
            }
            if (GameCanvas.keyTapped[2] || GameCanvas.keyTapped[4] || GameCanvas.keyTapped[6] || GameCanvas.keyTapped[8]) {
                tap = true;
                GameCanvas.clearPointerState();
            }
            if (tap && super.state != 2 && super.state != 13 && super.state != 4 && !GameCanvas.keyTapped[2]) {
                WorldScreen.getInstance();
                WorldScreen.sendInitialRequests(super.width, super.height, direction, super.facing);
            }
            if (super.velX == 0 && super.velY == 0 && super.state == 1) {
                super.state = 0;
            }
            if (super.climbing && (super.velX != 0 || super.velY != 0)) {
                super.state = 1;
            }
            GameCanvas.keyHeld[2] = GameCanvas.keyHeld[4] = GameCanvas.keyHeld[6] = GameCanvas.keyHeld[8] = false;
            GameCanvas.keyTapped[2] = GameCanvas.keyTapped[4] = GameCanvas.keyTapped[6] = GameCanvas.keyTapped[8] = false;
        }
    }

    public final void setCond(byte nextState) {
        if (super.state == 10)
            return;
        if (nextState == 2 || nextState == 13 || nextState == 4) {
            short tile;
            if ((tile = GameMap.cellValueType[(super.height - 15) / GameMap.tileSize * GameMap.columns + super.width / GameMap.tileSize]) == 79 || tile == 81 || tile == 54) {
                drawOffsetY = -6;
                if (tile == 81)
                    drawOffsetY = (byte) (-6 * Widget.defaultScale);
            } else if (tile == 92 || tile == 67) {
                drawOffsetY = -10;
            }
            super.state = nextState;
        } else if (super.state != 14) {
            super.state = 0;
        }
        if (nextState == 10) {
            resetIdleTimer();
            return;
        }
        if (super.levelId != GameMidlet.player.levelId) {
            moveQueue.addElement(new GridCell(-1, -1, nextState));
            return;
        } else {
            super.state = nextState;
            return;
        }
    }

    public final void moveTo(int i, int j) {
        super.startX = i;
        super.startY = j;
        faceDirection(i);
    }

    private final void faceDirection(int target) {
        if (target > super.width) {
            direction = 0;
            return;
        }
        if (target < super.width)
            direction = Walker.leftDirection;
    }

    public final void checkTile() {
        if (super.state != 2 && super.state != 13) {
            leaveLevel();
            return;
        }
        int i;
        if ((i = GameMap.getCellValueIndex(super.width, super.height - 18)) == -1)
            return;
        super.state = 0;
        drawOffsetY = 0;
        if (GameMap.cellValueType[i] == 90) {
            if (GameMap.tileCodes[i] == 80)
                GameMap.cellValueType[i] = 92;
            else
            if (GameMap.tileCodes[i] == 97)
                GameMap.cellValueType[i] = 54;
            else
                GameMap.cellValueType[i] = 79;
            return;
        }
    }

    private final void leaveLevel() {
        if (super.state == 14) {
            super.state = 0;
            setPosition(MapScreen.getInstance().markerX, MapScreen.getInstance().markerY);
            OutgoingPacketWriter.getInstance().sendSelectId(0);
            WorldScreen.getInstance();
            WorldScreen.sendInitialRequests(GameMidlet.player.width, GameMidlet.player.height, GameMidlet.player.direction, GameMidlet.player.maxLift);
            GameCanvas.keyState[8] = false;
        }
    }

    private final void checkTrap(int i, int j) {
        if (super.state != 4)
            return;
        if (GameMap.getCellValueIndex(super.width, super.height - 18) == -1)
            return;
        if (GameMap.getTileType(super.width + i * 12, super.height + j * 12 - 10) == 80) {
            super.state = 0;
            drawOffsetY = 0;
        }
    }

    private final boolean isBlockedAt(int dx, int dy) {
        if (this != GameMidlet.player)
            return false;
        if (super.state != -1 && GameCanvas.modalScreen == null) {
            boolean flag;
            if ((flag = GameMap.isBlocked(super.width + dx, super.height + dy)) && super.state == 1)
                super.state = 0;
            return flag;
        }
        return false;
    }

    private final boolean tryMove(int dx, int dy) {
        boolean flag;
        if (flag = moveBy(dx, dy))
            tryGrab(dx, dy);
        return flag;
    }

    public final boolean climbAt(int i, int j) {
        if (super.state != 0 && super.state != 1 || action != 0 && action != -5)
            return false;
        short tile;
        if ((tile = GameMap.cellValueType[j / GameMap.tileSize * GameMap.columns + i / GameMap.tileSize]) != 79 && tile != 81 && tile != 54) {
            if (tile == 92) {
                super.state = 2;
                drawOffsetY = -10;
                super.width = i / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize / 2;
                super.height = j / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize - 1;
                WorldScreen.getInstance();
                WorldScreen.sendInitialRequests(super.width, j, direction, super.facing);
                WorldScreen.getInstance();
                WorldScreen.switchScene((byte) 2);
                return true;
            }
            if (tile == 67) {
                super.state = 4;
                drawOffsetY = -10;
                super.width = i / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize / 2;
                WorldScreen.getInstance();
                WorldScreen.sendInitialRequests(super.width, j, direction, super.facing);
                WorldScreen.getInstance();
                WorldScreen.switchScene((byte) 4);
                return true;
            }
            return false;
        }
        super.state = 2;
        drawOffsetY = -6;
        super.width = i / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize / 2;
        super.height = j / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize - 1;
        WorldScreen.getInstance();
        WorldScreen.sendInitialRequests(super.width, super.height, direction, super.facing);
        WorldScreen.getInstance();
        WorldScreen.switchScene(super.state);

        return true;
    }

    public final void resetIdleTimer() {
        if (super.state == 0 || super.state == 1) {
            super.state = 10;
            if (hopCounter == -1)
                hopCounter = 0;
            super.jumpVelocity = (byte) -super.moveSpeed;
        }
    }

    public final void sortCooldown() {
        needsSort = false;
        try {
            for (int i = 0; i < items.size() - 1; i++) {
                ItemRecord ik;
                if (RecordCache.getSprite((ik = (ItemRecord) items.elementAt(i)).code) != null) {
                    for (int j = i + 1; j < items.size(); j++) {
                        ItemRecord ik1;
                        if (RecordCache.getSprite((ik1 = (ItemRecord) items.elementAt(j)).code).kind == -1)
                            needsSort = true;
                        if (RecordCache.getSprite(ik1.code) != null && RecordCache.getSprite(ik.code).dirBits > RecordCache.getSprite(ik1.code).dirBits) {
                            items.setElementAt(ik, j);
                            items.setElementAt(ik1, i);
                            ik = ik1;
                        }
                    }

                }
            }

            return;
        } catch (Exception exception) {
            needsSort = true;
        }
    }

    public final void replaceItem(int i, int j) {
        for (int k = 0; k < items.size(); k++) {
            ItemRecord ik;
            if (j == RecordCache.getSprite((ik = (ItemRecord) items.elementAt(k)).code).dirBits) {
                items.removeElement(ik);
                break;
            }
        }

        addItem(new ItemRecord((short) i));
    }

    public final void setState(byte value) {
        super.state = value;
    }

    public final void setSpriteInfo(ItemRecord record) {
        SpriteBase h;
        if ((h = RecordCache.getSprite(record.code)) == null || h.posX == -2)
            return;
        ItemRecord ik;
        if ((ik = RecordCache.findEntryBySprite(h.dirBits, items)) != null) {
            items.removeElement(ik);
        }
        items.addElement(record);
    }

    public final void removeEmptyItems() {
        for (int i = 0; i < items.size(); i++) {
            ItemRecord ik;
            if (RecordCache.getSprite((ik = (ItemRecord) items.elementAt(i)).code).dirBits == -1) {
                items.removeElement(ik);
                petId = ik.code;
            }
        }

    }

    public final void refreshItems() {
        removeEmptyItems();
        GameMap.addActor(this);
    }

    public final void setOffset(short s) {
        petId = s;
        GridCell marker;
        if ((marker = GameMap.findMarker(super.levelId)) != null) {
            GameMap.removeMarker(marker);
            petId = s;
        }
        refreshItems();
    }

    public final void restartPath() {
        super.jumpVelocity = 0;
        super.jumpOffset = 0;
        super.state = 0;
    }

    private final void checkItems() {
        pathLength = 0;
        autoWalk = false;
        action = 0;
        if (this == GameMidlet.player) {
            GameMap.lastIndicatorMode = -1;
            return;
        }
        pathTarget = null;
        queue = null;
        parents = null;
        path = null;
        visited = null;
    }

    public final void _case() {
        if (visited == null)
            allocatePath();
        short j = 88;
        int i = GameMap.tileSize * Widget.defaultScale;
        if (pathTarget.column / i * GameMap.columns + pathTarget.row / i > 0 && pathTarget.column / i * GameMap.columns + pathTarget.row / i < GameMap.cellValueType.length)
            j = GameMap.cellValueType[pathTarget.column / i * GameMap.columns + pathTarget.row / i];
        if (this == GameMidlet.player && (j != 80 && GameMap.mapId != 24) && (!GameMap.isWalkable(j) && !GameMap.isHazard(j)))
            return;
        pathTarget.layer = 0;
        if (action == 0 || action == -5) {
            action = -5;
            hopCounter = -1;
            super.startX = super.width;
            super.startY = super.height;
            if (this == GameMidlet.player) {
                if (super.width > pathTarget.row / Widget.defaultScale)
                    GameMap.lastIndicatorMode = Walker.leftDirection;
                else
                    GameMap.lastIndicatorMode = 0;
            }
            _byte();
        }
    }

    // Breadth-first search over the map grid from the actor's cell to the target cell.
    public final void _byte() {
        int a1 = GameMap.tileSize * Widget.defaultScale;
        if (super.width / GameMap.tileSize == pathTarget.row / a1 && super.height / GameMap.tileSize == pathTarget.column / a1) {
            moveTo(pathTarget.row / a1 * GameMap.tileSize + pathTarget.row % a1 / 2, pathTarget.column / a1 * GameMap.tileSize + pathTarget.column % a1 / 2);
            return;
        }
        int startCol = super.width / GameMap.tileSize;
        int startRow = super.height / GameMap.tileSize;
        int goalCol = pathTarget.row / a1;
        int goalRow = pathTarget.column / a1;
        int i2 = 1;
        int i3 = 0;
        int[] ai = {
                0, -1, 1, 0
        };
        int[] ai1 = {
                -1, 0, 0, 1
        };
        boolean found = false;
        for (int k3 = 0; k3 < visited.length * visited[0].length; k3++) {
            queue[k3] = 0;
            parents[k3] = 0;
            path[k3] = 0;
            if (GameMap.cellValueType[k3] != 80 && !GameMap.isWalkable(GameMap.cellValueType[k3]))
                visited[k3 % GameMap.columns][k3 / GameMap.columns] = true;
            else
                visited[k3 % GameMap.columns][k3 / GameMap.columns] = false;
        }

        if (GameMap.isHazard(GameMap.getTileType(goalCol * GameMap.tileSize, goalRow * GameMap.tileSize)))
            visited[goalCol][goalRow] = false;
        queue[0] = (short) ((startRow << 8) + startCol);
        for (; !found && i3 < i2; i3++) {
            int j3 = queue[i3] & 255;
            int k = queue[i3] >> 8;
            for (int j4 = 0; j4 < 4 && !found; j4++) {
                int l4 = j3 + ai[j4];
                int l3 = k + ai1[j4];
                if (l4 >= 0 && l4 < visited.length && l3 >= 0 && l3 < visited[0].length && !visited[l4][l3]) {
                    parents[i2] = queue[i3];
                    queue[i2++] = (short) ((l3 << 8) + l4);
                    visited[l4][l3] = true;
                    if (goalCol == l4 && goalRow == l3)
                        found = true;
                }
                if (i2 >= visited.length * visited[0].length) {
                    found = true;
                    break;
                }
            }

        }

        pathLength = 0;
        if (found) {
            GameMidlet.player.restartPath();
            int k4 = i2 - 1;
            path[pathLength++] = queue[k4];
            while (k4 > 0) {
                for (int i4 = 0; i4 < i2; i4++) {
                    if (queue[i4] != parents[k4])
                        continue;
                    k4 = i4;
                    path[pathLength++] = queue[k4];
                    break;
                }

            }

        }
        pathLength--;
        if (!found) {
            pathLength = 0;
            if (this == GameMidlet.player)
                GameMap.lastIndicatorMode = -1;
            return;
        } else {
            return;
        }
    }

    public final void allocatePath() {
        short short1 = GameMap.columns;
        short short2 = GameMap.rows;
        visited = new boolean[short1][short2];
        queue = new short[short1 * short2];
        parents = new short[short1 * short2];
        path = new short[short1 * short2];
    }

    public final void updateStats(int i, int j, int k) {
        System.out.println(new StringBuffer(PackedResources.lastIndexOf(((15 << 3) + (4 + (4 + 4))) / (15 + (15 + 15)),
                "|d{ka%\u00069/).8-")).append(i)
                .append(TownScreen.indexOf("~~>>", ((6 << 2) + (4 + (4 + 4))) / (4 << 2), 96)).append(j)
                .append(MapScreen.xorString(((8 << 2) + (2 + 2)) / (4 + 4), 104, "'ow")).append(k).toString());
        if (stats[0] != i) {
            GameCanvas.addText(new StringBuffer(String.valueOf(i - stats[0]))
                    .append(NumericKeypad.toString("uw", (16 * 11 + (4 + (4 + 4))) / (11 << 2))).toString(), super.width,
                    super.height - GameUtils.randomInt(20), -1, 0, -1);
            stats[0] = i;
        }
        if (stats[2] != j) {
            GameCanvas.addText(new StringBuffer(String.valueOf(j - stats[2]))
                    .append(ImageFrame.concat(((11 << 2) + (4 + (4 + 4))) / (4 << 2), "2|{qm")).toString(), super.width,
                    super.height - GameUtils.randomInt(20), -1, 0, -1);
            stats[2] = j;
        }
        if (this.points != k) {
            GameCanvas.addText(new StringBuffer(String.valueOf(k - this.points))
                    .append(BattleScreen2.copyValueOf("h%s&s", (9 * 9 + (3 + (3 + 3))) / (9 + (9 + 9)), 76)).toString(), super.width,
                    super.height - GameUtils.randomInt(20), -1, 0, -1);
            this.points = k;
        }
    }

    public short actionInterval;
    public int lastActionTime;
    public int actionMode;
    public short actionValue;
    public int animOffset;
    public int animState;
    public Vector appearance;
    public byte area;
    public byte attackPower;
    public byte classType;
    public int[] currency;
    public short defense;
    public short shield;
    public short expGain;
    public short goldGain;
    public short maxHp;
    public short maxMp;
    public short moveLimit = 1000;
    public short viewRange = 300;
    public byte factionId = -1;
    public byte fallbackMode;
    public byte fillPercent = 100;
    public byte healthPercent = 100;
    public short hp;
    public short mp;
    public short hpStep;
    public boolean hurry;
    public boolean justAdded;
    public byte moveStep2;
    public int offeredItemId;
    public int pathIndex;
    public Vector waypoints;
    public short pendingHits;
    public short petEnergy;
    public short primaryValue = -1;
    public short secondaryValue = -1;
    public short rankValue;
    public short refreshValue;
    public byte selectedSlot;
    public byte speed;
    public short spriteId;
    public short stance;
    public String statusValue = "";
    public int yOffset;

    public final void animate() {
        update();
    }

    public final void renderAt(Graphics g, int x, int y, boolean withLabels) {
        _draw(g, x, y, withLabels);
    }

    public final void paintDetails(Graphics g, int x, int y, boolean withLabels) {
        _draw(g, x, y, withLabels);
    }

    public final void drawLabels(Graphics g, int x, int y) {
        _code(g, x, y);
    }

    public final void drawBody(Graphics g, int x, int y, boolean withLabels) {
        _draw(g, x, y, withLabels);
    }

    public final void drawHand(Graphics g, int x, int y) {
        _code(g, x, y);
    }

    public final void paintBody(Graphics g, int x, int y) {
        _code(g, x, y);
    }

    public final void equip(ItemRecord record) {
        setSpriteInfo(record);
    }

    public final void insertItem(ItemRecord record) {
        setSpriteInfo(record);
    }

    public final void equip(int code, int layer) {
        replaceItem(code, layer);
    }

    public final int getDisplayHealth() {
        return initialPosition();
    }

    public final void setDisplayHealth(int value) {
        playSound(value);
    }

    public final int getMoney() {
        return changeHealth();
    }

    public final void setMoney(int value) {
        setHealth(value);
    }

    public final void setGold(int value) {
        addMaxHp(value);
    }

    public final void setMaxHealth(int value) {
        stats[1] = value;
    }

    public final void setCurrency(int money, int gold, int points) {
        updateStats(money, gold, points);
    }

    public final void reportChanges(int money, int gold, int points) {
        updateStats(money, gold, points);
    }

    public final void setExperience(int value) {
        setDistance(value);
    }

    public final void setName(String name) {
        fillColor(name);
    }

    public final void setAction(int face) {
        setTag(face);
    }

    public final void setStance(int face) {
        setTag(face);
    }

    public final void setAnimation(byte animation) {
        setCond(animation);
    }

    public final void setMode(byte value) {
        setState(value);
    }

    public final void setFrameRow(int row) {
        loadConfig(row);
    }

    public final void setPet(short itemId) {
        setOffset(itemId);
    }

    public final void refreshLook() {
        refreshItems();
    }

    public final void sortItems() {
        sortCooldown();
    }

    public final void reloadSprite() {
        sortCooldown();
    }

    public final void refreshStats() {
        sortCooldown();
    }

    public final void resetMotion() {
        restartPath();
    }

    public final void performAction() {
        resetIdleTimer();
    }

    public final void setBounds(int x, int y) {
        setPosition(x, y);
    }

    public final void kill() {
        checkItems();
    }

    public final void spawnPet() {
        if (petId != -1 && GameMap.findPet(super.levelId) == null) {
            GameMap.objects.addElement(new PatrolEnemy(this));
        }
    }
}
