/*
 * Runs one monster's behaviour and drawing on the client. A per-tick state machine in update()
 * reads the numeric state field and drives idle wandering, walking to a point, closing on a
 * target, attacking, being pushed back, being knocked down and timed respawn. Setters such as
 * setTarget, onAttacked, startWander, setTargets and onDeath only change state, counters and
 * coordinates, and the next update() acts on them. applySpawn loads position and timers,
 * setDamages and setTargets supply what updateAttack turns into hit effects or damage text, and
 * render() draws from the sprite data that every method looks up again in
 * MonsterTemplate.templateCache, keyed by the decimal string of typeId.
 */
package unnamed;

import code.main.MainCanvas;

public class Boss extends Unit {

	/**
	 * Decremented once per update while at least 0, so it settles at -1; while positive, render
	 * still draws in state 8 and markHit does nothing.
	 */
	public int stunTicks;
	/**
	 * Effect id passed to HitEffect; the value 21 sends the single-target effect to the world list
	 * instead of the UI list.
	 */
	public short attackId;
	/**
	 * Absolute millisecond time, set to now plus exp, after which state 8 calls respawn.
	 */
	private long deathTime;
	/**
	 * Set once the monster table entry for monsterId has been read, so speed is taken from it only
	 * once.
	 */
	private boolean spawnedConfig;
	/**
	 * Chooses how the monster closes in: 0 moves beside the target at 16 units, 1 teleports next
	 * to it, other values stand off at 40; 4 and 5 are made passive with speed 0 in the
	 * constructor.
	 */
	public byte kind;
	/**
	 * Chosen in onDeath; 0 makes markHit blink in place, a positive value makes it dash first.
	 */
	private byte moveMode;
	/**
	 * Per-tick displacement applied by markHit while dashing.
	 */
	private int dashX;
	private int dashY;
	/**
	 * Anchor for the auto-mode leash: straying more than 160 from it sends the monster back to
	 * spawn.
	 */
	public short originX;
	public short originY;
	/**
	 * Set by applySpawn; until then update sends a ping every 15 seconds.
	 */
	private boolean hasTarget;
	private String baseName;
	/**
	 * Added to the drawn y position; set between 3 and 6 on a dash death and cleared by respawn.
	 */
	int yOffset;
	/**
	 * Ticks counted during a dash and compared against dashDuration.
	 */
	private int elapsed;
	/**
	 * render draws nothing while false; markHit toggles it to blink, and update forces it back on
	 * outside states 1, 5 and 8.
	 */
	public boolean visible;
	/**
	 * Position saved by aimAt before a push; the push logic walks back to it with setTargetPos
	 * once the push has decayed to zero.
	 */
	private short lastX;
	private short lastY;
	private int dashDuration;
	/**
	 * State 0 counts idleTicks up and only picks a new waypoint once they exceed idleLimit.
	 */
	private int idleTicks;
	private int idleLimit;
	private short waypointX;
	private short waypointY;
	/**
	 * Counts ticks spent non-aggressive with lift at or below 0; past 15 the monster is made
	 * aggressive again.
	 */
	private int stuckTicks;
	/**
	 * First index into the template grid of attack frames; set by onAttacked.
	 */
	byte attackDir;
	/**
	 * Last wander direction; -100 means none yet, and any other value stops the same direction
	 * from being picked twice in a row.
	 */
	private short lastDirection;
	/**
	 * Half the side of the wander box, rerolled between 16 and 32 each time a waypoint is picked.
	 */
	private short spread = 40;
	/**
	 * Second index into the attack grid and the row passed to getSpriteValue; moveTo sets it from
	 * the movement direction.
	 */
	byte facing;
	/**
	 * Key for MonsterTemplate.templateCache; onDeath handles the value 88 separately.
	 */
	short typeId;
	/**
	 * Countdown of blink ticks in markHit; when it reaches 0 the monster enters state 8.
	 */
	private byte hitCount;
	public boolean ignoresPlayer = false;
	private short monsterId;
	/**
	 * While at least 0, update slides the monster by knockX and knockY each tick and counts this
	 * down.
	 */
	private short bounceTicks;
	/**
	 * When false, state 8 marks the unit finished instead of respawning it.
	 */
	private boolean aiEnabled;
	/**
	 * Attack cycles completed in updateAttack; more than 2 ends the attack.
	 */
	byte attackCount;
	/**
	 * Destination walked to by monsters whose exp is -1; setTargetPos sets it and applySpawn and
	 * respawn reset it to the current position.
	 */
	public short targetX;
	public short targetY;
	public Entity target;
	/**
	 * Targets hit by a multi-target attack; entries line up by index with damages.
	 */
	public ItemList targets;
	/**
	 * While it is not -1, state 0 picks no new waypoint and states 2 and 7 both follow the current
	 * waypoint.
	 */
	private int targetIndex = -1;
	/**
	 * Approach point near the target that state 6 walks to before attacking.
	 */
	public short homeX;
	public short homeY;
	/**
	 * Cycles 0, 1, 2 every second tick and picks the 14-pixel row of the selection ring.
	 */
	public int frameIndex;
	/**
	 * Set from the spawn data; the value 3 makes sideways movement use facing 2.
	 */
	private byte weaponType;
	/**
	 * Position saved before a kind-1 monster teleports beside its target, restored by state 12.
	 */
	public short returnX;
	public short returnY;
	/**
	 * Tick counter shared by several states; every state change that starts a new phase resets it.
	 */
	public short frameCount;
	/**
	 * Drift per tick in state 5; each tick halves it by shifting right.
	 */
	public short velX;
	public short velY;
	/**
	 * Time of the last ping, so pings go out at most every 15 seconds.
	 */
	private long lastTalkMs;
	/**
	 * Vertical offset added to the label and the status icon.
	 */
	private short labelOffset;
	/**
	 * Knockback step per tick; reduced by 1 each tick while sliding.
	 */
	private int knockX;
	/**
	 * Set once the slide hits a solid tile, so the rest of that knockback does not move the
	 * monster.
	 */
	private boolean knockedBack;
	private int knockY;
	/**
	 * Index into the current grid frame list, advanced once per updateAttack call.
	 */
	private byte animFrame;
	/**
	 * One random source shared by every Boss, seeded with the clock when the class loads.
	 */
	private static RandomSource rng;
	/**
	 * Only its length is read, as the bound of a random draw in state 0.
	 */
	private byte[] offsets;
	/**
	 * Damage per target, same order as targets; single-target hits read index 0.
	 */
	public int[] damages;
	private long nextMoveTime;
	/**
	 * Flip value passed to EffectData.draw; moveTo sets it to 2 when moving in direction 3 and 0
	 * otherwise.
	 */
	byte mirror = 0;
	/**
	 * Current sprite frame, advanced by advanceFrame and forced by updateAttack and state 5.
	 */
	byte frame;
	/**
	 * Extra text drawn above the monster; the empty string draws nothing.
	 */
	private String label;
	static {
		rng = new RandomSource(Platform.currentTimeMillis());
	}

	/**
	 * Builds a bare instance with defaults only; typeId stays 0 and no template is read.
	 */
	public Boss() {
		final short[] angles = new short[] {
				0, 45, 90, 135, 180, 225, 270
			};
		this.targets = new ItemList();
		this.spawnedConfig = false;
		this.aiEnabled = true;
		this.offsets = new byte[] {
				-2, -1, 0, 1, 2
			};
		final short[] offsetsB = new short[] {
				-16, 16, 8, -8, 12, -12, 20, -20
			};
		final short[] offsetsA = new short[] {
				-16, 16, 8, -8, 12, -12, 20, -20
			};
		final int[] knockValues = new int[] {
				5, -5, 16, -16
			};
		this.label = "";
		this.lastTalkMs = Platform.currentTimeMillis();
		this.attackDir = 0;
		this.bounceTicks = 0;
		this.facing = 0;
		this.lastDirection = -100;
		this.knockedBack = false;
		this.weaponType = 2;
		this.labelOffset = 0;
		this.animFrame = 0;
	}

