import javax.microedition.lcdui.Canvas;

public final class GameHelper {
	public Chunk cacheEntry;

	public TileMap cardRenderer;

	public ClippedNode panel;

	public static void computeOffset(short[] offsets, Drawable drawable,
			boolean clamp, ClippedNode target) {
		int offsetX = 0;
		int offsetY = 0;
		int resultX = 0;
		int resultY = 0;
		ClippedNode node;
		for (node = drawable.parent; node != null && node != target; node = node.parent) {
			offsetX += node.x - node.offsetX;
			offsetY += node.y - node.offsetY;
		}
		if (node == null) {
			offsets[0] = 0;
			offsets[1] = 0;
			return;
		}
		int left = offsetX + drawable.x - target.offsetX;
		int top = offsetY + drawable.y - target.offsetY;
		int right = left + drawable.width - target.width;
		int bottom = top + drawable.height - target.height;
		boolean xExceeds = drawable.width > target.width;
		boolean yExceeds = drawable.height > target.height;
		if (xExceeds) {
			resultX = clamp ? right : left;
		} else {
			if (left < 0) {
				resultX = left;
			}
			if (right > 0) {
				resultX = right;
			}
		}
		if (yExceeds) {
			resultY = clamp ? bottom : top;
		} else {
			if (top < 0) {
				resultY = top;
			}
			if (bottom > 0) {
				resultY = bottom;
			}
		}
		offsets[0] = (short) resultX;
		offsets[1] = (short) resultY;
	}

	public static void finishAction(ClippedNode clippedNode, Unit unit) {
		ViewModel model = unit.model;
		CityEngine.applyStats(unit.stats, model);
		refreshModel(model);
		invalidate((Drawable) model);
		releaseSprite(unit.sprite);
		CityEngine.setVisible(false, unit);
		unit.icon.bind(unit);
		unit.setParent(clippedNode);
		updateUnitView(unit);
		switch (unit.type) {
		case 7:
			ViewModel battleListener = (ViewModel) unit.model;
			CityEngine.setVisible(false, battleListener.highlight);
			CityEngine.setVisible(false, battleListener.marker);
			byte colorIndex = (byte) colorOf(currentView().clock);

			Chunk chunk = loadChunk(-2144534468);
			Attachment attachment = currentAttachment();

			addEffect(cardEffect(chunk, colorIndex, 0), battleListener);

			CityEngine.attachEffect(cardEffect(chunk, colorIndex, 1), battleListener);

			applyAttachment(attachment, colorIndex, (byte) 10, battleListener);

			releaseChunk(chunk);
			break;
		case 6:
			Chunk characterChunk = loadChunk(-2144534468);
			TextBuffer buffer = (TextBuffer) loadResource(407, characterChunk.buffer);

			setCaption(buffer, unit.model);
			releaseChunk(characterChunk);
			unit.handler.setInput(unit.input);
			unit.input.setTarget(unit.model);
			unit.handler.start();
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		default:
			break;
		}
	}

	public static void markDirty(Drawable drawable) {
		if (drawable.isVisible()) {
			RenderState state = CityEngine.renderState;
			short x = drawable.x;
			short y = drawable.y;
			short width = drawable.width;
			short height = drawable.height;
			ClippedNode clippedNode = drawable.parent;
			if (clippedNode != null) {
				Drawable child = drawable;
				short clippedX = 0;
				short clippedY = 0;
				while (clippedNode != null) {
					if (!clippedNode.isVisible()) {
						return;
					}
					clippedX += clippedNode.x - clippedNode.offsetX;
					clippedY += clippedNode.y - clippedNode.offsetY;
					child = clippedNode;
					clippedNode = clippedNode.parent;
				}
				if (CityEngine.display.current == child) {
					short left = (short) (x + clippedX);
					short top = (short) (y + clippedY);
					short parentLeft = (short) (clippedX + drawable.parent.offsetX);
					short parentTop = (short) (clippedY + drawable.parent.offsetY);
					int parentRight = parentLeft + drawable.parent.width;
					int right = left + width;
					int parentBottom = parentTop + drawable.parent.height;
					int bottom = top + height;
					if (parentLeft > left) {
						left = parentLeft;
					}
					if (parentTop > top) {
						top = parentTop;
					}
					if (parentRight < right) {
						right = parentRight;
					}
					if (parentBottom < bottom) {
						bottom = parentBottom;
					}
					addDirtyRect(left, top, (short) (right - left),
							(short) (bottom - top), state);
				}
			} else {
				if (drawable == CityEngine.display.current) {
					addDirtyRect(x, y, width, height, state);
				}
			}
		}
	}

