/*
 * The local player actor, plus static quick-slot and settings state. tick expires the actor at
 * zero hp. It sends a type-4 position packet, x then y as shorts, once syncPending is false and
 * GameScreen.lastInputTime has passed. It also walks pathSteps one tile at a time whenever the
 * actor is within 3 units of its target. Static methods build the five QuickSlot entries, load or
 * reset Settings, copy settings into MainCanvas.particles, and clear slots whose skill or code
 * goes away. canTarget decides targeting from teams, sides, roles and types.
 */
package unnamed;

import code.main.MainCanvas;

public final class Player extends Actor {
	private boolean dragPending;
	private boolean pointerHeld;
	/**
	 * Five entries, built by initSlots or resetSlots. One of these must run before
	 * releaseSlotsById, clearSlotsByCode or refreshSlotStates.
	 */
	public static QuickSlot[] slots;
	public static long lastSaveTime;
	public static long saveInterval;
	public static String[] labels;
	public static MenuHandler activeMenu;
	public static short selectedSlot;
	public ItemList pathQueue;
	public static boolean paused;
	public static byte minEnergy;
	public boolean syncPending;
	/**
	 * Item type for each slot index. refreshSlotStates reads only the first five.
	 */
	private static byte[] slotTypes;

	static {
		new ItemList();
		new ItemList();
		new KeyValueStore();
		activeMenu = null;
		selectedSlot = -1;
		paused = false;
		minEnergy = 40;
		slotTypes = new byte[] { 0, 1, 2, 1, 2, 1 };
	}

	public Player() {
		new ItemList();
		new ItemList();
		this.pathQueue = new ItemList();
		this.syncPending = false;
		this.moveTimer = 60;
		this.facing = 0;
		this.halfTile = 7;
		// syncPending ends up true, so tick sends no position until it is set false.
		this.syncPending = true;
	}

	/**
	 * A new login starts the player afresh: no path, no target lock, standing, and no position
	 * report until it moves.
	 */
	public final void reset() {
		this.pathSteps = null;
		this.pathIndex = 0;
		this.pathQueue.clear();
		this.clearTarget();
		this.state = 0;
		this.syncPending = true;
	}

	/**
	 * percentTenths holds tenths of a percent: 457 gives "45.7%".
	 */
	public final String getPercentText() {
		return (new StringBuffer()).append(this.percentTenths / 10)
				.append(".").append(this.percentTenths % 10).append("%")
				.toString();
	}

	public static void initSlots() {
		slots = new QuickSlot[5];

		for (int i = 0; i < 5; ++i) {
			slots[i] = new QuickSlot(i);
		}

		if (!GameScreen.autoMode) {
			Settings.load();
			Settings.apply();
		}

	}

	public static void resetSlots() {
		slots = new QuickSlot[5];

		for (int i = 0; i < 5; ++i) {
			slots[i] = new QuickSlot(i);
		}

		// After the rebuild, only slot 0 is activated, with type 0 and false.
		slots[0].activate(0, false);
		Settings.reset();
	}

	public static void applySettings() {
		MainCanvas.particles.toggleStates[0] = Settings
				.getInt(Settings.FLAG_SOUND) == 1;
		MainCanvas.particles.toggleStates[1] = Settings
				.getInt(Settings.FLAG_MUSIC) == 1;
		MainCanvas.particles.toggleStates[3] = Settings
				.getInt(Settings.FLAG_VIBRATE) == 1;
		MainCanvas.particles.toggleStates[6] = Settings.getInt(Settings.KEY_EXTRA) == 1;
		MainCanvas.particles.musicLevel = Settings.getInt(Settings.COUNT_SETTING);
		// A stored level of 0 or below falls back to 5, here and for sfxLevel.
		if (MainCanvas.particles.musicLevel <= 0) {
			MainCanvas.particles.musicLevel = 5;
		}

		MainCanvas.particles.sfxLevel = Settings
				.getInt(Settings.DURATION_SETTING);
		if (MainCanvas.particles.sfxLevel <= 0) {
			MainCanvas.particles.sfxLevel = 5;
		}

	}

	public static void refreshSlotStates() {
		for (int i = 0; i < 5; ++i) {
			StageData slotDef = (StageData) GameScreen.itemDefs
					.get(slotTypes[i]);
			boolean isActive = false;
			if (slotDef != null) {
				// A slot is active only when its definition's state equals StageData.kindFirst.
				// Slots with no definition are not touched.
				if (slotDef.state == StageData.kindFirst) {
					isActive = true;
				}

				slots[i].activate(slotTypes[i], isActive);
			}
		}

	}