	/**
	 * Builds a monster from its cached template; the template must already be cached, because a
	 * missing entry makes the read of its name throw NullPointerException.
	 */
	public Boss(final int typeId) {
		final short[] angles = new short[] {
				0, 45, 90, 135, 180, 225, 270
			};
		this.targets = new ItemList();
		this.spawnedConfig = false;
		this.aiEnabled = true;
		this.offsets = new byte[] {
				-2, -1, 0, 1, 2
		};
		final short[] offsetsB = new short[] {
				-16, 16, 8, -8, 12, -12, 20, -20
			};
		final short[] offsetsA = new short[] {
				-16, 16, 8, -8, 12, -12, 20, -20
		};
		final int[] knockValues = new int[] {
				5, -5, 16, -16
		};
		this.label = "";
		this.lastTalkMs = Platform.currentTimeMillis();
		this.attackDir = 0;
		this.layer = 1;
		this.lastDirection = -100;
		this.knockedBack = false;
		this.weaponType = 2;
		this.bounceTicks = 0;
		this.facing = 0;
		this.labelOffset = 0;
		this.animFrame = 0;
		this.typeId = (short) typeId;
		this.dying = false;
		// Starts with a random direction and a random idle limit between 10 and 20 ticks, so
		// monsters spawned together do not wander in step.
		this.direction = (byte) Boss.rng.next(4);
		this.idleLimit = Constants.randomRange(10, 20);
		this.state = 0;
		this.idleTicks = 0;
		this.velX = 0;
		this.velY = 0;
		this.frameCount = 0;
		// The cache key is the decimal string of typeId, so type 7 is looked up as "7".
		final MonsterTemplate monsterTemplate =
				(MonsterTemplate) MonsterTemplate.templateCache
						.get(
								new StringBuffer()
										.append(typeId).toString());
		this.name = monsterTemplate.name;
		this.baseName = this.name;
		this.timeLeft = 100L;
		this.aggressive = true;
		this.visible = true;
		this.speed = (short) monsterTemplate.seed;
		// Outside map 39 kind and attackId come straight from the template; on map 39 they are
		// chosen from the template typeId by the switch below.
		if (!MapManager.isMap39()) {
			this.kind = monsterTemplate.level;
			this.attackId = monsterTemplate.direction;
		} else {
			switch (monsterTemplate.typeId) {
			case 0: {
				this.kind = 2;
				this.attackId = 26;
				break;
			}
			case 1:
			case 11:
			case 15:
			case 16:
			// These types leave attackId at its field default of 0.
			case 33: {
				this.kind = 0;
				break;
			}
			case 2:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 17:
			case 19:
			case 21:
			case 22:
			case 26:
			case 31:
			case 34:
			case 35:
			case 37:
			case 39:
			case 40:
			case 41:
			case 43:
			case 44: {
				this.kind = 1;
				break;
			}
			case 3: {
				this.kind = 2;
				this.attackId = 7;
				break;
			}
			case 6: {
				this.kind = 2;
				this.attackId = 27;
				break;
			}
			case 7: {
				this.kind = 2;
				this.attackId = 25;
				break;
			}
			case 18: {
				this.kind = 2;
				this.attackId = 2;
				break;
			}
			case 20: {
				this.kind = 2;
				this.attackId = 4;
				break;
			}
			case 23: {
				this.kind = 2;
				this.attackId = 25;
				break;
			}
			case 24: {
				this.kind = 2;
				this.attackId = 21;
				break;
			}
			case 25: {
				this.kind = 2;
				this.attackId = 0;
				break;
			}
			case 27: {
				this.kind = 2;
				this.attackId = 27;
				break;
			}
			case 28: {
				this.kind = 2;
				this.attackId = 5;
				break;
			}
			case 29: {
				this.kind = 2;
				this.attackId = 17;
				break;
			}
			case 30: {
				this.kind = 2;
				this.attackId = 9;
				break;
			}
			case 32: {
				this.kind = 2;
				this.attackId = 7;
				break;
			}
			case 36: {
				this.kind = 2;
				this.attackId = 24;
				break;
			}
			case 38: {
				this.kind = 2;
				this.attackId = 20;
				break;
			}
			case 42: {
				this.kind = 2;
				this.attackId = 11;
				break;
			}
			case 45: {
				this.kind = 2;
				this.attackId = 1;
				break;
			}
			case 72: {
				this.kind = 2;
				this.attackId = -1;
				break;
			}
			case 77: {
				this.kind = 2;
				this.attackId = 31;
				break;
			}
			default: {
				this.kind = 2;
				this.attackId = 26;
				break;
			}
			}
		}
		// Kinds 4 and 5 never chase or move: aggressive off and speed 0, and update and aimAt also
		// skip them in their recovery and push logic.
		if (this.kind == 5 || this.kind == 4) {
			this.aggressive = false;
			this.speed = 0;
		}
	}

	public final int getZero3() {
		// Returns kind.
		return this.kind;
	}

	/**
	 * Switches to state 4, which update holds for six ticks before returning to state 0 unless
	 * kind is 4 or 5.
	 */
	public final void setTarget(final Entity target) {
		this.target = target;
		this.state = 4;
		this.frameCount = 0;
		this.stuckTicks = 0;
		if (!this.ignoresPlayer) {
			// Only pushes nextMoveTime 1.5 seconds ahead when it has already passed, so repeated
			// calls do not keep extending it.
			if (this.nextMoveTime - Platform.currentTimeMillis() < 0L) {
				this.nextMoveTime =
						Platform.currentTimeMillis() + 1500L;
			}
		}
	}

	public final void subtractTime(final int n) {
		this.timeLeft -= (long) n;
	}

	/**
	 * Does nothing in state 12. Kind 1 saves its position and teleports beside the target on the
	 * next update; other kinds pick an approach point offset diagonally from the target, for
	 * example a target at (100,50) with kind 0 gives one of (116,66), (116,34), (84,66) or
	 * (84,34), and kinds other than 0 and 1 use 40 instead of 16. A non-null target is needed for
	 * kinds other than 1.
	 */
	public final void startWander() {
		if (this.state != 12) {
			if (this.kind == 1) {
				this.state = 11;
				this.returnX = this.y;
				this.returnY = this.z;
			} else if (this.kind == 0) {
				this.state = 6;
				this.homeX =
						(short) (this.target.y + (Constants.randomBelow(10) < 5 ? 16
								: -16));
				this.homeY =
						(short) (this.target.z + (Constants.randomBelow(10) < 5 ? 16
								: -16));
			} else {
				this.state = 6;
				this.homeX =
						(short) (this.target.y + (Constants.randomBelow(10) < 5 ? 40
								: -40));
				this.homeY =
						(short) (this.target.z + (Constants.randomBelow(10) < 5 ? 40
								: -40));
			}
			// A monster with exp -1 skips the approach and attacks at once.
			if (this.exp == -1) {
				this.state = 3;
			}
			this.velY = 0;
			this.velX = 0;
			this.frameCount = 0;
			this.attackCount = 0;
			this.attackCount = 0;
		}
	}

	/**
	 * The argument becomes the grid row for the attack animation and, for monsters with exp -1,
	 * also the attack id. Ignored in state 12.
	 */
	public void onAttacked(final int n) {
		this.attackDir = (byte) n;
		this.visible = true;
		if (this.state != 12) {
			this.animFrame = 0;
			// Only monsters with positive exp or exp -2 close in; kinds other than 0 and 1 attack
			// from where they stand.
			if (this.exp > 0 || this.exp == -2) {
				if (this.kind == 1) {
					this.returnX = this.y;
					this.returnY = this.z;
					this.state = 11;
				} else if (this.kind == 0) {
					this.state = 6;
					this.homeX =
							(short) (this.target.y + (Constants.randomBelow(10) < 5 ? 16
									: -16));
					this.homeY =
							(short) (this.target.z + (Constants.randomBelow(10) < 5 ? 16
									: -16));
				} else {
					this.state = 3;
				}
			}
			if (this.exp == -1) {
				this.state = 3;
				this.attackId = (short) n;
			}
			this.velY = 0;
			this.velX = 0;
			this.frameCount = 0;
			this.attackCount = 0;
		}
	}

	/**
	 * True when the first sprite of the template extends at least 5 above its origin; a missing
	 * template is replaced by an empty list, and a null first entry gives false.
	 */
	public final boolean isFriendly() {
		ItemList monsters = new ItemList();
		final MonsterTemplate monsterTemplate;
		if ((monsterTemplate =
				(MonsterTemplate) MonsterTemplate.templateCache
						.get(new StringBuffer().append(this.typeId)
								.toString())) != null) {
			monsters = monsterTemplate.getMonsters();
		}
		final EffectData effectData;
		if ((effectData = (EffectData) monsters.get(0)) != null
				&& effectData.topExtent <= -5) {
			return true;
		}
		return false;
	}