	public static void layoutItem(short offset, ViewModel view) {
		view.header.setParent(view);
		invalidate(view.header);
		view.body.setParent(view);
		short height;
		if (view.kind != 4) {
			height = (short) view.table.values[view.row];
		} else {
			height = view.customHeight;
		}
		GameHelper.setSize(offset, height, view);
		Animation descLabel = view.frame;
		Board cardItem = view.board;
		ClippedNode content = view.content;
		descLabel.setListener(view.listener);
		content.setParent(view.body);
		cardItem.setParent(content);
		descLabel.setParent(cardItem);
		boolean wide;
		if (view.row == 7) {
			wide = true;
		} else {
			wide = false;
		}

		if (wide) {
			GameHelper.setPosition((short) 13, (short) 3, content);
			GameHelper.setSize((short) (descLabel.width - 4), descLabel.height, (Drawable) content);
		} else {
			GameHelper.setPosition((short) 3, (short) 3, content);
			GameHelper.setSize(descLabel.width, descLabel.height, (Drawable) content);
		}

		content.enabled = true;
		GameHelper.setPosition((short) 0, (short) 0, descLabel);
		CityEngine.startTicker(descLabel, content, 40, 2, 1000, cardItem);
		CityEngine.refreshBoard(cardItem);
	}

	public static void applyStyle(Icon icon, byte style, boolean selected,
			boolean locked, Panel skin) {
		ClippedNode node = (ClippedNode) CityEngine.childAt(0, icon);
		Effect effect = (Effect) CityEngine.childAt(2, node);
		if (style != 0 && (!locked || !selected || style != 4)) {
			int shiftX;
			int shiftY;
			if (style == 3) {
				effect.tiles = skin.focusTiles;
				CityEngine.setFrame(effect.frameIndex, effect);
				shiftX = 4;
				shiftY = -4;
			} else if (style == 4) {
				effect.tiles = skin.activeTiles;
				CityEngine.setFrame(effect.frameIndex, effect);
				shiftX = 4;
				shiftY = -4;
				RenderLayer layer = skin.activeLayer;
				GameHelper.bindLayer(effect, layer.source, layer);
			} else {
				effect.tiles = skin.normalTiles;
				CityEngine.setFrame(effect.frameIndex, effect);
				shiftX = 0;
				shiftY = 0;
			}
			int mirrored;
			if (style == 2) {
				mirrored = 1;
			} else {
				mirrored = 0;
			}

			CityEngine.setTransform(mirrored, effect);
			Drawable background = (FrameBox) CityEngine.childAt(0, node);
			GameHelper.setPosition((short) (background.x + background.width - effect.width + shiftX),
					(short) (background.y + shiftY), effect);
			CityEngine.setVisible(true, effect);
		} else {
			CityEngine.setVisible(false, effect);
		}
	}

	public static void updateUnit(Player2 player, boolean forced, Map map) {
		GameHelper.setIndicator(-CityEngine.seatOf(player), GameHelper.cardCategory(player),
				((Board) CityEngine.display.current).session.region.area.cursor);
		player.setHighlighted(false);
		byte previousState = player.state;
		if (forced || GameHelper.hasPriority(player)) {
			if (previousState != 11) {
				player.tick = 0;
				player.phase = 0;
				player.counter = 0;
				player.state = (byte) 11;
			}

			CityEngine.enter(player, false, map);
			CityEngine.assign(player, map.entrance);
			CityEngine.assign(player, ((Board) CityEngine.display.current).session.region.area.selection.target);
			CityEngine.setRunning(player, false);
			GameHelper.moveOnMap(player.origin, player.destination, map);
		} else {
			if (player.isWaiting()) {
				;
			} else if (player.canAct()) {
				CityEngine.assign(player,
						((Board) CityEngine.display.current).session.region.entry.gate.position);
				player.tick = 0;
				player.phase = 0;
				player.counter = 0;
				player.state = 9;
			} else {
				player.tick = 0;
				player.phase = 0;
				player.counter = 0;
				player.state = (byte) 1;
			}

		}
	}

