/*
 * Represents a multipurpose list entry: an item or unit with stats, price, icon and ring level.
 * buildInfo turns its menuItems stat entries into text rows, optionally compared against another
 * Monster. The draw variants paint its icon in different sizes with a step-based backdrop, a
 * loading animation when the image is not ready, and a marker when marked is 1. setHome, setExpiry
 * and update move it as a world object toward a home point and finish it when it arrives or when
 * the expiry time passes.
 */
package unnamed;

import code.main.MainCanvas;

public final class Monster extends Entity
{
	public static byte PIECE_TYPE_A = 14;
	public static byte PIECE_TYPE_B = 15;
	
	public int level = 1;
	public byte anim;
	public byte variant;
	/**
	 * Holds stat entries; findEntry and buildInfo cast every element to MenuHandler.
	 */
	public ItemList menuItems;
	public int iconId;
	public int gold;
	public byte step;
	public byte marked;
	/**
	 * These are the destination of update's movement, compared against y (horizontal) and z
	 * (vertical).
	 */
	private short homeX;
	private short homeY;
	public short charges;
	private boolean moving;
	public byte slot;
	private int speed;
	public String name;
	public static String[] LEVEL_NAMES;
	public boolean hasBonus;
	/**
	 * Absolute time compared with Platform.currentTimeMillis() in update; it stays 0 until
	 * setExpiry is called.
	 */
	private long expiry;
	public short[] frameShorts;
	
	public static Spinner renderer = new Spinner();
	
	public boolean selected;
	public boolean locked;
	public byte ringLevel;
	
	public int tier;
	public byte rank;
	public int[] frameInts;
	/** Item types (anim) of consumables the player holds a limited stock of. */
	public static final byte TYPE_AMMO = 16;
	public static final byte TYPE_STOCK = 17;
	/** equipType values of items that cannot be sold. */
	public static final int TYPE_QUEST = 1;
	public static final int TYPE_BOUND = 2;
	/** Names of the currencies a price is paid in, by currencyType. */
	public static String[] currencyNames = { "xu", "lượng" };
	public short id;
	public int monsterId;
	public int kind;
	public int group;
	public int price;
	public int currencyType;
	public int quantity;
	public int rarity;
	public int slotType;
	public int equipType;
	public int range;
	public int rating;
	/** The character an entry of a selection list shows. */
	public Entity target;
	
	public Monster()
	{
		super();
		name = "";
		hasBonus = false;
		marked = 0;
		menuItems = new ItemList();
		new ItemList();
	}
	
	public final void setExpiry(final long expiry)
	{
		this.expiry = expiry;
	}
	
	/**
	 * Starts the movement that update performs toward (x, x2) at a base speed of 15 per update.
	 */
	public final void setHome(final short x, final short x2)
	{
		homeX = x;
		homeY = x2;
		speed = 15;
		moving = true;
	}
	
	public final void setStep(final byte step)
	{
		this.step = step;
	}
	
	/**
	 * Linear search that returns the first entry with a matching typeId, or null if none matches
	 * or the list is empty.
	 */
	public final MenuHandler findEntry(final int typeId)
	{
		for (int i = 0; i < menuItems.size(); ++i) {
			final MenuHandler statusEffect = (MenuHandler) menuItems.get(i);
			if (statusEffect.typeId == typeId) {
				return statusEffect;
			}
		}
		return null;
	}
	