	/**
	 * Returns that negative top extent under the same test as isFriendly, otherwise 0; render
	 * passes it to both effect draws.
	 */
	public final int getLift() {
		ItemList monsters = new ItemList();
		final MonsterTemplate monsterTemplate;
		if ((monsterTemplate =
				(MonsterTemplate) MonsterTemplate.templateCache
						.get(new StringBuffer().append(this.typeId)
								.toString())) != null) {
			monsters = monsterTemplate.getMonsters();
		}
		final EffectData effectData;
		if ((effectData = (EffectData) monsters.get(0)) != null
				&& effectData.topExtent <= -5) {
			return effectData.topExtent;
		}
		return 0;
	}

	/**
	 * Draws nothing when invisible, when the template has no sprites, or in state 8 unless
	 * stunTicks is still positive. Order: label and icon, selection ring, effects behind, overlay
	 * image, body, effects in front, highlight marker, then the base class.
	 */
	public void render(final ScaledGraphics scaledGraphics) {
		if (this.state != 8 || this.stunTicks > 0) {
			if (this.visible) {
				ItemList monsters = new ItemList();
				final MonsterTemplate monsterTemplate;
				if ((monsterTemplate =
						(MonsterTemplate) MonsterTemplate.templateCache
								.get(new StringBuffer().append(this.typeId)
										.toString())) != null) {
					monsters = monsterTemplate.getMonsters();
				}
				if (monsters.size() != 0) {
					// Any exception while drawing is caught, so a bad frame index only ends this
					// frame's draw.
					try {
						this.drawNameAndHp(scaledGraphics);
						final EffectData effectData;
						if ((effectData = (EffectData) monsters.get(0)) != null) {
							final byte flags = effectData.flags;
							if (MainCanvas.playScreen.selectedUnit != null
									&& this
											.equals(MainCanvas.playScreen.selectedUnit)) {
								// The selection ring is a 36 by 14 region of the tile image, row
								// chosen by frameIndex.
								scaledGraphics.drawImageRegion(
										GameScreen.tileImage, 0,
										this.frameIndex * 14, 36, 14, 0,
										this.y, this.z + 7, 3);
							}
							this.drawEffectsScrolled(scaledGraphics, this
									.getLift());
							final MonsterTemplate monsterTemplate2 =
									(MonsterTemplate) MonsterTemplate.templateCache
											.get(new StringBuffer()
													.append(this.typeId)
													.toString());
							if (monsterTemplate2 != null) {
								if (this.width == 0 || this.height == 0) {
									this.width = effectData.getWidth();
									this.height = effectData.getHeight();
								}
								final byte state = this.state;
								// A negative flags value skips the overlay image; otherwise it
								// indexes GameScreen.bImages and is shifted by the first two bytes
								// of the current frame data.
								if (flags >= 0) {
									byte[] frameBytes =
											effectData
													.getFrameBytes(effectData
															.getSpriteValue(
																	this.frame,
																	state,
																	this.facing));
									// An attacking monster with a grid uses frame directly as the
									// frame index instead of mapping it through state and facing.
									if (state == 3
											&& monsterTemplate2.grid != null
											&& monsterTemplate2.grid.length > 0) {
										frameBytes =
												effectData
														.getFrameBytes(this.frame);
									}
									// Monsters that pass isFriendly draw the overlay even when
									// highlighted; others draw it only when not highlighted.
									if (this.isFriendly()) {
										if (this.noEffectsE()) {
											int drawX = this.y;
											int drawY =
													this.z - this.jumpHeight
															+ this.yOffset;
											drawX += frameBytes[0];
											drawY += frameBytes[1];
											scaledGraphics.drawScaledImage(
													GameScreen.bImages[flags],
													drawX, drawY, 0);
										}
									} else if (!this.highlighted
											&& this.noEffectsE()) {
										int drawX = this.y;
										int drawY =
												this.z - this.jumpHeight
														+ this.yOffset;
										drawX += frameBytes[0];
										drawY += frameBytes[1];
										scaledGraphics.drawScaledImage(
												GameScreen.bImages[flags], drawX,
												drawY, 0);
									}
								}
								if (this.noEffectsE()) {
									if (state == 3
											&& monsterTemplate2.grid != null
											&& monsterTemplate2.grid.length > 0) {
										effectData.draw(scaledGraphics,
												this.frame, this.y, this.z
														- this.jumpHeight
														- this.lift
														+ this.yOffset,
												this.mirror,
												monsterTemplate2.getIcon());
									} else {
										effectData
												.draw(scaledGraphics,
														effectData
																.getSpriteValue(
																		this.frame,
																		state,
																		this.facing),
														this.y, this.z
																- this.jumpHeight
																- this.lift
																+ this.yOffset,
														this.mirror,
														monsterTemplate2
																.getIcon());
									}
								}
							}
						}
						this.drawEffects(scaledGraphics, this.getLift());
						if (this.highlighted && !this.isFriendly()) {
							// Marker row is 0 when idle or moving vertically and 40 when moving
							// sideways in any other state; it then flips by 20 every two ticks, so
							// ticks 0 and 1 use +0 and ticks 2 and 3 use +20.
							int markerRow = 0;
							if (this.state != 0) {
								if (this.direction != 1
										&& this.direction != 0) {
									markerRow = 40;
								}
							}
							scaledGraphics.drawImageRegion(
									GameScreen.mapImage, 0,
									markerRow
											+ MainCanvas.tickCounter / 2 % 2
													* 20, 44, 20, 0,
									this.y, this.z, 3);
						}
						super.render(scaledGraphics);
					} catch (Exception ex) {
						// an error only cuts this draw short
					}
				}
			}
		}
	}

	/**
	 * The label is drawn twice, shadow one pixel right then text, at z minus height minus lift
	 * plus labelOffset; for z 200, height 40, lift 0 and offset 0 that is y 160.
	 */
	public final void drawNameAndHp(
			final ScaledGraphics scaledGraphics) {
		if (!this.label.equals("")) {
			FontSet.shadowFont
					.drawText(
							scaledGraphics,
							this.label,
							this.y + 1,
							this.z + 15 - (this.height + 15) - this.lift
									+ this.labelOffset, 2);
			FontSet.textFont
					.drawText(
							scaledGraphics,
							this.label,
							this.y,
							this.z + 15 - (this.height + 15) - this.lift
									+ this.labelOffset, 2);
		}
		// Indexes 0 to 6 pick a strip of three 12-pixel frames cycling every three ticks; index 2
		// at tick 7 gives row 12 times (6 + 2), which is 96.
		if (super.index >= 0) {
			if (super.index <= 6) {
				scaledGraphics
						.drawImageRegion(
								GameScreen.logoImage,
								0,
								12 * (super.index * 3 + MainCanvas.tickCounter
										/ 3 % 3),
								12,
								12,
								0,
								this.y,
								this.z + 30 - (this.height + 15) - this.lift
										+ this.labelOffset, 3);
			}
		}
	}

	public final void onSkill(final ItemList list, final int hitCount) {
	}

	/**
	 * Zeroes the remaining time and moves to state 1, which update excludes from the push and
	 * auto-mode death logic.
	 */
	public final void die() {
		this.timeLeft = 0L;
		this.clearEffects();
		this.state = 1;
	}

	/**
	 * Always drops the target, then does nothing in states 1, 5 and 8. Within 50 of spawn it walks
	 * back in state 7; farther away it teleports to spawn with an effect at both ends and goes
	 * idle.
	 */
	public final void returnHome() {
		this.target = null;
		if (this.state == 8 || this.state == 1 || this.state == 5) {
			return;
		}
		if (MathUtil.distance(this.y, this.z, this.spawnX,
				this.spawnY) <= 50) {
			this.state = 7;
		} else {
			Sprites.spawnEffect(this.y, this.z, 81);
			this.y = this.spawnX;
			this.z = this.spawnY;
			this.state = 0;
			Sprites.spawnEffect(this.y, this.z, 81);
		}
	}

