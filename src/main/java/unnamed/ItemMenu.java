/*
 * Shows a centred popup, either a scrollable list or a row of five slots, and turns the player's
 * choice into packets sent through PacketSender. The caller runs open or openWithOptions first to
 * set the mode, size, position and buttons. While open is true, update is called each tick to
 * route pointer and key input. Buttons report back through onEvent, which reads the shared
 * selectedIndex to build a packet and usually clears open. The mode byte picks the behaviour: 0
 * triggers item buttons, 1 is the slot row, 2 and 3 act through subItems option buttons, 4 scrolls
 * by itemCount, and 5 is a grid of item buttons.
 */
package unnamed;

import code.main.MainCanvas;

public final class ItemMenu implements Handler {

	/**
	 * Both lists start empty rather than null, so update and renderItems can run before any open
	 * call. A selectedIndex of -1 means no row is chosen.
	 */
	public ItemMenu() {
		this.itemHeight = 40;
		this.selectedIndex = -1;
		this.scroll = new Scroller();
		this.items = new ItemList();
		this.subItems = new ItemList();
	}

	/**
	 * The box starts at 140x130; type 1 makes it 170 wide and a quarter of the screen tall, and
	 * type 4 makes it 200 wide, clamped to the screen. It is then centred: on a 240x320 screen
	 * with type 0, posX = 120 - 70 = 50 and posY = 160 - 65 = 95.
	 */
	public void open(final ItemList theItems, final int type, final String theTitle) {
		this.scroll.centerOn(0);
		this.itemHeight = 40;
		this.mode = (byte) type;
		this.items = theItems;
		this.width = 140;
		this.height = 130;
		if (type == 1) {
			this.width = 170;
			this.height = MainCanvas.screenHeight / 4;
		}
		if (type == 4) {
			this.width = 200;
			if (this.width > MainCanvas.screenWidth) {
				this.width = MainCanvas.screenWidth;
			}
		}
		this.posX = MainCanvas.screenWidth / 2 - this.width / 2;
		this.posY = MainCanvas.screenHeight / 2 - this.height / 2;
		this.closeButton = new Button("\u0110\u00f3ng", this, 200);
		// By default the close button is centred under the box, 2 px below its bottom edge, as set
		// on the following setPosition call.
		int closeX = this.posX + this.width / 2 - this.closeButton.width / 2;
		this.selectedIndex = -1;
		this.thirdButton = null;
		if (type == 1) {
			// In the slot layout, close moves to the left edge and the select button starts 5 px
			// right of the box centre.
			closeX = this.posX;
			this.itemX = new int[5];
			for (int i = 0; i < this.itemX.length; ++i) {
				// These are the slot centres. On a 240-wide screen posX is 35, so the slots sit at
				// x = 53, 86, 119, 152 and 185, all inside the 170-wide box.
				this.itemX[i] = this.posX + 18 + i * 33;
			}
			this.secondaryButton = new Button(Strings.selectLabel, this, 1);
			this.secondaryButton.setPosition(this.posX + this.width / 2 + 5, this.posY + this.height + 2);
			// Preselects the slot just below the player's slotCount. A slotCount of 0 gives -1, so
			// no slot is chosen.
			this.selectedIndex = GameScreen.player.slotCount - 1;
		}
		this.closeButton.setPosition(closeX, this.posY + this.height + 2);
		this.title = theTitle;
		if (type == 2) {
			this.itemHeight = 50;
		}
		// Set last, because update does nothing until open is true.
		this.open = true;
	}