	public static int valueForMask(int mask, Clock clock) {
		int len = 0;

		if (CityEngine.isAlternate(clock)) {
			if ((CityEngine.valueAt(11, clock) & mask) == mask) {
				len = CityEngine.valueAt(12, clock);
			} else if ((CityEngine.valueAt(13, clock) & mask) == mask) {
				len = CityEngine.valueAt(14, clock);
			} else if ((CityEngine.valueAt(15, clock) & mask) == mask) {
				len = CityEngine.valueAt(16, clock);
			} else {
				len = -127;
			}
		} else {
			if ((CityEngine.valueAt(5, clock) & mask) == mask) {
				len = CityEngine.valueAt(6, clock);
			} else if ((CityEngine.valueAt(7, clock) & mask) == mask) {
				len = CityEngine.valueAt(8, clock);
			} else if ((CityEngine.valueAt(9, clock) & mask) == mask) {
				len = CityEngine.valueAt(10, clock);
			} else {
				len = -127;
			}
		}

		return len;
	}

	public static boolean handleTask(int taskType, Grid2 grid) {
		if (grid.mode == 1) {
			return GameHelper.dispatchTask(taskType, grid);
		} else {
			boolean result = true;
			Region region = ((Board) CityEngine.display.current).session.region;

			switch (taskType) {
			case 6:
				region.mode = 0;
				((Board) CityEngine.display.current).session.quest.stage.status = 5;

				GameHelper.dispatchTask(-84, grid);
				break;
			case 4:
				region.current = ((Board) CityEngine.display.current).session.quest.stage.result;

				GameHelper.refreshRegion(region);
				((Board) CityEngine.display.current).session.dialog.dirty = true;
				CityEngine.redraw(false, false, region);
				break;
			case 3:
				region.mode = 0;
				region.area.field.pile.clear();

				GameHelper.resetView(((Board) CityEngine.display.current).session.region.view);
				break;
			default:
				result = GameHelper.dispatchTask(taskType, grid);
				break;
			}

			return result;
		}
	}

	public static void showStatusBar(StateView stateView) {
		GameHelper.resetView(stateView);

		Bar2 bar;
		bar = stateView.status.bar;
		bar.cursor = bar.start = 0;
		short barX = 0;
		short barY = 20;
		GameHelper.setPosition(barX, barY, bar);
		short barWidth = 240;
		short barHeight = 20;
		GameHelper.setSize(barWidth, barHeight, bar);
		bar.enabled = true;
		bar.content.setParent(bar);
		GameHelper.invalidate(bar.content);

		for (int index = 0; index < 3; ++index) {
			Animation button = bar.buttons[index];
			if (button.parent == null) {
				button.setParent(bar);
				CityEngine.setVisible(false, button);
				short buttonX = (short) (index + 240);
				short buttonY = 2;
				GameHelper.setPosition(buttonX, buttonY, button);
				button.setListener(bar.listener);
				short buttonWidth = 0;
				short buttonHeight = CityEngine.preferredHeight(button);
				GameHelper.setSize(buttonWidth, buttonHeight, button);
			}
		}

		bar.flashing = false;
		CityEngine.addLayer(bar, CityEngine.display.current.layers);
		if (hasPending(((Board) CityEngine.display.current).session.region.area.field.pile)) {
			stateView.status.bar.flashing = true;
		}

		Timer badge;
		badge = ((Board) CityEngine.display.current).session.timer;
		badge.frame = 10;
		if (CityEngine.isRunning(badge)) {
			++badge.frame;
			if (badge.frame >= 15) {
				badge.frame -= 5;
			}

			GameHelper.scheduleTimer(badge);
		}
	}