	/**
	 * Two paths. With a template grid, each call shows the next frame of grid[attackDir][facing]
	 * and returns to state 0 after the last one. Without it, frameCount times the attack: cycles
	 * of seven ticks for kinds 2 and 3, with damage text at the sixth tick for kinds 0 and 1, and
	 * any path stops once attackCount passes 2.
	 */
	public void updateAttack() {
		final MonsterTemplate monsterTemplate;
		if ((monsterTemplate =
				(MonsterTemplate) MonsterTemplate.templateCache
						.get(new StringBuffer().append(this.typeId)
								.toString())) != null) {
			if (monsterTemplate.grid != null) {
				if (monsterTemplate.grid.length > 0) {
					final byte[] frames =
							monsterTemplate.grid[this.attackDir][this.facing];
					this.frame = frames[this.animFrame];
					++this.animFrame;
					System.out
							.println(new StringBuffer("frame: ")
									.append(this.frame).append(" ")
									.append(this.animFrame)
									.append(" ").append(frames.length).toString());
					// With a four-frame list the fourth call takes index 3 and then resets frame,
					// animFrame and state together.
					if (this.animFrame > frames.length - 1) {
						this.animFrame = 0;
						this.frame = 0;
						this.state = 0;
					}
					return;
				}
			}
		}
		++this.frameCount;
		if (this.attackCount > 2) {
			this.state = 0;
			return;
		}
		// Monsters with negative exp other than -2 fire one effect for the whole targets list on
		// the sixth tick and go idle at once.
		if (this.exp < 0 && this.exp != -2) {
			if (this.frameCount >= 6) {
				Effects.addToUi(new HitEffect(this.attackId,
						this, this.targets, this.damages));
				this.state = 0;
			}
			if (this.frameCount > 6) {
				this.frameCount = 0;
			}
		} else {
			// This block runs when frameCount reaches 7 and resets it, ending one cycle and
			// counting it in attackCount.
			if (this.frameCount > 6) {
				if (this.kind == 2 || this.kind == 3) {
					if (this.attackCount == 0) {
						// Only the first cycle deals damage; each non-null target gets its own
						// effect, and the first of them becomes target.
						if (this.targets.size() > 0) {
							for (int i = 0; i < this.targets.size(); ++i) {
								final Entity entity;
								if ((entity =
										(Entity) this.targets.get(i)) != null) {
									int damage = 0;
									// Auto mode ignores the supplied damages and rolls 200 to 250
									// per target, or uses 200 for the single hits below.
									if (GameScreen.autoMode) {
										damage = Constants.randomRange(200, 250);
									} else {
										damage = this.damages[i];
									}
									Effects.addToUi(new HitEffect(
											this.kind, this.attackId,
											this, entity, damage));
									if (i == 0) {
										this.target = entity;
									}
								}
							}
						} else {
							int damage = 0;
							if (GameScreen.autoMode) {
								damage = 200;
							} else {
								damage = this.damages[0];
							}
							final HitEffect hitEffect =
									new HitEffect(this.kind,
											this.attackId, this,
											this.target, damage);
							if (this.attackId == 21) {
								Effects.addToWorld(hitEffect);
							} else {
								Effects.addToUi(hitEffect);
							}
						}
					}
				} else if (this.kind == 1) {
					this.state = 0;
				}
				if (this.exp == -1) {
					this.state = 0;
				}
				this.frameCount = 0;
				++this.attackCount;
			}
			// Kind 1 shows its damage on the sixth tick of the first cycle, one tick before the
			// cycle block sends it back to state 0.
			if (this.kind == 1 && this.frameCount > 5
					&& this.attackCount == 0) {
				int damage = 0;
				if (GameScreen.autoMode) {
					damage = 200;
				} else {
					damage = this.damages[0];
				}
				MainCanvas.playScreen.addMessage(
						new StringBuffer().append("-").append(damage)
								.toString(), 2, this.target.y,
						this.target.z - 35, -1, -2);
				if (this.target != null) {
					this.target.onHit();
				}
				Sprites.spawnEffect(this.target.y,
						this.target.z - 35, 30);
			}
			// Kind 0 resets the counter itself at the sixth tick, so its cycles are six ticks long
			// and only the first shows damage.
			if (this.kind == 0 && this.frameCount > 5) {
				int damage = 0;
				if (GameScreen.autoMode) {
					damage = 200;
				} else {
					damage = this.damages[0];
				}
				if (this.attackCount == 0) {
					MainCanvas.playScreen.addMessage(
							new StringBuffer().append("-")
									.append(damage).toString(), 2,
							this.target.y, this.target.z - 15,
							-1, -2);
					this.target.onHit();
					Sprites.spawnEffect(this.target.y,
							this.target.z - 20, 30);
				}
				if (this.state != 0) {
					if (this.attackCount > 2) {
						this.state = 0;
					}
				}
				this.frameCount = 0;
				++this.attackCount;
			}
		}
	}

	/**
	 * Advances frame and wraps it to the length of the sprite for the current state and facing;
	 * with four frames, 3 becomes 0.
	 */
	public void advanceFrame() {
		ItemList monsters = new ItemList();
		final MonsterTemplate monsterTemplate;
		if ((monsterTemplate =
				(MonsterTemplate) MonsterTemplate.templateCache
						.get(new StringBuffer().append(this.typeId)
								.toString())) != null) {
			monsters = monsterTemplate.getMonsters();
		}
		if (monsters.size() > 0) {
			final EffectData effectData =
					(EffectData) monsters.get(0);
			final byte state = this.state;
			this.frame =
					(byte) ((this.frame + 1) % effectData.getSprite(state,
							this.facing).data.length);
		}
	}

