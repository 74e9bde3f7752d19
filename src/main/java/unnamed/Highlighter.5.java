package unnamed;

import code.main.MainCanvas;

public final class Highlighter extends BaseScreen implements Handler {
	private static Highlighter instance;
	private int originX;
	private int originY;
	private int panelHeight;
	private int cellSize2;
	private int mode;
	private int barOffset;
	private int clickMode;
	private int[] itemCounts;
	private static String[] menuLabels;
	private static String[] hintTexts;
	private static String[] tabTitles;
	private int anchorX;
	private int anchorY;
	private int contentWidth;
	private int contentHeight;
	private ObjectList activeList;
	private ScrollBar rowScrollBar;
	private boolean fromTop;
	private boolean bathing;
	private boolean hasHelp;
	public static Button closeButton;
	private ObjectList actionMenu;
	private static Tooltip tooltip;
	private ScrollBar mainScrollBar;
	private int lastMenu;
	private int cardLevel;
	private int cardRank;
	private int iconOffset;
	private int buttonOffset;
	private int extraRight;
	private int halfPad;
	private int padRemainder;
	private int gapSize;
	private boolean flagA;
	private boolean flagB;
	private boolean confirmShown;
	private boolean flagD;
	private boolean flagE;
	private boolean secondBlink;
	private String[] lines;
	private String confirmMessage;
	public int pageCount;
	private Button cancelCommand;
	private boolean dirty;
	private boolean showArrows;
	private byte cursor;