	/**
	 * Builds rows in this order: the name row, an optional tier row and an optional charges row,
	 * then the stat rows sorted by Highlighter.sortByGroup, then a bonus or price row. When
	 * monster is given, each stat row's lineIndex becomes 0 if the other's matching value is
	 * higher and 1 if it is lower; it is left unset when the values are equal or the other has no
	 * such entry. The other's rows whose delay appears nowhere in this list are then appended with
	 * lineIndex 3.
	 */
	public final ItemList buildInfo(final Monster monster, final boolean b)
	{
		final ItemList list;
		(list = new ItemList()).add(new TextRow(new String[]{name}, step));
		
		// Tier is shown only for values 0 through 4. Its row gets 0 when it equals the player's
		// tier and 6 otherwise.
		if (tier < 5 && tier >= 0) {
			list.add(new TextRow(new String[]{Strings.tierNames[tier]},
								 (tier == GameScreen.player.playerTier) ? 0 : 6));
		}
		
		if (charges > 0) {
			// The charges row gets 0 when the player's energy covers the charges and 6 when it
			// falls short.
			list.add(new TextRow(new String[]{Strings.chargesLabel + ": " + charges},
								 GameScreen.player.energy >= charges ? 0 : 6));
		}
		
		final ItemList list2 = new ItemList();
		
		for (int i = 0; i < menuItems.size(); ++i) {
			final MenuHandler actionEntry = (MenuHandler) menuItems.get(i);
			
			MenuHandler actionEntry2 = null;
			if (monster != null) {
				actionEntry2 = monster.findEntry(actionEntry.typeId);
			}
			
			final String s = actionEntry.getName();
			// This branch takes entries whose shared StatusEffect kind is nonzero and that are not
			// weapon, armor or consumable. The name's first '#' receives minValue and the next
			// receives count.
			if (((StatusEffect) GameData.sharedList.get(actionEntry.typeId)).kind != 0
				&& !actionEntry.isWeapon() && !actionEntry.isArmor() && !actionEntry.isConsumable()) {
				String s2 = String.valueOf(actionEntry.count);
				if (actionEntry.isRing()) {
					s2 = MathUtil.formatPercent(actionEntry.count);
				}
				String text;
				// For kind 7, both values use formatValue. For other kinds, rings format minValue
				// with formatValue and count as a percent, while the rest show plain numbers.
				if (((StatusEffect) GameData.sharedList.get(actionEntry.typeId)).kind == 7) {
					text = MathUtil
						   .replace(
					MathUtil.replace(actionEntry
								  .getName(), "#", MathUtil
									.formatValue(actionEntry.minValue)),
								"#",
								MathUtil.formatValue(actionEntry.count));
				
				} else {
					text = MathUtil.replace(MathUtil.replace(s, "#",
							actionEntry.isRing() ? MathUtil.formatValue(actionEntry.minValue) : String
														   .valueOf(actionEntry.minValue)), "#", s2);
				}
				final TextRow textRow;
				
				(textRow = new TextRow(new String[]{text},
									   actionEntry.getValue())).delay = actionEntry.typeId;
				if (actionEntry2 != null) {
					if (actionEntry2.minValue > actionEntry.minValue) {
						textRow.lineIndex = 0;
					} else if (actionEntry2.minValue < actionEntry.minValue) {
						textRow.lineIndex = 1;
					}
				}
				list2.add(textRow);
			} else {
				String s3 = String.valueOf(actionEntry.minValue);
				// In this branch minValue is formatted by item class: a percent for armor,
				// formatValue for weapons and rings, and a plain number for the rest.
				if (actionEntry.isArmor()) {
					s3 = MathUtil.formatPercent(actionEntry.minValue);
				} else if (actionEntry.isWeapon() || actionEntry.isRing()) {
					s3 = MathUtil.formatValue(actionEntry.minValue);
				}
				
				final String s4 = MathUtil.replace(s, "#", s3);
				if (actionEntry.count > 0) {
					String s5 = String.valueOf(actionEntry.count);
					if (actionEntry.isWeapon()) {
						s5 = MathUtil.formatValue(actionEntry.count);
					}
					// The percent format overrides formatValue, so a weapon that is also a ring,
					// or that has kind 4, shows count as a percent.
					if (actionEntry.isRing()
						|| ((StatusEffect) GameData.sharedList.get(actionEntry.typeId)).kind == 4
						|| actionEntry.isArmor()) {
						s5 = MathUtil.formatPercent(actionEntry.count);
					}
					// For a consumable, count fills the second placeholder of a single row, and
					// the comparison uses count rather than minValue.
					if (actionEntry.isConsumable()) {
						final String fill = MathUtil.replace(s4, "#", s5);
						final TextRow textRow3;
						
						(textRow3 = new TextRow(new String[]{fill},
												actionEntry.getValue())).delay = actionEntry.typeId;
						
						if (actionEntry2 != null) {
							if (actionEntry2.count > actionEntry.count) {
								textRow3.lineIndex = 0;
							} else if (actionEntry2.count < actionEntry.count) {
								textRow3.lineIndex = 1;
							}
						}
						list2.add(textRow3);
					} else {
						final TextRow textRow4;
						(textRow4 = new TextRow(new String[]{s4},
												actionEntry.getValue())).delay = actionEntry.typeId;
						
						if (actionEntry2 != null) {
							if (actionEntry2.minValue > actionEntry.minValue) {
								textRow4.lineIndex = 0;
							} else if (actionEntry2.minValue < actionEntry.minValue) {
								textRow4.lineIndex = 1;
							}
						}
						list2.add(textRow4);
						// A non-consumable with a positive count gets a second row: the raw name
						// plus bonusLabel, with count in its placeholder. That row is not compared
						// and has no delay set.
						list2
						.add(new TextRow(
								 new String[]{MathUtil.replace(
													  s + " "
													  + Strings.bonusLabel, "#", s5)},
								 actionEntry.getValue()));
					}
				} else {
					final TextRow textRow5;
					(textRow5 = new TextRow(new String[]{s4},
											actionEntry.getValue())).delay = actionEntry.typeId;
					
					if (actionEntry2 != null) {
						if (actionEntry2.minValue > actionEntry.minValue) {
							textRow5.lineIndex = 0;
						} else if (actionEntry2.minValue < actionEntry.minValue) {
							textRow5.lineIndex = 1;
						}
					}
					list2.add(textRow5);
				}
			}
		}
		
		final ItemList sortByGroup = Highlighter.sortByGroup(list2);
		for (int j = 0; j < sortByGroup.size(); ++j) {
			list.add(sortByGroup.get(j));
		}
		
		// hasBonus replaces the price row with a gold row labelled by LEVEL_NAMES[slot]. Otherwise
		// the price row appears only when b is true.
		if (hasBonus) {
			list.add(new TextRow(new String[]{Strings.bonusGoldLabel
											  + Constants.formatNumber(gold) + " "
											  + Monster.LEVEL_NAMES[slot]}, 0));
		} else if (b) {
			list.add(new TextRow(new String[]{Strings.goldLabel + price + " "
											  + Monster.currencyNames[currencyType]}, 0));
		}
		
		if (monster != null) {
			// The compared entry's rows are built without a comparison and with no price row.
			final ItemList buildInfo = monster.buildInfo(null, false);
			
			boolean b2 = false;
			
			for (int k = 0; k < buildInfo.size(); ++k) {
				final TextRow textRow6 = (TextRow) buildInfo.get(k);
				
				boolean b3 = false;
				for (int l = 0; l < list.size(); ++l) {
					if (textRow6.delay == ((TextRow) list.get(l)).delay) {
						b3 = true;
						break;
					}
				}
				if (!b3) {
					// A single separator row with null text goes before the first appended row and
					// only if at least one row is appended.
					if (!b2) {
						list.add(new TextRow(null, 0));
						b2 = true;
					}
					textRow6.lineIndex = 3;
					list.add(textRow6);
				}
			}
		}
		return list;
	}
	