	/**
	 * One game tick: timers and knockback, leash and recovery checks, monster table setup, exp -1
	 * movement, the state switch, push decay, effects, then auto-mode death. Exceptions inside are
	 * swallowed so the base update still runs.
	 */
	public void update() {
		if (this.state != 5 && this.state != 8 && this.state != 1
				&& !this.visible) {
			this.visible = true;
		}
		if (MainCanvas.tickCounter % 2 == 0) {
			this.frameIndex = (this.frameIndex + 1) % 3;
		}
		try {
			if (this.stunTicks >= 0) {
				--this.stunTicks;
			}
			// jumpHeight falls 5 per tick while it is at least 0.
			if (this.jumpHeight >= 0) {
				this.jumpHeight -= 5;
			}
			// While sliding, each step moves against knockX and knockY and shrinks them by 1; a
			// solid tile moves it back by half a step and stops further sliding, and being more
			// than 36 from the target cancels the knockback.
			if (this.bounceTicks >= 0) {
				if (!MapManager.isSolid(this.y
						- this.knockX, this.z - this.knockY) && !this.knockedBack) {
					this.y -= this.knockX;
					this.z -= this.knockY;
					--this.knockX;
					--this.knockY;
				} else {
					this.y += this.knockX / 2;
					this.z += this.knockY / 2;
					this.knockedBack = true;
				}
				if (this.target != null) {
					if (MathUtil.distance(this.y, this.z,
							this.target.y, this.target.z) > 36) {
						this.knockX = 0;
						this.knockY = 0;
						this.bounceTicks = 0;
					}
				}
				--this.bounceTicks;
			} else {
				this.knockedBack = false;
			}
			if (!this.aggressive && this.lift <= 0) {
				++this.stuckTicks;
			}
			// In auto mode a monster more than 160 from its origin drops its target and walks back
			// in state 7, unless it ignores the player.
			if (GameScreen.autoMode) {
				if (MathUtil.distance(this.originX,
						this.originY, this.y, this.z) > 160
						&& this.state != 7 && !this.ignoresPlayer) {
					this.target = null;
					this.state = 7;
				}
			}
			if (this.stuckTicks > 15 && this.kind != 4 && this.kind != 5) {
				if (this.exp != -1) {
					this.stuckTicks = 0;
					this.aggressive = true;
				}
			}
			this.advanceFrame();
			// Pings go out every 15 seconds until spawn data arrives, or while timeLeft exceeds
			// maxTime.
			if (!this.hasTarget || this.timeLeft > this.maxTime) {
				if (Platform.currentTimeMillis() - this.lastTalkMs > 15000L) {
					this.lastTalkMs = Platform.currentTimeMillis();
					MainCanvas.playScreen.connection.sendPing(this.x);
				}
			}
			// Runs on the first tick where the table has an entry for monsterId: adopts its seed
			// as speed and refreshes the entry when it has no icon.
			if (Constants.monsterTable != null
					&& Constants.monsterTable[this.monsterId] != null
					&& !this.spawnedConfig) {
				final short monsterId = this.monsterId;
				if (Constants.monsterTable != null
						&& Constants.monsterTable[monsterId] == null) {
					Constants.monsterTable[monsterId] =
							new MonsterTemplate();
					final PacketSender sender = PacketSender.getInstance();
					final RecordBuffer packet = PacketSender.createPacket((byte) 100);
					try {
						packet.getWriter().writeByte(0);
						packet.getWriter().writeShort(monsterId);
						sender.connection.send(packet);
						packet.close();
					} catch (Exception ex2) {
					}
				}
				System.currentTimeMillis();
				this.spawnedConfig = true;
				this.speed = (short) Constants.monsterTable[this.monsterId].seed;
				if (Constants.monsterTable[this.monsterId]
						.getIcon() ==
						null) {
					Constants.monsterTable[this.monsterId]
							.refresh();
				}
			}
			// Monsters with exp -1 walk to targetX, targetY whenever not attacking. For speed 4
			// from (100,100) to (130,100): distance 30 moves to 104, then 108, where distance 22
			// is within 25 and the monster goes idle.
			if (this.exp == -1 && this.state != 3
					&& this.noPendingEffects()) {
				if (this.targetX == this.y && this.targetY == this.z) {
					this.state = 0;
				} else {
					boolean reachedX = false;
					boolean reachedY = false;
					final int dx = Math.abs(this.y
							- this.targetX);
					final int dy = Math.abs(this.z
							- this.targetY);
					if (dx <= this.speed) {
						this.y = this.targetX;
						reachedX = true;
					}
					// The z snap needs the gap strictly below speed, while the y snap also accepts
					// equality.
					if (dy < this.speed) {
						this.z = this.targetY;
						reachedY = true;
					}
					// Landing on a solid tile teleports straight to the destination and ends the
					// walk.
					if (MapManager.isSolid(this.y, this.z)) {
						Sprites.spawnEffect(this.y, this.z,
								81);
						this.y = this.targetX;
						this.z = this.targetY;
						reachedX = true;
						reachedY = true;
						this.state = 0;
					}
					final int distance =
							MathUtil.distance(this.y,
									this.z, this.targetX,
									this.targetY);
					if ((reachedX && reachedY) || distance <= 25) {
						this.velY = 0;
						this.velX = 0;
						this.frameCount = 0;
						this.state = 0;
					} else if (this.y < this.targetX) {
						this.y += this.speed;
						this.direction = 3;
					} else if (this.y > this.targetX) {
						this.y -= this.speed;
						this.direction = 2;
					} else if (this.z > this.targetY) {
						this.z -= this.speed;
						this.direction = 1;
					} else if (this.z < this.targetY) {
						this.z += this.speed;
						this.direction = 0;
					}
					this.addEffectAt(this.targetX, this.targetY);
				}
			}
			switch (this.state) {
			// Idle: faces the target by comparing y coordinates, or with no target reacts to the
			// player within 80, then wanders once idleTicks exceeds idleLimit.
			case 0: {
				if (this.target != null && this.exp != -1
						&& this.aggressive) {
					if (this.y > this.target.y) {
						this.direction = 2;
					} else {
						this.direction = 3;
					}
					this.addEffectAt(this.target.y,
							this.target.z);
				}
				if (this.target == null) {
					if (this.aggressive) {
						if (MathUtil.distance(this, GameScreen.player) <= 80) {
							this.addEffectAt(GameScreen.player.y,
									GameScreen.player.z);
						}
					}
				}
				if (!this.aggressive) {
					break;
				}
				if (this.exp == -1) {
					break;
				}
				// Advances the shared random sequence; the drawn value is not used.
				Boss.rng.next(this.offsets.length - 1);
				++this.idleTicks;
				if (this.idleTicks <= this.idleLimit) {
					break;
				}
				if (this.targetIndex != -1) {
					break;
				}
				// The wander box is centred on spawn, or on the midpoint between monster and
				// target; spawn (200,100) with spread 20 gives y 180 to 220 and z 80 to 120.
				this.spread =
						(short) Constants.randomRange(16, 32);
				short minX =
						(short) (this.spawnX - this.spread);
				short maxX =
						(short) (this.spawnX + this.spread);
				short minY =
						(short) (this.spawnY - this.spread);
				short maxY =
						(short) (this.spawnY + this.spread);
				if (this.target != null) {
					minX =
							(short) ((this.y + this.target.y)
									/ 2 - this.spread);
					maxX =
							(short) ((this.y + this.target.y)
									/ 2 + this.spread);
					minY =
							(short) ((this.z + this.target.z)
									/ 2 - this.spread);
					maxY =
							(short) ((this.z + this.target.z)
									/ 2 + this.spread);
				}
				byte dir =
						(byte) Boss.rng.next(4);
				// A repeat of the last direction is turned into its opposite: 2 and 3 swap, as do
				// 0 and 1.
				if (this.lastDirection != -100) {
					if (this.lastDirection == dir) {
						if (dir == 2) {
							dir = 3;
						} else if (dir == 3) {
							dir = 2;
						} else if (dir == 1) {
							dir = 0;
						} else if (dir == 0) {
							dir = 1;
						}
					}
				}
				// Directions 2 and 3 aim at the left or right edge of the box, 1 at 15 above the
				// top edge, 0 at the bottom edge.
				if (dir == 2) {
					this.waypointX = minX;
					this.waypointY = this.z;
				} else if (dir == 3) {
					this.waypointX = maxX;
					this.waypointY = this.z;
				} else if (dir == 1) {
					this.waypointX = this.y;
					this.waypointY = (short) (minY - 15);
				} else if (dir == 0) {
					this.waypointX = this.y;
					this.waypointY = maxY;
				}
				final short step = this.speed;
				final short goalY = this.waypointY;
				final short goalX = this.waypointX;
				// walk toward the goal step by step and stop in front of the first solid tile
				int[] path;
				// Walks from the current position toward the goal in steps of speed and stops in
				// front of the first solid tile, clamping to the goal. For direction 3 from 180
				// toward 220 at speed 8 with a solid tile at 196: 188 is clear, 196 is solid, so
				// the waypoint becomes 188.
				search: {
					if (dir == 1) {
						int current = this.z;
						int scan = this.z;
						while (true) {
							if (scan <= goalY) {
								if (current < goalY) {
									current = goalY;
								}
								path = new int[] {
										this.y, current
								};
								break;
							}
							if (MapManager.isSolid(goalX, current - step)) {
								path = new int[] {
										goalX, current
								};
								break;
							}
							current -= step;
							scan -= step;
						}
					} else if (dir == 0) {
						int current = this.z;
						for (int scan = this.z; scan < goalY; scan += step) {
							if (MapManager.isSolid(goalX, current + step)) {
								path = new int[] {
										goalX, current
								};
								break search;
							}
							current += step;
						}
						if (current > goalY) {
							current = goalY;
						}
						path = new int[] {
								this.y, current
						};
					} else if (dir == 2) {
						int current = this.y;
						for (int scan = this.y; scan > goalX; scan -= step) {
							if (MapManager.isSolid(current - step, goalY)) {
								path = new int[] {
										current, goalY
								};
								break search;
							}
							current -= step;
						}
						if (current < goalX) {
							current = goalX;
						}
						path = new int[] {
								current, this.z
						};
					} else if (dir == 3) {
						int current = this.y;
						for (int scan = this.y; scan < goalX; scan += step) {
							if (MapManager.isSolid(current + step, goalY)) {
								path = new int[] {
										current, goalY
								};
								break search;
							}
							current += step;
						}
						if (current > goalX) {
							current = goalX;
						}
						path = new int[] {
								current, this.z
						};
					} else {
						// Any direction outside 0 to 3 uses the goal as given.
						path = new int[] {
								goalX, goalY
						};
					}
				}
				final int[] coords = path;
				this.waypointX = (short) coords[0];
				this.waypointY = (short) coords[1];
				// The move is committed only when no layer-0 unit sits near the waypoint and the
				// current tile is not solid; otherwise idleTicks stays above the limit and a new
				// waypoint is tried next tick.
				if (isPathClear(this.waypointX,
						this.waypointY)
						&& !MapManager.isSolid(
								this.y, this.z)) {
					this.direction = dir;
					this.state = 2;
					this.idleTicks = 0;
					this.lastDirection =
							dir;
				}
				// Standing on a solid tile sends the monster back to spawn in state 7.
				if (MapManager
						.isSolid(this.y, this.z)) {
					this.state = 7;
					break;
				}
				break;
			}
			// States 2 and 7 only move aggressive monsters; frameCount cycles 0 to 6 as a walk
			// timer.
			case 2:
			case 7:
				if (this.aggressive) {
					++this.frameCount;
					if (this.frameCount > 6) {
						this.frameCount = 0;
					}
					if (this.targetIndex >= 0) {
						this.moveToWaypoint();
					} else if (this.state == 7) {
						this.moveTo(this.spawnX,
								this.spawnY);
					} else if (this.state == 2) {
						this.moveToWaypoint();
					}
					break;
				}
				break;
			case 3: {
				this.updateAttack();
				break;
			}
			// Holds for six ticks, then returns to state 0 unless kind is 4 or 5, which stay in
			// state 4.
			case 4: {
				++this.frameCount;
				if (this.frameCount > 5) {
					this.frameCount = 0;
					if (this.kind != 4
							&& this.kind != 5) {
						this.state = 0;
					}
				}
				break;
			}
			// Knocked state: frame 3, drifting by a velocity that halves each tick, so 8 moves 8,
			// 4, 2, 1, then stops, while markHit runs the blink or dash.
			case 5: {
				this.frame = 3;
				++this.frameCount;
				this.y += this.velX;
				this.z += this.velY;
				this.velX >>= 1;
				this.velY >>= 1;
				this.markHit();
				break;
			}
			// Approaches homeX, homeY at speed, snapping within twice speed, then turns to the
			// target and starts attacking.
			case 6:
				if (this.target != null) {
					final short homeY = this.homeY;
					final short homeX = this.homeX;
					if (this.noPendingEffects() && this.exp != -1) {
						boolean reachedX = false;
						boolean reachedY = false;
						final int dx = Math.abs(this.y
								- homeX);
						final int dy = Math.abs(this.z
								- homeY);
						if (dx <= this.speed << 1) {
							this.y = homeX;
							reachedX = true;
						}
						if (dy < this.speed << 1) {
							this.z = homeY;
							reachedY = true;
						}
						// Standing on a solid tile as a non-friendly monster, or a kind-0 monster
						// more than 80 away on either axis, teleports diagonally beside the
						// approach point.
						if (((MapManager.isSolid(
								this.y, this.z) && !this
								.isFriendly())
								|| ((dx >= 80 || dy >= 80) && this.kind == 0))) {
							Sprites.spawnEffect(this.y,
									this.z, 81);
							int offX = 16;
							int offY = -16;
							if (MainCanvas.tickCounter % 2 == 0) {
								offX = -16;
								offY = 16;
							}
							this.y =
									(short) (homeX + offX);
							this.z =
									(short) (homeY + offY);
							reachedX = true;
							reachedY = true;
						}
						// Kinds 2 and 3 count as arrived once either axis is within 70.
						if ((this.kind == 2 || this.kind == 3)
								&& (dx <= 70 || dy <= 70)) {
							reachedY = true;
							reachedX = true;
						}
						if ((dx <= 10 && dy <= 10) || (reachedX && reachedY)) {
							if (this.y > this.target.y) {
								this.direction = 2;
							}
							else {
								this.direction = 3;
							}
							this.velY = 0;
							this.velX = 0;
							this.frameCount = 0;
							this.state = 3;
							this.frame = 0;
							if (this.target != null) {
								this.direction =
										MathUtil
												.directionTo(
														this,
														this.target);
							}
							this.lastDirection =
									this.direction;
						} else if (this.y < homeX) {
							this.y += this.speed;
							this.direction = 3;
						} else if (this.y > homeX) {
							this.y -= this.speed;
							this.direction = 2;
						} else if (this.z > homeY) {
							this.z -= this.speed;
							this.direction = 1;
						} else if (this.z < homeY) {
							this.z += this.speed;
							this.direction = 0;
						}
						this.addEffectAt(homeX, homeY);
					}
				}
				break;
			// Dead state: clears the selection when the player is idle. Monsters with exp -1 or -2
			// outside map 39, or with AI disabled, are marked finished; the rest respawn once
			// deathTime has passed.
			case 8:
				if (MainCanvas.playScreen.selectedUnit != null) {
					if (MainCanvas.playScreen.selectedUnit == this) {
						if (GameScreen.player.state == 0) {
							MainCanvas.playScreen.selectedUnit =
									null;
						}
					}
				}
				if (this.exp != -1
						&& this.exp != -2
						|| MapManager.isMap39()) {
					if (!this.aiEnabled) {
						super.finished = true;
						return;
					}
					if (this.deathTime - Platform.currentTimeMillis() < 0L
							&& this.aiEnabled) {
						this.respawn();
					}
					break;
				} else {
					super.finished = true;
					return;
				}
			// Teleports diagonally 16 beside the target, the corner chosen by tick parity, then
			// attacks.
			case 11:
				Sprites.spawnEffect(this.y, this.z, 81);
				int offX = 16;
				int offY = -16;
				if (MainCanvas.tickCounter % 2 == 0) {
					offX = -16;
					offY = 16;
				}
				this.y =
						(short) (this.target.y + offX);
				this.z =
						(short) (this.target.z + offY);
				this.state = 3;
				break;
			// Teleports back to the position saved before a kind-1 teleport and goes idle.
			case 12:
				Sprites.spawnEffect(this.y, this.z, 81);
				this.y = returnX;
				this.z = returnY;
				this.state = 0;
				break;
			}
			// Outside states 1, 5 and 8 a push from aimAt moves the monster and decays by 1 per
			// tick; a solid tile cancels it. A push of 6 moves 6, 5, 4, 3, 2 and 1, 21 units in
			// all.
			if (this.state != 8) {
				if (this.state != 1) {
					if (this.state != 5) {
						final int nextX = this.y + super.pushX;
						final int nextY = this.z + super.pushY;
						final int prevPushX = super.pushX;
						final int prevPushY = super.pushY;
						if (!MapManager.isSolid(nextX, nextY)) {
							this.y += super.pushX;
							this.z += super.pushY;
						} else {
							super.pushX = 0;
							super.pushY = 0;
						}
						if (super.pushX > 0) {
							--super.pushX;
						}
						if (super.pushX < 0) {
							++super.pushX;
						}
						if (super.pushY > 0) {
							--super.pushY;
						}
						if (super.pushY < 0) {
							++super.pushY;
						}
						if (super.pushX == 0 && super.pushY == 0) {
							// The push has just run out this tick, so the monster walks back to
							// the position saved by aimAt.
							if (prevPushX != 0 || prevPushY != 0) {
								// push has run out: head back to where it started
								this.setTargetPos(this.lastX, this.lastY);
							}
						}
					}
				}
			}
			updateEffects();
			// In auto mode, running out of time outside states 1, 5 and 8 starts the dead state
			// with a delay of exp milliseconds.
			if (GameScreen.autoMode) {
				if (this.timeLeft <= 0
						&& this.state != 5 && this.state != 1 && this.state != 8) {
					this.dying = false;
					this.hitCount = 0;
					this.frameCount = 0;
					if (this.state != 8) {
						this.state = 8;
						this.deathTime = System.currentTimeMillis() + this.exp;
						this.dying = true;
					}
				}
			}
		} catch (Exception ex3) {
		}
		super.update();
	}

