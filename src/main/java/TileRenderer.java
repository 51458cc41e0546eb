/**
 * Draws an isometric tile cursor: the fill tiles under the cursor, its
 * outline, an animated highlight and, in mode 1, up to four edge sprites.
 *
 * <h3>drawTile(state, scrollX, scrollY, mode)</h3>
 * <p>The method:
 * <ol>
 *   <li>Computes the screen position of the cursor cell from its column and
 *       row and the scroll position.</li>
 *   <li>Selects a base tile and an outline tile offset from the cursor state,
 *       the placement check and the animation counter.</li>
 *   <li>Calls {@code Engine.drawTile(tileType, state, screenX, screenY, 255, layer)}
 *       for every cell.</li>
 *   <li>In mode 1, when {@code GameHelper.hasHighlight(this)} holds, also draws
 *       up to 4 edge sprites, using {@code Engine.matchesMask()} for the
 *       neighbouring cells.</li>
 *   <li>Finally calls {@code GameHelper.flushBuffer(state)}.</li>
 * </ol></p>
 *
 * <h3>Tile types used</h3>
 * <ul>
 *   <li>type={20} placement allowed, mode 0</li>
 *   <li>type={21} placement refused, mode 0</li>
 *   <li>type={23} no base tile drawn</li>
 *   <li>animated: 22 + ((offsetX/2) % 8) * 4 → highlight cycle</li>
 * </ul>
 */
public final class TileRenderer {
	/** Active tile cursor. */
	public Cursor level;

	/** TileMap data for this cursor. */
	public TileMap layer;

	/**
	 * Edge sprite TileMaps, one per edge.
	 */
	public TileMap[] edgeSprites = new TileMap[4];

	// Animation counter driving the highlight frames
	public int offsetX;

	public int variant;

	public int offsetY;

	/** Atlas index of the edge overlay sprite. */
	public int edgeSprite;

	public short edgeFlagN;

	public short edgeFlagE;

	public short edgeFlagS;

	public short edgeFlagW;

	public short cornerFlagA;

	public short cornerFlagB;

	public short cornerFlagC;

	public short cornerFlagD;

	/**
	 * Each renderer owns a new cursor, and all edge and corner flags start at zero.
	 */
	public TileRenderer(TileMap layer) {
		this.level = GameHelper.createCursor();
		this.layer = layer;
		this.edgeFlagN = 0;
		this.edgeFlagE = 0;
		this.edgeFlagS = 0;
		this.edgeFlagW = 0;
		this.cornerFlagA = 0;
		this.cornerFlagB = 0;
		this.cornerFlagC = 0;
		this.cornerFlagD = 0;
	}