	public final void drawIcon(final ScaledGraphics graphics, final int n, final int n2)
	{
		int n3 = -1;
		// Steps 1 through 5 select backdrop rows 0 through 4, each 25 pixels tall, so step 3 reads
		// source y 50. Step 0 and any other value draw no backdrop.
		if (step == 0) {
			n3 = -1;
		} else if (step == 1) {
			n3 = 0;
		} else if (step == 2) {
			n3 = 1;
		} else if (step == 3) {
			n3 = 2;
		} else if (step == 4) {
			n3 = 3;
		} else if (step == 5) {
			n3 = 4;
		}
		if (n3 >= 0) {
			graphics.drawImageRegion(GameScreen.bannerImage2, 0, n3 * 25, 25, 25, 0, n - 1, n2, 3);
		}
		
		final ImageEntry imageCache = ImageCache.get((short) (iconId + Constants.ICON_BASE));
		final byte ringLevel = this.ringLevel;
		
		// Step 0 uses the shared spinner. Other steps draw the ring inline with the entry's own
		// palette choice.
		if (step == 0) {
			Monster.renderer.drawSpinner(n, n2 + 1, ringLevel, 24, graphics);
		} else {
			final int spinnerY = n2 + 1;
			int n4 = 0;
			final byte b = ringLevel;
			final Spinner renderer = Monster.renderer;
			
			byte b2 = b;
			// Ring levels above 15 switch to paletteB and count from 16. The palette row is (level
			// - 1) % 5, so ring level 18 uses paletteB row 2 and ring level 7 uses paletteA row 1.
			if (b > 0) {
				renderer.activePalette = renderer.paletteA;
				if (b > 15) {
					b2 = (byte) (b - 15);
					renderer.activePalette = renderer.paletteB;
				}
				n4 = (b2 - 1) % 5;
				
				graphics.setColor(renderer.activePalette[n4][6]);
				graphics.drawRect(n - 11 - 1, spinnerY - 11 - 1, 22, 23);
				
				// Each dot trails the previous one by spacing ticks along the 22-pixel path. Its
				// horizontal offset comes from waveY and its vertical offset from waveX, and it
				// moves down 1 pixel where waveX returns 22.
				for (int i = 0; i < renderer.dotSizes.length; ++i) {
					final int n5 = n - 11 + Spinner.waveY(MainCanvas.tickCounter - i * renderer.spacing, 22);
					final int n6 = spinnerY - 11 + Spinner.waveX(MainCanvas.tickCounter - i * renderer.spacing, 22);
					int n7 = 0;
					
					if (Spinner
						.waveX(MainCanvas.tickCounter - i * renderer.spacing, 22) == 22) {
						n7 = 1;
					}
					
					graphics.setColor(renderer.activePalette[n4][i]);
					graphics.fillRect(n5 - renderer.dotSizes[i] / 2
								  - 1, n6 - renderer.dotSizes[i]
									/ 2 - 1
									+ n7, renderer.dotSizes[i],
									renderer.dotSizes[i]);
				}
				// Effective levels 6 to 10 add a second chain of dots 44 ticks behind the first.
				if (b2 >= 6 && b2 < 11) {
					for (int j = 0; j < renderer.dotSizes.length; ++j) {
						final int n8 = n - 11 + Spinner.waveY(
										   MainCanvas.tickCounter
										   - 44 - j * renderer.spacing, 22);
						final int n9 = spinnerY - 11 + Spinner.waveX(
											MainCanvas.tickCounter
											- 44 - j * renderer.spacing, 22);
						int n10 = 0;
						
						if (Spinner.waveX(MainCanvas.tickCounter
										  - 44 - j * renderer.spacing, 22)
							== 22) {
							n10 = 1;
						}
						
						graphics.setColor(renderer.activePalette[n4][j]);
						graphics.fillRect(n8 - renderer.dotSizes[j] / 2
									  - 1, n9 - renderer.dotSizes[j]
										/ 2 - 1
										+ n10, renderer.dotSizes[j],
										renderer.dotSizes[j]);
					}
				}
				// Effective levels of 11 and above add two more chains, 28 and 57 ticks behind, so
				// three chains circle in total.
				if (b2 >= 11) {
					for (int k = 0; k < renderer.dotSizes.length; ++k) {
						final int n11 = n - 11 + Spinner.waveY(
										   MainCanvas.tickCounter
										   - 28 - k * renderer.spacing, 22);
						final int n12 = spinnerY - 11 + Spinner.waveX(
											MainCanvas.tickCounter
											- 28 - k * renderer.spacing, 22);
						int n13 = 0;
						
						if (Spinner.waveX(MainCanvas.tickCounter
										  - 28 - k * renderer.spacing, 22)
							== 22) {
							n13 = 1;
						}
						
						graphics.setColor(renderer.activePalette[n4][k]);
						graphics.fillRect(n11 - renderer.dotSizes[k] / 2
									  - 1, n12 - renderer.dotSizes[k]
										/ 2 - 1
										+ n13, renderer.dotSizes[k],
										renderer.dotSizes[k]);
					}
					for (int l = 0; l < renderer.dotSizes.length; ++l) {
						final int n14 = n - 11 + Spinner.waveY(
										   MainCanvas.tickCounter
										   - 57 - l * renderer.spacing, 22);
						final int n15 = spinnerY - 11 + Spinner.waveX(
											MainCanvas.tickCounter
											- 57 - l * renderer.spacing, 22);
						int n16 = 0;
						
						if (Spinner.waveX(MainCanvas.tickCounter
										  - 57 - l * renderer.spacing, 22)
							== 22) {
							n16 = 1;
						}
						
						graphics.setColor(renderer.activePalette[n4][l]);
						graphics.fillRect(n14 - renderer.dotSizes[l] / 2
									  - 1, n15 - renderer.dotSizes[l]
										/ 2 - 1
										+ n16, renderer.dotSizes[l],
										renderer.dotSizes[l]);
					}
				}
			}
		}
		
		// Without a loaded image, a 12-row loading strip cycles with tickCounter. The level number
		// is drawn only when level exceeds 1.
		if (imageCache != null && imageCache.image != null) {
			graphics.drawScaledImage(imageCache.image, n, n2, 3);
			
			if (level > 1) {
				Fonts.smallFont
				.drawText(graphics, MathUtil.toText(level),
							  n + 13 - 3,
							  n2 + 13
							  - Fonts.smallFont
							  .getHeight(), 1, true);
			}
		} else {
			graphics.drawImageRegion(GameScreen.barnImage, 0,
			MainCanvas.tickCounter
			% 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth,
			LoadingScreen.rowHeight, 0, n, n2, 3);
		}
		
		if (marked == 1) {
			graphics.drawScaledImage(GameScreen.imageK, n - 13, n2 + 6, 0);
		}
	}
	