	public static int mapKeyCode(int key) {
		if (key == -1) {
			return 1;
		}
		if (key == -2) {
			return 2;
		}
		if (key == -3) {
			return 3;
		}
		if (key == -4) {
			return 4;
		}
		if (key == -11) {
			return 9;
		}
		if (key == -8) {
			return 10;
		}
		if (key == 42) {
			return 16;
		}
		if (key == 35) {
			return 15;
		}
		if (key == -5) {
			return 7;
		}
		if (key == -6) {
			return 13;
		}
		if (key == -7) {
			return 14;
		}
		if (key == 99999) {
			return 0;
		}
		if (key == 99999) {
			return 0;
		}
		if (key == 99999) {
			return 0;
		}
		if (key == 99999) {
			return 0;
		}
		if (key == 99999) {
			return 0;
		}
		if (key == 99999) {
			return 0;
		}
		// digit keys '0'..'9' map to codes 17..26
		if (key >= 48 && key <= 57) {
			return key - 48 + 17;
		}
		switch (key) {
		case 0:
			return 0;
		case 35:
			return 15;
		case 42:
			return 16;
		default:
			int keyGameAction = 0;
			if (key >= 48 && key <= 57) {
				keyGameAction = key - 48 + 17;
			} else {
				switch (key) {
				case 35:
					keyGameAction = 15;
					break;
				case 42:
					keyGameAction = 16;
					break;
				case 8:
					keyGameAction = 10;
					break;
				}
			}
			if (keyGameAction != 0) {
				return keyGameAction;
			}
			try {
				int action = 0;
				action = ((Canvas) CityEngine.canvas).getGameAction(key);
				switch (action) {
				case 8:
					keyGameAction = 7;
					break;
				case 6:
					keyGameAction = 2;
					break;
				case 5:
					keyGameAction = 4;
					break;
				case 2:
					keyGameAction = 3;
					break;
				case 1:
					keyGameAction = 1;
					break;
				case 0:
					keyGameAction = 0;
				}
			} catch (Exception e) {
				keyGameAction = 0;
			}
			return keyGameAction;
		}
	}

	public static void showMessage(PlayerInfo p) {
		int color = p.colors.values[0];
		ClippedNode slot = slotFor(p.view).getNode();

		p.link.setParent(slot);

		Link link = p.link;
		Chunk chunk;
		Buffer buffer = (chunk = loadChunk(98307)).buffer;
		TileMap map = (TileMap) GameHelper.loadResource(CityEngine.iconIndex(color), buffer);
		Effect effect = link.badge;
		effect.tiles = map;
		CityEngine.setFrame(effect.frameIndex, effect);
		CityEngine.setTransform(1, link.badge);

		short effectWidth = (short) (140 - link.badge.width);
		short effectY = link.label.y;
		GameHelper.setPosition(effectWidth, effectY, link.badge);
		setSize(effectWidth, (short) 0, link.caption);
		TextBuffer text = GameHelper.textFor(color);
		link.caption.setText(new TextBuffer(text));
		GameHelper.setPosition((short) 0, (short) ((short) ((30 - link.caption.height) / 2) + 1), link.caption);
		releaseChunk(chunk);

		GameHelper.setIndicator(9, (byte) 1, ((Board) CityEngine.display.current).session.scoreBoard);
		GameHelper.notifyView((byte) 10, p.view);
	}

	private static byte cardCategory(Player2 player) {
		Attachment hand = player.hand;
		byte card = player.card;
		boolean exact = true;
		boolean playable = CityEngine.holds(player.card, (byte) 3, player.hand);
		if (playable) {
			exact = false;
			int type;
			if (CityEngine.countMatches(card, 12, exact, false, hand) > 0) {
				type = 0;

			} else if (CityEngine.countMatches(card, 13, exact, false, hand) > 0) {
				type = 1;
			} else if (CityEngine.countLinked(card, CityEngine.maskFor((byte) 13), true, false,
					hand) > 0) {
				type = 2;
			} else {
				int group = -1;

				search: for (int slot = 4; slot < 12; ++slot) {
					Deck deck = hand.decks[slot];
					int count = cardCount(deck);

					for (int i = 0; i < count; ++i) {
						if (deck.cards[i] == card) {
							group = slot;
							break search;
						}
					}
				}

				if (group == 8) {
					type = 3;
				} else {
					type = 4;
				}
			}

			return (byte) type;
		} else {
			return 4;
		}
	}

	public static void setupSlots(Animator animator) {
		for (int i = 0; i < 2; ++i) {
			RenderLayer layer = animator.frontLayers[i];
			GameHelper.bindLayer(animator.front, layer.source, layer);
			animator.front.parent.enabled = true;
			animator.frontGroups[i] = new Group();
			CityEngine.attachGroup(animator.frontLayers[i], animator.frontGroups[i]);
		}
		animator.frontGroups[0].moveTo(0, 0);

		if (animator.back != null) {
			for (int i = 0; i < 2; ++i) {
				RenderLayer layer = animator.backLayers[i];
				GameHelper.bindLayer(animator.back, layer.source, layer);
				animator.back.parent.enabled = true;
				animator.backGroups[i] = new Group();
				CityEngine.attachGroup(animator.backLayers[i], animator.backGroups[i]);
			}
			animator.backGroups[0].moveTo(0, 0);
		}

	}

