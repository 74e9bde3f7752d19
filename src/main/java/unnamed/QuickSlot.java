/*
 * Models one quick-use slot that is empty (state -1), holds a skill index (state 1) or is bound to
 * an inventory entry matched by icon id (state 2). activate and bindSkill fill the slot and set
 * its cooldown length. startCooldown and setDelay set the absolute times that isReady and
 * hasCharges test. draw renders the icon, an overlay and the countdown text. The charge count is
 * refreshed only inside draw, so hasCharges reflects the inventory as of the last draw. loadIcon
 * must run before draw for the overlay image to exist.
 */
package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class QuickSlot
{
	public byte state = (byte) -1;

	public byte skillIndex = (byte)-1;

	public short skillId;

	private static Image delayIcon = null;

	private boolean flag;

	public short boundSkill;

	public int cooldown;

	private int charges;

	private long readyTime;

	private long delayUntil;

	public byte level;

	private byte slotIndex;

	public static void loadIcon()
	{
		if (delayIcon == null)
		{
			delayIcon = MainCanvas.loadImage("/interface/delayskill.png");
		}
	}

	public QuickSlot(int slotIndex)
	{
		this.flag = false;
		this.state = (byte)-1;
		this.slotIndex = (byte)slotIndex;
	}

	public final void activate(int skillIndex, boolean flag)
	{
		if (Actor.skillLevels[skillIndex] > 0)
		{
			this.state = (byte)1;
			this.skillIndex = (byte)skillIndex;
			this.flag = flag;
			StageData stageData;
			// boundSkill takes the definition's level, which draw later offsets by SKILL_ICON_BASE
			// to pick the icon. The cost is read at the current level minus one, so level 1 reads
			// index 0.
			if ((stageData = (StageData)GameScreen.itemDefs.get(this.skillIndex)) != null
					&& Actor.skillLevels != null)
			{
				this.boundSkill = stageData.level;
				this.cooldown = stageData.getCost(Actor.skillLevels[this.skillIndex] - 1);
			}
			// The floor and the skill-0 override both apply after the lookup; a missing definition
			// keeps the previous cooldown, which is then floored. Example: a cost of 600 becomes
			// 1000, and skill 0 always ends at 100.
			if (this.cooldown < 1000)
			{
				this.cooldown = 1000;
			}
			if (this.skillIndex == 0)
			{
				this.cooldown = 100;
			}
		}
		else
		{
			MainCanvas.showOkDialog(Strings.cooldownMessage);
		}
	}

	public final void bindSkill(short boundSkill)
	{
		this.state = (byte)2;
		this.boundSkill = boundSkill;
		// The last matching entry wins. With no match, skillId and level keep their earlier
		// values.
		for (int i = 0; i < Actor.inventory.size(); i++)
		{
			Monster monster;
			if ((monster = (Monster)Actor.inventory.get(i)) != null && monster.iconId == this.boundSkill)
			{
				this.skillId = monster.id;
				this.level = (byte) monster.level;
			}
		}
		this.cooldown = 2000;
	}

	public final void reset()
	{
		this.skillId = (short)-1;
		// readyTime and delayUntil are not cleared, but after reset draw returns early, so no
		// countdown shows.
		this.cooldown = -1;
		this.level = (byte)-1;
		this.state = (byte)-1;
		this.boundSkill = (short)-1;
	}

	public final void draw(ScaledGraphics g, int x, int y, int extra)
	{
		try
		{
			if (this.state == (byte)-1)
			{
				return;
			}
			if (this.state == (byte)1)
			{
				ImageEntry icon;
				if ((icon = ImageCache.get((short)(this.boundSkill + Constants.SKILL_ICON_BASE)))
						!= null && icon.image != null)
				{
					if (MainCanvas.pointerEnabled)
					{
						g.drawScaledImage(icon.image, x, y, 0);
					}
					else
					{
						g.drawScaledImage(icon.image, x, y, 3);
					}
				}
				else if (MainCanvas.pointerEnabled)
				{
					// Without a cached icon, a placeholder strip cycles through 12 rows by tick:
					// tick 25 draws row 1.
					g.drawImageRegion(
							GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight,
							LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, x + 3, y + 4, 0
					);
				}
				else
				{
					g.drawImageRegion(
							GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight,
							LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, x, y + 1, 3
					);
				}
			}
			else if (this.state == (byte)2)
			{
				// Charges are recomputed from the inventory on every draw. With several matches,
				// the last match's quantity remains.
				this.charges = 0;
				for (int i = 0; i < Actor.inventory.size(); i++)
				{
					Monster monster;
					if ((monster = (Monster)Actor.inventory.get(i)) != null && monster.iconId == this.boundSkill)
					{
						ImageEntry icon = ImageCache.get(
								(short)(monster.iconId + Constants.MONSTER_ICON_BASE)
						);
						this.charges = 0;
						if (monster != null)
						{
							this.charges = monster.quantity;
						}
						if (MainCanvas.pointerEnabled)
						{
							Fonts.smallFont.drawText(
									g, String.valueOf(this.charges), x + 10, y + 20 - 1, 2, false);
							if (icon != null && icon.image != null)
							{
								g.drawScaledImage(icon.image, x + 5, y + 3, 0);
							}
							else
							{
								g.drawImageRegion(
										GameScreen.barnImage, 0,
										MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight,
										LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, x, y, 0
								);
							}
						}
						else
						{
							if (icon != null && icon.image != null)
							{
								// In non-pointer mode a mirrored icon is replaced by the
								// placeholder, and a missing icon draws nothing.
								if (!icon.mirrored)
								{
									g.drawScaledImage(icon.image, x + 5 - 12, y + 3 - 10, 0);
								}
								else
								{
									g.drawImageRegion(
											GameScreen.barnImage, 0,
											MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight,
											LoadingScreen.textWidth,
											LoadingScreen.rowHeight, 0, x - 12, y - 10, 0
									);
								}
							}
						}
					}
				}
			}
			if (!GameScreen.player.noEffectsF() && this.state == (byte)1)
			{
				if (MainCanvas.pointerEnabled)
				{
					g.drawImageRegion(delayIcon, 0, 0, 28, 28, 0, x, y, 0);
				}
				else
				{
					g.drawImageRegion(delayIcon, 0, 0, 28, 28, 0, x, y, 3);
				}
			}
			// The countdown is drawn only while readyTime lies in the future.
			if (this.readyTime - Platform.currentTimeMillis() <= 0L)
			{
				return;
			}
			if (MainCanvas.pointerEnabled)
			{
				int offsetX = 0;
				int offsetY = 0;
				// In pointer mode, slots 0 and 4 get their own text offsets.
				if (this.slotIndex == 0)
				{
					offsetX = 3;
					offsetY = -11;
				}
				if (this.slotIndex == 4)
				{
					offsetY = -3;
					offsetX = 2;
				}
				Fonts.bigFont.drawText(
						g, getCooldownText(), x - 20 + offsetX + 7, y + offsetY, 2, false
				);
				return;
			}
			Fonts.bigFont.drawText(g, getCooldownText(), x, y, 2, false);
		}
		catch (Exception e)
		{
			// an error only cuts this draw short
		}
	}

	/**
	 * isActive and isLocked both return the flag passed to activate.
	 */
	public final boolean isActive()
	{
		return this.flag;
	}

	public final byte getSkillIndex()
	{
		return this.skillIndex;
	}

	public final short getSkillId()
	{
		return this.skillId;
	}

	public final boolean isLocked()
	{
		return this.flag;
	}

	public final void setDelay(int delay)
	{
		this.delayUntil = Platform.currentTimeMillis() + delay;
	}

	/**
	 * Example: a cooldown of 1000 and extraTime of 500 make the slot ready 1.5 seconds from now.
	 * After reset, the cooldown of -1 takes one millisecond off.
	 */
	public final void startCooldown(int extraTime)
	{
		this.readyTime = Platform.currentTimeMillis() + this.cooldown + extraTime;
	}

	public final boolean isReady()
	{
		// Both timers must have elapsed and the state must be 1, so setDelay can hold a skill back
		// even after its cooldown ends.
		if (this.readyTime - Platform.currentTimeMillis() <= 0L
				&& this.delayUntil - Platform.currentTimeMillis() <= 0L && this.state == (byte)1)
		{
			return true;
		}
		return false;
	}

	public final boolean hasCharges()
	{
		// delayUntil is ignored here, and charges are the value from the last draw.
		if (this.readyTime - Platform.currentTimeMillis() <= 0L
				&& this.state == (byte)2 && this.charges > 0)
		{
			return true;
		}
		return false;
	}

	// whole seconds left, or tenths during the last second
	private String getCooldownText()
	{
		long seconds;
		// Example: 2350 ms left gives "2", and 350 ms gives 0 seconds and 3 tenths. 50 ms gives 0
		// tenths and an empty string. Division truncates toward zero, so a time already passed
		// also reads 0 seconds, and its negative tenths fall through to an empty string.
		if ((seconds = (this.readyTime - Platform.currentTimeMillis()) / 1000L) == 0L)
		{
			long tenths;
			if ((tenths = (this.readyTime - Platform.currentTimeMillis()) % 1000L / 100L) > 0L)
			{
				return String.valueOf(tenths);
			}
		}
		else if (seconds > 0L)
		{
			return new StringBuffer().append(seconds).toString();
		}
		return "";
	}
}