	// steps toward the waypoint picked while idling
	private void moveToWaypoint() {
		// Monsters with pending effects or exp -1 stay put, as do non-aggressive ones.
		if (!this.noPendingEffects() || this.exp == -1) {
			return;
		}
		if (!this.aggressive) {
			return;
		}
		final short waypointY = this.waypointY;
		final short waypointX = this.waypointX;
		if (!this.noPendingEffects()) {
			return;
		}
		// A waypoint with 0 on either axis is treated as unset and sends the monster back to idle.
		if (waypointX == 0 || waypointY == 0) {
			this.state = 0;
			return;
		}
		if (this.exp == -1) {
			return;
		}
		boolean reachedX = false;
		boolean reachedY = false;
		final int dx = Math.abs(this.y
				- waypointX);
		final int dy = Math.abs(this.z
				- waypointY);
		if (dx <= this.speed) {
			this.y = waypointX;
			reachedX = true;
		}
		if (dy < this.speed) {
			this.z = waypointY;
			reachedY = true;
		}
		if (MapManager.isSolid(this.y, this.z)
				&& !this.isFriendly()) {
			Sprites.spawnEffect(this.y, this.z, 81);
			int offX = 16;
			int offY = -16;
			if (MainCanvas.tickCounter % 2 == 0) {
				offX = -16;
				offY = 16;
			}
			this.y = (short) (waypointX + offX);
			this.z = (short) (waypointY + offY);
			reachedX = true;
			reachedY = true;
		}
		if (reachedX && reachedY) {
			this.velY = 0;
			this.velX = 0;
			this.frameCount = 0;
			this.state = 0;
			if (this.target != null) {
				if (this.y > this.target.y) {
					this.direction = 2;
				}
				else {
					this.direction = 3;
				}
			}
			// A longer pause of 50 to 70 ticks follows reaching a waypoint, against 10 to 20 after
			// spawning.
			this.idleLimit = Constants.randomRange(50, 70);
			if (this.target != null) {
				this.direction = MathUtil.directionTo(this, this.target);
			}
		} else if (this.y < waypointX) {
			this.y += this.speed;
			this.direction = 3;
		}
		else if (this.y > waypointX) {
			this.y -= this.speed;
			this.direction = 2;
		}
		else if (this.z > waypointY) {
			this.z -= this.speed;
			this.direction = 1;
		}
		else if (this.z < waypointY) {
			this.z += this.speed;
			this.direction = 0;
		}
		this.addEffectAt(waypointX, waypointY);
	}

