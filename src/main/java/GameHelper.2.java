public final class GameHelper {

	public Chunk chunk;
	public TileMap tileMap;
	public ClippedNode node;

	// Opcodes are tried in three stages; each stage reports whether it handled the opcode.
	private static boolean executeOpcode(int vOpcode, Grid2 vTextbox) {
		boolean handled = true;
		Grid2 parent = vTextbox.parent;
		if (vOpcode == -77) {
			StateView view;
			if ((view = parent.focus.view) != null && view.kind == 4 && view.state == 5) {
				boolean anyClimaticEvent = isSet(view.climate.triggered);
				boolean totalDisaster = isSet(view.disaster.started);
				CursorState base = Engine.cursorOf(((Board) Engine.screen.current).core.city);
				Command currentCommand = ((Board) Engine.screen.current).core.city.command;
				if (base != null && currentCommand != null && ((base.isPressed() && isReadyCommand(currentCommand)) || anyClimaticEvent || totalDisaster)) {
					if (anyClimaticEvent) {
						Engine.setEvent(true, false, view.climate);
					}
					if (totalDisaster) {
						Engine.setEvent(true, false, view.disaster);
					}
					if (!Engine.isBusy(currentCommand.target) && !currentCommand.options.done) {
						resetSession(view);
					}
				}
				GridBase mapGrid = ((Board) Engine.screen.current).core.mapGrid;
				mapGrid.selected = -1;
				mapGrid.direction = 1;
				Engine.updateGrid(mapGrid);
			}
		}
		else {
			handled = false;
		}
		boolean result = handled;
		if (!handled) {
			boolean matched = true;
			Grid2 owner = vTextbox.parent;
			switch (vOpcode) {
			case -87: {
				Engine.reload(vTextbox);
			} break;
			case -86: {
				int adjacencies[] = { -15, -14, -2, -13, -7, 0 };
				for (int i = 0; adjacencies[i] != 0; i++) {
					StateView adjacencyAdd = Engine.viewFor(adjacencies[i], vTextbox);
					if (adjacencyAdd != null) {
						Effect ld = activeEffect();
						if (adjacencyAdd.type == 9) {
							short pic = ld.mode;
							if (pic == 2) {
								pic = currentMode();
							}
							if (pic != 2 || ld.mode != 2) {
								continue;
							}
						}
						appendToList(adjacencyAdd, vTextbox.parent);
					}
				}
				openView(vTextbox.parent.focus.view, vTextbox.target);
			} break;
			case -85: {
				Engine.closeGrid(owner);
				openView(Engine.viewFor(-16, vTextbox), vTextbox);
			} break;
			case -84: {
				Engine.closeGrid(owner);
				openView(Engine.viewFor(-15, vTextbox), vTextbox);
			} break;
			case -83: {
				StateView current;
				if ((current = vTextbox.parent.focus.view) != null) {
					openView(current, vTextbox.target);
				}
			} break;
			case -73: {
				Engine.reload(vTextbox);
			} break;
			case -59: {
				Engine.closeGrid(owner);
			} break;
			case -39: {
				if (vTextbox.parent.focus.view.type == 24) {
					Engine.closeFocus(vTextbox.parent.focus);
				}
				openView(Engine.viewFor(vOpcode, vTextbox), vTextbox);
			} break;
			case -38:
			case -37: {
				LinkPanel link = ((Board) Engine.screen.current).core.link;
				TextBuffer URL = new TextBuffer(link.text);
				if (vOpcode == -38) {
					fillText(link.label, URL);
				}
				flushState();
				boolean empty = (URL.chars[0] == 0);
				boolean urlOpened = false;
				if (!empty) {
					String url = Engine.toText(URL);
					simcitydeluxe host1 = Engine.midlet;
					// The browser is only launched when the setting is "1"
					String sv = Engine.toText(settingValue(settingKey("Browser-Launch-Enabled")));
					boolean flag1 = false;
					if (sv != null && sv.equals("1")) {
						flag1 = true;
					}
					if (flag1) {
						try {
							host1.openUrlPending = true;
							host1.pendingUrl = url;
							launchBrowser(host1);
							urlOpened = true;
						} catch (Throwable t) {
						}
					}
				}
				if (!urlOpened) {
					handleCommand(-39, vTextbox);
				}
			} break;
			default: {
				StateView view;
				if ((view = Engine.viewFor(vOpcode, vTextbox)) != null) {
					openView(view, vTextbox);
					break;
				}
				matched = false;
			} break;
			}
			result = matched;
		}
		if (!result) {
			Board board = (Board) Engine.screen.current;
			AppCore city = ((Board) Engine.screen.current).core.city;
			Grid2 budget = ((Board) Engine.screen.current).core.budgetGrid;
			boolean matched = true;
			switch (vOpcode) {
			case -96: {
				if (Engine.isCompact()) {
					handleCommand(-24, vTextbox);
				} else {
					handleCommand(-78, vTextbox);
				}
			} break;
			case -95: {
				if (Engine.isCompact()) {
					handleCommand(-25, vTextbox);
				} else {
					handleCommand(-79, vTextbox);
				}
			} break;
			case -82: {
				AppCore core = board.core;
				clearGrid(core.sideGrid.slots[0]);
				Grid2 grid = core.budgetGrid;
				((Board) Engine.screen.current).core.mapGrid.frozen = true;
				Engine.setEffect(true, currentSlot());
				grid.mode = 0;
				grid.frozen = false;
				grid.locked = false;
				setState(grid.stage);
				core.backup = null;
				core.backup = new AppCore(3);
				Bytes settings = core.settings;
				for (int i = 0; i < settings.values.length; i++) {
					settings.values[i] = 0;
				}
				core.city = null;
				core.city = new AppCore(core.settings);
				Clock clock = core.clock;
				for (int i = 0; i < 9; i++) {
					clock.timers[i] = 0;
					clock.flags[i] = false;
				}
				clock.current = -1;
				core.city.clock = core.clock;
				handleCommand(-73, vTextbox);
			} break;
			case -81:
			case -79: {
				boolean flag2 = (vOpcode == -81);
				Engine.scroll(true, flag2, city);
			} break;
			case -80:
			case -78: {
				boolean flag2 = (vOpcode == -80);
				Engine.scroll(false, flag2, city);
			} break;
			case -76: {
				Grid2 side;
				Engine.showSide(0, side = ((Board) Engine.screen.current).core.sideGrid);
				Engine.showSide(1, side);
				StateView overlay;
				if ((overlay = vTextbox.target.overlay) != null) {
					showOverlay(1, overlay);
				}
			} break;
			case -72: {
				board.reset();
				Engine.restart(board);
				refreshScreen();
			} break;
			case -71: {
				budget.mode = 2;
			} break;
			case -70: {
				budget.mode = 1;
			} break;
			case -69: {
				budget.mode = 0;
			} break;
			case -68: {
				Engine.setEffect(false, currentSlot());
			} break;
			case -67: {
				Engine.setEffect(true, currentSlot());
			} break;
			case -61: {
				Grid2 grid = ((Board) Engine.screen.current).core.mapGrid;
				grid.frozen = false;
				Engine.resume(grid.region);
			} break;
			case -60: {
				((Board) Engine.screen.current).core.mapGrid.frozen = true;
			} break;
			case 17: {
				if (isActiveSlot(budget)) {
					handleCommand(15, vTextbox);
				} else {
					handleCommand(-95, vTextbox);
				}
			} break;
			case 18: {
				if (isActiveSlot(budget)) {
					handleCommand(16, vTextbox);
				} else {
					handleCommand(21, vTextbox);
				}
			} break;
			case 19: {
				budget.locked = true;
				if (budget.mode != 1) {
					budget.mode = 2;
				}
				handleCommand(21, vTextbox);
			} break;
			case 20: {
				budget.locked = true;
				if (budget.mode != 1) {
					budget.mode = 2;
				}
				handleCommand(-95, vTextbox);
			} break;
			default: {
				matched = false;
			} break;
			}
			result = matched;
		}
		return result;
	}

	public static boolean advanceState(int x, int y, Panel3 panel) {
		Effect ld = Engine.currentEffect();
		Unit unit = panel.unit;
		if (0 == panel.phase) {
			preparePanel(panel);
			panel.unit.panel = panel;
			Engine.startUnit(panel.unit);
			panel.phase = 1;
			if (!Engine.isReady(panel)) {
				Engine.showEffect(true, ld);
			}
		}
		else if ((1 == panel.phase && Engine.isReady(panel)) || (2 == panel.phase && isUnitDone(unit))) {
			if (1 == panel.phase) {
				switch (unit.kind) {
				case 0: {
				} break;
				case 1: {
					Buffer buffy2 = unit.assets.buffer;
					if (unit.variant == 0) {
						unit.frame = (ClippedNode) getResource(184, buffy2);
						unit.board = (Board) getResource(185, buffy2);
					}
					else if (unit.variant == 2) {
						unit.frame = (ClippedNode) getResource(168, buffy2);
						unit.board = (Board) getResource(169, buffy2);
					}
					if (unit.frame != null) {
						unit.frame.attachTo(unit.anchor);
					}
					finishUnit(unit);
				} break;
				case 2: {
					Engine.loadUnit(unit);
				} break;
				case 5: {
					Buffer b = unit.assets.buffer;
					unit.board = (Board) getResource(1, b);
					unit.frame = (ClippedNode) getResource(0, b);
					unit.cell = (Cell3) getResource(3, b);
					finishUnit(unit);
				} break;
				case 6: {
					Engine.loadUnit(unit);
					unit.overlay = (ClippedNode) getResource(1, unit.sharedAssets.buffer);
					unit.motion.target = unit.anchor;
					unit.animator.start();
				} break;
				case 7: {
					Engine.loadUnit(unit);
					unit.motion.target = unit.anchor;
				} break;
				case 8: {
					Buffer b = unit.sharedAssets.buffer;
					if (unit.holder != null) {
						detach(unit.holder);
					}
					unit.icon = (ClippedNode) getResource(178, b);
					unit.board = (Board) getResource(181, b);
					unit.labelBoard = (Board) getResource(179, b);
					unit.holder.setNode(unit.icon);
					attach((Renderable) unit.holder);
				} break;
				case 9: {
					Buffer b = unit.assets.buffer;
					unit.idleAnim = (Animation) getResource(1, b);
					unit.moveAnim = (Animation) getResource(2, b);
					unit.actionAnim = (Animation) getResource(4, b);
					Chunk ch = loadChunk(98307);
					b = ch.buffer;
					unit.bar = new Bar((TileMap) getResource(4, b));
					TileMap engineering = (TileMap) getResource(Engine.tileIndex(Engine.game().stats.level), b);
					Cell3 disaster = unit.cell;
					disaster.tileMap = engineering;
					Engine.refreshCell(disaster.index, disaster);
					releaseChunk(ch);
					finishUnit(unit);
				} break;
				default: {
					finishUnit(unit);
				} break;
				}
				switch (panel.kind) {
					case 1: {
						if (panel.variant == 0 || panel.variant == 1) {
							Engine.preparePhase(panel);
							short first = 0;
							short second = 0;
							if (panel.variant == 0) {
								switch (panel.config.level) {
									case 0: { first = 25; } break;
									case 1: case 2: case 3: { first = 27; } break;
								}
								switch (panel.config.level) {
									case 0: { second = 28; } break;
									case 1: case 2: case 3: { second = 24; } break;
								}
								Unit bulldozer = panel.partner;
								setUnitFrames((byte) first, (byte) second, bulldozer);
								Engine.moveBoard(bulldozer.board, 0, 0);
							}
						}
						Unit owner = panel.unit;
						Engine.applyPhase(Engine.phaseOf(panel), owner);
						panel.phase = 3;
					} break;
					case 2: {
						Unit zone = panel.unit;
						Engine.applyPhase(Engine.phaseOf(panel), zone);
						panel.phase = 3;
						int w = 0;
						int s = 0;
						int zoneOffsetX = 0;
						int zoneOffsetY = 0;
						switch (panel.variant) {
							case 0: {
								w = 645;
								s = 646;
								zoneOffsetX = 3;
								zoneOffsetY = 6;
							} break;
							case 1: {
								w = 643;
								s = 644;
								zoneOffsetX = 4;
								zoneOffsetY = -84;
							} break;
							case 2: {
								w = 643;
								s = 644;
								zoneOffsetX = 4;
								zoneOffsetY = 5;
							} break;
							case 3: {
								w = 647;
								s = 648;
								zoneOffsetX = 5;
								zoneOffsetY = -84;
							} break;
						}
						Unit dash = zone;
						Chunk ch = loadChunk(-2144534468);
						Buffer b = dash.sharedAssets.buffer;
						((Icon) getResource(182, b)).offset = (short) zoneOffsetX;
						((Icon) getResource(183, b)).offset = (short) zoneOffsetY;
						TextBuffer label = (TextBuffer) getResource(w, ch.buffer);
						applyText(label, dash.holder);
						Engine.moveBoard(dash.board, 0, 0);
						label = (TextBuffer) getResource(s, ch.buffer);
						releaseChunk(ch);
						Engine.layoutUnit(dash);
						Engine.setLabel(dash.labelBoard, label);
						Engine.layoutUnit(dash);
						short patience = (dash.labelBoard.scaled) ? Engine.scaledLevel(dash.labelBoard) : boardLevel(dash.labelBoard);
						if (patience > 75) {
							ClippedNode icon = dash.labelBoard.node;
							clampNode(icon.height, (short) 60, icon);
						}
					} break;
					case 6:
					case 7:
					case 9: {
						Unit unit2 = panel.unit;
						Engine.applyPhase(Engine.phaseOf(panel), unit2);
						panel.phase = 3;
					} break;
					default: {
						Unit unit2 = panel.unit;
						Engine.applyPhase(Engine.phaseOf(panel), unit2);
						panel.phase = 3;
					} break;
				}
				Engine.showUnit(true, unit);
				Engine.showEffect(false, ld);
				if (unit.kind != 0 && unit.kind != 8) {
					Engine.startMotion(unit.motion);
				}
				panel.phase = 2;
			}
			if (2 == panel.phase && isUnitDone(unit)) {
				togglePanel(true, 3, panel);
				panel.phase = 3;
			}
		}
		else if (4 == panel.phase) {
			int exitMode = panel.exitMode;
			if (0 == exitMode || 1 == exitMode) {
				boolean full = true;
				if (unit.kind != 0 && unit.kind != 8) {
					full = Engine.isMotionDone(unit.motion);
				}
				if (full) {
					togglePanel(false, 3, panel);
					panel.phase = 5;
					panel.exitMode = 3;
					if (0 == exitMode) {
						if (panel.kind != 0) {
							switch (panel.kind) {
								case 2:
									panel.view.nextState = 5;
									break;
								case 5:
									panel.view.nextState = (byte) ((panel.tool.mode == 2) ? 8 : 6);
									break;
								default:
									panel.view.nextState = 3;
									break;
							}
						}
						return true;
					}
					else if (1 == exitMode) {
						switch (panel.kind) {
						case 0: {} break;
						case 2: panel.view.nextState = 5; break;
						case 5:
							break;
						case 6: panel.view.nextState = 3; break;
						default: panel.view.nextState = 2; break;
						}
						return true;
					}
				}
			}
		}
		else {
			panel.update(x, y);
		}
		return true;
	}

	public static boolean updateTile(StateView view) {
		AppCore core = ((Board) Engine.screen.current).core.city;
		Camera consoleCamera = ((Board) Engine.screen.current).core.city.camera;
		MapController controller = consoleCamera.controller;
		Cell cell = consoleCamera.cells;
		LassoController g2d = consoleCamera.lasso;

		CursorState t = Engine.cursorOf(((Board) Engine.screen.current).core.city);
		int x = t.getX();
		int y = t.getY();

		if (isCursorPlaced(t)) {
			byte v = (byte) core.settings.values[0];
			if (canPlace(x, y, resolveTool(v, core.orientation), core)) {
				Cache cache = core.command.cost;
				int nf = cache.total - cache.spent;
				cache.spent = 0;
				charge(nf, cache);

				boolean o = true;
				if (isCommandActive(((Board) Engine.screen.current).core.city.command)) {
					core.command.target.tasks.clear();
					cancelCommand();
					o = false;
				}

				boolean inTutorial;
				if (inTutorial = Engine.inTutorial(core)) {
					o = false;
				}

				Engine.placeTool(v, x, y, o, core);

				if (inTutorial) {
					ChannelData tutorial = Engine.tutorial();
					byte tool = (byte) ((Board) Engine.screen.current).core.city.settings.values[0];
					if ((tutorial.step == 11 && tool == 92) || (tutorial.step == 13 && tool == 88)) {
						Engine.advance(tutorial);
					}
				}
				Engine.close(view);
			}
			return true;
		}

		else if (hasSelection(controller.selection)) {
			controller.selection.clear();
			Engine.close(view);
			setState(4);
			return true;
		}

		else if (Engine.isRangeMode(t)) {
			controller.selection.extendTo(x, y);
			redraw(core);
			return true;
		}

		else if (Engine.isQueryMode(t)) {
			Player2 player;
			if (isOnMap(t) && isIdle(player = (Player2) Engine.objectAt(x, y, consoleCamera.objects)) && !Engine.hasFlag(player.kind, (byte) 4, player.flags)) {
				Vehicle plane = ((Board) Engine.screen.current).core.city.command.vehicle;
				Engine.dispatch((byte) 0, (Player2) Engine.objectAt(x, y, consoleCamera.objects), plane);
			}
			return true;
		}

		else if (Engine.isBuildMode(t)) {
			byte level = core.settings.level;
			byte size = core.settings.size;
			GridArea area = cell.area;
			area.moveTo(x, y);
			area.level = level;
			area.size = size;
			TileLayer layer = area.layer;
			layer.dirty = true;
			int tiles = layer.fill(level * 3 + size, x, y, 1, 1);
			short unitCost = 0;
			switch (area.size) {
			case 0: {
				unitCost = 10;
			} break;
			case 1: {
				unitCost = 20;
			} break;
			case 2: {
				unitCost = 40;
			} break;
			}
			Engine.spend(tiles * unitCost, ((Board) Engine.screen.current).core.city.command.cost);
			redraw(core);
			return true;
		}

		else if (hasArea(cell.area)) {
			if (Engine.inTutorial(core)) {
				if (!Engine.canSelect()) {
					return true;
				}
				Block hit;
				ChannelData select;
				if ((hit = Engine.pick(cell)) != null && !isBlocked(hit) && ((select = Engine.tutorial()).step == 6 || select.step == 22 || select.step == 9)) {
					Engine.advance(select);
				}
			}
			else {
				Engine.pick(cell);
			}
			Engine.close(view);
			return true;
		}

		else if (Engine.isLassoMode(t)) {
			if (g2d.begin(x, y)) {
				Toolbox shape = g2d.tool;
				shape.active = true;
				shape.released = true;
				shape.layer.dirty = true;
				startLasso(x, y, shape);
				redraw(core);
			}
			return true;
		}
		else if (g2d.tool.active) {
			boolean release = g2d.tool.released;
			if (release) {
				Toolbox selector;
				(selector = g2d.tool).active = false;
				selector.released = true;
				selector.minX = selector.minY = -1;
				selector.maxX = selector.maxY = -1;
				TileLayer eye = selector.layer;
				int total = 0;
				boolean top = false;
				boolean right = false;
				boolean bottom = false;
				boolean left = false;
				for (int i = 0; i < selectionCount(eye); i++) {
					int selectedSpot = eye.selection.coords[i << 2];
					// Tiles whose high byte is already 0xA6 are skipped
					if ((eye.tiles[selectedSpot] & 0xff00) != 42496) {
						if ((tileAt(i, eye) & 0xff00) != 42496) {
							total++;
						}
						eye.tiles[selectedSpot] = (short) (0xa600 | eye.tiles[selectedSpot] & 0xff);
						Engine.setDirty(selectedSpot, false, eye.flags);
						int x1 = selectedSpot % 252;
						int y1 = selectedSpot / 252;
						markTile(x1, y1, 1, ((Board) Engine.screen.current).core.city.camera);
						Engine.setHighlight(x1, y1, true, eye);
						if (x1 == 84) {
							top = true;
						} else if (x1 == 167) {
							bottom = true;
						}
						if (y1 == 42) {
							left = true;
						} else if (y1 == 125) {
							right = true;
						}
						Camera camera = ((Board) Engine.screen.current).core.city.camera;
						if (needsRedraw(x1, y1, camera.objects)) {
							redrawTile(x1, y1, camera.objects);
						}
					}
				}
				eye.dirty = false;
				eye.selection.count = 0;

				if ((top && bottom) || (right && left)) {
					Engine.award(15, Engine.game().stats);
				}
				addCost(total, (byte) 4, selector.cost);
				Cache cache = selector.cost;
				int nf = cache.total - cache.spent;
				cache.spent = 0;
				charge(nf, cache);

				Engine.applyLasso(g2d);
			}
			else {
				Engine.cancelLasso(g2d.tool);
			}

			if (release) {
				ChannelData chan;
				if (Engine.inTutorial(core) && (chan = Engine.tutorial()).step == 17) {
					boolean disc = true;
					Camera cCam = ((Board) Engine.screen.current).core.city.camera;
					cCam.cells.reset();
					Engine.showEffect(true, Engine.currentEffect());
					cCam.rebuild();
					Engine.showEffect(false, Engine.currentEffect());

					for (int i = 0; i < 3 && disc; i++) {
						Stack st = ((Board) Engine.screen.current).core.city.camera.cells.stacks[(byte) i];
						st.result = null;
						st.cursor = st.source.first;
						disc &= (hasTarget(st)) ? isComplete((Block) Engine.blockOf(st)) : true;
					}

					if (disc) {
						ObjectQueue objectQueue = Engine.world().players;
						for (int i = 0; i < objectQueue.size; i++) {
							disc &= ((Player2) itemAt(i, objectQueue)).isSatisfied();
						}
					}
					if (disc) {
						Engine.jumpTo(19, chan);
					} else {
						Engine.jumpTo(18, chan);
					}
				}
				refresh((Renderable) view.layer);
			}
			Engine.close(view);
			return true;
		}
		return false;
	}

}