	/**
	 * Always runs in mode 2. Each label becomes a subItems button whose command is its index, so
	 * onEvent receives 0 to n-1. Sub-mode 1 widens the box to 170, adds a confirm button at the
	 * right edge, moves close to the left edge, preselects the row Assets.gold - 1 and uses
	 * 35-pixel rows.
	 */
	public void openWithOptions(final ItemList sources, final int mode, final String title, final String[] labels) {
		this.scroll.centerOn(0);
		this.subMode = (byte) mode;
		this.mode = 2;
		this.items = sources;
		// Without this clear, options from an earlier opening would remain alongside the new
		// labels.
		this.subItems.clear();
		for (int i = 0; i < labels.length; ++i) {
			this.subItems.add(new Button(labels[i], this, i));
		}
		this.itemHeight = 40;
		this.width = 140;
		this.height = 130;
		if (this.mode == 2 && this.subMode == 1) {
			this.width = 170;
		}
		this.posX = MainCanvas.screenWidth / 2 - this.width / 2;
		this.posY = MainCanvas.screenHeight / 2 - this.height / 2;
		this.closeButton = new Button("\u0110\u00f3ng", this, 200);
		this.closeButton.setPosition(this.posX + this.width / 2 - this.closeButton.width / 2, this.posY + this.height + 2);
		this.title = title;
		this.selectedIndex = -1;
		this.thirdButton = null;
		if (this.mode == 2 && this.subMode == 0) {
			this.itemHeight = 40;
		}
		if (this.mode == 2 && this.subMode == 1) {
			this.thirdButton = new Button(Strings.confirmLabel, this, 2);
			if (labels.length > 0) {
				// The confirm button takes the first label's text when labels are given.
				this.thirdButton.text = labels[0];
			}
			this.thirdButton.setPosition(this.posX + this.width - this.thirdButton.width, this.posY + this.height + 2);
			// For example, gold 3 selects row 2, and the scroll centres on 2 * 40 = 80, since
			// itemHeight is still 40 at this point.
			this.selectedIndex = Assets.gold - 1;
			this.scroll.centerOn(this.selectedIndex * this.itemHeight);
			this.closeButton.posX = this.posX;
		}
		if (this.subMode == 1) {
			this.itemHeight = 35;
		}
		this.open = true;
	}