	/**
	 * Loads a spawn record: mana and strength are both the spawn point and the starting position,
	 * replacing the y and w values read just before, and timestamp sets both timeLeft and maxTime.
	 * A record with no time left starts the monster dead in state 8.
	 */
	public final void applySpawn(
			final PlayerState entitySpawn) {
		this.exp = entitySpawn.exp;
		this.spawnX = entitySpawn.mana;
		this.spawnY = entitySpawn.strength;
		this.originX = entitySpawn.mana;
		this.originY = entitySpawn.strength;
		this.y = entitySpawn.y;
		this.z = entitySpawn.w;
		Boss.rng.next(10);
		this.maxTime = this.timeLeft = entitySpawn.timestamp;
		this.level = entitySpawn.level;
		this.frameCount = 0;
		this.velX = 0;
		this.velY = 0;
		this.hitHeight = entitySpawn.h;
		this.hasTarget = true;
		this.y = entitySpawn.mana;
		this.z = entitySpawn.strength;
		this.targetX = this.y;
		this.targetY = this.z;
		this.deadOnSpawn = entitySpawn.dead;
		this.job = entitySpawn.job;
		super.dead = entitySpawn.visible;
		// Jobs 3 and 1 append a suffix to the name from the template, so a repeated spawn does not
		// stack suffixes.
		if (this.job == 3) {
			this.name =
					new StringBuffer().append(this.baseName)
							.append(" ").append(Strings.labelThree)
							.toString();
		}
		if (this.job == 1) {
			this.name =
					new StringBuffer().append(this.baseName)
							.append(" ").append(Strings.labelOne)
							.toString();
		}
		if (this.timeLeft <= 0) {
			this.timeLeft = 0L;
			this.state = 8;
			this.deathTime = System.currentTimeMillis() + this.exp;
			this.dying = true;
		}
		this.weaponType = entitySpawn.gender;
		this.labelOffset = entitySpawn.agility;
		this.label = entitySpawn.name;
	}

	/**
	 * Steps toward a point as the other walkers do, but gives up when a layer-0 unit is near the
	 * destination, then pauses 20 to 30 ticks. facing and mirror follow the movement direction;
	 * weaponType 3 uses facing 2 sideways.
	 */
	public final void moveTo(final int destX, final int destY) {
		boolean reachedX = false;
		boolean reachedY = false;
		final int dx = Math.abs(this.y - destX);
		final int dy = Math.abs(this.z - destY);
		if (dx <= this.speed) {
			this.y = (short) destX;
			reachedX = true;
		}
		if (dy < this.speed) {
			this.z = (short) destY;
			reachedY = true;
		}
		if ((reachedX && reachedY) || !isPathClear(destX, destY)) {
			this.velY = 0;
			this.velX = 0;
			this.frameCount = 0;
			this.state = 0;
			this.idleLimit = Constants.randomRange(20, 30);
		} else if (this.y < destX) {
			this.y += this.speed;
			this.direction = 3;
		} else if (this.y > destX) {
			this.y -= this.speed;
			this.direction = 2;
		} else if (this.z > destY) {
			this.z -= this.speed;
			this.direction = 1;
		} else if (this.z < destY) {
			this.z += this.speed;
			this.direction = 0;
		}
		this.facing = (byte) ((this.z > destY) ? 1
				: 0);
		this.mirror = (byte) (this.y - destX > 0 ? 0 : 2);
		this.mirror = 0;
		if (this.direction == 3) {
			this.mirror = 2;
			if (this.weaponType == 3) {
				this.facing = 2;
			}
		} else if (this.direction == 2) {
			if (this.weaponType == 3) {
				this.facing = 2;
			}
		} else if (this.direction == 0) {
			this.facing = 0;
		} else if (this.direction == 1) {
			this.facing = 1;
		}
	}

	/**
	 * Ignored in states 1, 3, 5 and 8; asking for the current target position just goes idle, and
	 * a new one is taken only when no effects are pending.
	 */
	public final void setTargetPos(final short x, final short y) {
		if (this.state != 8 && this.state != 1 && this.state != 5 && this.state != 3) {
			if (this.targetX == x && this.targetY == y) {
				this.state = 0;
				return;
			}
			if (this.noPendingEffects()) {
				this.targetX = x;
				this.targetY = y;
				this.state = 2;
			}
		}
	}

	public final boolean canBeAttacked() {
		return true;
	}

	/**
	 * Returns the state field, not level.
	 */
	public final int getLevel() {
		return this.state;
	}

	/**
	 * Makes the monster aggressive again and clears its stuck counter.
	 */
	public final void markDone() {
		this.aggressive = true;
		this.stuckTicks = 0;
	}

	public final String getDisplayName() {
		return this.name;
	}

	public final void disableAi() {
		this.aiEnabled = false;
	}

	/**
	 * A dead or timed-out monster is respawned first. The first entry becomes target, so target
	 * must be non-null afterwards, since its coordinates are read; positive exp starts an approach
	 * to a point 16 off the target on each axis.
	 */
	public final void setTargets(final ItemList targets) {
		if (this.timeLeft <= 0 || this.state == 1 || this.state == 5
				|| this.state == 8) {
			this.respawn();
		}
		this.targets = targets;
		Entity first;
		if ((first = (Entity) this.targets.get(0)) != null) {
			this.target = first;
		}
		this.direction = MathUtil.directionTo(this, this.target);
		this.addEffectAt(this.target.y, this.target.z);
		if (this.exp > 0) {
			this.state = 6;
			this.homeX =
					(short) (this.target.y + (Constants.randomBelow(10) < 5 ? 16
							: -16));
			this.homeY =
					(short) (this.target.z + (Constants.randomBelow(10) < 5 ? 16
							: -16));
		}
	}