	public static boolean setupSpriteFrame(Range range, boolean animated,
			MapView gameObj) {
		int xCoord = range.column;
		int yCoord = range.row;
		boolean status = range.active;
		if (CityEngine.isOnScreen(xCoord, yCoord, gameObj) || status) {
			int cellIndex = xCoord + yCoord * 252;
			int tileIndex;
			switch (range.kind) {
			case 0:
				tileIndex = 0;
				break;
			case 28:
				tileIndex = 12;
				break;
			case 29:
				tileIndex = 13;
				break;
			case 30:
				tileIndex = 14;
				break;
			case 31:
				tileIndex = 11;
				break;
			case 36:
				tileIndex = 3;
				break;
			case 38:
				tileIndex = 2;
				break;
			case 40:
				tileIndex = 1;
				break;
			case 41:
				tileIndex = 4;
				break;
			case 67:
				tileIndex = 15;
				break;
			case 68:
				tileIndex = 9;
				break;
			case 70:
				tileIndex = 7;
				break;
			case 72:
				tileIndex = 10;
				break;
			case 73:
				tileIndex = 8;
				break;
			case 129:
				tileIndex = 5;
				break;
			case 130:
				tileIndex = 6;
				break;
			case -1:
				tileIndex = 16;
				break;
			default:
				tileIndex = 5;
			}

			int tile;
			if (status) {
				tile = tileIndex == 16 ? 11520 : 11264;
			} else {
				tile = 42496;
			}

			tile |= tileIndex;
			CityEngine.setTile((short) tile, xCoord, yCoord, animated, gameObj);
			CityEngine.markCell(cellIndex, status, gameObj.cells);
			gameObj.dirty = true;
			return range.kind != -1;
		}
		return false;

	}

	public static StateView createEntity(int taskType, Grid2 grid) {
		StateView entity = null;

		switch (taskType) {
		case -45: {
			entity = new StateView(33, -82, -73, 14);
			break;
		}
		case -39: {
			entity = new PopupView(41, 14);
			break;
		}
		case -25: {
			entity = new StateView(32, -79, -84, 12);
			break;
		}
		case -24: {
			entity = new StateView(31, -78, -73, 12);
			break;
		}
		case -23: {
			entity = new StateView(27, -72, -73, 10);
			break;
		}
		case -22: {
			entity = new StateView(14, 1114146, 0, (byte) 0);
			break;
		}
		case -21: {
			entity = new BattleScreen();
			break;
		}
		case -19: {
			entity = new StateView(18, 1146915, 9, (byte) 0);
			break;
		}
		case -16: {
			entity = new StateView(42, 1245222, 4, (byte) 0);
			break;
		}
		case -15: {
			entity = new StateView(13, 1048608, 7, (byte) 0);
			break;
		}
		case -14: {
			entity = new StateView(4, 917532, 5);
			break;
		}
		case -13: {
			entity = new StateView(8, 1310760, 3, (byte) 0);
			break;
		}
		case -8: {
			entity = new StateView(19, 983070, 6, (byte) 0);
			break;
		}
		case -7: {
			entity = new StateView(9, 983070, 6, (byte) 0);
			break;
		}
		case -2: {
			entity = new StateView(2, 950301, 2);
			break;
		}
		case 15: {
			entity = new StateView(35, -95, 20, 16);
			break;
		}
		case 16: {
			entity = new StateView(34, -96, 19, 18);
			break;
		}
		case 21: {
			entity = new StateView(16, 1376298, 14, (byte) 0);
			break;
		}
		case 23: {
			entity = new StateView(17, 1638450, 15, (byte) 0);
			break;
		}
		}

		if (entity == null) {
			entity = createFallbackEntity(taskType, grid);
		}

		return entity;
	}