	private void drawSlots(ScaledGraphics g) {
		MainCanvas.resetViewport(g);
		this.mainScrollBar.configure(this.pageCount, 30, this.originX, this.originY + 37, 30, this.panelHeight - 48, true, 1);
		this.mainScrollBar.draw(g, this.originX, this.originY + 48, 30, this.panelHeight - 50);
		// Modes 8 to 11 draw no slot icons and no highlight.
		if (this.mode != 8 && this.mode != 9 && this.mode != 10 && this.mode != 11) {
			for (int slot = 0; slot < this.pageCount; ++slot) {
				if (this.itemCounts[slot] != -1) {
					// horseImage holds eight equal strips stacked vertically, and itemCounts[slot]
					// picks one. For example, a 160 px image gives 20 px strips, so index 3 starts
					// at y 60. Rows start 2 px lower on screens wider than 200.
					g.drawImageRegion(GameScreen.horseImage, 0, this.itemCounts[slot] * (ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8), ScaledGraphics.getImageWidth(GameScreen.horseImage), ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + slot * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
				} else {
					g.drawImageRegion(GameScreen.peticonImage, 0, 0, 22, 22, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + 5 * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
				}
			}
		}

		if (this.mode < this.itemCounts.length && this.mode != -1 && this.mode != 8 && this.mode != 9 && this.mode != 10 && this.mode != 11) {
			byte shift = 0;
			// With help shown under pointer input, the highlight moves down one row.
			if (this.hasHelp && MainCanvas.pointerEnabled) {
				shift = 1;
			}

			// imgSpark is cut using horseImage's width and strip height, so it must share
			// horseImage's layout of eight equal horizontal strips.
			g.drawImageRegion(GameScreen.imgSpark, 0, this.itemCounts[this.mode + shift] * (ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8), ScaledGraphics.getImageWidth(GameScreen.horseImage), ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + (this.mode + shift) * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
		} else if (this.mode != -1 && this.mode != 8 && this.mode != 9 && this.mode != 10 && this.mode != 11) {
			// When mode is past the slot list, frame clickMode of peticonImage's 22 px frames is
			// drawn instead.
			g.drawImageRegion(GameScreen.peticonImage, 0, this.clickMode * 22, 22, 22, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + 5 * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
		}

		MainCanvas.resetViewport(g);
	}

	/**
	 * Draws three nested 1 px rectangles, dark outside and inside with a light one between.
	 */
	private static void drawFrame(ScaledGraphics g, int x, int y, int w, int h) {
		g.setColor(-9751532); // outer frame
		g.drawRect(x, y, w, h);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(-4034289);
		g.drawRect(x + 1, y + 1, w - 2, h - 2); // line between the two outer rects
	}

	private void loadText() {
		this.confirmShown = true;

		closeButton.text = Strings.closeLabel;
		this.flagD = true;
		// The 15 px margin fits text drawn 10 px in. drawTextLines reads lines, so this must run
		// first.
		this.lines = FontSet.defaultFont.wrap(this.confirmMessage, this.contentWidth - 15);
	}

	// draws a bordered box from y down to the bottom of the content area and the wrapped lines inside it
	private void drawTextLines(ScaledGraphics g, int x, int y) {
		int width = this.contentWidth;
		// This runs from y to the bottom of the content area. Only the top edge gets the three
		// bevel lines.
		int height = this.anchorY + this.contentHeight - y;
		g.setColor(-9751532);
		g.fillRect(x + 2, y, width - 4, 1);
		g.setColor(-4034289);
		g.fillRect(x + 1 + 2, y + 1, width - 2 - 4, 1);
		g.setColor(-9751532);
		g.fillRect(x + 2 + 1, y + 2, width - 4 - 2, 1);
		g.setColor(-16114410);
		g.fillRect(x + 3 + 2, y + 3, width - 6 - 2, height - 6);

		for (int row = 0; row < this.lines.length; ++row) {
			FontSet.defaultFont.drawString(g, this.lines[row], x + 10, y + 10 + row * 15, 0);
		}

	}

	private void paintDetail(ScaledGraphics g) {
		// The whole panel is skipped while mode 8 shows a tooltip.
		if (this.mode != 8 || tooltip == null) {
			MainCanvas.resetViewport(g);
			boolean framed = MainCanvas.pointerEnabled;
			if (this.dirty || this.fromTop && MainCanvas.pointerEnabled) {
				framed = true;
			}

			// Four fills, each inset 1 px, leave three 1 px borders around the dark interior.
			if (framed) {
				g.setColor(-9751532);
				g.fillRect(this.anchorX, this.anchorY, this.contentWidth, this.contentHeight);
				g.setColor(-4034289);
				g.fillRect(this.anchorX + 1, this.anchorY + 1, this.contentWidth - 2, this.contentHeight - 2);
				g.setColor(-9751532);
				g.fillRect(this.anchorX + 2, this.anchorY + 2, this.contentWidth - 4, this.contentHeight - 4);
				g.setColor(-16114410);
				g.fillRect(this.anchorX + 3, this.anchorY + 3, this.contentWidth - 6, this.contentHeight - 6);
				if (MainCanvas.pointerEnabled) {
					// One 8x8 corner tile serves all four corners, each with its own transform and
					// an anchor matching that corner.
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, this.anchorX + this.contentWidth, this.anchorY + this.contentHeight, 40);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, this.anchorX, this.anchorY + this.contentHeight, 36);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, this.anchorX, this.anchorY, 20);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, this.anchorX + this.contentWidth, this.anchorY, 24);
				}
			}

			if (!this.dirty) {
				MainCanvas.resetViewport(g);
				// Buttons appear only under pointer input, with no overlay and no animation
				// running.
				if (this.actionMenu != null && MainCanvas.pointerEnabled && this.actionMenu.size() > 0 && MainCanvas.overlay == null && !MainCanvas.animations.active) {
					for (int index = 0; index < this.actionMenu.size(); ++index) {
						Button button;
						if ((button = (Button) this.actionMenu.get(index)) != null) {
							button.paint(g);
						}
					}
				}
			} else {
				int offsetY = 0;
				// For example, cursor 3, buttonOffset 2 and extraRight 5 give 3 + 4 + 1 + 1 = 9
				// rows.
				int rowCount = this.cursor + (this.buttonOffset << 1) + (this.extraRight > 0 ? 1 : 0) + 1;
				// Eight pixels go to the border, and Layout.labelOffset is kept clear when a
				// cancel label is shown with pointer input.
				int listHeight = this.contentHeight - 8 - (MainCanvas.pointerEnabled && !this.cancelCommand.text.equals("") ? Layout.labelOffset : 0);
				boolean pointer = MainCanvas.pointerEnabled;
				this.rowScrollBar.configure(rowCount, this.lastMenu, this.anchorX, this.anchorY, this.contentWidth, listHeight, true, 0);
				this.rowScrollBar.draw(g, this.rowScrollBar.left, this.rowScrollBar.top + 2, this.rowScrollBar.right, this.rowScrollBar.bottom + 4);

				// A null row, or one with no lines, becomes a separator one lastMenu high.
				for (int index = 0; index < this.activeList.size(); ++index) {
					TextRow row;
					if ((row = (TextRow) this.activeList.get(index)) != null && row.lines != null) {
						FontSet font = row.font;
						// For these modes the second row is preceded by one or two icon bars, each
						// taking a lastMenu-high row. offsetY grows first, so the icons sit on the
						// new row. Icons are 10x10 tiles spaced 11 px apart, starting at anchorX +
						// 15.
						if (index == 1 && (this.mode == 1 || this.mode == 0 || this.mode == 2 || this.mode == 8 || this.mode == 10 || this.mode == 11) && (this.cardLevel > 0 || this.halfPad > 0)) {
							offsetY += this.lastMenu;
							// Full icons are drawn only when cardRank > 1; otherwise the flagA
							// icon takes the first slot.
							if (this.cardRank > 1) {
								for (int icon = 0; icon < this.cardLevel; ++icon) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 0, 10, 10, 0, this.anchorX + 15 + icon * 11, this.anchorY + offsetY + 3, 3);
								}
							}

							if (this.flagA) {
								g.drawImageRegion(GameScreen.iconBarImage, 0, 40, 10, 10, 0, this.anchorX + 15 + (this.cardRank > 1 ? this.cardLevel * 11 : 0), this.anchorY + offsetY + 3, 3);
							}

							if (this.flagB) {
								// This is a three-step trail: tile 10 at iconOffset, tile 20 one
								// slot back and tile 30 two back, each drawn only while inside
								// 0..cardLevel-1. For example, with cardLevel 3 and iconOffset 4,
								// only slot 2 gets tile 30.
								if (this.iconOffset < this.cardLevel) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 10, 10, 10, 0, this.anchorX + 15 + this.iconOffset * 11, this.anchorY + offsetY + 3, 3);
								}

								if (this.iconOffset > 0 && this.iconOffset < this.cardLevel + 1) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 20, 10, 10, 0, this.anchorX + 15 + (this.iconOffset - 1) * 11, this.anchorY + offsetY + 3, 3);
								}

								if (this.iconOffset >= 2 && this.iconOffset < this.cardLevel + 2) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 30, 10, 10, 0, this.anchorX + 15 + (this.iconOffset - 2) * 11, this.anchorY + offsetY + 3, 3);
								}
							}

							// The second bar follows the same rules, using halfPad, padRemainder,
							// flagE, secondBlink and gapSize.
							if (this.halfPad > 0) {
								offsetY += this.lastMenu;
								if (this.padRemainder > 1) {
									for (int icon = 0; icon < this.halfPad; ++icon) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 0, 10, 10, 0, this.anchorX + 15 + icon * 11, this.anchorY + offsetY + 3, 3);
									}
								}

								if (this.flagE) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 40, 10, 10, 0, this.anchorX + 15 + (this.padRemainder > 1 ? this.halfPad * 11 : 0), this.anchorY + offsetY + 3, 3);
								}

								if (this.secondBlink) {
									if (this.gapSize < this.halfPad) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 10, 10, 10, 0, this.anchorX + 15 + this.gapSize * 11, this.anchorY + offsetY + 3, 3);
									}

									if (this.gapSize > 0 && this.gapSize < this.halfPad + 1) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 20, 10, 10, 0, this.anchorX + 15 + (this.gapSize - 1) * 11, this.anchorY + offsetY + 3, 3);
									}

									if (this.gapSize >= 2 && this.gapSize < this.halfPad + 2) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 30, 10, 10, 0, this.anchorX + 15 + (this.gapSize - 2) * 11, this.anchorY + offsetY + 3, 3);
									}
								}
							}
						}

						if (row.lines != null && row.lines[row.lines.length - 1] != null && font != null && row.lines[row.lines.length - 1] != null) {
							// lineIndex 3 switches the row to accentFont, while other non-negative
							// values index arImages for an image after the last line.
							if (row.lineIndex >= 0 && row.lineIndex == 3) {
								font = FontSet.accentFont;
							}

							// This is measured before the highlight swap below, with the font
							// chosen so far.
							int lastWidth = font.stringWidth(row.lines[row.lines.length - 1]);

							for (int line = 0; line < row.lines.length; ++line) {
								// Once switched, the font stays highlightFont for the rest of this
								// row.
								if (this.bathing && index == 0 && font == FontSet.defaultFont) {
									font = FontSet.highlightFont;
								}

								font.drawString(g, row.lines[line], this.anchorX + 10, this.anchorY + 10 + offsetY, 0);
								offsetY += this.lastMenu;
							}

							if (row.lineIndex >= 0 && row.lineIndex != 3) {
								// offsetY has already moved past the last line, so subtracting
								// lastMenu puts the image on that line, 1 px after its text.
								g.drawImage(GameScreen.arImages[row.lineIndex], this.anchorX + 10 + lastWidth + 1, this.anchorY + 12 + offsetY - this.lastMenu, 0);
							}
						}
					} else {
						// separator line between rows
						offsetY = offsetY + this.lastMenu / 2;
						g.setColor(-1136094);
						g.fillRect(this.anchorX + 15, this.anchorY + 10 + offsetY, this.contentWidth - 30, 1);
						offsetY += this.lastMenu / 2;
					}
				}

				MainCanvas.resetViewport(g);
				if (this.showArrows) {
					g.drawImage(GameScreen.arImages[2], this.anchorX + this.contentWidth - 3, this.anchorY + this.contentHeight - 13, 24);
					g.drawImageRegion(GameScreen.arImages[2], 0, 0, 7, 5, 3, this.anchorX + this.contentWidth - 3, this.anchorY + 5, 24);
				}

				MainCanvas.resetViewport(g);
				if (this.actionMenu != null && MainCanvas.pointerEnabled && this.actionMenu.size() > 0 && MainCanvas.overlay == null && !MainCanvas.animations.active) {
					for (int index = 0; index < this.actionMenu.size(); ++index) {
						Button button;
						if ((button = (Button) this.actionMenu.get(index)) != null) {
							button.paint(g);
						}
					}
				}
			}

		}
	}

	/**
	 * Only ASCII '0' to '9' count.
	 */
	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
}