	/**
	 * Does nothing while stunned. In place, hitCount counts down with visible on even counts and
	 * off on odd ones, a blink of ten ticks that ends in state 8 unless exp is -1. With a dash,
	 * the monster moves by dashX, dashY each tick and the countdown starts once elapsed reaches
	 * dashDuration.
	 */
	public final void markHit() {
		if (this.stunTicks <= 0) {
			this.clearEffects();
			if (this.moveMode == 0) {
				--this.hitCount;
				if (this.hitCount > 0) {
					if (this.hitCount % 2 == 0) {
						this.visible = true;
					}
					else {
						this.visible = false;
					}
				}
				if (this.hitCount <= 0) {
					if (this.exp != -1) {
						if (this.state != 8) {
							this.state = 8;
							this.deathTime = System.currentTimeMillis() + this.exp;
							Sprites.spawnEffect(this.y, this.z,
									81);
							this.dying = true;
						}
					}
				}
			} else if (this.moveMode > 0) {
				++this.elapsed;
				if (!this.dying) {
					this.y += this.dashX;
					this.z += this.dashY;
					if (this.elapsed >= this.dashDuration) {
						--this.hitCount;
						if (this.hitCount > 0) {
							if (this.hitCount % 2 == 0) {
								this.visible = true;
							}
							else {
								this.visible = false;
							}
						}
						if (this.hitCount <= 0) {
							if (this.exp != -1) {
								if (this.state != 8) {
									this.state = 8;
									this.deathTime = System.currentTimeMillis() + this.exp;
									Sprites.spawnEffect(this.y,
											this.z, 81);
									this.dying = true;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the array, so later changes by the caller do not reach the stored damages.
	 */
	public final void setDamages(final int[] array) {
		this.damages = new int[array.length];
		for (int i = 0; i < this.damages.length; ++i) {
			this.damages[i] = array[i];
		}
	}

	/**
	 * Skipped for monsters that ignore the player, kinds 4 and 5, non-aggressive ones, ones with
	 * effects pending, a null entity, or state 6. Within 80 of spawn it saves the position, enters
	 * state 4 and pushes away from the entity: from (100,100) with the entity at (90,100) the push
	 * is 30, halved to 15, 7 and 3, then boosted to 7.
	 */
	public final void aimAt(final Entity entity) {
		if (this.ignoresPlayer || this.kind == 5 || this.kind == 4) {
			return;
		}
		if (!this.aggressive) {
			return;
		}
		if (!this.noPendingEffects()) {
			return;
		}
		if (entity == null) {
			return;
		}
		if (this.state == 6) {
			return;
		}
		if (MathUtil.distance(this.spawnX, this.spawnY,
				this.y, this.z) <= 80) {
			this.lastX = this.y;
			this.lastY = this.z;
			this.state = 4;
			super.pushX = (short) ((this.y - entity.y) * 3);
			super.pushY = (short) ((this.z - entity.z) * 3);
			while (super.pushX > 4 || super.pushY > 4 || super.pushX < -4 || super.pushY < -4) {
				super.pushX >>= 1;
				super.pushY >>= 1;
			}
			// Auto mode pushes only from the player; otherwise a push from the player is boosted
			// only within 32, and pushes from anything else are always boosted.
			if (GameScreen.autoMode) {
				if (entity != GameScreen.player) {
					super.pushX = 0;
					super.pushY = 0;
				} else {
					if (super.pushX > 0) {
						super.pushX += 4;
					}
					if (super.pushX < 0) {
						super.pushX -= 4;
					}
					if (super.pushY > 0) {
						super.pushY += 4;
					}
					if (super.pushY < 0) {
						super.pushY -= 4;
					}
				}
			} else if (entity == GameScreen.player) {
				if (Constants.isWithin(this, GameScreen.player, 32)) {
					if (super.pushX > 0) {
						super.pushX += 4;
					}
					if (super.pushX < 0) {
						super.pushX -= 4;
					}
					if (super.pushY > 0) {
						super.pushY += 4;
					}
					if (super.pushY < 0) {
						super.pushY -= 4;
					}
				}
			} else {
				if (super.pushX > 0) {
					super.pushX += 4;
				}
				if (super.pushX < 0) {
					super.pushX -= 4;
				}
				if (super.pushY > 0) {
					super.pushY += 4;
				}
				if (super.pushY < 0) {
					super.pushY -= 4;
				}
			}
		}
	}

	public final byte getMode() {
		return this.job;
	}

	/**
	 * Non-aggressive monsters count as busy, which stops them walking and attacking.
	 */
	public final boolean noPendingEffects() {
		return this.aggressive && super.noPendingEffects();
	}

	/**
	 * Restores a living, idle monster at its spawn point with full time, no target and cleared
	 * dash, blink and offset state.
	 */
	private void respawn() {
		this.clearEffects();
		super.finished = false;
		this.dying = false;
		this.visible = true;
		this.stunTicks = -1;
		this.direction = (byte) Boss.rng.next(4);
		this.idleLimit =
				Constants.randomRange(10, 20);
		this.state = 0;
		this.idleTicks = 0;
		this.deathTime = 0L;
		this.velY = 0;
		this.velX = 0;
		this.frameCount = 0;
		this.timeLeft = this.maxTime;
		this.yOffset = 0;
		this.dashY = 0;
		this.dashX = 0;
		this.elapsed = 0;
		this.targetX = this.y;
		this.targetY = this.z;
		this.frameCount = 0;
		this.dashX = 0;
		this.dashY = 0;
		this.elapsed = 0;
		this.dying = false;
		this.hitCount = 0;
		this.visible = true;
		this.targetX = this.spawnX;
		this.y = this.targetX;
		this.targetY = this.spawnY;
		this.z = this.targetY;
		this.target = null;
	}

	/**
	 * Type 88 is removed from the unit list at once. Monsters with exp -1 or -2 are just marked
	 * finished. Without a killer the monster enters state 8 straight away; with one it is knocked
	 * into state 5 with a random moveMode, 0 for an in-place blink and otherwise a dash.
	 */
	public final void onDeath(final Entity entity) {
		this.clearEffects();
		this.timeLeft = 0L;
		if (this.typeId == 88) {
			GameScreen.dialogTarget = null;
			GameScreen.gameOver = false;
			MainCanvas.playScreen.units.remove(this);
			MainCanvas.playScreen.selectedUnit = null;
			return;
		}
		if (MainCanvas.playScreen.selectedUnit != null
				&& MainCanvas.playScreen.selectedUnit
						.equals(this)) {
			MainCanvas.playScreen.selectedUnit =
					null;
		}
		if (this.exp != -1 && this.exp != -2) {
			if (entity == null) {
				this.dying = true;
				Sprites.spawnEffect(this.y, this.z, 81);
				this.state = 8;
				this.deathTime = Platform.currentTimeMillis() + this.exp;
			} else {
				this.moveMode = (byte) Constants.randomBelow(3);
				this.state = 5;
				if (this.moveMode == 0) {
					this.hitCount = 10;
				} else if (this.moveMode > 0) {
					this.dying = false;
					this.elapsed = 0;
					this.dashX = this.y - entity.y << 1;
					this.dashY = this.z - entity.z << 1;
					this.dashX = (this.dashX << 1) / 3;
					this.dashY = (this.dashY << 1) / 3;
					this.dashY = 0;
					// Angle of the vector from the attacker to the monster, so the dash carries it
					// away from the attacker.
					final int angleOf =
							MathUtil.angle(this.y
									- entity.y, this.z
									- entity.z);
					final int randomRange =
							Constants.randomRange(5, 8);
					// The shift by 10 divides by 1024, so the dash step per tick is the 5..8 speed
					// scaled by cos/sin of the angle away from the attacker.
					this.dashX = randomRange * MathUtil.cos(angleOf) >> 10;
					this.dashY = randomRange * MathUtil.sin(angleOf) >> 10;
					// Lifts the drawn body by 3 to 6 pixels during the dash.
					this.yOffset = Constants.randomRange(3, 6);
					this.hitCount = 10;
					// The dash lasts five ticks before the ten-tick blink begins.
					this.dashDuration = 5;
				}
			}
			if (MainCanvas.playScreen.selectedUnit != null
					&& MainCanvas.playScreen.selectedUnit.equals(this)) {
				MainCanvas.playScreen.selectedUnit =
						null;
			}
		} else {
			super.finished = true;
		}
	}

	/**
	 * Returns level.
	 */
	public final int getRespawnDelay() {
		return this.level;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Zeroes the remaining time; monsters with exp -1 or -2 are marked finished, and stunTicks
	 * keeps the dead monster drawn while it counts down.
	 */
	public final void setCooldown(final int stunTicks) {
		this.timeLeft = 0L;
		if (this.exp == -1 || this.exp == -2) {
			super.finished = true;
		}
		this.stunTicks = stunTicks;
	}

	/**
	 * False when any layer-0 unit passes the 32-unit area test against the point, using the unit's
	 * position shifted back by 16 on both axes.
	 */
	private static boolean isPathClear(final int x, final int y) {
		for (int i = 0; i < MainCanvas.playScreen.units.size(); ++i) {
			final Entity entity;
			if ((entity =
					(Entity) MainCanvas.playScreen.units
							.get(i)) != null) {
				if (entity.layer == 0) {
					if (Constants.isWithinArea(entity.y - 16, entity.z - 16,
							x, y, 32)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Dead and knocked states, 1, 5 and 8, cannot be attacked.
	 */
	public final boolean isAttackable() {
		return this.state != 1 && this.state != 5 && this.state != 8;
	}

	public final int getWidth() {
		return this.width;
	}

	/**
	 * Uses the live position only while a target is set, otherwise the spawn point.
	 */
	public final int getDrawY() {
		if (this.target != null) {
			return this.z;
		}
		return this.spawnY;
	}

	public final int getDrawX() {
		if (this.target != null) {
			return this.y;
		}
		return this.spawnX;
	}
}