	public static void updateScroll(Board board) {
		if (board.itemCount > 0) {
			Drawable cursor = CityEngine.focusedItem(board);
			Drawable scriptParent = GameHelper.lastItem(board);

			// check whether the region could be scrolled.
			ClippedNode region = board.viewport;

			boolean scrolled = true;

			if (board.vertical) {
				scrolled = CityEngine.contentHeight(board) > region.height;
			} else {
				scrolled = GameHelper.contentWidth(board) > region.width;
			}

			if (board.centered && !scrolled) {
				short ravelStyle = region.offsetX;
				short ravelInterval = region.offsetY;

				if (board.vertical) {
					ravelInterval = (short) -((region.height + cursor.y - (short) (scriptParent.y
							+ scriptParent.height - 1)) / 2);
				} else {
					ravelStyle = (short) -((region.width + cursor.x - (short) (scriptParent.x
							+ scriptParent.width - 1)) / 2);
				}

				GameHelper.scrollTo(ravelStyle, ravelInterval, region);
			} else {
				int ravelStyle = region.offsetX;
				int ravelInterval = region.offsetY;

				if (board.vertical) {
					ravelInterval = cursor.y;
				} else {
					ravelStyle = cursor.x;
				}

				GameHelper.scrollTo((short) ravelStyle, (short) ravelInterval, region);
			}
		}
		CityEngine.layoutBoard(board);
	}

	public static void hideStatusBar(StateView stateView) {
		if (stateView.status != null) {
			Stream stream = stateView.status;
			Bar2 bar;
			bar = stream.bar;
			GameHelper.removeLayer(bar, CityEngine.display.current.layers);
			if (bar.content != null) {
				bar.content.setParent((ClippedNode) null);
				bar.content = null;
			}

			int index;
			Animation button;
			for (index = 0; index < 3; ++index) {
				button = bar.buttons[index];
				button.setParent((ClippedNode) null);
				button.setListener((Listener) null);
			}

			bar.listener = null;
			if (bar.image != null) {
				GameHelper.dispose(bar.image);
				bar.image = null;
			}

			stream.bar = null;
		}

		stateView.handler = null;
		stateView.status = null;
		stateView.state = 15;
		Timer timer;
		timer = ((Board) CityEngine.display.current).session.timer;
		CityEngine.postEvent(0, GameHelper.effectQueue());
		CityEngine.stopTimer(timer);
		CityEngine.resetTimer(timer);
		timer.owner.target = null;
		if (stateView.sprite != null) {
			GameHelper.dispose(stateView.sprite);
			stateView.sprite = null;
		}

		if (timer.sprite != null) {
			GameHelper.dispose(timer.sprite);
			timer.sprite = null;
		}

		GameHelper.releaseView(stateView);
	}

	public static void advanceSpiral(Spiral spiral) {
		if (spiral.x == CityEngine.unset) {
			spiral.x = spiral.centerX;
			spiral.y = spiral.centerY;
		} else {
			boolean targetFound = spiral.x == spiral.centerX && spiral.y == spiral.centerY
					|| spiral.x == spiral.centerX + spiral.radius - 1
					&& spiral.y == spiral.centerY - spiral.radius;
			if (targetFound) {
				++spiral.radius;
				spiral.x = spiral.centerX + spiral.radius;
				spiral.y = spiral.centerY - spiral.radius;
			} else if (spiral.y == spiral.centerY - spiral.radius
					&& spiral.x != spiral.centerX + spiral.radius) {
				++spiral.x;
			} else if (spiral.x == spiral.centerX - spiral.radius) {
				--spiral.y;
			} else if (spiral.y == spiral.centerY + spiral.radius) {
				--spiral.x;
			} else {
				++spiral.y;
			}

		}
	}

	public static void positionLabel(StateView view) {
		int index = 3;
		TaskHandler task = view.task;
		int height;
		if (!GameHelper.isCollapsed(task)) {
			height = task.window.body.height;
		} else {
			height = 258;
		}

		if (!GameHelper.isCollapsed(view.task)) {
			index = 4;
			TaskHandler other = view.task;
			short otherHeight;
			if (!GameHelper.isCollapsed(other)) {
				otherHeight = other.window.body.height;
			} else {
				otherHeight = 258;
			}

			height = 258 - otherHeight;
		}

		ClippedNode label = (ClippedNode) GameHelper.loadResource(index, view.resources);
		GameHelper.setSize(label.width, (short) height, (Drawable) label);
		view.screen.layout.anchor = label;
		GameHelper.updateLayout(false, true,
				CityEngine.hasCards(((Board) CityEngine.display.current).session.region.area.field), view);
	}
}