	public final void drawSmallIcon(final ScaledGraphics graphics, final int n, final int n2)
	{
		final ImageEntry imageCache;
		// Uses the same cache key as drawIcon but draws no backdrop or ring, with offsets suited
		// to a smaller slot.
		if ((imageCache = ImageCache.get((short) (iconId + Constants.ICON_BASE))) != null) {
			if (imageCache.image != null) {
				graphics.drawScaledImage(imageCache.image, n + 5, n2 + 3, 0);
				
				if (level > 1) {
					Fonts.smallFont
					.drawText(graphics, MathUtil.toText(level),
								  n + 23,
								  n2 + 20
								  - FontSet.bodyFont
								  .getHeight(), 1, false);
				}
			} else {
				graphics.drawImageRegion(GameScreen.barnImage, 0,
				MainCanvas.tickCounter
				% 12 * LoadingScreen.rowHeight,
				LoadingScreen.textWidth, LoadingScreen.rowHeight,
				0, n + 5, n2 + 5, 0);
			}
		} else {
			graphics.drawImageRegion(GameScreen.barnImage, 0,
			MainCanvas.tickCounter
			% 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth,
			LoadingScreen.rowHeight, 0, n + 5, n2 + 5, 0);
		}
		
		if (marked == 1) {
			graphics.drawScaledImage(GameScreen.imageK,
										 n - 13, n2 + 6, 0);
		}
	}
	