	/**
	 * Each press is taken once through consumeKeyPress, so a key handled in one branch is not seen
	 * by the later ones. Key 12 closes in every mode.
	 */
	public void update() {
		if (!this.open) {
			return;
		}
		if (MainCanvas.consumeKeyPress(12)) {
			if (this.closeButton != null) {
				this.closeButton.trigger();
				return;
			}
		} else if (this.mode != 3 && this.mode != 5 && (this.mode != 2 || this.thirdButton != null) && MainCanvas.consumeKeyPress(5)) {
			if (this.mode == 0) {
				final Button selected = (Button) this.items.get(this.selectedIndex);
				if (selected != null) {
					selected.trigger();
				}
			}
			if (this.thirdButton != null) {
				this.thirdButton.trigger();
			}
			if (this.closeButton != null) {
				this.closeButton.trigger();
				return;
			}
		} else {
			// Pressing on a button highlights it, and releasing near where the press began
			// triggers it. Clearing pointerReleased and pointerActive afterwards stops the same
			// release from also acting on other targets. The check is skipped while
			// animations.busy is set.
			if (this.closeButton != null && MainCanvas.isPointerHeld(this.closeButton.posX, this.closeButton.posY, this.closeButton.width, this.closeButton.height, 0) && !MainCanvas.animations.busy) {
				if (MainCanvas.pointerPressed[0]) {
					this.closeButton.selected = true;
				}
				if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0] && MainCanvas.isPointerNearStart()) {
					this.closeButton.trigger();
					MainCanvas.pointerReleased[0] = false;
					MainCanvas.pointerActive[0] = false;
					return;
				}
			} else if (this.closeButton != null) {
				this.closeButton.selected = false;
			}
			if (this.mode == 1) {
				for (int i = 0; i < this.itemX.length; ++i) {
					// A tap inside the 30x30 square centred on a slot, at the box's vertical
					// middle, selects that slot.
					if (MainCanvas.isPointerHit(this.itemX[i] - 15, this.posY + this.height / 2 - 15, 30, 30, 0) && this.selectedIndex != i) {
						this.selectedIndex = i;
					}
				}
				if (MainCanvas.isPointerHeld(this.secondaryButton.posX, this.secondaryButton.posY, this.secondaryButton.width, this.secondaryButton.height, 0)) {
					if (MainCanvas.pointerPressed[0]) {
						this.secondaryButton.selected = true;
					}
					if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0] && MainCanvas.isPointerNearStart()) {
						this.secondaryButton.trigger();
						MainCanvas.pointerReleased[0] = false;
						MainCanvas.pointerActive[0] = false;
					}
				} else {
					this.secondaryButton.selected = false;
				}
				// Keys 4 and 6 step through the five slots with wraparound: back from 0 goes to 4,
				// and forward from 4 goes to 0.
				if (MainCanvas.consumeKeyPress(4)) {
					--this.selectedIndex;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 4;
					}
				}
				if (MainCanvas.consumeKeyPress(6)) {
					++this.selectedIndex;
					if (this.selectedIndex > 4) {
						this.selectedIndex = 0;
					}
				}
				// Key 13 confirms through the select button, while keys 12 and 5 close.
				if (MainCanvas.consumeKeyPress(13)) {
					this.secondaryButton.trigger();
				}
				if (MainCanvas.consumeKeyPress(12)) {
					this.closeButton.trigger();
				}
				if (MainCanvas.consumeKeyPress(5)) {
					this.closeButton.trigger();
				}
				if (this.closeButton != null && MainCanvas.isPointerHeld(this.closeButton.posX, this.closeButton.posY, this.closeButton.width, this.closeButton.height, 0) && !MainCanvas.animations.busy) {
					if (MainCanvas.pointerPressed[0]) {
						this.closeButton.selected = true;
					}
					if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0] && MainCanvas.isPointerNearStart()) {
						this.closeButton.trigger();
						MainCanvas.pointerReleased[0] = false;
						MainCanvas.pointerActive[0] = false;
						return;
					}
				} else if (this.closeButton != null) {
					// When the pointer is not over close, the method returns after clearing its
					// highlight, ending this tick's slot handling.
					this.closeButton.selected = false;
					return;
				}
			} else {
				// Touch scrolling runs here for modes 0, 2 and 3. Mode 4 calls updateTouch itself
				// further down.
				if (this.mode != 4 && this.mode != 5) {
					this.scroll.updateTouch();
				}
				if (this.thirdButton != null) {
					if (MainCanvas.isPointerHeld(this.thirdButton.posX, this.thirdButton.posY, this.thirdButton.width, this.thirdButton.height, 0)) {
						if (MainCanvas.pointerPressed[0]) {
							this.thirdButton.selected = true;
						}
						if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0] && MainCanvas.isPointerNearStart()) {
							this.thirdButton.trigger();
							MainCanvas.pointerReleased[0] = false;
							MainCanvas.pointerActive[0] = false;
						}
					} else {
						this.thirdButton.selected = false;
					}
				}
				if (this.closeButton != null && MainCanvas.isPointerHeld(this.closeButton.posX, this.closeButton.posY, this.closeButton.width, this.closeButton.height, 0) && !MainCanvas.animations.busy) {
					if (MainCanvas.pointerPressed[0]) {
						this.closeButton.selected = true;
					}
					if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0] && MainCanvas.isPointerNearStart()) {
						this.closeButton.trigger();
						MainCanvas.pointerReleased[0] = false;
						MainCanvas.pointerActive[0] = false;
					}
				} else if (this.closeButton != null) {
					this.closeButton.selected = false;
				}
				// a first tap selects a row, a second tap on the same row activates it
				if (MainCanvas.pointerActive[0] && this.scroll.selectedIndex != -1 && !this.scroll.wasFlinging && this.mode != 1 && this.mode != 5 && MainCanvas.isPointerHit(this.posX, this.posY, this.width, this.height, 0)) {
					// Returning right after the first tap keeps that same tap from also activating
					// the row.
					if (this.selectedIndex != this.scroll.selectedIndex) {
						this.selectedIndex = this.scroll.selectedIndex;
						return;
					}
					// Activation depends on the mode. Mode 0 triggers the row's own button. Mode 2
					// sub-mode 0 and mode 3 trigger the single option directly, or show the option
					// list when there are several. Sub-mode 1 confirms through the confirm button.
					if (this.mode == 0) {
						final Button button = (Button) this.items.get(this.selectedIndex);
						if (button != null) {
							button.trigger();
						}
					} else if (this.mode == 2) {
						if (this.subMode == 0) {
							if (this.subItems.size() == 1) {
								final Button only = (Button) this.subItems.get(0);
								if (only != null) {
									only.trigger();
								}
							} else {
								MainCanvas.animations.show(this.subItems);
							}
						} else if (this.subMode == 1) {
							this.thirdButton.trigger();
						}
					} else if (this.mode == 3) {
						if (this.subItems.size() == 1) {
							final Button only = (Button) this.subItems.get(0);
							if (only != null) {
								only.trigger();
							}
						} else {
							MainCanvas.animations.show(this.subItems);
						}
					}
				}
				// Mode 4 wraps across itemCount rows and scrolls in fixed 15-pixel steps. For
				// example, with itemCount 10, key 2 at row 0 moves to row 9 and centres on 135.
				if (this.mode == 4) {
					if (MainCanvas.consumeKeyPress(2)) {
						--this.selectedIndex;
						if (this.selectedIndex < 0) {
							this.selectedIndex = this.itemCount - 1;
						}
						this.scroll.centerOn(this.selectedIndex * 15);
					}
					if (MainCanvas.consumeKeyPress(8)) {
						++this.selectedIndex;
						if (this.selectedIndex > this.itemCount - 1) {
							this.selectedIndex = 0;
						}
						this.scroll.centerOn(this.selectedIndex * 15);
					}
					if (MainCanvas.consumeKeyPress(5)) {
						this.closeButton.trigger();
					}
					this.scroll.updateTouch();
					this.scroll.animate();
					if (MainCanvas.consumeKeyPress(13)) {
						this.closeButton.trigger();
					}
				}
				// The list wraps across items.size(). With 5 items, key 8 at row 4 returns to 0
				// and centres on 0. From -1, key 2 gives -2, which wraps to the last row.
				if (this.mode != 1 && this.mode != 4 && this.mode != 5) {
					if (MainCanvas.consumeKeyPress(2)) {
						--this.selectedIndex;
						if (this.selectedIndex < 0) {
							this.selectedIndex = this.items.size() - 1;
						}
						this.scroll.centerOn(this.selectedIndex * this.itemHeight);
					}
					if (MainCanvas.consumeKeyPress(8)) {
						++this.selectedIndex;
						if (this.selectedIndex > this.items.size() - 1) {
							this.selectedIndex = 0;
						}
						this.scroll.centerOn(this.selectedIndex * this.itemHeight);
					}
					if (MainCanvas.consumeKeyPress(5)) {
						if (this.mode == 0) {
							final Button button = (Button) this.items.get(this.selectedIndex);
							if (button != null) {
								button.trigger();
							}
						} else if (this.mode == 2) {
							if (this.subItems.size() == 1) {
								final Button only = (Button) this.subItems.get(0);
								if (only != null) {
									only.trigger();
								}
							} else {
								MainCanvas.animations.show(this.subItems);
							}
						} else if (this.mode == 3) {
							if (this.subItems.size() == 1) {
								final Button only = (Button) this.subItems.get(0);
								if (only != null) {
									only.trigger();
								}
							} else {
								MainCanvas.animations.show(this.subItems);
							}
						}
					}
					this.scroll.animate();
					if (MainCanvas.consumeKeyPress(13)) {
						this.closeButton.trigger();
					}
				}
				if (this.mode == 5) {
					// Mode 5 ignores all input during auto play or auto fire, on the highlighter
					// screen, or while an overlay is shown.
					if (MainCanvas.playScreen.autoPlay || MainCanvas.playScreen.autoFire || MainCanvas.currentScreen == Highlighter.getInstance() || MainCanvas.overlay != null) {
						return;
					}
					// On pointer devices, each item button is hit-tested as a 60x59 area at its
					// own position. A completed tap records the index, triggers the button and
					// closes the menu. The early return keeps keys from being read on these
					// devices.
					if (MainCanvas.pointerEnabled) {
						for (int i = 0; i < this.items.size(); ++i) {
							final Button b = (Button) this.items.get(i);
							if (b != null) {
								if (MainCanvas.isPointerHeld(b.posX, b.posY, 60, 59, 0)) {
									if (MainCanvas.pointerPressed[0]) {
										b.selected = true;
									}
									if (!MainCanvas.pointerReleased[0] || !MainCanvas.pointerActive[0] || !MainCanvas.isPointerNearStart()) {
										continue;
									}
									this.selectedIndex = i;
									b.trigger();
									MainCanvas.pointerReleased[0] = false;
									MainCanvas.pointerActive[0] = false;
									this.open = false;
								} else {
									b.selected = false;
								}
							}
						}
						return;
					}
					// Keys 4 and 6 move with wraparound, clear every button's highlight, then
					// highlight only the new choice, so at most one button stays highlighted.
					if (MainCanvas.consumeKeyPress(4)) {
						--this.selectedIndex;
						if (this.selectedIndex < 0) {
							this.selectedIndex = this.items.size() - 1;
						}
						for (int j = 0; j < this.items.size(); ++j) {
							final Button b2 = (Button) this.items.get(j);
							if (b2 != null) {
								b2.selected = false;
							}
						}
						final Button selected = (Button) this.items.get(this.selectedIndex);
						if (selected != null) {
							selected.selected = true;
						}
					}
					if (MainCanvas.consumeKeyPress(6)) {
						++this.selectedIndex;
						if (this.selectedIndex > this.items.size() - 1) {
							this.selectedIndex = 0;
						}
						for (int j = 0; j < this.items.size(); ++j) {
							final Button b2 = (Button) this.items.get(j);
							if (b2 != null) {
								b2.selected = false;
							}
						}
						final Button selected = (Button) this.items.get(this.selectedIndex);
						if (selected != null) {
							selected.selected = true;
						}
					}
					if (MainCanvas.consumeKeyPress(5)) {
						final Button selected = (Button) this.items.get(this.selectedIndex);
						if (selected != null) {
							selected.trigger();
							this.open = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Null entries are skipped, and every other entry is painted as a Button.
	 */
	public void renderItems(final ScaledGraphics g) {
		for (int i = 0; i < this.items.size(); ++i) {
			final Button b = (Button) this.items.get(i);
			if (b != null) {
				b.paint(g);
			}
		}
	}

	public void onDraw(final ScaledGraphics g, final int x, final int y, final int a, final Object parent) {
	}

	/**
	 * Slot i draws from the three 12x12 icon frames that begin at frame (i+1)*3. An unselected
	 * slot shows the first frame. A selected slot cycles through all three, changing every 3
	 * ticks: for slot 0 at tick 7, 7 / 3 % 3 = 2 gives source y = 12 * (3 + 2) = 60. Without a
	 * pointer, the close and select labels are drawn at the bottom-left and bottom-right corners,
	 * over a shadow offset by 1 px.
	 */
	public void renderButtons(final ScaledGraphics g) {
		for (int i = 0; i < this.itemX.length; ++i) {
			final int index = i + 1;
			if (this.selectedIndex != i) {
				g.drawImageRegion(Assets.itemIcons, 0, index * 12 * 3, 12, 12, 0, this.itemX[i], this.posY + this.height / 2, 3);
			} else {
				g.drawImageRegion(Assets.itemIcons, 0, 12 * (index * 3 + MainCanvas.tickCounter / 3 % 3), 12, 12, 0, this.itemX[i], this.posY + this.height / 2, 3);
			}
		}
		if (MainCanvas.pointerEnabled) {
			this.secondaryButton.paint(g);
		} else {
			if (this.closeButton != null) {
				FontSet.shadowText.drawString(g, this.closeButton.text, 6, MainCanvas.screenHeight - 15 + 1, 0);
				Fonts.smallText.drawText(g, this.closeButton.text, 5, MainCanvas.screenHeight - 15, 0, false);
			}
			if (this.secondaryButton != null) {
				FontSet.shadowText.drawString(g, this.secondaryButton.text, MainCanvas.screenWidth - 5 + 1, MainCanvas.screenHeight - 15 + 1, 1);
				Fonts.smallText.drawText(g, this.secondaryButton.text, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 15, 1, false);
			}
		}
	}

	public void onEvent(final int command, final Object source) {
		// In mode 2 sub-mode 0, any option command sends the option index with the title and
		// selected row, then closes. Commands from 100 on act on the selected player (below).
		if (this.mode == 2 && this.subMode == 0 && command != 200 && command < 100) {
			PacketSender.getInstance().sendMixed(this.subMode, this.title, (byte) command, (short) this.selectedIndex);
			this.open = false;
			return;
		}
		// In mode 3, commands 1 to 4 each lead to a different request, and every command other
		// than 200 closes the menu. Command 1 sends the selected row's TextEntry text along with
		// its index.
		if (this.mode == 3 && command != 200) {
			switch (command) {
			case 1: {
				final TextEntry pm = (TextEntry) this.items.get(this.selectedIndex);
				if (pm != null) {
					PacketSender.getInstance().sendSwitch((byte) 3, (short) this.selectedIndex, (short) (-1), pm.text);
				}
				break;
			}
			case 2: {
				PacketSender.getInstance().sendSwitch((byte) 5, (short) (-1), (short) (-1), "");
				break;
			}
			case 3: {
				PacketSender.getInstance().sendSwitch((byte) 4, (short) (-1), (short) (-1), "");
				break;
			}
			case 4: {
				MainCanvas.startBattle(Strings.battleLabel, "");
				break;
			}
			}
			this.open = false;
			return;
		}
		// Commands not taken above are handled here in every mode.
		switch (command) {
		case -1: {
			// Row 0 is sent as -1; any other row is sent as its own index.
			if (this.selectedIndex == 0) {
				PacketSender.getInstance().sendSlot((byte) (-1));
			} else {
				PacketSender.getInstance().sendSlot((byte) this.selectedIndex);
			}
			this.open = false;
			break;
		}
		case 0: {
			// Slot indices 0 to 4 are sent as slots 1 to 5, and only in mode 1 with a slot chosen.
			// Otherwise the menu just closes.
			if (this.mode == 1 && this.selectedIndex != -1) {
				PacketSender.getInstance().sendSlot((byte) (this.selectedIndex + 1));
			}
			this.open = false;
			break;
		}
		case 200: {
			if (this.mode == 1 && this.selectedIndex != -1) {
				PacketSender.getInstance().sendSlot((byte) (this.selectedIndex + 1));
			}
			this.open = false;
			break;
		}
		case 1: {
			PacketSender.getInstance().sendSlot((byte) (-1));
			this.open = false;
			break;
		}
		case 3: {
			// Uses targetId and slot, which the caller sets; unlike the other commands, this one
			// leaves the menu open.
			PacketSender.getInstance().sendShortBytes((short) this.targetId, (byte) this.slot, (byte) this.selectedIndex);
			break;
		}
		case 6: {
			PacketSender.getInstance().sendByteInt(this.selectedIndex, (byte) 13);
			this.open = false;
			break;
		}
		case 2: {
			PacketSender.getInstance().sendMixed(this.subMode, this.title, (byte) command, (short) this.selectedIndex);
			this.open = false;
			break;
		}
		case 100: {
			// Commands 100 to 102 act on the Actor at selectedIndex only when that index is within
			// items. Otherwise they just close the menu.
			if (this.selectedIndex != -1 && this.selectedIndex < this.items.size()) {
				final Actor a = (Actor) this.items.get(this.selectedIndex);
				MainCanvas.startBattle(a.getName(), "");
			}
			this.open = false;
			break;
		}
		case 101: {
			if (this.selectedIndex != -1 && this.selectedIndex < this.items.size()) {
				final Actor a = (Actor) this.items.get(this.selectedIndex);
				PacketSender.getInstance().sendActorId(a.id);
			}
			this.open = false;
			break;
		}
		case 102: {
			if (this.selectedIndex != -1 && this.selectedIndex < this.items.size()) {
				final Actor a = (Actor) this.items.get(this.selectedIndex);
				PacketSender.getInstance().sendByteString((byte) 3, a.getName());
			}
			this.open = false;
			break;
		}
		default: {
			if (command == 201) {
				final String[] times = Platform.labels;
				if (this.selectedIndex < 0 || this.selectedIndex > times.length) {
					break;
				}
				break;
			}
			break;
		}
		}
	}

	/**
	 * posX and posY give the box's top-left corner, and width and height its size, as set by the
	 * open methods.
	 */
	public int posX;
	public int posY;
	public int width;
	public int height;
	public boolean open;
	/**
	 * The row pitch in pixels that the key handlers use to centre the scroll on the selected row.
	 */
	public int itemHeight;
	public String title;
	public Scroller scroll;
	public Button closeButton;
	private Button secondaryButton;
	public Button thirdButton;
	public ItemList items;
	public ItemList subItems;
	public byte mode;
	public byte subMode;
	/**
	 * Read by onEvent when building packets; -1 means nothing is chosen.
	 */
	public int selectedIndex;
	/**
	 * The five slot centre x positions, filled in only when the menu opens in mode 1.
	 */
	private int[] itemX;
	public short argument;
	/**
	 * The number of rows mode 4 wraps across, set by the caller.
	 */
	public int itemCount;
	public int targetId;
	public int slot;
}