	public final void tick() {
		super.tick();
		if (this.hp <= 0 && this.state != 3) {
			this.expire();
		}

		if (Platform.currentTimeMillis() - GameScreen.lastInputTime >= 0L
				&& !this.syncPending) {
			// Each send pushes the deadline maxEnergy ahead. syncPending then becomes true, so a
			// single packet goes out per clearing of the flag.
			GameScreen.lastInputTime = Platform.currentTimeMillis()
					+ GameScreen.maxEnergy;
			PacketSender sender = PacketSender.getInstance();
			short y = this.posY;
			short x = this.posX;
			// Reports the current position to the server
			if (x != 0 || y != 0) {
				RecordBuffer packet = PacketSender.createPacket((byte) 4);

				try {
					packet.getWriter().writeShort(x);
					packet.getWriter().writeShort(y);
					sender.connection.send(packet);
					// Any exception while writing or sending is ignored, and syncPending is still
					// set.
					packet.close();
				} catch (Exception ignored) {
				}
			}

			this.syncPending = true;
		}

		if (this.pathSteps != null) {
			Player self = this;
			if (MathUtil.abs(this.posX - this.targetX) <= 3
					&& MathUtil
							.abs(this.posY - this.targetY) <= 3) {
				// Each step packs the tile column in the high byte and the row in the low byte
				for (int i = this.pathSteps.length - 1 - this.pathIndex; i >= 0; --i) {
					if (self.pathSteps[i] > 0) {
						// Example: step 0x0305 with grid origin (10, 20) gives tile (13, 25). With
						// halfTile 7, the target is (13*16+7, 25*16+7) = (215, 407).
						byte tileX = (byte) (GameScreen.gridOriginX + (self.pathSteps[i] >> 8));
						byte tileY = (byte) (GameScreen.gridOriginY + (self.pathSteps[i] & 255));
						self.moveTo(
								(short) (((tileX << 4) + self.halfTile)),
								(short) (((tileY << 4) + self.halfTile)));
						self.pathSteps[i] = -1;
						++self.pathIndex;
						break;
					}
					// If no positive step is found down to index 0, the path is finished and
					// dropped.
					if (i == 0) {
						self.pathSteps = null;
						self.pathIndex = 0;
						break;
					}
				}
			}

			this.dragPending = false;
		}

		// An idle state drops whatever path remains.
		if (this.state == 0 && this.pathSteps != null) {
			this.pathSteps = null;
		}

		if (MainCanvas.instance.hasPointerEvents()
				&& GameScreen.mapStatus != 2) {
			if (this.pointerHeld && this.state == 1) {
				if (Math
						.abs(this.posX - this.lastPointerX) < 16) {
					Math.abs(this.posY - this.lastPointerY);
				}
			}

			if (this.state == 1) {
				this.pointerHeld = true;
				return;
			}

			this.pointerHeld = false;
		}

	}

	public final boolean isAlive() {
		return true;
	}

	public final boolean canTarget(Entity target) {
		// Checks run in order. Finished targets are accepted. Inactive targets, the player itself,
		// and any target while MapManager.loaded is set are refused.
		if (target.isFinished()) {
			return true;
		} else if (!target.isActive()) {
			return false;
		} else if (target.equals(this)) {
			return false;
		} else if (MapManager.loaded) {
			return false;
		} else if (this.team != 0 && this.team != 6) {
			// Type 5 and stunned targets are refused before sides are compared.
			if (target.getType() == 5) {
				return false;
			} else if (target.isStunned()) {
				return false;
			} else {
				// Side 0: targets in team 0 or 6 are accepted. Otherwise, role 3 is refused, and
				// only a player team of 1–5 against a different target team of 1–5 is accepted.
				if (target.side == 0) {
					if (this.team != 0 && target.getTeam() != 0) {
						if (target.getTeam() != 0
								&& target.getTeam() != 6) {
							if (target.getRole() == 3) {
								return false;
							}

							if (this.team == 6) {
								return false;
							}

							if (this.team == -1
									&& target.getTeam() != 0
									&& target.getTeam() != 6) {
								return false;
							}

							if (this.team != -1 && this.team != 0
									&& this.team != 6) {
								if (this.team == target.getTeam()
										|| target.getTeam() == -1) {
									return false;
								}
							}

							if (this.team > 0 && this.team <= 5
									&& target.getTeam() > 0
									&& target.getTeam() <= 5
									&& this.team != target
											.getTeam()) {
								return true;
							}

							if (this.team > 0 && this.team <= 5
									&& target.getTeam() > 0
									&& target.getTeam() <= 5
									&& this.team == target
											.getTeam()) {
								return false;
							}

							return false;
						}

						return true;
					}

					return true;
				} else if (target.side == 1) {
					return target.getType() != 6;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}

	public static void releaseSlotsById(int skillId) {
		// Frees each slot in state 1 bound to this skill index: the state goes to 0, and
		// skillIndex, boundSkill and cooldown go to -1.
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null && slots[i].state == 1
					&& slots[i].skillIndex == skillId) {
				slots[i].state = 0;
				slots[i].skillIndex = -1;
				slots[i].boundSkill = -1;
				slots[i].cooldown = -1;
			}
		}

	}

	public static void clearSlotsByCode(short code) {
		for (int i = 0; i < slots.length; ++i) {
			// Slots in state 2 whose level equals code go to state -1, with skillId, cooldown and
			// level set to -1.
			if (slots[i] != null && slots[i].state == 2
					&& slots[i].level == code) {
				slots[i].skillId = -1;
				slots[i].cooldown = -1;
				slots[i].level = -1;
				slots[i].state = -1;
			}
		}

	}

	public static boolean hasEnoughEnergy() {
		// Energy exactly at minEnergy passes, so 40 against the default 40 returns true.
		if (Actor.energy >= minEnergy) {
			return true;
		} else {
			return false;
		}
	}
}