	public final void drawTinyIcon(final ScaledGraphics graphics, final int n, final int n2)
	{
		int n3 = -1;
		if (step == 0) {
			n3 = -1;
		} else if (step == 1) {
			n3 = 0;
		} else if (step == 2) {
			n3 = 1;
		} else if (step == 3) {
			n3 = 2;
		} else if (step == 4) {
			n3 = 3;
		} else if (step == 5) {
			n3 = 4;
		}
		if (n3 >= 0) {
			// The backdrop here uses 19-pixel rows of backImage2, chosen by the same step mapping
			// as drawIcon.
			graphics.drawImageRegion(GameScreen.backImage2, 0, n3 * 19, 20, 19, 0, n + 3, n2 + 3, 0);
		}
		
		final ImageEntry imageCache;
		if ((imageCache = ImageCache.get((short) (iconId + Constants.ICON_BASE))) != null) {
			if (imageCache.image != null) {
				graphics.drawScaledImage(imageCache.image, n + 5, n2 + 4, 0);
				
			} else {
				graphics.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, n + 5, n2 + 5, 0);
			}
		} else {
			graphics.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, n + 5, n2 + 5, 0);
		}
		
		if (marked == 1) {
			graphics.drawScaledImage(GameScreen.imageK, n + 15, n2 + 15, 0);
		}
	}
	
	public final void drawWideIcon(final ScaledGraphics graphics, final int n, final int n2)
	{
		int n3 = -1;
		if (step == 0) {
			n3 = -1;
		} else if (step == 1) {
			n3 = 0;
		} else if (step == 2) {
			n3 = 1;
		} else if (step == 3) {
			n3 = 2;
		} else if (step == 4) {
			n3 = 3;
		} else if (step == 5) {
			n3 = 4;
		}
		if (n3 >= 0) {
			graphics.drawImageRegion(GameScreen.backImage2, 0, n3 * 19, 20, 19, 0, n + 3, n2 + 3, 0);
		}
		
		final ImageEntry imageCache;
		if ((imageCache = ImageCache.get((short) (iconId + Constants.ICON_BASE))) != null) {
			if (imageCache.image != null) {
				graphics.drawScaledImage(imageCache.image, n + 5, n2 + 3, 0);
				
			} else {
				graphics.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, n + 5, n2 + 5, 0);
			}
		} else {
			graphics.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, n + 5, n2 + 5, 0);
		}
		
		if (marked == 1) {
			graphics.drawScaledImage(GameScreen.imageK, n - 13, n2 + 6, 0);
		}
	}
	
	public final void drawButton(final ScaledGraphics graphics, final int n, final int n2)
	{
		int n3 = -1;
		if (step == 0) {
			n3 = -1;
		} else if (step == 1) {
			n3 = 0;
		} else if (step == 2) {
			n3 = 1;
		} else if (step == 3) {
			n3 = 2;
		} else if (step == 4) {
			n3 = 3;
		} else if (step == 5) {
			n3 = 4;
		}
		if (n3 >= 0) {
			graphics.drawImageRegion(GameScreen.backImage2, 0, n3 * 19, 20, 19, 0, n, n2, 3);
		}
		
		final ImageEntry imageCache;
		if ((imageCache = ImageCache.get((short) (iconId + Constants.ICON_BASE))) != null) {
			if (imageCache.image != null) {
				graphics.drawScaledImage(imageCache.image, n, n2, 3);
				
			} else {
				graphics.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, n, n2, 3);
			}
		} else {
			graphics.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, n, n2, 3);
		}
		
		if (marked == 1) {
			graphics.drawScaledImage(GameScreen.imageK, n - 13 + 3, n2 + 6 - 3, 0);
		}
		
		// The spinner is drawn last, so it overlays the icon and marker.
		final byte ringLevel = this.ringLevel;
		Monster.renderer.drawSpinner(n, n2, ringLevel, 21, graphics);
		
	}
	
	public final void draw(final ScaledGraphics graphics)
	{
		// The name is drawn first in nameFont, 1 pixel down and right, as a shadow. The font
		// chosen by step is then drawn on top, 30 pixels above the icon.
		FontSet.nameFont.drawText(graphics, name, y + 1, z
											  - 30 + 1, 2);
		
		pieceOf(step).drawText(graphics, name, y, z - 30, 2);
		
		final ImageEntry imageCache;
		if ((imageCache = ImageCache.get((short) (iconId + Constants.ICON_BASE))) != null) {
			if (imageCache.image != null) {
				graphics.drawScaledImage(imageCache.image, y, z, 3);
			} else {
				graphics.drawImageRegion(GameScreen.barnImage, 0,
				MainCanvas.tickCounter
				% 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth,
				LoadingScreen.rowHeight, 0, y, z, 3);
			}
		} else {
			graphics.drawImageRegion(GameScreen.barnImage, 0,
			MainCanvas.tickCounter
			% 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth,
			LoadingScreen.rowHeight, 0, y, z, 3);
		}
	}
	
	public final void update() {
		// Once the current time reaches expiry, the entry clears itself from the play screen's
		// selection and finishes. Movement still runs for this update.
		if (expiry - Platform.currentTimeMillis()
			<= 0L) {
			if (MainCanvas.playScreen.selectedUnit != null
				&&
				MainCanvas.playScreen.selectedUnit
				.equals(this))
				MainCanvas.playScreen.selectedUnit =
				null;

			finished = true;
		}
		if (moving) {
			boolean b = false;
			boolean b2 = false;
			
			final int n = MainCanvas.abs(y - homeX);
			final int n2 = MainCanvas.abs(z - homeY);
			int n3 = speed;
			
			// Move faster the farther away the target is
			if (n > 100 || n2 > 100) {
				n3 = speed + 4;
			} else if (n <= 70 && n2 <= 70) {
				if (n <= 50 && n2 <= 50) {
					if (n > 30 || n2 > 30) {
						n3 = speed + 1;
					}
				} else {
					n3 = speed + 2;
				}
			} else {
				n3 = speed + 3;
			}
			
			// An axis closer than one step snaps onto the home coordinate, which prevents
			// overshooting. When both axes have snapped, the entry is deselected and finished.
			if (n < n3) {
				b = true;
				y = homeX;
			}
			if (n2 < n3) {
				b2 = true;
				z = homeY;
			}
			
			
			if (b && b2) {
				if (MainCanvas.playScreen.selectedUnit != null
					&&
					MainCanvas.playScreen.selectedUnit
					.equals(this))
					MainCanvas.playScreen.selectedUnit =
					null;

				finished = true;
			}
			
			if (y < homeX) {
				y += n3;
			} else if (y > homeX) {
				y -= n3;
			}
			if (z > homeY) {
				z -= n3;
			} else {
				if (z < homeY) {
					z += n3;
				}
			}
		}
	}
	
	public final void setName(final String name)
	{
		this.name = name;
	}
	
	public final boolean isFinished()
	{
		// Depends only on layer being 4, not on the finished flag that update sets.
		if (layer == 4) {
			return true;
		}
		return false;
	}
	
	public final int getCount()
	{
		return charges;
	}
	
	/**
	 * Steps 0 through 7 select pieceSet0 through pieceSet7; any other value falls back to
	 * pieceSet0.
	 */
	public static FontSet pieceOf(final int n)
	{
		final FontSet set = FontSet.pieceSet0;
		
		if (n == 0) {
			return set;
		}
		if (n == 1) {
			return FontSet.pieceSet1;
		}
		if (n == 2) {
			return FontSet.pieceSet2;
		}
		if (n == 3) {
			return FontSet.pieceSet3;
		}
		if (n == 4) {
			return FontSet.pieceSet4;
		}
		if (n == 5) {
			return FontSet.pieceSet5;
		}
		if (n == 6) {
			return FontSet.pieceSet6;
		}
		if (n == 7) {
			return FontSet.pieceSet7;
		}
		
		return set;
	}
	
	/**
	 * Values 0 through 6 select altSet0 through altSet6, 7 selects pieceSet7, and other values
	 * fall back to altSet0.
	 */
	public static FontSet pieceOfAlt(final int n)
	{
		final FontSet set = FontSet.altSet0;
		
		if (n == 0) {
			return set;
		}
		if (n == 1) {
			return FontSet.altSet1;
		}
		if (n == 2) {
			return FontSet.altSet2;
		}
		if (n == 3) {
			return FontSet.altSet3;
		}
		if (n == 4) {
			return FontSet.altSet4;
		}
		if (n == 5) {
			return FontSet.altSet5;
		}
		if (n == 6) {
			return FontSet.altSet6;
		}
		if (n == 7) {
			return FontSet.pieceSet7;
		}
		
		return set;
	}
	
	public final void setAnim(final byte anim)
	{
		this.anim = anim;
	}
	
	public final int getAnim()
	{
		return anim;
	}
	
	public final int getIdleSlot()
	{
		return -1;
	}
	
	public final String getLabel()
	{
		return name;
	}

	/** The item type, which picks its equipment slot. */
	public final int getTypeId()
	{
		return anim;
	}

	public final int getKind()
	{
		return kind;
	}
}