	/**
	 * Core tile cursor draw routine. Mode 0 draws the base tiles and the
	 * outline of one orientation, mode 1 the other outline orientation and
	 * the edge sprites.
	 *
	 * Tile atlas indices used:
	 * 20 — placement allowed, base
	 * 21 — placement refused, base
	 * 23 — no base tile
	 * 22 + (((offsetX / 2) % 8) * 4) — animated highlight frames
	 */
	public final void drawTile(RenderState state, int scrollX, int scrollY, byte mode) {
		// The idle return below also skips flushBuffer.
		Cursor cursor = this.level;

		// Nothing to draw for this cursor
		if (GameHelper.isIdleOrReady(cursor))
			return;

		// ---- Determine base tile index and outline offset ----
		int tileIndex = 23; // 23 = no base tile
		byte tileOffset = 0;

		// If suppressed or not selectable, tileIndex stays 23 and tileOffset stays 0. Otherwise it
		// is 4 (allowed) or 12 (refused), plus 4 while offsetX is non-zero.
		if (!GameHelper.isSuppressed(this)) {
			if (GameHelper.isSelectableCursor(cursor)) {
				if (Engine.checkPlacement(cursor)) {
					// Placement allowed: base tile 20 in mode 0
					tileIndex = (mode == 0) ? 20 : 23;
					tileOffset = 4;
				} else {
					// Placement refused: base tile 21 in mode 0
					tileIndex = (mode == 0) ? 21 : 23;
					tileOffset = 12;
				}
				// Shift the outline tiles while the animation counter is running
				if (offsetX != 0) {
					tileOffset += 4;
				}
			}
		}

		// ---- Compute screen position from tile coords ----
		int cursorX = cursor.getX();
		int cursorY = cursor.getY();

		// Isometric projection of the cell, relative to the scroll position
		int isoX = cursorX * 14 - cursorY * 14 - scrollX - 98;
		// Each column moves +14 x / +7 y and each row -14 x / +7 y. For cell (3,1) with no scroll:
		// isoX = 42 - 14 - 98 = -70, isoY = 21 + 7 - 286 = -258.
		int isoY = cursorX * 7 + cursorY * 7 - scrollY - 286;

		// ---- Get cursor bounds for multi-tile sprite drawing ----
		TileMap layer = this.layer;
		// A negative extent is swapped so the loops run up to 0. For example, maxCol 0 gives gridW
		// -1 and covers columns -1..0; maxCol 1 gives a single column.
		int gridW = cursor.getMaxCol() - 1;
		int gridH = GameHelper.getRowCount(cursor) - 1;

		int startCol = 0, endCol = gridW;
		if (gridW < 0) {
			startCol = gridW;
			endCol = 0;
		}
		int startRow = 0, endRow = gridH;
		if (gridH < 0) {
			startRow = gridH;
			endRow = 0;
		}

		// ---- Draw the base tile for every cell in the cursor rect ----
		if (!GameHelper.isSuppressed(this) && tileIndex != 23) {
			for (int col = startCol; col <= endCol; col++) {
				for (int row = startRow; row <= endRow; row++) {
					// Positions are cast to short, so values outside its range wrap.
					int drawX = isoX + GameHelper.power(col, row);
					int drawY = isoY + Engine.negativeScore(col, row);
					Engine.drawTile(tileIndex, state, (short) drawX, (short) drawY, (short) 255, layer);
				}
			}
		}

		// ---- Animated highlight frame for the outline ----
		// tileOffset formula: 22 + ((offsetX/2)%8)*4
		if (GameHelper.isActiveCursor(cursor) && !GameHelper.isSuppressed(this)
				&& !Engine.isMobile(cursor))
		{
			// This replaces the offset chosen above. For offsetX 5: 5/2 = 2, 2 % 8 = 2, 22 + 8 =
			// 30, so frames run 22..50 and fit in a byte.
			tileOffset = (byte) (22 + (((offsetX / 2) % 8) << 2));
		}

		// Outline: mode 0 uses tileOffset / +1, mode 1 uses +2 / +3
		TileMap topRow = layer;
		// Mode 0 draws the far edges (endRow and endCol) and mode 1 the near edges (startRow and
		// startCol), so both modes are needed for a full outline.
		for (int col = startCol; col <= endCol; col++) {
			if (mode == 0) {
				Engine.drawTile(tileOffset, state, (short) (isoX + GameHelper.power(col, endRow)),
						(short) (isoY + Engine.negativeScore(col, endRow)), (short) 255, topRow);
			} else {
				Engine.drawTile(tileOffset + 2, state, (short) (isoX + GameHelper.power(col, startRow)),
						(short) (isoY + Engine.negativeScore(col, startRow)), (short) 255, topRow);
			}
		}
		for (int row = startRow; row <= endRow; row++) {
			if (mode == 0) {
				Engine.drawTile(tileOffset + 1, state, (short) (isoX + GameHelper.power(endCol, row)),
						(short) (isoY + Engine.negativeScore(endCol, row)), (short) 255, topRow);
			} else {
				Engine.drawTile(tileOffset + 3, state, (short) (isoX + GameHelper.power(startCol, row)),
						(short) (isoY + Engine.negativeScore(startCol, row)), (short) 255, topRow);
			}
		}

		// ---- Extra highlight tiles once the animation counter passes 8 ----
		if (GameHelper.isActiveCursor(cursor) && !GameHelper.isSuppressed(this)
				&& !Engine.isMobile(cursor) && offsetX > 8)
		{
			// The outline is drawn a second time on layer; mode 1 here anchors on row 0 and column
			// 0 instead of startRow and startCol.
			byte cornerBase = tileOffset;
			for (int col = startCol; col <= endCol; col++) {
				if (mode == 0) {
					Engine.drawTile(cornerBase, state, (short) (isoX + GameHelper.power(col, endRow)),
							(short) (isoY + Engine.negativeScore(col, endRow)), (short) 255, layer);
				} else {
					Engine.drawTile(cornerBase + 2, state, (short) (isoX + GameHelper.power(col, 0)),
							(short) (isoY + Engine.negativeScore(col, 0)), (short) 255, layer);
				}
			}
			for (int row = startRow; row <= endRow; row++) {
				if (mode == 0) {
					Engine.drawTile(cornerBase + 1, state, (short) (isoX + GameHelper.power(endCol, row)),
							(short) (isoY + Engine.negativeScore(endCol, row)), (short) 255, layer);
				} else {
					Engine.drawTile(cornerBase + 3, state, (short) (isoX + GameHelper.power(0, row)),
							(short) (isoY + Engine.negativeScore(0, row)), (short) 255, layer);
				}
			}
		}

		// ---- Draw edge sprite overlays (mode 1 only) ----
		if (mode == 1 && GameHelper.hasHighlight(this)) {
			// Half-cell nudge so the sprites sit on the cell boundaries
			int maxCol = this.level.getMaxCol();
			// Half the span from column 1 to maxCol, so the sprite sits midway along that edge.
			int cellCx = (GameHelper.power(maxCol, 0) - GameHelper.power(1, 0)) / 2;
			int cellCy = (Engine.negativeScore(maxCol, 0) - Engine.negativeScore(1, 0)) / 2;

			int sprite = this.edgeSprite;

			// An edge sprite is drawn only when the extent on that side is under 9 cells and the
			// cell just beyond it passes matchesMask.
			if (-startRow < 9 && Engine.matchesMask(cursorX, cursorY - endRow - 1)) {
				Engine.drawTile(sprite, state, (short) (isoX + GameHelper.power(0, endRow) + cellCx),
						(short) (isoY + Engine.negativeScore(0, endRow) + cellCy), (short) 255,
						this.edgeSprites[0]);
			}
			if (endRow < 9 && Engine.matchesMask(cursorX, cursorY - startRow + 1)) {
				Engine.drawTile(sprite, state, (short) (isoX + GameHelper.power(0, startRow) + cellCx),
						(short) (isoY + Engine.negativeScore(0, startRow) + cellCy), (short) 255,
						this.edgeSprites[1]);
			}

			// Nudge for the column edges
			int rowCount = GameHelper.getRowCount(this.level);
			cellCx = (GameHelper.power(0, rowCount) - GameHelper.power(0, 1)) / 2;
			cellCy = (Engine.negativeScore(0, rowCount) - Engine.negativeScore(0, 1)) / 2;

			// Column edges use edgeSprites slots 2 and 3, with the nudge taken from the row count.
			if (-startCol < 9 && Engine.matchesMask(cursorX - endCol - 1, cursorY)) {
				Engine.drawTile(sprite, state, (short) (isoX + GameHelper.power(endCol, 0) + cellCx),
						(short) (isoY + Engine.negativeScore(endCol, 0) + cellCy), (short) 255,
						this.edgeSprites[2]);
			}
			if (endCol < 9 && Engine.matchesMask(cursorX - startCol + 1, cursorY)) {
				Engine.drawTile(sprite, state, (short) (isoX + GameHelper.power(startCol, 0) + cellCx),
						(short) (isoY + Engine.negativeScore(startCol, 0) + cellCy), (short) 255,
						this.edgeSprites[3]);
			}
		}

		// Flush sprite batch for this tile group
		GameHelper.flushBuffer(state);
	}
}
