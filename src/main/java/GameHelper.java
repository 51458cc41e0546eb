import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Canvas;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.midlet.MIDlet;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

public final class GameHelper {

	public Resource resource;

	public static boolean dispatchInput(final int key, final int key_press, StateView view) {
		final boolean st_long = key == -121;
		boolean processed = false;

		if (key != -119) {
			final TaskHandler handler = CityEngine.host.current.state.item;
			if (!st_long) {
				if (handler.feature) {
					handler.udelay = 0;
					boolean canContinue = true;
					matching: {
						if (key_press >= 17 && key_press <= 26) {
							handler.codes[handler.atRate++] = key_press;
							final TaskEntry[] entries = CityEngine.host.current.state.availableItems;
							for (int i = 0; i < 25; i++) {
								final TaskEntry entry = entries[i];
								if (entry == null) continue;

								final int typed = handler.atRate;
								final int[] codes = handler.codes;
								final int[] sequence = entry.keys;
								final int length = entry.keyCount;
								final int common = typed < length ? typed : length;

								// 0: the typed keys differ, 1: they start the sequence, 2: they match it whole
								int status = typed == length ? 2 : 1;
								for (int j = 0; j < common; j++) {
									if (codes[j] != sequence[j]) {
										status = 0;
										break;
									}
								}

								if (status == 2) {
									applyCode: {
										if (entry.toggled) {
											if (entry.menu != 1) entry.toggled = false;
										} else {
											if (CityEngine.host.current.state.core.game != null) {
												final boolean idle = CityEngine.host.current.state.core.game.stats.userStatus.getStatus() == 0;
												if (!idle || isRangeOpen(getRange())) {
													break applyCode;
												}
											}

											if (entry.menu != 1) {
												entry.toggled = true;
											} else if (entry.command == 24) {
												final Metrics metrics = CityEngine.host.current.state.core.metrics;
												for (int k = 0; k < 9; k++) {
													metrics.unlocked[k] = true;
												}
											} else if (CityEngine.host.current.state.core.game != null) {
												final Budget game = CityEngine.host.current.state.core.game;
												final AppCore core = CityEngine.host.current.state.core;
												final Metrics metrics = core.metrics;
												switch (entry.command) {
													case 20: {
														final Funds funds = game.funds;
														addFunds(funds.amount + 100000, funds);
														break;
													}

													case 21:
														if (!isAnyMode(core) && !CityEngine.isLocked(game.lockState)) {
															if (metrics.link.mode == 3) {
																game.stats.nextState = 9;
															} else {
																game.stats.nextState = 5;
															}

															showScreen(7, CityEngine.host.current.state.mainView);
														}
														break;

													case 22:
														if (!isAnyMode(core)) {
															final Metrics linked = metrics.link;
															if (linked.mode == 2) {
																linked.mode = 0;
															} else if (linked.mode == 3) {
																linked.mode = 4;
															}

															game.stats.nextState = 7;

															showScreen(6, CityEngine.host.current.state.mainView);
														}
														break;

													case 23:
														core.cheatEnabled = true;
														break;

													default:
														break;
												}
											}
										}
									}

									resetHandler(handler);
									break matching;
								}
								if (status == 1) {
									canContinue = false;
								}
							}
						}
						if (canContinue) resetHandler(handler);
					}
					processed = true;
				} else if (handler.codes1 != null && key_press == handler.codes1[handler.atRate++]) {
					handler.udelay = 0;
					CityEngine.notifyPanel(handler.panel, CityEngine.host.current.context);
					if (handler.atRate == handler.plim) {
						handler.bitmapOffset = handleKey(0, CityEngine.host.current.state.scroll);
						handler.feature = true;
						handler.atRate = 0;
						handler.udelay = 0;
						handler.atRate = 0;
					}
				} else {
					handler.atRate = 0;
					resetPanel(handler.panel, CityEngine.host.current.context);
				}
			}
		}

		if (!processed) {
			if (st_long) {
				switch (view.mode) {
					case 17: {
						if (handleKey(key_press, view.dialog)) {
							processed = true;
							break;
						}

						view.picker.cell.reset();

						if (isPaused(getCurrentView()) && (key_press == 3 || key_press == 4 || key_press == 1 || key_press == 2)) {
							CityEngine.markDirty(view.toolbar);
						}

						processed = false;
						break;
					}

					case 4: {
						CityEngine.host.current.state.core.controls.cursor.reset();

						final boolean idle = CityEngine.isIdle(CityEngine.host.current.state.core.game.stats);
						boolean result = idle || handleKey(key_press, view.dialog);
						result = result || handleKey(key_press, view.sidebar.items);
						result = result || handleKey(key_press, view.toolbar.items);

						if (isPaused(CityEngine.getSelectedCell(CityEngine.host.current.state.core))
								&& (key_press == 3 || key_press == 4 || key_press == 1 || key_press == 2)) {
							CityEngine.markDirty(view.hotbar);
						}

						CityEngine.refresh(view);
						processed = result;
						break;
					}

					case 13:
					case 2:
					case 5:
						processed = false;
						break;

					default:
						processed = false;
						break;
				}
			} else if (key == -119) {
				processed = false;
			} else {
				switch (view.mode) {
					case 17: {
						if (CityEngine.handlesKey(key_press, view.dialog)) {
							processed = true;
							break;
						}

						if (CityEngine.handlesKey(key_press, view.toolbar)) {
							CityEngine.setCursor(false, true, view.picker);
						}

						boolean consumed = true;
						final Cell cell = view.picker.cell;
						switch (key_press) {
							case 1:
							case 2:
							case 3:
							case 4:
								cell.move(CityEngine.toDirection(key_press));
								CityEngine.setCursor(false, false, view.picker);
								view.dirty = true;
								CityEngine.markDirty(view.toolbar);
								break;

							case 5:
							case 17: {
								final Cell current = view.picker.cell;
								final int row = current.row;
								CityEngine.confirm(current.column, row, view.core.controls.cursor);
								view.onAction(-73);
								break;
							}

							default:
								consumed = false;
								break;
						}

						processed = consumed;
						break;
					}

					case 4: {
						final Budget game = CityEngine.host.current.state.core.game;
						final boolean rangeInactive = getRange().type != 9;

						boolean result;
						if (rangeInactive && !CityEngine.isBusy(game)) {
							result = true;
						} else {
							final Meter meter = game.meter;

							boolean consumed = CityEngine.handlesKey(key_press, view.dialog) || meter.active;
							if (!consumed) {
								consumed = CityEngine.handlesKey(key_press, view.sidebar.items)
										|| CityEngine.handlesKey(key_press, view.toolbar.items);
							}

							if (!consumed) {
								final Slots slots = view.core.slots;
								boolean slotHandled = false;
								if (!CityEngine.isBlocked(slots) && !CityEngine.isBuildMode(CityEngine.host.current.state.core)) {
									switch (key_press) {
										case 18:
										case 19:
										case 20: {
											final int index = key_press - 18;
											if (index != slots.effect.slot) {
												selectSlot(false, false, slots);
												final Effect effect = slots.effect;
												if (index != effect.slot) {
													effect.slot = index;
													applyEffect(effect);
												}
												CityEngine.updateEffect(false, effect);
												CityEngine.host.current.state.core.selection.slot = index;
											} else if (!slots.effect.enabled) {
												selectSlot(true, false, slots);
											} else {
												selectSlot(false, false, slots);
											}

											if (!slots.effect.enabled) {
												setupSlots((byte) 7, slots.owner);
											}
											slotHandled = true;
											break;
										}

										default:
											break;
									}
								}

								if (slotHandled || view.dialog.count == 0 && CityEngine.handlesKey(key_press, view.hotbar)) {
									resetState(view);
									consumed = true;
								}
							}

							if (consumed && view.popup == null && CityEngine.isOpen(view.toolbar.items)) {
								CityEngine.scrollToSelection(view);
							}

							if (!consumed && !CityEngine.isBusy(game) && !isFinished(game)) {
								final AppCore core = CityEngine.host.current.state.core;
								final boolean locked = CityEngine.isLocked(game.lockState);
								boolean known = true;

								switch (key_press) {
									case 1:
									case 2:
									case 3:
									case 4:
										if (!isCellBlocked(CityEngine.getSelectedCell(CityEngine.host.current.state.core))) {
											final byte direction = CityEngine.toDirection(key_press);
											if (core.controls.cursor.move(direction)) {
												updateState(false, false, false, view);
											}
										} else {
											known = false;
										}
										break;

									case 5: {
										Range range = null;
										final boolean buildMode = CityEngine.isBuildMode(core);
										if (buildMode) {
											range = CityEngine.findRange();
										}

										if (!locked) {
											if (buildMode) {
												final boolean blocked = CityEngine.hasPending(CityEngine.host.current.state.core.game)
														|| !CityEngine.isRangeEmpty(range);
												if (blocked) {
													break;
												}
											}

											boolean done = false;
											castle: {
												final AppCore current = CityEngine.host.current.state.core;
												if (isAnyMode(current)) {
													final Region region = CityEngine.host.current.state.core.region;
													final Cell cell = CityEngine.getSelectedCell(CityEngine.host.current.state.core);
													final Stock stock = region.stock;
													final Route route = region.route;

													if (isCastleCell(cell)) {
														final byte target = (byte) current.selection.targets[0];
														if (!CityEngine.canPlace(cell.getColumn(), cell.getRow(), resolveTarget(target, current.grid), current.controls)) {
															break castle;
														}
													} else if (!isValid(stock.kind) && !route.flags.open || !route.flags.ready) {
														break castle;
													}

													final Clock clock = getBudget().funds.clock;
													final Funds funds = CityEngine.host.current.state.core.game.funds;
													final int balance = funds.amount - funds.spent;
													if (clock.deadline >= 0 && balance < 0) {
														clock.ticks = 0;
														CityEngine.startTimer();
														done = true;
													}
												}
											}

											if (!done) {
												final Cell cell = CityEngine.getSelectedCell(CityEngine.host.current.state.core);
												if (isCastleCell(cell)) {
													final AppCore current = CityEngine.host.current.state.core;
													if (countUnits(current.region) >= 300) {
														current.game.stats.nextState = 25;
														done = true;
														CityEngine.host.current.state.core.game.stats.stateMode = 5;
													}
												}
											}

											if (!done) {
												final Cell cell = CityEngine.getSelectedCell(CityEngine.host.current.state.core);
												if (CityEngine.isLand(cell)) {
													final Stock stock = CityEngine.host.current.state.core.region.stock;
													int total = 0;
													for (int i = 0; i < 3; i++) {
														total += stock.parts[i].amount;
													}

													if (total >= 197) {
														CityEngine.host.current.state.core.game.stats.nextState = 26;
														done = true;
														CityEngine.host.current.state.core.game.stats.stateMode = 5;
													}
												}
											}

											if (!done) {
												if (computeCost(view)) {
													if (isTurnLocked(game)) {
														processTurn(view);
													}

													CityEngine.commit(view.speedBar);
													core.actionTaken = true;
												} else if (!CityEngine.isEnergyMode(core)
														|| game.stats.userStatus.getStatus() != 15 && core.metrics.link.mode != 1) {
													if (!buildMode || !CityEngine.isFull(range)) {
														CityEngine.openSelection(view);
													}

													if (buildMode && range.status == 3) {
														CityEngine.closeRange(range);
													}
												}
											}

											CityEngine.host.current.pendingAction = 0;
										}
										break;
									}

									case 6:
										if (CityEngine.isOpen(view.sidebar.items)) {
											toggleSidebar(true, false, view);
										} else if (CityEngine.isOpen(view.toolbar.items)) {
											CityEngine.closeMenu(false, true, view);
										} else if (isTurnLocked(game)) {
											processTurn(view);
											core.game.stats.userStatus.clear();
											clearGrid();
											CityEngine.closeOverlay(view);
										} else if (!CityEngine.closeOverlay(view)) {
											if (view.layout.visible && !meter.active) {
												updateLabels(view);
											}
										}

										CityEngine.host.current.pendingAction = 0;
										break;

									case 16: {
										final Budget current = CityEngine.host.current.state.core.game;
										final boolean singleMode = 1 == CityEngine.getSelectedCell(CityEngine.host.current.state.core).kind;
										if (singleMode && !CityEngine.isLocked(current.lockState) && !isTurnLocked(current) && !isWaiting()) {
											current.round.step = 0;
											if (!CityEngine.isOpen(view.sidebar.items)
													&& !CityEngine.isOpen(view.toolbar.items)
													&& !CityEngine.trySwitch((byte) 6, view)) {
												CityEngine.skipRound();
											}
										}
										break;
									}

									case 17:
										if (!CityEngine.isBlocked(view.slots)
												&& !CityEngine.isLocked(CityEngine.host.current.state.core.game.lockState)
												&& !isWaiting()) {
											view.dirty = true;
											CityEngine.closeOverlay(view);
											CityEngine.pause(view);
											handleKey(14, CityEngine.host.current.state.options);
										}
										break;

									case 21:
									case 22:
									case 23:
										if (!locked && !CityEngine.isBuildMode(core)) {
											final byte speed = (byte) (key_press - 21);
											meter.speed = speed;
											CityEngine.setSpeed(speed, view.speedBar.label);
										}
										break;

									default:
										known = false;
										break;
								}

								CityEngine.refresh(view);
								result = known;
							} else {
								result = true;
							}
						}

						processed = result;
						break;
					}

					default:
						processed = false;
						break;
				}
			}
		}

		if (!processed) {
			if (key_press == 6) {
				CityEngine.toggle(!st_long, view.backButton);
				return true;
			}
			if (key_press == 5) {
				CityEngine.toggle(!st_long, view.okButton);
				return true;
			}
		}

		return processed;
	}

	// Opcodes are tried in three stages; each stage reports whether it handled the opcode.
	private static boolean executeOpcode(int vOpcode, Grid2 vTextbox) {
		boolean handled = true;
		Grid2 parent = vTextbox.parent;
		if (vOpcode == -77) {
			StateView view;
			if ((view = parent.focus.view) != null && view.kind == 4 && view.state == 5) {
				boolean anyClimaticEvent = isSet(view.climate.triggered);
				boolean totalDisaster = isSet(view.disaster.started);
				CursorState base = Engine.cursorOf(Engine.screen.current.core.city);
				Command currentCommand = Engine.screen.current.core.city.command;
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
				GridBase mapGrid = Engine.screen.current.core.mapGrid;
				mapGrid.selected = -1;
				mapGrid.direction = 1;
				Engine.updateGrid(mapGrid);
			}
		}
		else {
			handled = false;
		}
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
				openView(AppCore.enter(vTextbox), vTextbox);
				Core.startLevel(Engine.screen.current.session);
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
				LinkPanel link = Engine.screen.current.core.link;
				TextBuffer URL = new TextBuffer(link.text);
				if (vOpcode == -38) {
					fillText(link.label, URL);
				}
				flushState();
				boolean empty = (URL.chars[0] == 0);
				boolean urlOpened = false;
				if (!empty) {
					String url = Engine.toText(URL);
					simcitydeluxe midlet = Engine.midlet;
					// The browser is only launched when the setting is "1"
					String sv = Engine.toText(settingValue(settingKey("Browser-Launch-Enabled")));
					boolean launchEnabled = false;
					if (sv != null && sv.equals("1")) {
						launchEnabled = true;
					}
					if (launchEnabled) {
						try {
							midlet.openUrlPending = true;
							midlet.pendingUrl = Engine.toText(appendLocaleParams(URL));
							launchBrowser(midlet);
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
			handled = matched;
		}
		if (!handled) {
			Board board = Engine.screen.current;
			AppCore city = Engine.screen.current.core.city;
			Grid2 budget = Engine.screen.current.core.budgetGrid;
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
				((Container) Ui.screen.parent).context.settings.enabled = true;
				EntryBundle.saveSound(((Container) Ui.screen.parent).context.settings);
				Core.getVibration().enabled = true;
				Core.getConfig().mode = 0;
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
				clock.current = null;
				core.city.clock = core.clock;
				AppCore.join(board);
				handleCommand(-73, vTextbox);
			} break;
			case -81:
			case -79: {
				boolean resume = (vOpcode == -81);
				Engine.scroll(true, resume, city);
			} break;
			case -80:
			case -78: {
				boolean resume = (vOpcode == -80);
				Engine.scroll(false, resume, city);
			} break;
			case -76: {
				Grid2 side;
				Engine.showSide(0, side = Engine.screen.current.core.sideGrid);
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
				Core.getConfig().mode = 2;
			} break;
			case -70: {
				Core.getConfig().mode = 1;
			} break;
			case -69: {
				Core.getConfig().mode = 0;
			} break;
			case -68: {
				Core.getVibration().enabled = false;
			} break;
			case -67: {
				Core.getVibration().enabled = true;
			} break;
			case -61: {
				Grid2 grid = Engine.screen.current.core.mapGrid;
				((Container) Ui.screen.parent).context.settings.enabled = false;
				EntryBundle.saveSound(((Container) Ui.screen.parent).context.settings);
				Engine.resume(grid.region);
			} break;
			case -60: {
				((Container) Ui.screen.parent).context.settings.enabled = true;
				EntryBundle.saveSound(((Container) Ui.screen.parent).context.settings);
			} break;
			case 17: {
				Core.getPlayer().status.mode.id = 8;
				if (isActiveSlot(budget)) {
					handleCommand(15, vTextbox);
				} else {
					handleCommand(-95, vTextbox);
				}
			} break;
			case 18: {
				Core.getPlayer().status.mode.id = 0;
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
			handled = matched;
		}
		return handled;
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
				switch (unit.type) {
				case 0: {
				} break;
				case 1: {
					Buffer buffer = unit.assets.buffer;
					if (unit.variant == 0) {
						unit.frame = (ClippedNode) getResource(184, buffer);
						unit.board = (Board) getResource(185, buffer);
					}
					else if (unit.variant == 2) {
						unit.frame = (ClippedNode) getResource(168, buffer);
						unit.board = (Board) getResource(169, buffer);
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
					Buffer buffer = unit.assets.buffer;
					unit.board = (Board) getResource(1, buffer);
					unit.frame = (ClippedNode) getResource(0, buffer);
					unit.cell = (Cell3) getResource(3, buffer);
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
					Buffer buffer = unit.sharedAssets.buffer;
					if (unit.holder != null) {
						detach(unit.holder);
					}
					unit.icon = (ClippedNode) getResource(178, buffer);
					unit.board = (Board) getResource(181, buffer);
					unit.labelBoard = (Board) getResource(179, buffer);
					unit.holder.setNode(unit.icon);
					attach(unit.holder);
				} break;
				case 9: {
					Buffer buffer = unit.assets.buffer;
					unit.idleAnim = (Animation) getResource(1, buffer);
					unit.moveAnim = (Animation) getResource(2, buffer);
					unit.actionAnim = (Animation) getResource(4, buffer);
					Chunk ch = loadChunk(98307);
					buffer = ch.buffer;
					unit.bar = new Bar((TileMap) getResource(4, buffer));
					TileMap engineering = (TileMap) getResource(Engine.tileIndex(Engine.game().stats.level), buffer);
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
						int titleId = 0;
						int captionId = 0;
						int zoneOffsetX = 0;
						int zoneOffsetY = 0;
						switch (panel.variant) {
							case 0: {
								titleId = 645;
								captionId = 646;
								zoneOffsetX = 3;
								zoneOffsetY = 6;
							} break;
							case 1: {
								titleId = 643;
								captionId = 644;
								zoneOffsetX = 4;
								zoneOffsetY = -84;
							} break;
							case 2: {
								titleId = 643;
								captionId = 644;
								zoneOffsetX = 4;
								zoneOffsetY = 5;
							} break;
							case 3: {
								titleId = 647;
								captionId = 648;
								zoneOffsetX = 5;
								zoneOffsetY = -84;
							} break;
						}
						Unit dash = zone;
						Chunk ch = loadChunk(-2144534468);
						Buffer buffer = dash.sharedAssets.buffer;
						((Icon) getResource(182, buffer)).offset = (short) zoneOffsetX;
						((Icon) getResource(183, buffer)).offset = (short) zoneOffsetY;
						TextBuffer label = (TextBuffer) getResource(titleId, ch.buffer);
						applyText(label, dash.holder);
						Engine.moveBoard(dash.board, 0, 0);
						label = (TextBuffer) getResource(captionId, ch.buffer);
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
						Unit owner = panel.unit;
						Engine.applyPhase(Engine.phaseOf(panel), owner);
						panel.phase = 3;
					} break;
					default: {
						Unit owner = panel.unit;
						Engine.applyPhase(Engine.phaseOf(panel), owner);
						panel.phase = 3;
					} break;
				}
				Engine.showUnit(true, unit);
				Engine.showEffect(false, ld);
				if (unit.type != 0 && unit.type != 8) {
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
				if (unit.type != 0 && unit.type != 8) {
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
		AppCore core = Engine.screen.current.core.city;
		Camera consoleCamera = Engine.screen.current.core.city.camera;
		MapController controller = consoleCamera.controller;
		Cell cell = consoleCamera.cells;
		LassoController g2d = consoleCamera.lasso;

		CursorState t = Engine.cursorOf(Engine.screen.current.core.city);
		int x = t.getX();
		int y = t.getY();

		if (isCursorPlaced(t)) {
			byte v = core.settings.values[0];
			if (canPlace(x, y, resolveTool(v, core.orientation), core)) {
				Cache cache = core.command.cost;
				int nf = cache.total - cache.spent;
				cache.spent = 0;
				charge(nf, cache);

				boolean o = true;
				if (isCommandActive(Engine.screen.current.core.city.command)) {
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
					byte tool = Engine.screen.current.core.city.settings.values[0];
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
				Vehicle plane = Engine.screen.current.core.city.command.vehicle;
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
			Engine.spend(tiles * unitCost, Engine.screen.current.core.city.command.cost);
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
						markTile(x1, y1, 1, Engine.screen.current.core.city.camera);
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
						Camera camera = Engine.screen.current.core.city.camera;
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
					Camera cCam = Engine.screen.current.core.city.camera;
					cCam.cells.reset();
					Engine.showEffect(true, Engine.currentEffect());
					cCam.rebuild();
					Engine.showEffect(false, Engine.currentEffect());

					for (int i = 0; i < 3 && disc; i++) {
						Stack st = Engine.screen.current.core.city.camera.cells.stacks[(byte) i];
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
				refresh(view.layer);
			}
			Engine.close(view);
			return true;
		}
		return false;
	}


    public static boolean updateMovement(int step, Context motion) {
        boolean changed = false;
        if (motion.mode == 1) {
            int delta = step;
            // a move that follows the cursor only advances while the player is animating
            if (motion.followsCursor && !isAnimating(CityEngine.context.model.state.city.player)) {
                delta = 0;
            }
            motion.elapsed += delta;
            int dist_x = motion.speedX * motion.elapsed;
            int dist_y = motion.speedY * motion.elapsed;
            int cur_x = motion.posX;
            int cur_y = motion.posY;
            int new_x = cur_x;
            int new_y = cur_y;

            // step towards the target, never past it
            if (cur_x < motion.targetX) {
                new_x = motion.startX + dist_x;
                if (new_x >= motion.targetX) {
                    new_x = motion.targetX;
                }
            } else if (cur_x > motion.targetX) {
                new_x = motion.startX - dist_x;
                if (new_x <= motion.targetX) {
                    new_x = motion.targetX;
                }
            }
            if (cur_y < motion.targetY) {
                new_y = motion.startY + dist_y;
                if (new_y >= motion.targetY) {
                    new_y = motion.targetY;
                }
            } else if (cur_y > motion.targetY) {
                new_y = motion.startY - dist_y;
                if (new_y <= motion.targetY) {
                    new_y = motion.targetY;
                }
            }
            CityEngine.moveTo(new_x, new_y, motion);

            // target reached
            if (new_x == motion.targetX && new_y == motion.targetY) {
                CityEngine.finishMove(motion);
                if (motion.followsCursor) {
                    motion.followsCursor = false;
                    Cursor cursor = CityEngine.cursorOf(CityEngine.context.model.state.city);
                    CityEngine.setView(cursor.getX(), cursor.getY(), 1, 1, false, true, true, motion);
                }
            }
            changed = true;
        }
        if (motion.shaking && isAnimating(CityEngine.context.model.state.city.player)) {
            if (step != 0) {
                motion.shakeTime += step;
                if (motion.shakeTime <= motion.shakeDuration) {
                    // random offset in 16.16 fixed point
                    int amplitude = motion.shakeAmplitude;
                    int offset_x = CityEngine.random(-amplitude, amplitude);
                    int offset_y = CityEngine.random(-amplitude, amplitude);
                    CityEngine.moveTo((offset_x << 16) + motion.posX, motion.posY + (offset_y << 16), motion);
                } else {
                    motion.shaking = false;
                }
            }
            changed = true;
        }
        return changed;
    }

    public static void handleCommand(byte command, StateView view) {
        if (view.state != 4) {
            return;
        }
        switch (command) {
            case 0: {
                byte state = currentSelection().state;
                if (state == 4) {
                    currentSelection().state = 9;
                    CityEngine.enterState(state, view);
                }
                break;
            }
            case 1:
                if (!isReady(view.primary.hand)) {
                    refreshPrimary(false, true, view);
                } else if (!isReady(view.secondary.hand)) {
                    CityEngine.refreshSecondary(true, false, view);
                }
                if (!CityEngine.isSettled(view.layers)) {
                    settleLayers(view);
                }
                CityEngine.arrange(false, view.items);
                break;
            case 2:
                CityEngine.release(view.dialog);
                closeDialog(view.dialog, true, view);
                view.dialog = null;
                break;
            case 3:
                CityEngine.release(view.dialog);
                closeDialog(view.dialog, true, view);
                view.dialog = null;
                if (CityEngine.queue().size() == 0) {
                    CityEngine.resume(view);
                }
                break;
            case 4:
                settleLayers(view);
                break;
            case 5:
                CityEngine.resetHands(false, false, view);
                break;
            case 6: {
                Selection selection = currentSelection();
                boolean keep_open = true;
                byte result;
                if (CityEngine.hasResult()) {
                    result = selection.result;
                } else {
                    result = 9;
                }
                if (result == 6) {
                    keep_open = false;
                }
                selection.result = 9;
                selection.step = 1;
                CityEngine.close(keep_open, view);
                if (result == 6) {
                    CityEngine.reset();
                    break;
                }
                if (isReady(CityEngine.context.model.state.city.player.hand.cards)) {
                    view.overlay.indicator.visible = true;
                }
                if (!CityEngine.isBusy(view.primary.hand) && !CityEngine.isBusy(view.secondary.hand)) {
                    CityEngine.resume(view);
                }
                break;
            }
            case 7: {
                int state;
                if (CityEngine.context.model.state.settings.mode == 0) {
                    state = 0;
                } else {
                    state = 1;
                }
                CityEngine.enterState((byte) state, view);
                break;
            }
            case 8: {
                CityEngine.close(true, view);
                Selection selection = CityEngine.activeSelection();
                Player2 player = view.primary;
                if (selection.kind == 24) {
                    resetRegion(CityEngine.context.model.state.city.region,
                            CityEngine.context.model.state.city.player.stats.origin);
                    CityEngine.adjust(0, CityEngine.config().startValue);
                    AppCore city = CityEngine.context.model.state.city;
                    Sequence sequence = CityEngine.context.model.state.sequence;
                    if (sequence.phase != 1) {
                        sequence.restart = true;
                    }
                    city.pending = null;
                    city.counter = 0;
                    resetFlags(city.flags);
                    refreshLayers(true, false, view.layers);
                    CityEngine.place((byte) 0, 0, player);
                } else {
                    byte column = CityEngine.selectedColumn(selection);
                    int row = CityEngine.selectedRow(selection);
                    byte[] flags = CityEngine.context.model.state.city.flags.values;
                    for (int i = 0; i < 42; i++) {
                        flags[i] = 1;
                    }
                    if (column != -1 && row != -1) {
                        player.hand.mark(column, row, (byte) 4);
                        CityEngine.place(column, row, player);
                    }
                    if (selection.kind == 20) {
                        Area area = findArea((byte) 0);
                        if (area == null) {
                            area = findArea((byte) 2);
                        }
                        openArea(true, area.right - area.left + 1, area.bottom - area.top + 1, view);
                    }
                }
                if (!CityEngine.isBusy(player.hand) && !CityEngine.isBusy(view.secondary.hand)) {
                    CityEngine.resume(view);
                }
                break;
            }
            case 10:
                schedule(5);
                break;
            case 11:
                CityEngine.confirm(view);
                break;
            case 12: {
                CityEngine.selectTab((byte) 1, view);
                selectPage((byte) 1, view);
                Selection selection = currentSelection();
                if (canEnter((byte) 5, selection)) {
                    selection.state = 5;
                }
                break;
            }
            case 13: {
                AppCore city = CityEngine.context.model.state.city;
                CityEngine.setFlags(false, hasRoom(2, 1, CityEngine.scenario().slots[0]));
                city.dirty = true;
                view.repaint(-84);
                break;
            }
            default:
                break;
        }
        CityEngine.commit(view);
    }

    public static void layoutText(Animation animation) {
        if(!animation.enabled) {
            animation.lineCount = 1;
            resetScroll(animation);
            return;
        }
        short max_width = animation.maxWidth;
        Listener text_markup = animation.markup;

        // nothing to lay out without a width or markup
        if(max_width == 0 || text_markup == null) {
            return;
        }

        // create memory to break into lines
        final int MAX_LOGICAL_LINES = 192;
        Deck page_brk = new Deck(MAX_LOGICAL_LINES, MAX_LOGICAL_LINES);
        TextBuffer page_txt = animation.text;

        // initialize paging vars
        short line_count = 1;
        int last_mask = 4;
        short cur_line_break_pos = -1;
        int cur_line_width = 0;
        int cur_line_break_w_offs = 0;
        boolean cur_line_starts_with_space = false;
        short cur_line_break_space_size = 0;

        // make sure the beginning of the text is set to where we expect (index 0)
        ensureLines(page_brk, 2);
        CityEngine.setLineStart(page_brk, 0, 0);
        short cp_idx = 0;

        // empty text gives one empty line
        short cp_char = page_txt.chars[cp_idx];
        int cp_width = CityEngine.charFlags(cp_char);
        if(cp_char == 0x00) {
            setLineEnd(page_brk, 0, 0);
            CityEngine.setLineStart(page_brk, 1, 1);
            line_count = 2;
        }

        // loop through all chars of the text
        while(cp_char != 0x00) {
            // properties of the char being placed
            short nxt_char = cp_char;
            int   nxt_mask = cp_width;

            // look ahead at the following char
            cp_char = page_txt.chars[cp_idx + 1];
            cp_width = CityEngine.charFlags(cp_char);

            // does the char still fit on the current line?
            boolean is_visible = true;
            int cpl_width = cur_line_width + CityEngine.charWidth(nxt_char, (cur_line_width == 0), true, text_markup);
            if(cpl_width > max_width) {
                is_visible = false;
            } else if(cpl_width == max_width) {
                is_visible = CityEngine.hasFlag(cp_width, 0x08);
            }

            // compute width of the line including the new char
            cur_line_width = cur_line_width + CityEngine.charWidth(nxt_char, (cur_line_width == 0), false, text_markup);

            boolean is_paging_stop = false;

            if(nxt_char == 0x0D && cp_char == 0x0A) {
                // carriage return followed by a new line: break on the new line
                cur_line_starts_with_space = true;
            } else {
                if(CityEngine.hasFlag(nxt_mask, 0x10)) { // force break
                    short force_break_size = (short) (((cur_line_starts_with_space) ? 1 : 0) + 1);

                    // combine with a directly preceding break
                    if(last_mask == 1 && cur_line_break_pos == cp_idx - force_break_size) {
                        cur_line_break_space_size += force_break_size;
                    } else {
                        cur_line_break_space_size = force_break_size;
                    }
                    last_mask = 0;
                    is_paging_stop = true;
                } else if(last_mask > 0 && CityEngine.hasFlag(nxt_mask, 0x08)) { // space
                    // combine multiple previous space seq breaks
                    if(last_mask == 1 && cur_line_break_pos == cp_idx - 1) {
                        cur_line_break_space_size++;
                    } else {
                        cur_line_break_space_size = 1;
                    }
                    last_mask = 1;
                    is_paging_stop = true;
                }

                if(is_visible) {
                    if((last_mask >= 2) && CityEngine.hasFlag(nxt_mask, 0x04) && CityEngine.hasFlag(cp_width, 0x02)) {
                        last_mask = 2;
                        cur_line_break_space_size = 0;
                        is_paging_stop = true;
                    }

                    // end of text
                    if(last_mask != 0 && cp_char == 0x00) {
                        last_mask = 0;
                        if(!is_paging_stop)
                            cur_line_break_space_size = 0;
                        is_paging_stop = true;
                    }
                } else if(last_mask == 4) {
                    // no break point on this line yet: break before the char
                    cur_line_break_pos = (short) (cp_idx - 1);
                    cur_line_break_w_offs = cur_line_width - CityEngine.charWidth(nxt_char, (cur_line_width == 0), false, text_markup);
                }

                // remember the last possible break point
                if(is_paging_stop) {
                    cur_line_break_pos = cp_idx;
                    cur_line_break_w_offs = cur_line_width;
                }

                // time to break the line?
                if(last_mask == 0 || !is_visible) {
                    cp_idx = cur_line_break_pos;
                    cp_char = page_txt.chars[cur_line_break_pos];

                    // drop the collapsed whitespace at the break point from the line width
                    while(cp_idx - cur_line_break_space_size < cur_line_break_pos) {
                        cur_line_break_w_offs = cur_line_break_w_offs -
                                CityEngine.charWidth(cp_char, (cur_line_break_w_offs == 0), false, text_markup);
                        if(--cur_line_break_pos >= 0)
                            cp_char = page_txt.chars[cur_line_break_pos];
                    }

                    // Check that we include another char to this line, the last
                    // char should only include the collapsed whitespace if any.
                    if(cur_line_break_pos > getLineEnd(page_brk, line_count - 1)) {
                        cur_line_break_w_offs = cur_line_break_w_offs -
                                CityEngine.charWidth(cp_char, (cur_line_break_w_offs == 0), false, text_markup);
                        cur_line_break_w_offs = cur_line_break_w_offs +
                                CityEngine.charWidth(cp_char, (cur_line_break_w_offs == 0), true, text_markup);
                    }

                    // start new line
                    ensureLines(page_brk, line_count + 1);
                    page_brk.data[(line_count - 1) * 3 + 2] = cur_line_break_w_offs;
                    setLineEnd(page_brk, line_count - 1, cur_line_break_pos);
                    CityEngine.setLineStart(page_brk, line_count, cp_idx + 1);
                    line_count++;

                    // reset paging parameters
                    cp_char = page_txt.chars[cp_idx + 1];
                    cp_width = CityEngine.charFlags(cp_char);
                    cur_line_width = 0;
                    cur_line_break_pos = -1;
                    cur_line_break_w_offs = 0;
                    cur_line_starts_with_space = false;
                    cur_line_break_space_size = 0;
                    last_mask = 4;
                }
            }

            // done with the char, move on to the next char
            cp_idx++;
        }

        // add last line
        ensureLines(page_brk, line_count + 1);
        CityEngine.setLineStart(page_brk, line_count, cp_idx);
        setLineEnd(page_brk, line_count, - 1);

        // pack end index (low 16 bits) and start index (high 16 bits) of each line
        int q_count = line_count - 1;
        int[] line_sizes = new int[q_count + 1];
        for(int i = 0; i <= q_count; i++) {
            line_sizes[i] = (line_sizes[i] & 0xFFFF0000) |
                    ((short) getLineEnd(page_brk, i) & 0x0000FFFF);
            line_sizes[i] = ((page_brk.data[i * 3 + 1] << 16) & 0xFFFF0000) |
                            (line_sizes[i] & 0x0000FFFF);
        }

        // save the width of each line
        short line_heights[] = new short[q_count];
        for(int i = 0; i < q_count; i++) {
            line_heights[i] = (short) page_brk.data[i * 3 + 2];
        }

        // save paging info
        animation.lineBounds = line_sizes;
        animation.lineWidths = line_heights;
        animation.layoutWidth = max_width;
        animation.lineCount = (short) q_count;

        // schedule text animation
        short scroll_len = (short) (animation.lineCount * CityEngine.lineHeight(animation));
        scroll_len = (short) (scroll_len - animation.markup.font.metrics[2]);
        startScroll(max_width, scroll_len, animation);
    }

    public static void refreshPanel(boolean sound, DrawContext context) {
        if(context.dirty) {
            Buffer gfx = context.source.buffer;
            int bodyId = -1;

            // select block
            switch(context.kind) {
                case 1:
                    bodyId = isPrimary(context.owner) ? 0x03 : 0x06;
                    break;
                case 3:
                    bodyId = 0x10;
                    break;
                case 5:
                    bodyId = 0x09;
                    break;
                case 6:
                    bodyId = 0x11;
                    break;
                default:
                    bodyId = 0x0E;
            }
            context.body = (ClippedNode) findNode(bodyId, gfx);

            switch(context.kind) {
                case 2: {
                    ClippedNode portrait = (ClippedNode) findNode(0x22, context.source.buffer);
                    CityEngine.setVisible(!context.hidden, portrait);
                    CityEngine.layout(context);
                }
                break;
                case 1: {
                    int side0Units = CityEngine.countUnits((byte) 0, context.owner);
                    int side1Units = CityEngine.countUnits((byte) 1, context.owner);

                    byte side = 0;
                    if(side1Units > 0 || side0Units > 0) {
                        side = (byte) (side1Units > side0Units ? 1 : 0);
                    } else {
                        side = -1;
                    }
                    context.side = side;

                    // pick the strongest entry, skipping 4, 6 and 7
                    int threat = -1;
                    int bestStrength = 0;
                    byte team = context.owner.team;
                    Roster roster = CityEngine.context.model.state.city.roster;

                    for(int i = 0; i < 0x0A; i++) {
                        if(i != 0x06 && i != 0x07 && i != 0x04) {
                            int strength = CityEngine.strength(team, i, false, true, roster);
                            if(strength > bestStrength) {
                                threat = -1;
                                bestStrength = strength;

                                switch (i + 6) {
                                    case 0x06: threat = 0x05; break;
                                    case 0x07: threat = 0x06; break;
                                    case 0x08: threat = 0x07; break;
                                    case 0x09: threat = 0x08; break;
                                    case 0x0A: threat = 0x09; break;
                                    case 0x0B: threat = 0x0A; break;
                                    case 0x0C: threat = 0x0B; break;
                                    case 0x0D: threat = 0x0C; break;
                                    case 0x0E: threat = 0x0D; break;
                                    case 0x0F: threat = 0x0E; break;
                                }
                            }
                        }
                    }
                    context.threat = (byte) threat;

                    int spriteY = 50;

                    if(isPrimary(context.owner)) {
                        spriteY = 65;
                    } else if(CityEngine.matches(context.owner.team, (byte) 3, context.owner.position) ||
                            CityEngine.matches(context.owner.team, (byte) 4, context.owner.position)) {
                        spriteY = context.threat != -1 ? 68 : (context.side != -1 ? 65 : spriteY);
                    }

                    Drawable portrait = (ClippedNode) findNode(0x2F, context.source.buffer);

                    if(CityEngine.hasPortrait(context)) {
                        CityEngine.setVisible(true, portrait);
                        portrait.add(context.body);
                        setPosition(portrait.posX, (short) (spriteY - 7), portrait);
                        spriteY += 25;
                    } else {
                        CityEngine.setVisible(false, portrait);
                    }

                    // at least 66
                    context.height = 66 > spriteY ? 66 : spriteY;

                    int bodyHeight = (short) context.height;
                    setSize(context.body.width, (short) bodyHeight, (Drawable) context.body);

                    CityEngine.layout(context);
                }
                break;
                default:
                    CityEngine.layout(context);
                    break;
            }

            context.dirty = false;

            setPosition(context.scroller.posX, (short) 0x28, context.scroller);

            CityEngine.initText(context);

            attachHeader(context.body, context.header.offset, context.header);

            placeLayer(context.background,
                context.body.posX, -context.body.height, context.body.posX, 0x00);

            ClippedNode anchor = (ClippedNode) findNode(0x1C, context.source.buffer);
            short anchorX = anchor.posX;
            int anchorY = contentHeight(context) - 6;

            placeLayer(context.overlay, anchorX, -6, anchorX, anchorY);

            playEffect(sound, (byte) 1);
        }
    }

    public static void updateCursor(boolean toCache,
                          boolean showCursor,
                          boolean fromCache,
                          StateView view) {

        Cursor cursor = currentGame().cursor;
        Context motion = view.mapView.motion;
        int cursorX = cursor.getX();
        int cursorY = cursor.getY();

        TileRenderer renderer = view.mapView.renderer;
        if(!CityEngine.isLocked(cursor)) {
            renderer.offsetX = 0;
            renderer.offsetY = 0;
        }

        int w = 1;
        int h = 1;
        if(!CityEngine.isSingle(cursor)) {
            w = cursor.getWidth();
            h = cursorHeight(cursor);
        }

        CityEngine.setView(cursorX, cursorY, w, h, toCache, showCursor, fromCache, motion);
        Region region = CityEngine.context.model.state.city.region;

        boolean dirty = false;

        Range range = region.range;
        if(range.block.active) {
            Block block = range.block;
            if((cursorX != block.lastX || cursorY != block.lastY)) {
                // cursor moved onto the next entry
                if((cursorX == block.nextX && cursorY == block.nextY)) {
                    block.game.reset();

                    if(block.cleared && !CityEngine.isScanned(block.lastX, block.lastY, block.game) &&
                            !CityEngine.isCleared(CityEngine.tileAt(block.lastX, block.lastY, block.game))) {
                        CityEngine.adjust(-10, block.counter);
                    }

                    // cleared unless some entry still has value 0x10
                    block.cleared = true;
                    Game game = block.game;
                    for(int i = 0; i < entryCount(game); i++) {
                        if((game.tiles[game.order.values[ i << 2 ]] & 0xFF) == 0x10) {
                            block.cleared = false;
                            break;
                        }
                    }

                    if(block.cleared) {
                        block.game.setComplete(true);
                    }

                    // compute the next entry; positions are packed as y * 252 + x
                    int last = entryCount(block.game);
                    if(last > 1) {
                        last -= 2;

                        int ox = block.game.order.values[ last << 2 ] % 252;
                        int oy = block.game.order.values[ last << 2 ] / 252;

                        // skip entries without flag 0x01 or at the cursor position
                        while(last >= 0 && ((entryFlags(last, block.game) & 0x01) != 0x01 ||
                                (ox == cursorX && oy == cursorY))) {
                            if(--last < 0) {
                                ox = -1;
                                oy = -1;
                            } else {
                                ox = block.game.order.values[ last << 2 ] % 252;
                                oy = block.game.order.values[ last << 2 ] / 252;
                            }
                        }

                        block.nextX = ox;
                        block.nextY = oy;
                    } else {
                        block.nextX = -1;
                        block.nextY = -1;
                    }
                    block.lastX = cursorX;
                    block.lastY = cursorY;
                } else {
                    moveBlock(cursorX, cursorY, block);
                }
            }
            dirty = true;
            redraw((Drawable) view.mapView);
        }

        Line line = region.line;
        if(isActive(line.target)) {
            moveTarget(cursorX, cursorY, line.target);
            dirty = true;
        }

        CloudLayer cloud = region.cloud;
        if(isActive(cloud.target)) {
            moveTarget(cursorX, cursorY, cloud.target);
            dirty = true;
        }

        if(dirty) {
            CityEngine.invalidate(view.frame);
        }
    }

    public static void setupCamera(Camera cam) {
        Game root = cam.map.game;
        Cell cell = cam.cell;
        cell.game = root;
        cell.binding = new Binding(cell, root);
        CellHandle handle = cell.handle;
        handle.cell = cell;
        handle.game = root;
        Cell homeCell = cam.cell;
        Link link = cam.link;
        link.theme = (byte) CityEngine.getSettings().options.theme;
        link.cell = homeCell;
        MapController controller = cam.controller;
        Map parentMap = cam.map;
        Cell activeCell = cam.cell;
        controller.game = parentMap.game;
        Region cursor = controller.cursor;
        cursor.from = 0;
        cursor.to = -1;
        Pair[] spawnPoints = new Pair[4];
        for (int i = 0; i < 4; i++) {
            spawnPoints[i] = new Pair();
        }

        // each entry: from, to, step count, then the steps as pairs
        int entryOffset = 0;
        while (entryOffset < controller.moveData.size) {
            short moveFrom = (short) controller.moveData.values[entryOffset];
            short moveTo = (short) controller.moveData.values[++entryOffset];
            int spawnCount = controller.moveData.values[++entryOffset];

            for (int spawn = 0; spawn < spawnCount; spawn++) {
                short first = (short) controller.moveData.values[++entryOffset];
                spawnPoints[spawn] = new Pair(first, (short) controller.moveData.values[++entryOffset]);
            }

            ObjectQueue queue = controller.actions;
            Region baseRegion = new Region();
            CityEngine.copyEntries(moveFrom, moveTo, spawnPoints, spawnCount, baseRegion);
            enqueueRegion(baseRegion, queue);

            short[] transformedFrom = new short[7];
            byte[] symmetries = new byte[]{1, 2, 3, 4, 5, 6, 7};

            // add every transformed copy whose start differs from the original and from the earlier copies
            for (int p = 0; p < 7; p++) {
                transformedFrom[p] = CityEngine.applySymmetry(baseRegion.from, symmetries[p]);
                boolean unique = moveFrom != transformedFrom[p];

                if (unique) {
                    for (int u = 0; u < p; u++) {
                        if (transformedFrom[p] == transformedFrom[u]) {
                            unique = false;
                            break;
                        }
                    }
                }

                if (unique) {
                    byte symmetry = symmetries[p];
                    Region newRegion = new Region();
                    short from = CityEngine.applySymmetry(baseRegion.from, symmetry);
                    short to = applyTransform(baseRegion.to, symmetry);
                    Pair[] stepPairs = new Pair[4];

                    if (baseRegion.stepCount > 0) {
                        int x = 0;

                        for (; x < baseRegion.stepCount; x++) {
                            Pair step = baseRegion.steps[x];
                            short stepFirst = applyTransform(step.first, symmetry);
                            short stepSecond = CityEngine.applySymmetry(step.second, symmetry);
                            stepPairs[x] = new Pair(stepFirst, stepSecond);
                        }

                        CityEngine.copyEntries(from, to, stepPairs, x, newRegion);
                    } else {
                        newRegion.from = from;
                        newRegion.to = to;
                    }

                    enqueueRegion(newRegion, queue);
                }
            }

            entryOffset++;
        }

        controller.selection = CityEngine.context.current.view.screen.lastValues.selection;
        Toolbox toolbox = controller.toolbox;
        toolbox.owner = controller;
        toolbox.selection = controller.selection.values;
        toolbox.game = controller.game;
        controller.cell = activeCell;
        CityEngine.attachCamera(cam, CityEngine.context.current.view.screen.lastValues);
    }

    public static void processLoad(Sink sink) {
        while (sink.state == 3) {
            sink = sink.next;
        }

        Sink target = sink.target;

        if (CityEngine.getState(target) == 200 && (target.player != null || CityEngine.createPlayer(target))) {
            AudioManager manager = CityEngine.getAudioManager();
            // after a failed attempt free slots are skipped and an older player is evicted instead
            boolean useFreeSlot = true;
            boolean done = false;

            while (!done) {
                CityEngine.acquireMediaLock();

                try {
                    if (target.player.getState() != 300) {
                        AudioManager shared = manager.shared;
                        String mimeType = target.mimeType;
                        int oldestAge = Integer.MAX_VALUE;
                        int oldestIndex = -1;
                        boolean limitReached = false;
                        Sink[] players = shared.players;
                        int oldestSameTypeAge = Integer.MAX_VALUE;
                        int oldestSameTypeIndex = -1;
                        short sameTypeCount = 0;
                        int slot;

                        CityEngine.acquireMediaLock();

                        search: {
                            for (int x = 0; x < CityEngine.maxPlayers; x++) {
                                if (players[x] == null) {
                                    if (useFreeSlot && !limitReached) {
                                        CityEngine.lockCounts[threadSlot(Thread.currentThread())]--;
                                        slot = x;
                                        break search;
                                    }
                                } else if (players[x].mimeType == mimeType) {
                                    sameTypeCount++;
                                }

                                if (mimeType.equals("audio/midi")) {
                                    if (sameTypeCount == 16) {
                                        limitReached = true;
                                    }
                                } else if (mimeType.equals("audio/x-wav")) {
                                    if (sameTypeCount == 16) {
                                        limitReached = true;
                                    }
                                } else if (mimeType.equals("audio/amr") && sameTypeCount == 16) {
                                    limitReached = true;
                                }

                                if (players[x] != null && players[x].mimeType == mimeType && shared.lastUsed[x] < oldestSameTypeAge) {
                                    oldestSameTypeAge = shared.lastUsed[x];
                                    oldestSameTypeIndex = x;
                                }

                                if (shared.lastUsed[x] < oldestAge && !limitReached && players[x] != null) {
                                    oldestAge = shared.lastUsed[x];
                                    oldestIndex = x;
                                }
                            }

                            if (limitReached) {
                                oldestIndex = oldestSameTypeIndex;
                            }

                            if (oldestIndex != -1) {
                                Sink removeSink = players[oldestIndex];
                                int j = 0;

                                while (true) {
                                    if (j > 0) {
                                        CityEngine.releasePlayer(removeSink);
                                        break;
                                    }

                                    if (CityEngine.getAudioManager().channels[j].track.source.sink == removeSink) {
                                        CityEngine.acquireMediaLock();

                                        try {
                                            CityEngine.detachPlayer(removeSink, CityEngine.getAudioManager().shared);
                                            removeSink.player.deallocate();
                                        } catch (Throwable ignored) {
                                        }

                                        CityEngine.lockCounts[threadSlot(Thread.currentThread())]--;
                                        break;
                                    }

                                    ++j;
                                }
                            }

                            CityEngine.lockCounts[threadSlot(Thread.currentThread())]--;
                            slot = oldestIndex;
                        }

                        if (slot == -1) {
                            done = true;
                        } else {
                            target.player.prefetch();
                            AudioManager owner = manager.shared;
                            CityEngine.acquireMediaLock();
                            owner.players[slot] = target;
                            owner.lastUsed[slot] = owner.useCounter++;
                            CityEngine.lockCounts[threadSlot(Thread.currentThread())]--;
                        }
                    } else {
                        done = true;
                    }
                } catch (Throwable ignored) {
                    useFreeSlot = false;
                }

                CityEngine.lockCounts[threadSlot(Thread.currentThread())]--;
            }
        }

        CityEngine.acquireMediaLock();

        try {
            if (CityEngine.getState(target) == 300) {
                CityEngine.getAudioManager();

                if (!CityEngine.getAudioManager().muted) {
                    prepareSink(sink);

                    if (sink.pending) {
                        sink.pending = false;
                    }

                    target.player.start();
                }
            }
        } catch (Throwable ignored) {
            if (sink.retries < 20) {
                ++sink.retries;
                processLoad(sink);
            }
        }

        CityEngine.lockCounts[threadSlot(Thread.currentThread())]--;
    }

    public static void layoutPanel(Panel panel) {
        GameState game = panel.state;
        int colNum = panel.columnCount();

        for (int c = 0; c < colNum; ++c) {
            Icon colTitle = getIcon(c, panel.columns);
            Board table = panel.rows[c];
            int rowNum = table.itemCount;
            boolean bColumnSel = game.columns.selected == c;

            boolean bPlaying = false;
            boolean bWrong = false;
            boolean bRight = true;

            int r;
            for (r = 0; r < rowNum; ++r) {
                Icon card = getIcon(r, table);
                boolean bSelect = bColumnSel && CityEngine.getSelectedRow(game) == r;
                byte rowState;
                if ((rowState = game.cellState(c, r)) != 1) {
                    bRight = false;
                    if (rowState == 2) {
                        bPlaying = true;
                    } else if (rowState == 4) {
                        bWrong = true;
                    }
                }

                panel.updateCell(c, r, card, bSelect);
                applyStyle(card, CityEngine.styleFor(rowState, bSelect), bSelect, false, panel);
            }

            r = 0;
            if (!bColumnSel) {
                if (bRight) {
                    r = 2;
                } else if (bPlaying) {
                    r = 3;
                } else if (bWrong) {
                    r = 4;
                }
            }

            panel.updateHeader(colTitle, bColumnSel);
            applyStyle(colTitle, (byte) r, bColumnSel, true, panel);
        }

        Board selectedColumn = panel.columns;
        int columnIndexToUpdate = selectedColumn.selected;
        int oldSelectedColumn = panel.previousColumn;
        Board selectedRow = panel.rows[columnIndexToUpdate];
        int selectedRowIndex = selectedRow.selected;
        int oldSelectedRow = panel.previousRows[columnIndexToUpdate];
        if (columnIndexToUpdate != oldSelectedColumn) {
            CityEngine.setBusy(false, panel.rows[oldSelectedColumn]);
        }

        int relIndex = selectedColumn.selected;
        Icon focusColumn = getIcon(relIndex, selectedColumn);
        int tableNum = selectedColumn.itemCount;
        ClippedNode columnNode = (ClippedNode) CityEngine.getChild(0, (ClippedNode) selectedColumn);
        layoutLabel((short) 0, (short) 0, columnNode);
        int y = columnNode.offsetY <= -columnNode.height ? relIndex * 36 : 20 - columnNode.offsetY;
        placeIcon((short) 0, (short) y, focusColumn);
        int belowY = y;

        int offset;
        for (offset = relIndex - 1; offset >= 0; --offset) {
            y -= 40;
            focusColumn = getIcon(offset, selectedColumn);
            placeIcon((short) 0, (short) y, focusColumn);
        }

        belowY += 40;

        for (offset = relIndex + 1; offset < tableNum; ++offset) {
            focusColumn = getIcon(offset, selectedColumn);
            placeIcon((short) 0, (short) belowY, focusColumn);
            belowY += 36;
        }

        if (selectedRowIndex != oldSelectedRow) {
            refreshRow(panel);
        }

        int rowIndex = selectedRow.selected;
        Icon focusRow = getIcon(rowIndex, selectedRow);
        layoutLabel((short) 0, (short) 0, (ClippedNode) CityEngine.getChild(0, (ClippedNode) selectedRow));
        int x = 63;
        placeIcon((short) x, (short) 0, focusRow);
        int cardNum = selectedRow.itemCount;
        int x1 = -20;

        int cardIndex;
        for (cardIndex = rowIndex - 1; cardIndex >= 0; --cardIndex) {
            focusRow = getIcon(cardIndex, selectedRow);
            placeIcon((short) x1, (short) 0, focusRow);
            x1 -= 28;
        }

        x1 = 63 + 39;

        for (cardIndex = rowIndex + 1; cardIndex < cardNum; ++cardIndex) {
            focusRow = getIcon(cardIndex, selectedRow);
            placeIcon((short) x1, (short) 0, focusRow);
            x1 += 28;
        }

        panel.commitSelection(columnIndexToUpdate, selectedRowIndex);
    }

    public static boolean handleAction(ActionState action) {
        switch (action.code) {
            case 5:
                action.target.handler.nextState = 0;
                return true;
            case 6:
                action.target.handler.nextState = 11;
                return true;
            case 10:
                Clock clock = CityEngine.context.current.view.screen.footer.clock;

                if (CityEngine.isActive(clock) && clock.phase == 3) {
                    action.target.handler.nextState = 17;
                } else {
                    action.target.handler.nextState = 12;
                }

                return true;
            case 12:
                action.target.handler.nextState = 7;
                return true;
            case 14:
                action.target.handler.nextState = 5;
                return true;
            case 16:
                action.target.handler.nextState = 0;
                CityEngine.context.current.view.footer.clock.phase = 5;
                return true;
            case 17:
                action.target.handler.nextState = 10;
                return true;
            case 18:
                action.target.handler.nextState = 0;
                return true;
            case 19:
                action.target.handler.nextState = 16;
                return true;
            case 23:
                action.target.handler.nextState = 9;
                return true;
            case 24:
                action.target.handler.nextState = 0;
                return true;
            default:
                return CityEngine.handleDefaultAction(action);
        }
    }

    public static void addRegion(short x, short y, short w, short h, RenderState state) {
        if (w > 0 && h > 0) {
            int bestSlot = 0;
            short bestX = 0;
            short bestY = 0;
            short bestW = 0;
            short bestH = 0;
            int bestGrowth = 2000000;
            boolean useTwoSlots = false;
            int slotSecond = 1;
            int newArea = w * h;
            int[] growth = state.rectAreas;
            int count = state.rectCount;

            for (int k = 0; k < count; ++k) {
                short rx = state.rectY[k];
                short ry = state.rectTop[k];
                short rw = state.rectX[k];
                short rh = state.rectH[k];
                short mx = x;
                if (rx < x) {
                    mx = rx;
                }

                short my = y;
                if (ry < y) {
                    my = ry;
                }

                short right = (short) (rx + rw);
                short mergedRight = (short) (x + w);
                if (right > mergedRight) {
                    mergedRight = right;
                }

                short mw = (short) (mergedRight - mx);
                short bottom = (short) (ry + rh);
                short mergedBottom = (short) (y + h);
                if (bottom > mergedBottom) {
                    mergedBottom = bottom;
                }

                short mh = (short) (mergedBottom - my);
                int mergedArea = mw * mh;
                int mergedGrowth = mergedArea - (state.rectAreas[k] + newArea);
                if (mergedGrowth <= state.totalArea) {
                    state.rectY[k] = mx;
                    state.rectTop[k] = my;
                    state.rectX[k] = mw;
                    state.rectH[k] = mh;
                    growth[k] = mergedArea;
                    return;
                }

                if (mergedArea < bestGrowth) {
                    bestGrowth = mergedArea;
                    bestSlot = k;
                    bestX = mx;
                    bestY = my;
                    bestW = mw;
                    bestH = mh;
                }
            }

            if (count < 3) {
                state.rectY[count] = x;
                state.rectTop[count] = y;
                state.rectX[count] = w;
                state.rectH[count] = h;
                growth[count] = newArea;
                state.rectCount++;
            } else {
                // all slots used: merge the cheapest pair of stored rectangles, or the new one into its best match
                int a = 0;

                while (true) {
                    if (a >= 2) {
                        state.rectY[bestSlot] = bestX;
                        state.rectTop[bestSlot] = bestY;
                        state.rectX[bestSlot] = bestW;
                        state.rectH[bestSlot] = bestH;
                        growth[bestSlot] = bestGrowth;
                        if (useTwoSlots) {
                            state.rectY[slotSecond] = x;
                            state.rectTop[slotSecond] = y;
                            state.rectX[slotSecond] = w;
                            state.rectH[slotSecond] = h;
                            growth[slotSecond] = newArea;
                        }
                        break;
                    }

                    for (int b = a + 1; b < 3; ++b) {
                        short Xa = state.rectY[a];
                        short Ya = state.rectTop[a];
                        short Wa = state.rectX[a];
                        short Ha = state.rectH[a];
                        short Xb = state.rectY[b];
                        short Yb = state.rectTop[b];
                        short Wb = state.rectX[b];
                        short Hb = state.rectH[b];
                        short bx = Xa < Xb ? Xa : Xb;
                        short by = Ya < Yb ? Ya : Yb;
                        short rightA = (short) (Xa + Wa);
                        short rightB = (short) (Xb + Wb);
                        if (rightA > rightB) {
                            rightB = rightA;
                        }

                        short bw = (short) (rightB - bx);
                        short bottomA = (short) (Ya + Ha);
                        short bottomB = (short) (Yb + Hb);
                        if (bottomA > bottomB) {
                            bottomB = bottomA;
                        }

                        short bh = (short) (bottomB - by);
                        int twoArea = bw * bh;
                        if (twoArea < bestGrowth) {
                            bestGrowth = twoArea;
                            slotSecond = b;
                            bestSlot = a;
                            bestX = bx;
                            bestY = by;
                            bestW = bw;
                            bestH = bh;
                            useTwoSlots = true;
                        }
                    }

                    ++a;
                }
            }

        }
    }

    public static void configureSlots(Attachment attachment, byte amount, byte mode, SlotPanel slots) {
        CityEngine.prepareSlots(slots);
        resetSlots(slots);
        int[] inactiveIndex = new int[3];
        int[] slotValues = new int[3];
        int transition = 0;

        for (int i = 0; i < 3; ++i) {
            inactiveIndex[i] = -1;
            slotValues[i] = 0;
        }

        if (amount == 98 || amount == 97) {
            int startValue = amount == 98 ? 10 : 5;
            slotValues[0] = startValue;
            transition = 1;
        }

        for (int i = 5; i <= mode; ++i) {
            int thisPosition = 0;
            if (i >= 5 && i <= 10) {
                thisPosition = CityEngine.getModifier(amount, i - 5, true, false, attachment);
            } else if (i == 11) {
                thisPosition = CityEngine.getSpecialModifier(amount, 12, true, false, attachment);
            } else if (i == 12) {
                thisPosition = CityEngine.getSpecialModifier(amount, 13, true, false, attachment);
            }

            int thisPositionValue = thisPosition;
            if (thisPosition < 0) {
                thisPositionValue = -thisPosition;
            }

            if (thisPositionValue > 2) {
                inactiveIndex[transition] = i;
                slotValues[transition] = thisPosition;
                ++transition;
            }
        }

        // sort the (at most three) entries by value, largest first
        int k;
        int tempValue;
        if (transition >= 2 && slotValues[1] > slotValues[0]) {
            k = inactiveIndex[0];
            inactiveIndex[0] = inactiveIndex[1];
            inactiveIndex[1] = k;
            k = slotValues[0];
            slotValues[0] = slotValues[1];
            slotValues[1] = k;
        }

        if (transition == 3 && slotValues[2] > slotValues[1]) {
            k = inactiveIndex[1];
            inactiveIndex[1] = inactiveIndex[2];
            inactiveIndex[2] = k;
            k = slotValues[1];
            slotValues[1] = slotValues[2];
            slotValues[2] = k;
            if (slotValues[1] > slotValues[0]) {
                k = inactiveIndex[0];
                inactiveIndex[0] = inactiveIndex[1];
                inactiveIndex[1] = k;
                tempValue = slotValues[0];
                slotValues[0] = slotValues[1];
                slotValues[1] = tempValue;
            }
        }

        for (int slot = 0; slot < transition; ++slot) {
            CityEngine.setBusy(true, slots.frames[slot]);
            if ((amount == 98 | amount == 97) && inactiveIndex[slot] == -1) {
                CityEngine.setBusy(true, slots.marker);
                Marker marker = slots.marker;
                Drawable d = slots.icons[slot];
                short[] position = slotPosition(d.posX, d.posY);
                placeMarker(position[0], position[1], marker);
                CityEngine.showSlotValue((byte) 1, 3 * slotValues[slot], slot, slots);
            } else {
                CityEngine.setFrame(inactiveIndex[slot] - 5, slots.icons[slot]);
                CityEngine.setBusy(true, slots.icons[slot]);
                CityEngine.showSlotValue((byte) inactiveIndex[slot], slotValues[slot], slot, slots);
            }
        }

    }

    public static boolean syncRecords(int processLevel, EntryBundle store) {
        if (processLevel != 0) {
            boolean hasData = false;

            int version;
            for (version = 0; version < store.count; ++version) {
                if (store.entries[version].dirty) {
                    hasData = true;
                    break;
                }
            }

            if (hasData) {
                version = totalSize(store);
                Stream his = new Stream(store.saveSlot, (byte) 1, version);
                CityEngine.writeInt(-1070084100, his);
                store.version = ++store.version;
                CityEngine.writeInt(store.version, his);

                for (int i = 0; i < store.count; ++i) {
                    Stream msg = store.entries[i];
                    msg.mode = 1;
                    msg.position = 0;
                    CityEngine.writeInt(msg.active ? 1 : 0, his);
                    writeBytes(msg.buffer, msg.length, his);
                    msg.dirty = false;
                }

                closeStream(his);
            }

            return true;
        } else {
            boolean exists = true;
            RecordStore recordStore = null;

            try {
                recordStore = RecordStore.openRecordStore(CityEngine.storeName(store.saveSlot), false);
            } catch (Exception ignored) {
                exists = false;
            }

            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ignored) {
                exists = false;
            }

            if (exists) {
                int size = totalSize(store);
                Stream reader = new Stream(store.saveSlot, (byte) 0, size);
                clearEntries(store);
                short status;
                boolean valid;
                if ((status = reader.status) != 2) {
                    if (status != 3) {
                        valid = reader.active;
                    } else {
                        valid = reader.record != null;
                    }
                } else {
                    valid = true;
                }

                if (valid && readInt(reader) == -1070084100) {
                    store.version = readInt(reader);

                    for (int i = 0; i < store.count; ++i) {
                        Stream entry = store.entries[i];
                        entry.mode = 0;
                        entry.position = 0;
                        boolean flag = readInt(reader) == 1;
                        CityEngine.setDirty(flag, entry);
                        int length = entry.length;
                        System.arraycopy(reader.buffer, reader.position, entry.buffer, 0, length);
                        reader.position += length;
                        entry.dirty = false;
                    }
                }

                closeStream(reader);
            }

            return true;
        }
    }


    /**
 * Rendering, input and status helpers for the game view.
 */
    public static void recordInput(short type, short x, short y, simcitydeluxe self) {
        if (!self.restartPending && !self.paused || type == 6) {
            switch (type) {
                case 5:
                    self.restartPending = true;
                    CityEngine.getCachedPanel();
                    self.soundOn = CityEngine.getCachedPanel().sound;
                    if (CityEngine.getCachedPanel().active) {
                        Grid2 grid = CityEngine.getCachedPanel();
                        CityEngine.acquireMediaLock();
                        for (int i = 0; i <= 0; i++) {
                            CityEngine.resetCell(grid.slots[0].cell);
                        }
                        CityEngine.lockCounts[threadSlot(Thread.currentThread())] -= 1;
                    } else {
                        CityEngine.getCachedPanel();
                        setRunning(true);
                    }
                    CityEngine.applyEffect(0, createEffect());
                    synchronized (self.inputQueue) {
                        self.queued = 0;
                    }
                    break;
                case 6:
                    if (CityEngine.getCachedPanel().active) {
                        Grid2 grid = CityEngine.getCachedPanel();
                        CityEngine.acquireMediaLock();
                        for (int i = 0; i <= 0; i++) {
                            Cell2 cell = grid.slots[0].cell;
                            CityEngine.acquireMediaLock();
                            boolean flag = cell.flagged;
                            CityEngine.lockCounts[threadSlot(Thread.currentThread())] -= 1;
                            if (flag) {
                                releaseCell(grid.slots[0].cell);
                            }
                        }
                        CityEngine.lockCounts[threadSlot(Thread.currentThread())] -= 1;
                    }
                    CityEngine.getCachedPanel();
                    setRunning(false);
                    break;
                default:
                    break;
            }
            synchronized (self.inputQueue) {
                boolean inputAllowed = true;
                switch (type) {
                    case 1:
                        inputAllowed = self.queued < 5;
                        break;
                    case 5:
                    case 6:
                        inputAllowed = self.queued < 8;
                        break;
                    default:
                        inputAllowed = self.queued < 6;
                        break;
                }
                if (inputAllowed) {
                    // Type in the top 16 bits, then the two arguments
                    long packed = ((long) type << 48) & 0xffff000000000000L;
                    packed |= ((long) x << 32) & 0xffff00000000L;
                    packed |= ((long) y << 16) & 0xffff0000L;
                    self.inputQueue[self.queued++] = packed;
                }
            }
        }
    }

    public static boolean isGoalMet(byte type, byte data, Clock v) {
        boolean match = false;
        if (isKindActive(type, v)) {
            if (type == 4) {
                int inhabitCount = getCountFor(0x800, v);
                Cache cache = getCommand().cache;
                match = inhabitCount <= cache.total - cache.used;
            } else if (type == 1) {
                int bitCount = getCountFor(getBitValue(data), v);
                int rangeLimit = getLimitFor(data, CityEngine.getSettings().state.level);
                boolean greaterIsBad = v.mode != 8;
                if (greaterIsBad) {
                    match = bitCount <= rangeLimit;
                } else {
                    match = bitCount >= rangeLimit;
                }
            } else if (type == 8) {
                MapCursor walker = new MapCursor(CityEngine.getMapView().width);
                byte lookFor = (byte) getCountFor(0x1000, v);
                Region region;
                do {
                    if (!isValidCursor(walker.index)) {
                        return false;
                    }
                    region = CityEngine.getRegion(walker.index);
                } while (!region.isPlayer() || ((Player2) region).direction != lookFor);
                match = true;
            } else if (type == 2) {
                Settings settings = CityEngine.getSettings();
                ObjectQueue items = settings.state.items;
                for (int i = 0; i < items.size; i++) {
                    Player2 p = (Player2) findIndexedItem(i, items);
                    if (p.dirty && CityEngine.isDestroyed(p)) {
                        return false;
                    }
                }
                for (int direction = 0; direction < 3; direction++) {
                    Stack stack = settings.layers.stacks[(byte) direction];
                    stack.owner = null;
                    stack.top = stack.source.base;
                    // Every entry of every stack has to pass
                    while (stepStack(stack)) {
                        if (!isBlockedBlock((Block) CityEngine.getEntry(stack))) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return match;
    }

    private static void moveRangeTo(int x, int y, Range range) {
        if (x != range.endX || y != range.endY) {
            boolean drag = x != range.endX;
            int extent;
            int delta;
            int ex;
            int ey;
            int boxWidth;
            int boxHeight;
            if (drag) {
                extent = range.endX - range.startX;
                delta = x - range.endX;
                int sy = y - range.startY;
                ex = delta > 0 ? x - 1 : range.endX;
                ey = sy > 0 ? y : range.startY;
                boxWidth = Math.abs(delta);
                boxHeight = Math.abs(sy) + 1;
            } else {
                extent = range.endY - range.startY;
                delta = y - range.endY;
                int sx = x - range.startX;
                ex = sx > 0 ? x : range.startX;
                ey = delta > 0 ? y - 1 : range.endY;
                boxWidth = Math.abs(sx) + 1;
                boxHeight = Math.abs(delta);
            }
            // Moving back towards the start shrinks the range
            if ((extent > 0 && delta < 0) || (extent < 0 && delta > 0)) {
                range.clearArea(ex, ey, boxWidth, boxHeight);
            }
            drag = x != range.endX;
            if (drag) {
                extent = range.endX - range.startX;
                delta = x - range.endX;
                int sy = y - range.startY;
                ex = delta > 0 ? x : range.endX - 1;
                ey = sy > 0 ? y : range.startY;
                boxWidth = Math.abs(delta);
                boxHeight = Math.abs(sy) + 1;
            } else {
                extent = range.endY - range.startY;
                delta = y - range.endY;
                int sx = x - range.startX;
                ex = sx > 0 ? x : range.startX;
                ey = delta > 0 ? y : range.endY - 1;
                boxWidth = Math.abs(sx) + 1;
                boxHeight = Math.abs(delta);
            }
            // Moving away from the start grows the range
            if ((extent >= 0 && delta > 0) || (extent <= 0 && delta < 0)) {
                range.fillArea(ex, ey, boxWidth, boxHeight);
            }
            range.endX = x;
            range.endY = y;
        }
    }

    public static void applyAreaCost(int origEX, int origEY, int origW, int origH, boolean drain, Selection bonds) {
        int EX = origEX;
        int EY = origEY;
        int SX = origEX - origW + 1;
        int SY = origEY - origH + 1;
        Map map = CityEngine.getMapView();
        int cost = 0;
        for (int x = SX; x <= EX; x++) {
            for (int y = SY; y <= EY; y++) {
                if (CityEngine.isPavedKind(CityEngine.getTile(x, y, bonds.layer))) {
                    cost += 1;
                } else {
                    Region region;
                    if ((region = CityEngine.findTile(x, y, map)) != null && region.isPlayer()) {
                        Player2 building;
                        short bx = (building = (Player2) region).cornerX;
                        int bEX = EX;
                        if (bx < EX) bEX = bx;
                        short by = building.cornerY;
                        int bEY = EY;
                        if (by < EY) bEY = by;
                        // Only count a building once, at its first covered tile
                        if (bEX <= x && bEY <= y) {
                            boolean valid;
                            if (drain) {
                                short bw = (short) building.tileIndex();
                                short csx = (short) CityEngine.selectionMinX(bonds);
                                short csy = (short) selectionMinY(bonds);
                                valid = !rectsOverlap((short) (building.cornerX - bw + 1), (short) (building.cornerY - bw + 1),
                                        bw, bw, (short) (selectionMaxX(bonds) - csx + 1),
                                        (short) (CityEngine.selectionMaxY(bonds) - csy + 1), csx, csy);
                            } else {
                                short bw = (short) building.tileIndex();
                                int csx = CityEngine.selectionMinX(bonds);
                                int csy = selectionMinY(bonds);
                                int cx = selectionMaxX(bonds);
                                int sw = cx - csx + 1;
                                int cy = CityEngine.selectionMaxY(bonds);
                                int sh = cy - csy + 1;
                                int ssw = sw;
                                int ssh = sh;
                                int ssx = csx;
                                int ssy = csy;
                                if (sw != origEX - origW + 1) ssx = csx - origW;
                                else if (cx != origEX) {
                                    ssw = origEX + 1;
                                    ssx = csx - origW;
                                } else if (sh != origEY - origH + 1) ssy = csy - origH;
                                else if (cy != origEY) {
                                    ssh = origEY + 1;
                                    ssy = csy - origH;
                                }
                                valid = !rectsOverlap((short) (building.cornerX - bw + 1), (short) (building.cornerY - bw + 1),
                                        bw, bw, (short) ssw, (short) ssh, (short) ssx, (short) ssy);
                            }
                            if (valid) {
                                int cntSize = building.tileIndex();
                                cost += cntSize * cntSize;
                            }
                        }
                    }
                }
            }
        }
        cost *= 5;
        Cache counter = CityEngine.context.current.view.screen.lastValues.counter;
        CityEngine.advanceTimer(drain ? cost : -cost, counter);
    }

    /**
     * Writes the codes linked to the given code into indices and returns how many were written.
     */
    public static int mapCodeToIndices(int code, int[] indices) {
        int count = 0;
        switch (code) {
            case -2144927686:
                count = 1;
                indices[0] = -2145124295;
                break;

            case -2142568378:
                count = 1;
                indices[0] = 327690;
                break;

            case 65538:
                indices[0] = 1015839;
                count = 2;
                indices[1] = 98307;
                break;

            case 98307:
                count = 1;
                indices[0] = 1572912;
                break;

            case 917532:
            case 950301:
            case 1048608:
            case 1081377:
            case 1114146:
            case 1376298:
            case 1638450:
            case 1835064:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144731077;
                count = 4;
                indices[3] = 65538;
                break;

            case 983070:
                indices[0] = -2142568378;
                count = 2;
                indices[1] = 65538;
                break;

            case 1015839:
                count = 1;
                indices[0] = -2142568378;
                break;

            case 1146915:
            case 1179684:
            case 1212453:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144731077;
                indices[3] = 65538;
                count = 5;
                indices[4] = -2145124295;
                break;

            case 1245222:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144534468;
                indices[3] = 98307;
                indices[4] = 1015839;
                indices[5] = 1671219;
                indices[6] = 1703988;
                indices[7] = 1605681;
                indices[8] = 1507374;
                indices[9] = 1540143;
                indices[10] = 1769526;
                indices[11] = 1572912;
                count = 13;
                indices[12] = 131076;
                break;

            case 1277991:
            case 1343529:
            case 1802295:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144534468;
                indices[3] = 98307;
                count = 5;
                indices[4] = 1015839;
                break;

            case 1310760:
                indices[0] = -2142568378;
                indices[1] = -2145124295;
                indices[2] = 1015839;
                count = 4;
                indices[3] = 98307;
                break;

            case 1409067:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144534468;
                indices[3] = 98307;
                indices[4] = 1015839;
                count = 6;
                indices[5] = 131076;
                break;

            case 1474605:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144534468;
                indices[3] = 98307;
                count = 5;
                indices[4] = 1605681;
                break;

            case 1605681:
                indices[0] = -2142568378;
                indices[1] = -2144534468;
                indices[2] = 98307;
                indices[3] = 1507374;
                indices[4] = 1540143;
                count = 6;
                indices[5] = -2145124295;
                break;

            case 1671219:
            case 1703988:
                indices[0] = -2142568378;
                count = 2;
                indices[1] = -2145124295;
                break;

            case 1736757:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144534468;
                indices[3] = 98307;
                indices[4] = 1015839;
                count = 6;
                indices[5] = 1507374;
                break;

            case 1769526:
                indices[0] = -2142568378;
                indices[1] = -2144927686;
                indices[2] = -2144534468;
                indices[3] = 98307;
                indices[4] = 1015839;
                count = 6;
                indices[5] = 1540143;
                break;

            default:
                break;
        }
        return count;
    }

    public static void handleDrawableClick(StateView view, Drawable drawable, int action, int count) {
        Effect palette;

        if (drawable instanceof Icon) {
            Icon icon = (Icon) drawable;
            switch (icon.kind) {
                default:
                    break;

                case -13:
                case -12:
                case -2:
                case -1:
                    if (action == -127) {
                        Chunk chunk = getTileAt(-2142568378);
                        NodeList root;
                        Listener releaseListener = (Listener) findChild(3, root = chunk.root);
                        Listener pressListener = (Listener) findChild(1, root);
                        byte kind = icon.kind;
                        Board board = null;
                        Animation animation;
                        if (kind != -12 && kind != -13) {
                            animation = (Animation) CityEngine.getFrame(0, icon);
                        } else {
                            board = (Board) CityEngine.getFrame(0, icon);
                            animation = (Animation) CityEngine.getNodeFrame(0, (ClippedNode) board);
                        }
                        if (icon.active) {
                            if (icon.pressed) {
                                if (kind == -12 || kind == -13) {
                                    if (board.busy) {
                                        CityEngine.updateMode(board);
                                    }
                                }
                                animation.handle(pressListener);
                            } else {
                                if (kind == -12 || kind == -13) {
                                    if (board.busy) {
                                        board.phase = 0;
                                        resetBoardState(board, CityEngine.context.current.state);
                                        CityEngine.resetStatus(board);
                                    }
                                }
                                animation.handle(releaseListener);
                            }
                        }
                        releaseChunk(chunk);
                    }
                    break;

                case -10:
                case -9:
                case -8:
                case -7:
                    if (action == -125 || action == -126 || (action == -122 && count == 1)) {
                        Cell3 cell = (Cell3) CityEngine.getFrame(0, icon);
                        if (icon.active) {
                            if (!icon.selected) {
                                CityEngine.setCellEffect(0, cell);
                            } else {
                                CityEngine.setCellEffect(1, cell);
                            }
                        } else if (cell.bounds.data.length >> 3 == 3) {
                            CityEngine.setCellEffect(2, cell);
                        } else {
                            CityEngine.setCellEffect(1, cell);
                        }
                    }
                    break;
            }
        }
        if (isFlagSet(2, view) && action == -127 && count == 1) {
            if ((palette = view.palette) == null) {
                return;
            }
            CityEngine.applyPendingEffect(drawable, palette);
            return;
        }
    }

    public static void drawTileAt(RenderState state, int x, int y, int offsetX, int offsetY, Holder holder) {
        byte tile = 20;
        short cell = CityEngine.getTile(x, y, holder.grid);
        int screenX = x * 14 - y * 14 - offsetX;
        int screenY = x * 7 + y * 7 - offsetY;
        int drawX = screenX;
        if (cell != 0) {
            switch (cell & 0xff00) {
                case 256:
                    tile = 5;
                    break;
                case 9984:
                    tile = 3;
                    break;
                case 10752:
                    tile = (byte) ((cell & 0xff) + 6);
                    break;
                case 11008:
                    tile = (byte) ((cell & 0xff) / 3 + 15);
                    break;

                case 11264:
                case 11520:
                case 34304:
                case 42496:
                    tile = 2;
                    break;

                case 12032:
                    tile = 18;
                    break;
                case 13568:
                    tile = 1;
                    break;
                case 26368:
                    tile = 4;
                    break;
                case 29952:
                    tile = 0;
                    break;
                default:
                    break;
            }
            boolean centered = (cell & 0xff00) == 256 && (cell & 0xff) == 0;
            if (centered) {
                drawX += 14;
            }
            int shape = cell;
            int kind = cell & 0xff00;
            if (tile == 0) {
                if (kind == 30976 || (kind != 29952 && kind != 13568 && kind != 30976)) {
                    shape = 29952;
                }
            }
            if (CityEngine.isPavedKind(kind)) {
                if ((shape & 0xff00) == 11264) shape = 11281;
                else shape = 11536;
            }
            if ((kind != 10752 && kind != 11008) == false) {
                shape = 0;
            }
            int style = shape & 0xff;
            if (-1 != style) {
                CityEngine.drawTile(style, state, (short) drawX, (short) screenY, (short) 255, holder.tiles[tile]);
            }
        }
    }

    /**
     * Repeats a source region over the clipped destination area, one tile at a time.
     */
    public static void drawTiled(Canvas2 canvas, short tileWidth, short tileHeight, short insetX, short insetY,
                                 short srcX, short srcY, short srcWidth, short srcHeight,
                                 short x, short y, short width, short height, int flags, RenderState e) {
        short translateX = e.capacity;
        short translateY = e.rectWidth;
        short left = (short) (x + translateX);
        short top = (short) (y + translateY);
        int clipRight = e.cursorX + e.gap;
        int right = left + width;
        int clipBottom = e.cursorY + e.maxH;
        int bottom = top + height;
        if (e.cursorX > left) {
            left = e.cursorX;
        }
        if (e.cursorY > top) {
            top = e.cursorY;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short visibleWidth = (short) (right - left);
        short visibleHeight = (short) (bottom - top);
        if (visibleWidth > 0 && visibleHeight > 0) {
            int startX = left - translateX;
            int endX = startX + visibleWidth;
            int rowY = top - translateY;
            int endY = rowY + visibleHeight;
            int rowStep;
            for (; rowY < endY; rowY += rowStep) {
                int offsetY = (rowY - y) % tileHeight;
                int rowEnd = endY - rowY + offsetY;
                if (tileHeight < rowEnd) {
                    rowEnd = tileHeight;
                }
                rowStep = rowEnd - offsetY;
                int destOffsetY = insetY - offsetY;
                if (destOffsetY < 0) {
                    destOffsetY = 0;
                }
                int srcOffsetY = offsetY - insetY;
                if (srcOffsetY < 0) {
                    srcOffsetY = 0;
                }
                int rowHeight = rowEnd - insetY;
                if (srcHeight < rowHeight) {
                    rowHeight = srcHeight;
                }
                rowHeight -= srcOffsetY;
                if (rowHeight < 0) {
                    rowHeight = 0;
                }
                int columnStep;
                for (int columnX = startX; columnX < endX; columnX += columnStep) {
                    int offsetX = (columnX - x) % tileWidth;
                    int columnEnd = endX - columnX + offsetX;
                    if (tileWidth < columnEnd) {
                        columnEnd = tileWidth;
                    }
                    columnStep = columnEnd - offsetX;
                    int destOffsetX = insetX - offsetX;
                    if (destOffsetX < 0) {
                        destOffsetX = 0;
                    }
                    int srcOffsetX = offsetX - insetX;
                    if (srcOffsetX < 0) {
                        srcOffsetX = 0;
                    }
                    int columnWidth = columnEnd - insetX;
                    if (srcWidth < columnWidth) {
                        columnWidth = srcWidth;
                    }
                    columnWidth -= srcOffsetX;
                    if (columnWidth < 0) {
                        columnWidth = 0;
                    }
                    e.flagA = true;
                    CityEngine.drawClippedRegion(canvas, (short) (columnX + destOffsetX), (short) (rowY + destOffsetY),
                            (short) (srcX + srcOffsetX), (short) (srcY + srcOffsetY),
                            (short) columnWidth, (short) rowHeight, flags, e);
                }
            }
            e.flagA = false;
        }
    }

/**
  * Lays out a stack widget: sizes its clip area and scroll bar and places its elements.
  * @param menu The stack widget.
  * @param spacing The gap between two elements.
  * @param selectedIndex The element selected once the layout is done.
  * @param align How the stack is fitted when its elements need more room than the clip area (0 to 3).
  */
 public static void layoutStack(StackWidget menu, int spacing, int selectedIndex, int align){
  Container curve = 
     (Container)Engine.getChild(0, (Container)menu);
  Container exp = 
     (Container)Engine.getChild(1, (Container)menu);
  ImageWidget selHint = 
     (ImageWidget)Engine.getChild(0, exp);
  ImageWidget upScroller = 
     (ImageWidget)Engine.getChild(1, exp);
  short menuW = menu.width,
    selHintW = selHint.width,
    StringH = selHint.height,
    originalW = curve.width,
    originalH = curve.height,
    selH = exp.height;
  int totalW = originalH;
  
  menu.upScroller = upScroller;
  menu.selectionHint = selHint;
  menu.clip = curve;
  int nbStack = menu.count;
  short elemH = getStackItem(0, menu).height;
  if(nbStack * elemH + (nbStack - 1) * spacing > totalW){//if the stack must be scrolled
   int step = elemH + spacing;
   int fitting = totalW / step;
   switch(align){
    case 0:
     totalW = step * fitting;
     setPosition((short)(menuW - selHintW), (short)0, exp);
     setSize(selHintW, (short)totalW, (Widget)exp);
     setPosition((short)0, (short)0, selHint);
     setPosition((short)0, (short)(totalW - StringH), upScroller);
     break;
    case 1:
     totalW = step * fitting;
     break;
    case 2:{
     totalW = step;
     int barH = 2*selHint.height + totalW;
     setPosition(exp.posX, (short)0, exp);
     setSize(selHintW, (short)barH, (Widget)exp);
     break;}
    case 3:
     totalW = step * ((totalW - selH)/step);
     break;
    default:
     break;
   }
  }
  setSize(originalW, (short)totalW, (Widget)curve);
  int movement = 0;
  for(int i = 0; i<nbStack; i++){
   Widget element = getStackItem(i, menu);
   setPosition((short)0, (short)movement, element);
   element.setParent(curve);
   movement += elemH + spacing;
  }
  refreshStack(menu);
  selectStackItem(selectedIndex, false, menu);
 }
 
 /**
 * Scrolls a Stack WList horizontally or vertically
 * @param dir 1 for down and -1 for up.
 * @param menu The stack list.
 */
 public static void scrollStack(int dir, StackWidget menu){
  Widget[] tab = menu.items;
  short [] InfSup = new short[2];
  int Selected = -1;
  if(dir == 1){
   for(int i = 0; i < menu.count; i++){
    getVisibleOffsets(InfSup, tab[i], true, menu.clip);
    if(((menu.vertical && InfSup[1] > 0) || (!menu.vertical && InfSup[0] > 0)) && tab[i].isEnabled()) {
     Selected = i;
     break;
    }
   }
  } else {
   for(int i = menu.count - 1; i >= 0; i--){
    getVisibleOffsets(InfSup, tab[i], false, menu.clip);
    if(((menu.vertical && InfSup[1] < 0) || (!menu.vertical && InfSup[0] < 0)) && tab[i].isEnabled()) {
     Selected = i;
     break;
    }
   }
  }
  if(Selected >= 0){
   
   short maxVisibleHeight = menu.scrollStep, maxscroll;
   if(dir < 0) 
    maxscroll = Engine.getScrollOffset(menu);
   else {
    short maxheight = menu.vertical?Engine.getContentHeight(menu):getContentWidth(menu);
    maxscroll = (short)(maxheight - (Engine.getScrollOffset(menu)+(menu.vertical?menu.clip.height:menu.clip.width)));
   }
   if(maxVisibleHeight > 0){
    if(maxVisibleHeight > maxscroll) maxVisibleHeight = maxscroll;
    maxVisibleHeight*=dir;
    if(menu.vertical)
        Engine.scrollBy((short)0, maxVisibleHeight, menu.clip);
       else
        Engine.scrollBy(maxVisibleHeight, (short)0, menu.clip);
   } else {
    if(tab[Selected] instanceof TextWidget){
     short lineH = Engine.getLineHeight((TextWidget)tab[Selected]);
     if(lineH > maxscroll) lineH = maxscroll;
     Engine.scrollBy((short)0, (short)(lineH*dir), menu.clip);
    } else 
     Engine.scrollToItem(tab[Selected], dir == 1?true:false, menu.clip);
   }
   
   if(menu.type != 4)
    Engine.updateScroll(menu);
   else
    updatePagedScroll(menu);
   Engine.postEvent(menu, -111, 0, menu);
  }
 }
 
 /**
  * Updates the enabled and visible state of the view's controls.
  */
 public static void updateViewControls(GameView i){
  Chat chat = ((StackWidget)Engine.display.content).session.chat;
  Player player = Engine.getPlayer(((StackWidget)Engine.display.content).session.chat);
  PlayerAction player_action = Engine.getCurrentAction();
  boolean isDown = Engine.isDown(((StackWidget)Engine.display.content).session.chat.profile.status);
  boolean enable = !chat.state.closed && !chat.state.typing && !Engine.isBusy(chat) && !isDown && i.queue.size == 0 
   && (player_action.getType() == 0 || player_action.getType() == -1 || player_action.getId() == 21)
   && (player.isIdle() || isPlayerReady(player));
  Engine.setEnabled(enable, i.actionButton);
  boolean shortcutShown = !Engine.isHidden(i.shortcut) && i.shortcut.info.available && !isDown && !isOverlayOpen();
  Engine.setVisible(shortcutShown, i.shortcut.info.icon);
  boolean secondaryShown = enable && isShown(i.actionButton) && !isOverlayOpen();
  Engine.setVisible(secondaryShown, i.secondaryButton);
  if(enable && isShown(i.actionButton)){
   ChatData data = i.chatData;
   if(!Engine.isEmpty(data.text))
    showChat(data);
  }
  else
   Engine.hideChat(i.chatData);
 }
 
 public static void layoutHint(HintInfo info){
   ResourceBuffer resources = info.resources;
   ImageWidget window = (ImageWidget)getResource(7, resources);
   StackWidget menu = (StackWidget)getResource(5, resources);
   Container frame = new Container();
   setSize((short)(window.width - (getSpacing(info.scale)<<2)), window.height, (Widget)frame);
   info.label.setParent(info.panel);
   setPosition((short)0, (short)0, info.label);
   Chunk hintChunk = loadChunk(-2142568378);
   ResourceBuffer resBuf = hintChunk.buffer;
   TextResource text = (TextResource)getResource(menu.columns == 1 || menu.count == 1?1:3, resBuf);
   short wdth = (short) Engine.measureText(info.label.font, text),
    hght = info.label.height;
   setSize(wdth, hght, info.label);
   releaseChunk(hintChunk);
   Engine.animateHint(info.label, frame, 40, 2, 1000, info.panel);
   short x = (short)(getSpacing(info.scale)<<1);
   if(wdth < menu.width - (getSpacing(info.scale)<<2))
    x = (short)((menu.width - wdth)/2);
   setPosition(x, (short)0, info.panel);
   info.panel.setParent(window);
   showWidget(info.panel);
   Engine.showPanel(info.panel);
 }
 
 public static Magic createMagic(byte type, int posX, int posY, boolean bypass, Frame frame){
  int defaultSize = getMagicSize(type, getResources());
  prepareArea(posX, posY, defaultSize, frame);
  Section sect = frame.section;
  Resources res = sect.resources;
  res.magicCount++;
  Magic newMagic = new Magic(res, type, posX, posY);
  attachToOwner(newMagic, ((StackWidget)Engine.display.content).session.chat.profile.stats.bonus);
  if(bypass){
   newMagic.startDelay = 0;
   newMagic.elapsed = 0;
   newMagic.progress = 0;
   newMagic.state = 2;
  }
  for(int i = 0; i <= 1; i++)
   if(Engine.getMagicCost((byte)i, newMagic) > 0){
    attachToLayer(newMagic, sect.layers[i]);
    if(Engine.computeValue(newMagic.effect, Engine.getStat((byte)7), false, false, getResources()) < 0)
     sect.valid = false;
   }
  attachToGroup(newMagic, sect.group);
  attachToSection(newMagic, sect);
  Engine.placeMagic(newMagic, true, sect);
  if(!isMagicActive(newMagic))
   newMagic.setActive(true); 
  if(type == 97){
   int SIZE = getMagicSize(type, getResources()), x, y;
   x = posX - SIZE + 1;
   y = posY - SIZE + 1;
   newMagic.area = sect.map.findArea(x, y, posX, posY);
  }
  Engine.startMagic(newMagic, true);
  MapView view = frame.section.map;
  if(newMagic.state != 9)
   revealArea(newMagic.x, newMagic.y, newMagic.getSize(), false, view);
  notifyMagic(Engine.getMagicOwner(newMagic), getMagicCategory(newMagic), ((StackWidget)Engine.display.content).session.chat.profile.log);
  return newMagic;
 }
 
 public static void disposeQueueElement(QueueElement self){
  switch(self.type){
   case 0:
    Engine.releaseElement(self);
    break;
   case 1:
    self.background = null;
    if(self.frame != null){
     self.frame.setParent((Container)null);
     self.frame = null;
    }
    if(self.badge != null){
     self.badge.setParent((Container)null);
     self.badge = null;
    }
    if(self.chunk != null){
     releaseChunk(self.chunk);
     self.chunk = null;
    }
    detachElement(self);
    break;
   case 3:
   case 4:
    detachElement(self);
    break;
   case 5:
    if(self.background != null)
     self.background.setParent((Container)null);
    if(self.frame != null)
     self.frame.setParent((Container)null);
    if(self.icon != null)
     self.icon.setParent((Container)null);
    detachElement(self);
    if(self.chunk != null){
     releaseChunk(self.chunk);
     self.chunk = null;
    }
    break;
   case 6:
    if(self.list != null)
     self.list.clear();
    self.selection = null;
    finishElement(self);
    break;
   case 8:
    if(self.background != null){
     self.background.setParent((Container)null);
     self.background = null;
    }
    if(self.label != null){
     self.label.setParent((Container)null);
     self.label = null;
    }
    if(self.animation != null){
     self.animation.setParent((Container)null);
     Engine.stopAnimation(self.animation);
     self.animation = null;
    }
    Engine.releaseElement(self);
    break;
   case 9:
    if(self.leftIcon != null)
     self.leftIcon.setParent((Container)null);
    if(self.icon != null)
     self.icon.setParent((Container)null);
    if(self.rightIcon != null)
     self.rightIcon.setParent((Container)null);
    if(self.badge != null){
     self.badge.setParent((Container)null);
     self.badge = null;
    }
    if(self.overlay != null){
     self.overlay.setParent((Container)null);
     self.overlay = null;
    }
    detachElement(self);
    if(self.chunk != null){
     releaseChunk(self.chunk);
     self.chunk = null;
    }
    break;
   default:
    finishElement(self);
    break;
  }
 }
 
 public static void applyMagicEffect(byte type, boolean isDamaging, Magic magic){
  Resources res = ((StackWidget)Engine.display.content).session.chat.resources;
  IconTable icons = Engine.getWorld().map.icons;
  int value = Engine.computeValue(magic.effect, Engine.getStat(type), false, false, res), 
    impact = getEffectRadius(magic);
  value = isDamaging?value:-value;
  if(impact != 0){//area effect
   int SIZE = magic.getSize()/2, 
    x = magic.x - SIZE, y = magic.y - SIZE;
   CellLayer busyCell_p;
   boolean player = false;
   if(type == 7 && value < 0)
    player = true;
   int x2, y1, y2, x0, y0, limit, tmp;
   busyCell_p = icons.layers[type];
   y1 = y - impact;
   x2 = x + impact;
   y2 = y + impact;
   limit = Engine.power(impact, 2);
   for(x0 = x - impact; x0 <= x2; x0++)
    for(y0 = y1; y0 <= y2; y0++){
     tmp = getDistance(x0, y0, x, y);
     if(tmp <= limit && x0 < 168 && x0 >= 84 
      && y0 < 126 && y0 >= 42){
      if(player){
       int CCell = Engine.cellIndex(x0, y0);
       int change = value + tmp/32*busyCell_p.decay;
       if(change > 0) change = 0;
       Engine.setCell(CCell, Engine.getCell(CCell, busyCell_p) + change, busyCell_p);
      } else {
       int CCell = Engine.cellIndex(x0, y0);
       int cellValue = Engine.getCell(CCell, busyCell_p) + value;
       Engine.setCell(CCell, cellValue, busyCell_p);
      }
     }
    }
  } else {
   if(isCellLayer(type)){
    icons.layers[type].value+=value;
   } else {
    int currentValue = icons.layers[type].getValue();
    Engine.setLayerValue(type, currentValue+value, icons);    
   }
  }
 }
  
  public static boolean isAgentReady(Agent agent){
  if(agent.kind == 0){
   return isTriggered(agent.trigger) && (agent.target.count <= 0 || Engine.isFinished(agent.target));
  }
  if(agent.state == 5
   || (hasAbility((byte)4, agent) && !hasAbilitySprite((byte)4, (byte)-1, agent))
   || (hasAbility((byte)8, agent) && !hasAbilitySprite((byte)8, (byte)-1, agent))
    )
   return false;
  for(int i = 0; i <= 12; i++)
   if(Engine.usesAbility(getSummonAbility((byte)i), agent))
    if(!hasAbilitySprite((byte)1, (byte)i, agent))
     return false;
  if(hasAbility((byte)2, agent) && !hasAbilitySprite((byte)2, (byte)-1, agent))
   return false;
  return true;
 }
 
 /**
  * Updates the button states and screen positions of the agents' markers.
  */
 public static void updateAgentMarkers(PlayerPanel player){
   int count = 0;
   AgentManager manager = Engine.getWorld().agents;
   for(int i = 0; i < 3; i++){
    AgentList list = manager.lists[(byte)i];
    list.current = null;
    list.cursor = list.list.first;
    while(hasNext(list)){
     AgentEntity agent = (AgentEntity)Engine.next(list);
     if(!isDragged(agent) && agent.command.plan.status == 0){
      ButtonGroup buttons;
      for(int j = 0; j < 2; j++){
       boolean active = Engine.isButtonActive((byte)j, agent);
       buttons = player.buttons[j];
       Engine.setButtonState(count, !active, buttons);
      }
      player.positions[count][0] = (short)((agent.col - agent.sizeX/2)*14-(agent.row - agent.sizeY/2)*14-98);
      player.positions[count][1] = (short)((agent.col - agent.sizeX/2)*7+(agent.row - agent.sizeY/2)*7-286);
      count++;
     }
    }
   }
   player.count = count;
   
 }
 
 public static void loadMenu(Menu menu){
  switch(menu.type){
   case 1:{
    Engine.initMenu(menu);
    Chunk chunk = loadChunk(-2142568378);
    ResourceBuffer upgMisc = chunk.buffer;
    menu.title = (TextResource)getResource(6, upgMisc);
    releaseChunk(chunk);
    break;}
   case 2:{
    Engine.initMenu(menu);
    Chunk chunk = loadChunk(-2142568378);
    ResourceBuffer upgMisc = chunk.buffer;
    menu.title = (TextResource)getResource(6, upgMisc);
    Chunk upgChunk = loadChunk(1245222);
    upgMisc = upgChunk.buffer;
    for(int i = 0; i < 3; i++){
     Texture dropTexture = (Texture)getResource(313, upgMisc);
     ScrollBar scrollBar = menu.upBars[i];
     scrollBar.texture = dropTexture;
     Engine.addChild(scrollBar.parent, scrollBar);
     dropTexture = (Texture)getResource(35, upgMisc);
     scrollBar = menu.downBars[i];
     scrollBar.texture = dropTexture;
     Engine.addChild(scrollBar.parent, scrollBar);
    }
    Texture abTexture = (Texture)getResource(320, upgMisc);
    for(int i = 0; i < 3; i++){
     Sprite sprite = new Sprite(abTexture);
     menu.sprites[i] = sprite;
    }
    Texture autoDropTexture = (Texture)getResource(284, upgMisc);
    ScrollBar ad = menu.autoBar;
    ad.texture = autoDropTexture;
    Engine.addChild(ad.parent, ad);
    Engine.setState(1, menu.autoBar);
    Chunk extraChunk = loadChunk(98307);
    Chunk menuChunk = loadChunk(1507374);
    MenuData menuData;
    menuData = (MenuData)getResource(0, menuChunk.buffer);
    menu.data = menuData;
    releaseChunk(chunk);
    releaseChunk(upgChunk);
    releaseChunk(extraChunk);
    releaseChunk(menuChunk);
    break;}
   default:
    Engine.initMenu(menu);
    break;
  }
 }
 
 /**
 * Handles an event sent to a widget of a gameplay view.
 */
 public static boolean onWidgetEvent(Widget w, int dir, int type, GameView g){
  boolean the_return = false;
  if(dir == -127 || dir == -126 || dir == -128 || dir == -125 || dir == -122)
   scrollView(g, w, dir, type);
  switch(dir){
   case -125:{
    ImageWidget slider = (ImageWidget)w;
    boolean handled = false;
    if(type == 0) handled = g.toggleSlider(slider.orientation);
    the_return = handled;
    break;
   }
   case -121:
   case -120:
   case -119:{
    if(g.mode != 4){
     the_return = handleViewEvent(dir, type, g);
     break;
    }
    boolean scrollDown = dir == -119;
    ActionQueue queue = g.queue;
    for(int i = 0; i < queue.size; i++){
     Action act = queue.items[i];
     if(act.type == 1)
      switch(type){
       case 16:
       case 15:
        if(act.kind == 2){
         QueueElement qElem = act.element;
         int totalAmount = Engine.countItems(getProfile().inventory.items);
         if(totalAmount > 1){
          boolean upgrade = type == 16?true:false;
          ImageWidget noGemIcon = (ImageWidget)getResource(upgrade?170:171, qElem.chunk.buffer);
          Engine.setVisible(scrollDown, noGemIcon);
         }
        }
        break;
       default:
        break;
      }
    }
    the_return = handleViewEvent(dir, type, g);
    break;
   }
   default:break;
  }
  return the_return;
}
 
 public static void addTile(Tile t, Section mineral){
  short x = t.x, y = t.y;
  int SIZE = t.getSize();
  int xf = x - SIZE + 1, xi = xf > 84?xf:84, yf = y - SIZE + 1, yi = yf > 42?yf:42;
  xf = x < 167 ? x:167;
  yf = y < 125 ? y:125;
  Tile newt;
  for(int i = xi; i <= xf; i++)
   for(int j = yi; j <= yf; j++){
    newt = Engine.getTile(i, j, mineral);
    if(newt != null){
         if(newt.isRemovable())
          removeTileAt(i, j, mineral);
        else {
      unlinkTile(newt, mineral.tileIndex);
      Engine.removeTile(newt.x, newt.y, mineral.tileTable);
     }
    }
   }
   linkTile(t, mineral.tileIndex);
  newt = t;
  TileTable core = mineral.tileTable;
   if((core.size * 100)/core.capacity >= core.loadFactor){
   int oldLength = core.capacity;
   int length = core.growth;
   Tile newTab[];
   core.capacity += length;
   newTab = core.buckets;
   int i;
   core.buckets = new Tile[oldLength + length];
   for(i = 0; i < core.buckets.length; i++) core.buckets[i] = null;//init of the new list
   for(i = 0; i < oldLength; i++){
    t = newTab[i];
    Tile tmp;
    while(t != null){
     tmp = t.next;
     Engine.putTile(t, core);
     t = tmp;
    }
   }
  }
   Engine.putTile(newt, core);
   core.size++;
   mineral.map.dirty = true;
}
 /**
  * Creates the queue element of the given action.
  * @param entry The action.
  */
 public static void createActionElement(Action entry){
  switch(entry.type){
   case 2:
    findSprite((byte)4, entry.source);
    entry.current = new QueueElement(8, (byte)0);
    break;
   case 3:
    entry.current = new QueueElement(7, (byte)0);
    break;
   case 4:
    Engine.setActive(true, Engine.getHud());
    entry.current = new QueueElement(6, (byte)0);
    break;
   case 5:
    entry.secondary = new QueueElement(4, (byte)0);
    entry.current = entry.secondary;
    setupAction(entry);
    break;
   case 6:
    PlayerAction action = ((StackWidget)Engine.display.content).session.chat.profile.controller.action;
    entry.current = new QueueElement(action.getX(), action.getY(), action.getWidth(), action.getHeight(), 5);
    break;
   case 7:
    action = Engine.getCurrentAction();
    entry.current = new QueueElement(action.getX(), action.getY(), action.getWidth(), action.getHeight(), 3);
    break;
   case 9:
    action = ((StackWidget)Engine.display.content).session.chat.profile.controller.action;
    entry.current = new QueueElement(action.getX(), action.getY(), action.getWidth(), action.getHeight(), 9);
    break;
   default:
      entry.kind = Engine.resolveKind(entry.config.entries, entry);
      entry.element = new QueueElement(entry.kind);
      entry.current = entry.element;
    break;
  }
 }
 
 /**
  * Updates the timer texts of the given element.
  */
 public static void updateTimers(QueueElement element){
  if(element.state == 2){
   ResourceBuffer resources = element.chunk.buffer;
   Container player = (Container)getResource(168, resources);
   TextWidget remainingTime = (TextWidget)getResource(166, resources);
   TextWidget remainRef = (TextWidget)getResource(165, resources);
   Widget hpLeft = (TextWidget)getResource(167, resources);
   Texture abTexture = (Texture)getResource(320, resources);
   if(element.state == 2){
    if(element.badge != null){
     element.badge.setParent((Container)null);
     element.badge = null;
    }
    Sprite sprite = new Sprite(abTexture);
    sprite.setParent(player);
    setPosition((short)35, (short)21, sprite);
    setSize((short)84, (short)18, sprite);
    registerSprite(sprite);
    element.badge = sprite;
   }
   int time = 0;
   switch(element.level){
    case 0:
     time = 10000;
     break;
    case 1:
     time = 25000;
     break;
    case 2:
     time = 50000;
     break;
    default:
     time = 0;
     break;
   }
   remainRef.setText(Engine.formatTime(time, true));
   switch(element.level){
    case 0:
     time = 200;
     break;
    case 1:
     time = 500;
     break;
    case 2:
     time = 1000;
     break;
    default:
     time = 0;
     break;
   }
   remainingTime.setText(Engine.formatTime(time, true));
   setPosition(hpLeft.posX, (short)(element.frame.height - element.background.height - 7 - hpLeft.height), hpLeft);
  }
 }  
  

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
			ViewModel battleListener = unit.model;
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
			RenderState state = Engine.canvas;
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
				CityEngine.display.current.session.region.area.cursor);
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
			CityEngine.assign(player, CityEngine.display.current.session.region.area.selection.target);
			CityEngine.setRunning(player, false);
			GameHelper.moveOnMap(player.origin, player.destination, map);
		} else {
			if (player.isWaiting()) {
				;
			} else if (player.canAct()) {
				CityEngine.assign(player,
						CityEngine.display.current.session.region.entry.gate.position);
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
			Region region = CityEngine.display.current.session.region;

			switch (taskType) {
			case 6:
				region.mode = 0;
				CityEngine.display.current.session.quest.stage.status = 5;
				Core.completeLevel(CityEngine.display.current.session);

				GameHelper.dispatchTask(-84, grid);
				break;
			case 4:
				region.current = CityEngine.display.current.session.quest.stage.result;

				GameHelper.refreshRegion(region);
				CityEngine.display.current.session.dialog.dirty = true;
				CityEngine.redraw(false, false, region);
				break;
			case 3:
				region.mode = 0;
				region.area.field.pile.clear();

				GameHelper.resetView(CityEngine.display.current.session.region.view);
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
		if (hasPending(CityEngine.display.current.session.region.area.field.pile)) {
			stateView.status.bar.flashing = true;
		}

		Timer badge;
		badge = CityEngine.display.current.session.timer;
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

		GameHelper.setIndicator(9, (byte) 1, CityEngine.display.current.session.scoreBoard);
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
			switch (range.kind & 0xFF) {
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
		timer = CityEngine.display.current.session.timer;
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
			height = task.windowD.body.height;
		} else {
			height = 258;
		}

		if (!GameHelper.isCollapsed(view.task)) {
			index = 4;
			TaskHandler other = view.task;
			short otherHeight;
			if (!GameHelper.isCollapsed(other)) {
				otherHeight = other.windowD.body.height;
			} else {
				otherHeight = 258;
			}

			height = 258 - otherHeight;
		}

		ClippedNode label = (ClippedNode) GameHelper.loadResource(index, view.resources);
		GameHelper.setSize(label.width, (short) height, (Drawable) label);
		view.screen.layout.anchor = label;
		GameHelper.updateLayout(false, true,
				CityEngine.hasCards(CityEngine.display.current.session.region.area.field), view);
	}

    public static void insertItem(Board board, Drawable item, int index) {
        CityEngine.setEnabled(true, item);
        int last = board.itemCount++;
        short rowHeight = item.height;
        for (int i = last; i > index; i--) {
            board.items[i] = board.items[i - 1];
            setPosition((short) 0, (short) (i * rowHeight), board.items[i]);
        }
        setPosition((short) 0, (short) (index * rowHeight), item);
        board.items[index] = item;
        CityEngine.refreshBoard(board);
    }

    private static boolean hasActivePanel(int mode, ItemQueue queue) {
        for (int i = 0; i < queue.count; i++) {
            Panel3 panel = queue.panels[i];
            short type = panel.type;
            boolean found;
            if (type != 0 && type != 2 && type != 5) {
                if (isPanelReady(panel) && CityEngine.isPanelVisible(panel)) {
                    switch (mode) {
                        case 6:
                            if (isViewOpen(CityEngine.game.currentScreen.session.core.state.selection.view)) {
                                activatePanel(false, 1, panel);
                            }
                            break;
                    }
                }
                // any other panel type counts as active
                found = true;
            } else {
                found = isPanelReady(panel) && CityEngine.isPanelVisible(panel);
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    public static void bindCell(Cell2 target, Cell2 owner) {
        Cell2 cell = owner.linked;
        CityEngine.lock();
        if (cell.source != null) {
            if (!CityEngine.isCellReady(cell)) {
                CityEngine.lock();
                boolean autoRefresh = cell.autoRefresh;
                // release the nested lock of the current thread
                int[] depth = CityEngine.lockDepth;
                int slot = threadSlot(Thread.currentThread());
                depth[slot] = depth[slot] - 1;
                if (autoRefresh && !CityEngine.game.currentScreen.frozen) {
                    CityEngine.refreshCell(cell);
                }
            } else {
                CityEngine.refreshCell(cell);
            }
            if (cell.target == target && cell.source.data != null) {
                int[] depth = CityEngine.lockDepth;
                int slot = threadSlot(Thread.currentThread());
                depth[slot] = depth[slot] - 1;
                return;
            }
            if (CityEngine.cellState(cell.source) != 300 && cell.source.data != null) {
                CityEngine.releaseCell(cell.source);
            }
        }
        cell.target = target;
        cell.progress = 0;
        if (cell.target != null) {
            Cell2 source = target.source;
            cell.source = source;
            if (source.data == null) {
                CityEngine.loadCell(source);
            }
            applyCellKind(cell.kind, cell);
        } else {
            cell.source = null;
        }
        int[] depth = CityEngine.lockDepth;
        int slot = threadSlot(Thread.currentThread());
        depth[slot] = depth[slot] - 1;
    }

    public static void applyGridDirection(int direction, Grid2 grid) {
        if (!grid.enabled) {
            return;
        }
        Cell2 cell = grid.cell;
        Effect effect = grid.effect;
        int frame = -1;
        switch (direction) {
            case 0:
                frame = 1;
                break;

            case 1:
                frame = 0;
                break;

            case 3:
                frame = 4;
                break;

            case 4:
                frame = 0;
                break;

            case 5:
                frame = 2;
                break;

            case 6:
                frame = 3;
                break;

            case 7:
                frame = 5;
                break;

            case 8:
                frame = 1;
                break;

            case 9:
                frame = 4;
                break;

            case 10:
                frame = 2;
                break;

            case 11:
                frame = 3;
                break;

            case 12:
                frame = 5;
                break;

            case 13:
                frame = 1;
                break;

            case 14:
                frame = 0;
                break;
        }
        boolean inFirstRange = direction >= 2 && direction < 9;
        boolean inSecondRange = direction >= 9 && direction <= 14;
        Buffer buffer = inFirstRange ? effect.firstSet.buffer : inSecondRange ? effect.secondSet.buffer : effect.defaultSet.buffer;
        Cell2 resource = (Cell2) getResource(frame, buffer);
        bindCell(resource, cell);
        setCellActive(false, grid.cell);
        commitCell(grid.cell);
    }

    public static void setViewText(TextBuffer text, ViewModel model) {
        Animation label = model.label;
        Board board = model.board;
        label.setText(new TextBuffer(text));
        setSize(label.extents[0], label.height, label);
        setPosition((short) 0, (short) 0, label);
        board.scrollOffset = 0;
        applyTheme(board, CityEngine.game.currentScreen.theme);
        board.textOffset = (short) (0 - label.extents[0] / 2);
        updateBoard(board);
        if (!board.scrolling) {
            setPosition((short) ((model.frame.width - label.width) / 2), label.y, label);
        } else {
            CityEngine.startScroll(board);
        }
    }

    public static void releaseChunk(Chunk chunk) {
        Effect effect = CityEngine.game.currentScreen.session.effect;
        chunk.refCount--;
        int refCount = chunk.refCount;
        int group = chunk.group;
        if (refCount == 0) {
            Buffer buffer;
            if ((buffer = chunk.buffer) != null) {
                if (CityEngine.isCached(buffer) || isShared(buffer)) {
                    if (isShared(buffer)) {
                        CityEngine.game.loadedBuffers.removeElement(buffer);
                        buffer.state = 0;
                    } else {
                        buffer.data = null;
                        buffer.state = 0;
                    }
                }
                chunk.buffer = null;
            }
            chunk.refCount = 0;
            chunk.loaded = false;
        }
        int count = countInGroup(group, effect.entries);
        for (int i = 0; i < count; i++) {
            releaseChunk(CityEngine.chunkFor(effect.entries[i], effect));
        }
    }

    public static void initDrawContext(DrawContext context) {
        Buffer buffer = context.resources.buffer;
        context.root = (ClippedNode) getResource(0, buffer);
        initLayout(context.layout);
        context.offsetsX = (short[]) getResource(54, buffer);
        context.offsetsY = (short[]) getResource(51, buffer);
        context.layer = (RenderLayer) getResource(50, buffer);
        RenderLayer upperLayer = (RenderLayer) getResource(52, buffer);
        attachLayer((ClippedNode) getResource(48, buffer), upperLayer.nodes, upperLayer);
        RenderLayer lowerLayer = (RenderLayer) getResource(53, buffer);
        attachLayer((ClippedNode) getResource(28, buffer), lowerLayer.nodes, lowerLayer);
    }

    public static int readInt(Stream stream) {
        switch (stream.type) {
            default:
                return CityEngine.readShort(stream) << 16 | CityEngine.readShort(stream) & 0xffff;

            case 2:
                return 0;

            case 3:
                byte bytes[];
                readBytes(bytes = stream.buffer, 0, 4, stream);
                return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;

            case 0:
                // big-endian int read straight from the buffer
                byte data[] = stream.buffer;
                int position = stream.position;
                int value = (data[position] & 0xff) << 24 | (data[position + 1] & 0xff) << 16 | (data[position + 2] & 0xff) << 8 | data[position + 3] & 0xff;
                stream.position += 4;
                return value;
        }
    }

    public static void loadBoardItems(Board board, boolean layout, int x, int spacing) {
        ClippedNode source = board.source;
        ClippedNode arrows;
        Icon prevArrow = (Icon) CityEngine.childAt(0, arrows = (ClippedNode) CityEngine.childAt(0, (ClippedNode) board));
        board.nextArrow = (Icon) CityEngine.childAt(1, arrows);
        board.prevArrow = prevArrow;
        int y = 0;
        short count;
        CityEngine.ensureCapacity(count = childCount(source), board);
        board.itemCount = count;
        for (int i = 0; i < count; i++) {
            Drawable item = CityEngine.childAt(i, source);
            board.items[i] = item;
            if (layout) {
                setPosition((short) x, (short) y, item);
                y += spacing + item.height;
            }
        }
        finishLayout(board);
    }

    public static void fillClippedRect(short x, short y, short width, short height, int red, int green, int blue, RenderState state) {
        short left = (short) (x + state.capacity);
        short top = (short) (y + state.rectWidth);
        CityEngine.setColor(red, green, blue, state);
        short clippedTop = top;
        short clippedLeft = left;
        int clipRight = state.cursorX + state.gap;
        int right = left + width;
        int clipBottom = state.cursorY + state.maxH;
        int bottom = top + height;
        if (state.cursorX > left) {
            clippedLeft = state.cursorX;
        }
        if (state.cursorY > top) {
            clippedTop = state.cursorY;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short clippedWidth;
        short clippedHeight;
        CityEngine.setClip(clippedLeft, clippedTop, clippedWidth = (short) (right - clippedLeft), clippedHeight = (short) (bottom - clippedTop), state);
        state.graphics.fillRect(clippedLeft, clippedTop, clippedWidth, clippedHeight);
    }

    public static void resetContext(Context context) {
        context.offsetX = 0;
        context.offsetY = 0;
        context.velocityX = 0;
        context.velocityY = 0;
        context.angle = 0;
        context.spin = 0;
        // 1.0 in 16.16 fixed point
        context.scale = 65536;
        context.timer = 0;
        context.frame = 0;
        context.counter = 0;
        context.delay = 0;
        context.flags = 0;
    }

    public static void updatePanelRange(Panel3 panel) {
        int low = 0;
        ChannelData channel;
        if ((channel = panel.channel).mode == 1) {
            low = channel.values[CityEngine.useCustomIndex() ? channel.index : 9];
        } else {
            low = channel.base;
        }
        int high = 0;
        ChannelData current;
        if ((current = panel.channel).mode == 1) {
            high = current.base + current.values[CityEngine.useCustomIndex() ? current.index : 9];
        } else {
            high = current.base + 1;
        }
        panel.range.low = low;
        panel.range.high = high;
    }

    public static boolean canPlaceAt(int x, int y, int layer, AppCore core) {
        if (CityEngine.inBounds(x, y, layer, core.map)) {
            Camera camera = core.camera;
            int selection[] = core.build.selection;
            byte buildType = (byte) selection[0];
            int rule = CityEngine.placementRule(buildType, 18, false, false, currentAttachment());
            boolean allowed;
            if (rule == 0) {
                allowed = true;
            } else if (rule == 1) {
                int size = footprintSize(buildType, currentAttachment());
                allowed = camera.view.terrain.areaType(x - size + 1, y - size + 1, x, y) != 5;
                // and no building stands on its footprint
                for (int i = 0; i < size * size; i++) {
                    allowed &= !hasStructureAt(x - i % size, y - i / size, camera.map.game);
                }
            } else {
                allowed = false;
            }
            if (allowed) {
                return true;
            }
        }
        return false;
    }

    public static void updateClockFlags(Clock source, Clock target) {
        for (int i = 0; i <= 10; i++) {
            if (CityEngine.hasFlag(flagFor((byte) i), target)) {
                target.status |= 1;
            }
        }

        if (CityEngine.hasFlag(2048, target)) {
            target.status |= 4;
        }
        if (CityEngine.hasFlag(4096, target)) {
            target.status |= 8;
        }
        if (source.running) {
            target.status |= 2;
        }
    }

    public static void selectBuildType(int category, int index, StateView view) {
        AppCore core = CityEngine.game.currentScreen.session.core;
        Attachment attachment = core.attachment;
        byte buildType = CityEngine.resolveBuildType((byte) category - 1 + 4, index, attachment);
        int selection[] = core.build.selection;
        selection[0] = buildType;
        core.settings.values[0] = buildType;
        CityEngine.applyRule(CityEngine.placementRule(buildType, 2, false, false, attachment), CityEngine.game.currentScreen.session.core.state.target);
        CityEngine.refreshPanel(view.panel);
        Cursor cursor;
        (cursor = core.map.cursor).target = null;
        cursor.mode = 8;
        CityEngine.updateCursor(cursor);
    }

    public static void releaseDrawContext(DrawContext context) {
        switch (context.kind) {
            case 0:
            case 5:
            case 6:
                CityEngine.releaseContext(context);
                break;

            case 1:
                for (int i = 0; i < 3; i++) {
                    context.slots[i] = null;
                }

                if (context.overlay != null) {
                    context.overlay.setNode((ClippedNode) null);
                    context.overlay.content = null;
                    CityEngine.detachOverlay(context.overlay.parent, context.overlay);
                }
                if (context.popup != null) {
                    context.popup.setNode((ClippedNode) null);
                    context.popup = null;
                }
                if (context.header != null) {
                    context.header.setNode((ClippedNode) null);
                    context.header = null;
                }
                for (int i = 0; i < 2; i++) {
                    context.labels[i] = null;
                    if (context.buttons[i] != null) {
                        context.buttons[i].setNode((ClippedNode) null);
                        context.buttons[i] = null;
                    }
                }

                CityEngine.releaseContext(context);
                break;

            default:
                if (context.header != null) {
                    context.header.setNode((ClippedNode) null);
                    context.header = null;
                }
                for (int i = 0; i < 3; i++) {
                    context.icons[i] = null;
                }

                CityEngine.releaseContext(context);
                break;
        }
    }

    public static void layoutStateView(StateView view) {
        Drawable content = view.content;
        GameScreen screen = view.screen;
        short toolbarHeight = 0;
        if (screen.hud.toolbar.isShown()) {
            toolbarHeight = (short) (screen.hud.toolbar.height - 27);
        }
        short right = (short) (content.x + content.width - 1);
        invalidate(content);
        content.width = (short) (right + 1 - content.x);
        content.height = (short) ((short) (298 - toolbarHeight) + 1 - content.y);
        content.refresh();
        invalidate(content);
        if (!view.menu.state.open) {
            updateMenu(false, false, CityEngine.hasSelection(CityEngine.game.currentScreen.session.core.state.selection), view);
        }
    }

    public static void loadStatTable(StatTable table) {
        Stream stream;
        if ((stream = openResource(CityEngine.game.currentScreen.session.saveSource)).loaded) {
            // skip to where the table is stored
            stream.position += 12359;
            for (int i = 0; i < 42; i++) {
                table.primary[i] = readValue(stream);
            }

            for (int i = 0; i < 21; i++) {
                table.secondary[i] = readValue(stream);
            }

        } else {
            resetStatTable(table);
        }
    }

    public static boolean tileIntersects(TileMap map, int tile, ClippedNode node, int x, int y) {
        int left = x + tileOffsetX(tile, map);
        int top = y + tileOffsetY(tile, map);
        int right = left + map.frames[(tile << 3) + 2] - 1;
        int bottom = top + map.frames[(tile << 3) + 3] - 1;
        return left <= (short) (node.x + node.width - 1) && top <= (short) (node.y + node.height - 1) && right >= node.x && bottom >= node.y;
    }

    public static void insertIntoQueue(Object item, ObjectQueue queue) {
        int index = queue.size;
        if (index < 0 || index > queue.size) {
            return;
        }
        if (queue.size == queue.capacity && queue.growBy > 0) {
            int newCapacity = queue.capacity + queue.growBy;
            Object old[] = queue.elements;
            queue.elements = CityEngine.newArray(newCapacity);
            for (int i = 0; i < queue.size; i++) {
                queue.elements[i] = old[i];
            }

            queue.capacity = newCapacity;
        }
        // full and not allowed to grow
        if (queue.growBy == 0 && queue.size == queue.capacity) {
            return;
        }
        if (queue.size != 0) {
            for (int i = queue.size; i > index; i--) {
                queue.elements[i] = queue.elements[i - 1];
            }

        }
        queue.elements[index] = item;
        queue.size++;
    }

    public static boolean containsOrAdjacent(byte id, Inventory inventory) {
        boolean found = indexOf(id, inventory.items) != -1;
        if (!found && CityEngine.categoryOf(id) == 6) {
            byte group = CityEngine.groupOf(id);
            byte previous = (byte) (id - 1);
            byte next = (byte) (id + 1);
            byte neighbour = -1;
            if (previous >= 0 && previous < 101 && CityEngine.categoryOf(previous) == 6 && CityEngine.groupOf(previous) == group) {
                neighbour = previous;
            } else if (next >= 0 && next < 101 && CityEngine.categoryOf(next) == 6) {
                neighbour = next;
            }
            found = indexOf(neighbour, inventory.items) != -1;
        }
        return found;
    }

    public static boolean isActionAllowed(byte mode, int action, int state, Clock clock) {
        byte phase = (byte) clock.calendar.phase;
        if (mode == 0) {
            byte actionId = (byte) action;
            if (phase == 0) {
                if (actionId == 4 && state == 4) {
                    return true;
                }
            } else if (phase == 6) {
                if (actionId == 7 && state == 2) {
                    return true;
                }
            } else if (phase == 8 && actionId == 8) {
                return true;
            }
        } else if ((byte) action == 3) {
            if (state == 0) {
                return true;
            }
            if (phase == 8) {
                boolean expired = CityEngine.game.currentScreen.session.core.state.timer.deadline < CityEngine.currentDay();
                if (state == 3 && !expired || state == 2 && !expired || state == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Palette lookupPalette(int index) {
        int total = 0;
        int section = -1;
        for (int i = 0; i < CityEngine.sectionSizes.length; i++) {
            total += CityEngine.sectionSizes[i];
            if (index < total) {
                section = i;
                break;
            }
        }

        int offset = index - (total - CityEngine.sectionSizes[section]);
        byte bank = CityEngine.sectionBanks[section];
        Palette palette = new Palette();
        palette.bank = CityEngine.bankData[bank];
        palette.start = CityEngine.bankOffsets[bank][offset] & 0xffff;
        palette.length = (short) ((CityEngine.bankOffsets[bank][offset + 1] & 0xffff) - (CityEngine.bankOffsets[bank][offset] & 0xffff));
        byte channelMode = CityEngine.channelModes[CityEngine.qualityLevel];
        if ((CityEngine.sectionFlags[section] & ~0x3f) != 0) {
            channelMode = 0;
        }
        if (channelMode == 0) {
            palette.length >>= 1;
        }
        palette.mode = channelMode;
        return palette;
    }

    public static void initUnitView(Unit unit) {
        switch (unit.type) {
            case 1:
                unit.view = new ViewModel(6, 1);
                break;

            case 3:
                if (unit.view == null) {
                    unit.view = new ViewModel(5, 1);
                }
                break;

            case 5:
                unit.view = new ViewModel(7, 1);
                break;

            case 6:
                unit.view = new ViewModel(8, 1);
                break;

            case 7:
                unit.view = new ViewModel(9, 2);
                break;

            case 9:
                unit.view = new ViewModel(12, 1);
                break;

            default:
                unit.view = new ViewModel(10, 1);
                break;
        }
        unit.sprite = openResource(unit.spriteId);
        unit.badge.image = openResource(1441836);
    }

    public static void initStateView(StateView view) {
        view.resource = openResource(view.resourceId);
        view.resourceType = view.resource.type;
        if (CityEngine.hasBadge(view)) {
            int style = 0;
            switch (view.kind) {
                case 7:
                case 10:
                case 11:
                case 12:
                case 20:
                case 23:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                    style = 3;
                    break;

                case 8:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    style = 0;
                    break;

                case 14:
                case 15:
                    style = 2;
                    break;

                case 16:
                    style = 11;
                    break;

                case 17:
                    style = 13;
                    break;

                case 18:
                case 19:
                case 21:
                case 22:
                    style = 1;
                    break;

                default:
                    style = 2;
                    break;
            }
            view.indicator = new ViewModel(style, 0);
            view.badge.image = openResource(1441836);
        }
        if (view.icon != null) {
            view.icon.image = openResource(32769);
        }
        Settings settings;
        if ((settings = CityEngine.game.currentScreen.session.settings).value == -1) {
            settings.select(0);
        }
    }

    public static void updateScrollArrows(Board board) {
        if (board.nextArrow != null) {
            boolean showAll = (board.flags & 2) != 0;
            if (!showAll) {
                int selected = board.selectedIndex;
                int lastIndex = board.itemCount - 1;
                int lastSelectable = -1;
                int firstSelectable = -1;
                for (int i = 0; i < board.itemCount; i++) {
                    if (firstSelectable == -1 && ((Icon) board.items[i]).selectable) {
                        firstSelectable = i;
                    }
                    if (lastSelectable == -1 && ((Icon) board.items[lastIndex - i]).selectable) {
                        lastSelectable = lastIndex - i;
                    }
                    // stop once both ends are known
                    if ((firstSelectable | lastSelectable) != -1) {
                        break;
                    }
                }

                setArrowVisible(selected < lastSelectable, board.nextArrow);
                setArrowVisible(selected > firstSelectable, board.prevArrow);
            } else {
                setArrowVisible(true, board.nextArrow);
                setArrowVisible(true, board.prevArrow);
            }
        }
    }

    public static void clearPlayerArea(byte slot, Player2 player, boolean reset, Link link) {
        if (reset) {
            player.dirty = true;
            player.slots[slot] = 0;
        }
        short col = player.col;
        int startCol = col - player.size() + 1;
        short row = player.row;
        int startRow = row - player.size() + 1;
        boolean occupied = false;
        for (int c = startCol; c <= col; c++) {
            for (int r = startRow; r <= row; r++) {
                GroundTile tile = tileAt(c, r, link.ground);
                if (tile.level > 0) {
                    occupied = true;
                } else {
                    clearTile(c, r, link.ground);
                }
            }

        }

        if (occupied || objectAt(col, row, link.objects) == null) {
            return;
        }
        for (int c = col + 1; tileAt(c, row, link.ground).level == 0; c++) {
            clearTile(c, row, link.ground);
        }

    }

    // Static helpers for level statistics, sprite drawing, tabs, stream reading and locale handling.
	public static void updateLevelStats(final Clock clock) {
		final Atlas atlas = CityEngine.currentCity().summary.atlas;
		int slot = 0;
		while (slot < 10) {
			byte index = -1;
			switch (slot + 17) {
			case 39:
			case 26: {
				index = 0;
				break;
			}
			case 37:
			case 24: {
				index = 11;
				break;
			}
			case 36:
			case 23: {
				index = 10;
				break;
			}
			case 31:
			case 18: {
				index = 6;
				break;
			}
			case 34:
			case 21: {
				index = 13;
				break;
			}
			case 32:
			case 19: {
				index = 7;
				break;
			}
			case 30:
			case 17: {
				index = 5;
				break;
			}
			case 35:
			case 22: {
				index = 14;
				break;
			}
			case 33:
			case 20: {
				index = 8;
				break;
			}
			case 38:
			case 25: {
				index = 12;
			}
			}
			int change;
			int base;
			if ((base = countCells(index, CityEngine.currentMap().cells)) != 0 && clock.counts[slot] != 0) {
				change = (clock.counts[slot] - base) * 100 / base;
			}
			else {
				change = 0;
			}
			atlas.changes[index] = change;
			++slot;
		}
	}
	
	public static void chooseStatusIcon(final StateView view) {
		final Cursor cursor = CityEngine.cursorOf(CityEngine.app.current.session.player);
		byte icon = 0;
		if (CityEngine.isPrimary(cursor)) {
			icon = 1;
		}
		else if (CityEngine.isSecondary(cursor)) {
			icon = 2;
		}
		else {
			int special;
			if (!CityEngine.isSpecial(cursor) && 5 != cursor.kind) {
				special = 0;
			}
			else {
				special = 1;
			}
			if (special != 0) {
				icon = 6;
			}
			else if (CityEngine.isNumbered(cursor)) {
				icon = (byte)(3 + CityEngine.app.current.session.player.mode.variant);
			}
		}
		final LayoutHolder holder = view.layout;
		final TileMap map = holder.icons[icon];
		holder.statusSlot.image = map;
	}
	
	public static void restoreState(final Event event) {
		CityEngine.setEnabled(true, CityEngine.rootView());
		final int value = event.payload.values[0];
		CityEngine.applyPayload(0, event.payload);
		CityEngine.progress().tracker.lastValue = value;
		CityEngine.app.current.session.player.command.target.phase = 2;
		CityEngine.app.current.session.player.command.target.step = 5;
	}
	
	public static void drawSprites(final int count, final BaseTask[] tasks, final RenderState state, final int offsetX, final int offsetY, final byte layer, final Surface surface) {
		for (int i = 0; i < count; ++i) {
			final MapActor actor = tasks[i].actor;
			if (layer == actor.layer()) {
				final int hasImage = (actor.sprite.map == null) ? 0 : 1;
				if (hasImage != 0) {
					final ClippedNode clippedNode = surface.clip;
					final int x = actor.screenX - offsetX;
					final int y = actor.screenY - offsetY;
					final TileMap map = actor.sprite.map;
					if (actor.hasOverlay()) {
						drawSprite(state, map, (map.frames.length >> 3) - 1, x, y, clippedNode);
					}
					drawSprite(state, map, actor.frame(), x, y, clippedNode);
				}
			}
		}
	}
	
	public static void initTileLayer(final Tile2 layer) {
		final Buffer buffer = layer.grid.buffer;
		layer.header = (Board)readSerialized(76, buffer);
		if (!CityEngine.isAlternate(CityEngine.app.current.session.player)) {
			CityEngine.selectBoard(layer.header, 0);
		}
		for (int i = 0; i < layer.rowCount(); ++i) {
			final Board[] rows = layer.rows;
			int base;
			if (CityEngine.isAlternate(CityEngine.app.current.session.player)) {
				base = 87;
			}
			else {
				base = 88;
			}
			rows[i] = (Board)readSerialized(base + i, buffer);
		}
		layer.list.refresh();
	}
	
	public static void handleSoftKey(final int key, final StateView view) {
		switch (view.state) {
		case 9:
			if (key == 1) {
				CityEngine.openMenu(0, CityEngine.menu());
				return;
			}
			break;
		case 4:
			if (key != 1) {
				break;
			}
			final AppCore player;
			if (CityEngine.isBusy(player = CityEngine.app.current.session.player)) {
				return;
			}
			final int blocked = (isBlocking(player) && player.locked) ? 1 : 0;
			if (blocked == 0 && !view.modal) {
				CityEngine.openMenu(2, CityEngine.menu());
				return;
			}
			break;
		}
	}
	
	public static void initCanvas(final StateView view) {
		view.resources = loadResource(view.resourceId);
		view.data = view.resources.data;
		view.screen = new Screen(getPanelOf(view).metrics);
		view.navigator = new Navigator(CityEngine.app.current.session.origin);
		view.navigator.root.content = loadResource(1343529);
		view.background = loadResource(196614);
		CityEngine.app.current.session.overlay.frame.background = view.background;
		CityEngine.attachOverlay(CityEngine.app.current.session.overlay);
	}
	
	public static int computeBudget(final byte type, final int x, final int y, int amount, final TaskBoard board) {
		int placed = 0;
		final byte slot = (byte)(type - 1);
		final ObjectQueue queue = board.queues[slot];
		int total = 0;
		if (amount > 0) {
			for (int i = 0; i < queue.size; ++i) {
				final Player2 player = (Player2)getEntryAt(i, queue);
				int free;
				if ((free = CityEngine.capacityOf(slot, player) - player.loads[slot]) > 0 && player.isActive()) {
					int portion = free;
					if (amount < free) {
						portion = amount;
					}
					CityEngine.prepare(true, board);
					int used;
					if ((used = CityEngine.place(type, x, y, player.tileX, player.tileY, portion, board)) >= 0) {
						placed = 1;
						CityEngine.addLoad(slot, used, player);
						total += used;
						if ((amount -= used) == 0) {
							break;
						}
					}
				}
			}
		}
		if (total == 0 && placed != 0) {
			return 1;
		}
		return total;
	}
	
	public static void refreshTile(final int index, final Settings settings) {
		final Trigger[] triggers = settings.triggers;
		int slot = index;
		if (index >= 5) {
			slot = index - 3;
		}
		Trigger trigger;
		int value;
		if ((trigger = triggers[slot]).counter.limit >= 0) {
			value = trigger.initial;
		}
		else {
			value = 0;
		}
		trigger.counter.value = value;
		trigger.counter.set(value, 0);
		checkThreshold(-1, trigger);
	}
	
	public static void layoutTabs(final Tabs tabs) {
		for (int i = 0; i < 3; ++i) {
			final ClippedNode button = tabs.buttons[i];
			CityEngine.setSelected(i == tabs.selected, button);
			final Cell3 background = tabs.backgrounds[i];
			CityEngine.setStyle((i == tabs.selected) ? 1 : 3, background);
		}
		final Cell3 first = tabs.backgrounds[0];
		CityEngine.setStyle((tabs.selected == 0) ? 0 : 2, first);
		final Buffer buffer = tabs.assets.buffer;
		for (int j = 0; j < 3; ++j) {
			final int id;
			if (j == tabs.selected) {
				id = 282;
			}
			else {
				id = 283;
			}
			final TileMap map = (TileMap)readSerialized(id, buffer);
			Cell3 icon;
			(icon = tabs.icons[j]).image = map;
			CityEngine.setStyle(icon.style, icon);
		}
	}
	
	public static byte readByte(final Stream stream) {
		switch (stream.mode) {
		case 1: {
			return stream.data[stream.position++];
		}
		case 2: {
			return 0;
		}
		case 3: {
			if (stream.consumed >= stream.length) {
				CityEngine.closeStream(stream);
				stream.index++;
				CityEngine.openPart(stream.index, stream);
			}
			final byte[] data = stream.data;
			done: {
				try {
					int read;
					do {
						if ((read = stream.input.read(data, 0, 1)) > 0) {
							break done;
						}
					} while (read >= 0);
					throw new IOException();
				}
				catch (Exception ex) {
				}
			}
			++stream.consumed;
			return data[0];
		}
		default: {
			return stream.data[stream.position++];
		}
		}
	}
	
	public static short flipTileBits(final short tile, final byte flags) {
		short flipped = tile;
		if ((flags & 0x4) == 0x4) {
			switch (tile) {
			case 68: {
				flipped = 72;
				break;
			}
			case 70: {
				flipped = 73;
				break;
			}
			case 72: {
				flipped = 68;
				break;
			}
			case 73: {
				flipped = 70;
				break;
			}
			case 28: {
				flipped = 28;
				break;
			}
			case 29: {
				flipped = 30;
				break;
			}
			case 30: {
				flipped = 29;
				break;
			}
			case 31: {
				flipped = 31;
				break;
			}
			case 0: {
				flipped = 0;
				break;
			}
			case 40: {
				flipped = 36;
				break;
			}
			case 41: {
				flipped = 38;
				break;
			}
			case 36: {
				flipped = 40;
				break;
			}
			case 38: {
				flipped = 41;
				break;
			}
			case 67: {
				flipped = 67;
				break;
			}
			case 130: {
				flipped = 129;
				break;
			}
			case 129: {
				flipped = 130;
				break;
			}
			default: {
				flipped = -1;
				break;
			}
			}
		}
		if ((flags & 0x1) == 0x1 && (flipped & 0x4) == 0x4) {
			flipped ^= 2;
		}
		if ((flags & 0x2) == 0x2 && (flipped & 0x8) == 0x8) {
			flipped ^= 1;
		}
		return flipped;
	}
	
	public static void showPanel(final boolean animate, final int column, final int row, final StateView view) {
		final boolean active = CityEngine.isTargetActive(CityEngine.app.current.session.player.command.target);
		final Cursor cursor = CityEngine.cursorOf(CityEngine.app.current.session.player);
		CityEngine.markArea(cursor.startX(), cursor.startY(), 1, 1, true, false, active, view.layout.bounds);
		final Cursor target;
		(target = CityEngine.app.current.session.player.selection.cursor).posX = column;
		target.posY = row;
		updateTurnState(target);
		setupPanelState(animate, true, active, view);
	}
	
	public static void clampScore(final int value, final Cache cache) {
		final int previous = cache.score;
		int clamped = value;
		if (99999999 < value) {
			clamped = 99999999;
		}
		if (-99999999 > clamped) {
			clamped = -99999999;
		}
		cache.score = clamped;
		final Slots slots = cache.slots;
		if (cache.score - cache.threshold >= 0) {
			slots.count = 0;
			slots.since = -1;
		}
		else if (slots.since == -1) {
			slots.since = CityEngine.app.current.session.player.command.info.turn;
		}
		if (cache.score >= 0 && previous < 0 && ++cache.recoveries == 5) {
			CityEngine.notifyTracker(5, CityEngine.progress().tracker);
		}
	}
	
	public static void configureViewModel(final ViewModel model) {
		int first;
		switch (model.type) {
		case 8: {
			first = 19;
			break;
		}
		case 9: {
			first = 34;
			break;
		}
		case 4:
		case 14: {
			first = 0;
			break;
		}
		case 5:
		case 6:
		case 7:
		case 10:
		case 12: {
			first = 4;
			break;
		}
		case 15:
		case 16: {
			first = 60;
			break;
		}
		default: {
			first = 5;
			break;
		}
		}
		final short start = (short)first;
		int second;
		switch (model.type) {
		case 13: {
			second = 7;
			break;
		}
		case 5:
		case 6:
		case 7:
		case 10:
		case 12: {
			second = 4;
			break;
		}
		case 4:
		case 8:
		case 9:
		case 14: {
			second = 0;
			break;
		}
		case 15:
		case 16: {
			second = 64;
			break;
		}
		default: {
			second = 87;
			break;
		}
		}
		setTileAt(start, (short)second, model);
		final Bar bar = model.bar;
		final short end = (short)((model.state != 4) ? 6 : 2);
		setBarRange((short)7, end, bar);
	}
	
	public static void scanList(final Region region, final ScanContext context) {
		final int key = region.start + region.length - region.padding();
		final ListCursor cursor;
		(cursor = context.cursor).current = null;
		cursor.next = cursor.list.head;
		if (isReadyEntry(context.cursor)) {
			while (true) {
				final Region other = (Region)CityEngine.nextEntry(context.cursor);
				if (key < other.start + other.length - other.padding()) {
					break;
				}
				if (!isReadyEntry(context.cursor)) {
					CityEngine.appendRegion(region, context.pending);
				}
				if (!isReadyEntry(context.cursor)) {
					return;
				}
			}
			final ListCursor found = context.cursor;
			final EntryList list = found.list;
			CityEngine.insertBefore(found.current, new RegionTask(region), list);
		}
		else {
			CityEngine.appendRegion(region, context.pending);
		}
	}
	
	public static void setupScene(final StateView previous, final StateView next, final TaskHandler handler) {
		CityEngine.app.current.cancelPending();
		handler.previous = previous;
		handler.next = next;
		handler.pending = null;
		CityEngine.attachGroup(handler.content, CityEngine.app.current.group);
		final Board board;
		drawRegion(13, 0, board = CityEngine.app.current);
		drawRegion(14, 0, board);
		if (next != null) {
			CityEngine.setShown(false, next.header);
			CityEngine.setShown(false, next.footer);
			handleSoftKey(1, next);
		}
	}
	
	public static void ensureHeader(final Grid2 grid) {
		if (grid.stream == null) {
			grid.stream = new Stream(grid.source);
			final Buffer buffer = new Buffer();
			buffer.source = buffer.stream = grid.stream;
			readInt(buffer.stream);
			grid.version = 0;
			grid.version = readInt(buffer.stream);
			final short count = CityEngine.readCount(buffer);
			grid.count = count;
			grid.offsets = new int[count + 1];
			for (int j = 0; j < count; ++j) {
				final int offset = readInt(buffer.stream);
				grid.offsets[j] = offset;
			}
		}
	}
	
	public static int computeCursorCost(final Cursor cursor) {
		if (CityEngine.isRanged(cursor)) {
			int fixed;
			if (3 == cursor.kind) {
				fixed = 1;
			}
			else {
				fixed = 0;
			}
			if (fixed != 0) {
				final Range range = CityEngine.app.current.session.player.camera.zone.range;
				return range.end - range.start + 1;
			}
			int city;
			if (4 == cursor.kind) {
				city = 1;
			}
			else {
				city = 0;
			}
			if (city != 0) {
				final Range range = CityEngine.currentCity().limits.range;
				return range.end - range.start + 1;
			}
		}
		return cursor.count();
	}
	
	public static boolean canUseCommand(final Command command) {
		if (CityEngine.cursorOf(CityEngine.app.current.session.player).isEditable() && command.target.source != null) {
			final short kind;
			int matches;
			if ((kind = command.target.source.kind) != 4 && kind != 3) {
				matches = 0;
			}
			else {
				matches = 1;
			}
			if (matches != 0 && !isBusyUnit(currentChannel())) {
				return true;
			}
		}
		return false;
	}
	
	public static void drawLabel(final Unit unit) {
		if (unit.state != 4) {
			drawAt(unit.position.left, unit.position.top, (Drawable)unit);
			drawAtOffset((short)0, (short)0, unit.labelPosition.left, unit.labelPosition.top, unit);
			return;
		}
		drawClipped((short)0, (short)40, unit);
		drawAt(unit.position.left, unit.position.top, (Drawable)unit);
	}
	
	public static void advanceTimer(final ChannelData channel) {
		Command command;
		do {
			channel.ticks++;
			if (!CityEngine.isPaused(channel)) {
				channel.progress += 2;
			}
			if (channel.ticks != 20) {
				return;
			}
			command = CityEngine.app.current.session.player.command;
			CityEngine.focusCamera(CityEngine.app.current.session.player.camera, command.info.focus);
			CityEngine.sendSignal((byte)0, channel);
			CityEngine.sendSignal((byte)2, channel);
		} while (channel.remaining <= 0);
		command.channel = channel;
	}
	
	public static boolean isPathClear(final int x, final int y, final byte layer, final boolean ignoreOld, final GameState state) {
		for (int k = 0; k < state.taskCount; ++k) {
			final BaseTask task = state.tasks[k];
			if (isKind((byte)16, task)) {
				final PathWalker walker;
				int sameLayer;
				if ((walker = (PathWalker)task).layer == layer) {
					sameLayer = 1;
				}
				else {
					sameLayer = 0;
				}
				if (sameLayer != 0 && (walker.tileX == x && walker.tileY == y || walker.moving && walker.targetX == x && walker.targetY == y)) {
					if (ignoreOld) {
						int old;
						if (walker.stepCount > 20) {
							old = 1;
						}
						else {
							old = 0;
						}
						if (old != 0) {
							continue;
						}
					}
					return false;
				}
			}
		}
		return true;
	}
	
	private static void findHit(final int x, final int y, final Map map) {
		final PathIterator iterator = new PathIterator(map.regions);
		while (isReadyEntry(iterator.cursor)) {
			final Region region = (Region)CityEngine.nextEntry(iterator.cursor);
			if (isInRange(x, y, region)) {
				if (region.isOwned()) {
					final Player2 player = (Player2)region;
					for (int i = 0; i <= 1; ++i) {
						if (CityEngine.capacityOf((byte)i, player) > 0) {
							CityEngine.removeFrom(player, map.lists[i]);
						}
					}
					CityEngine.removeFrom(player, map.allPlayers);
				}
				releaseRegion(region, map.regions);
				CityEngine.clearArea(region.start, region.length, map.grid);
				map.owner.dirty = true;
				return;
			}
		}
	}
	
	public static void fillRegion(final int type, final int x, final int y, final Game game) {
		final int startX = x;
		final short tile = (short)(0x2a00 | type);
		final Camera camera = CityEngine.app.current.session.player.camera;
		for (int row = y; row <= y; ++row) {
			for (int column = startX; column <= x; ++column) {
				if (camera != null && isOccupied(column, row, camera.view)) {
					clearCell(column, row, camera.view);
				}
				CityEngine.setTile(tile, column, row, true, game);
			}
		}
		game.dirty = true;
	}
	
	public static void drawTitle(final Unit unit) {
		drawTextAt((TextBuffer)readSerialized(unit.titleId, unit.titleAssets.buffer), unit.titleLabel);
		final TextBuffer text = new TextBuffer((TextBuffer)readSerialized(unit.textId, unit.textAssets.buffer));
		if (unit.suffixId != -1) {
			final TextBuffer suffix = (TextBuffer)readSerialized(unit.suffixId, unit.textAssets.buffer);
			CityEngine.appendTo(appendText(" "), text);
			CityEngine.appendTo(suffix, text);
		}
		CityEngine.setText(unit.textLabel, text);
		CityEngine.invalidate(unit);
	}
	
	public static boolean isConditionMet(final int index, final Clock clock) {
		boolean met = false;
		switch (index) {
		case 0:
		case 1:
		case 2: {
			met = true;
			break;
		}
		case 3:
		case 4:
		case 5: {
			if (clock.flags[0] || clock.flags[1]) {
				met = true;
			}
			if (clock.flags[2]) {
				met = true;
			}
			break;
		}
		case 6:
		case 7: {
			if (clock.flags[5] || clock.flags[3]) {
				met = true;
			}
			if (clock.flags[4]) {
				met = true;
			}
			break;
		}
		case 8: {
			if (CityEngine.isComplete(clock)) {
				met = true;
				break;
			}
			break;
		}
		}
		return met;
	}
	
	public static void resetState(final Board board) {
		board.timestamps = null;
		board.values = new short[31];
		board.redraw = true;
		board.enabled = true;
		board.offset = 0;
		board.ready = true;
		board.index = 0;
		board.group = new Group();
		CityEngine.app.current = board;
		board.owner = board;
		final short[] bounds;
		setRange((bounds = CityEngine.defaults.bounds)[0], bounds[1], bounds[2], bounds[3], board);
		final simcitydeluxe app;
		if ((app = CityEngine.app).grid == null) {
			app.grid = new Grid2(4);
		}
		board.timestamps = new long[2];
		(board.timestamps)[0] = System.currentTimeMillis();
		(board.timestamps)[1] = 0L;
	}
	
	public static TextBuffer appendLocaleParams(final TextBuffer url) {
		final RetryGate gate = CityEngine.app.current.session.gate;
		final TextBuffer separator = new TextBuffer(appendText("&"));
		final TextBuffer equals = new TextBuffer(appendText("="));
		if (CityEngine.indexOf((short)63, url) < 0) {
			CityEngine.appendTo(appendText("?"), url);
		}
		else {
			CityEngine.appendTo(separator, url);
		}
		CityEngine.appendTo(appendText("ctx"), url);
		CityEngine.appendTo(equals, url);
		CityEngine.appendTo(gate.context, url);
		CityEngine.appendTo(separator, url);
		final int language = CityEngine.languageIndex(settings().language);
		CityEngine.appendTo(appendText("lng"), url);
		CityEngine.appendTo(equals, url);
		CityEngine.appendTo(appendText(CityEngine.localeCodes[language]), url);
		return url;
	}
	
	public static short detectLocale() {
		if (CityEngine.locale != 0) {
			return CityEngine.locale;
		}
		final TextBuffer forced = new TextBuffer(readProperty(appendText("Force-Locale")));
		if ((CityEngine.locale = CityEngine.parseLocale(forced)) == 2) {
			return CityEngine.locale;
		}
		if (CityEngine.locale == 1) {
			String property = "NULL";
			try {
				property = System.getProperty("microedition.locale");
			}
			catch (Exception ex) {
			}
			if (property == null) {
				property = "NULL";
			}
			CityEngine.locale = CityEngine.parseLocale(appendText(property));
		}
		if ((CityEngine.locale = findLanguageIndex(CityEngine.locale)) == 1 && isPrefix(appendText("auto-"), CityEngine.substring(0, 5, forced))) {
			CityEngine.locale = findLanguageIndex(CityEngine.parseLocale(CityEngine.substring(5, -1, forced)));
		}
		if (CityEngine.locale == 1) {
			CityEngine.locale = 2;
		}
		return CityEngine.locale;
	}
	
	private static boolean advancePath(final int x, final int y, final PathState path) {
		path.prevX = path.x;
		path.prevY = path.y;
		path.x = x;
		path.y = y;
		final boolean wasValid = path.valid;
		path.game.phase = 0;
		if (path.valid) {
			path.valid &= path.planner.extend(x, y, true, true);
		}
		else {
			findIndexInTable((short)(-1), x, y, true, path.route);
			path.planner.rebuild(path.route, path.planner.origin);
		}
		final Game game;
		final int last = stepCount(game = path.game) - 1;
		CityEngine.setStepFlags(last, (byte)(stepFlags(last, game) | 2), game);
		game.phase = 2;
		if (wasValid && !path.valid) {
			path.game.refresh(false);
		}
		return path.valid;
	}
	
	public static void setActiveScreen(final boolean visible, final int mode, final Panel3 panel) {
		if (panel.unit != null) {
			if (mode == 0 || mode == 1) {
				CityEngine.app.current.cancelPending();
				final Unit unit;
				final short state;
				if ((state = (unit = panel.unit).state) != 0 && state != 8) {
					CityEngine.release(unit.handle);
				}
				panel.state = 4;
				panel.mode = mode;
			}
			else {
				panel.visible = visible;
				CityEngine.setUnitVisible(visible, panel.unit);
				if (visible && CityEngine.isAttached((Drawable)panel.unit)) {
					findOwnerOf(panel.unit).cancelPending();
				}
				else {
					panel.list.refresh();
				}
			}
		}
	}
	
	public static boolean isSafeSpot(final Block block, final int x, final int y, final Cell cell) {
		int free;
		if (CityEngine.isWalkable(x, y, 1, cell.map) && (block == null || !CityEngine.isInside(x, y, block) || !CityEngine.isInsideArea(x, y, block.area))) {
			free = 1;
		}
		else {
			free = 0;
		}
		int total = 0;
		for (int k = 0; k < 3; ++k) {
			total += cell.groups[k].size;
		}
		int underLimit;
		if (total < 200) {
			underLimit = 1;
		}
		else {
			underLimit = 0;
		}
		return free != 0 && underLimit != 0;
	}

    // highlights one of the three slots depending on the sampled level
    public static void updateRating(RatingDisplay display) {
        Environment env = CityEngine.getEnvironment();
        int level = sampleLevel(display.row, display.column, env);
        Buffer buffer = display.owner.buffer;
        TileMap active = (TileMap)readValue(43, buffer);
        TileMap inactive = (TileMap)readValue(44, buffer);
        int selected;
        if(level < 85) {
            selected = 2;
        } else if(level < 170) {
            selected = 0;
        } else {
            selected = 1;
        }
        for(int x = 0;x < 3;x++) {
            TileSlot slot = display.slots[x];
            slot.tileMap = (x == selected) ? active : inactive;
            CityEngine.appendToList(slot.list, slot);
        }
    }

    // reads len bytes into dest at off, moving on to the next chunk when the current one is used up
    public static int readFully(byte[] dest, int off, int len, DataFile file) {
        int remaining = len;
        int end = off + len;
        int count;
        do {
            int available;
            if((available = file.length - file.position) <= 0) {
                CityEngine.closeChunk(file);
                file.chunk++;
                CityEngine.openChunk(file.chunk, file);
                available = file.length;
            }
            count = available;
            if(remaining < available)
                count = remaining;
            try {
                int read = 0;
                while((read += file.input.read(dest, end - remaining + read, count - read)) != count) {
                    if(read < 0)
                        throw new IOException();
                }
            } catch(Exception e) {
            }
            file.position += count;
        } while((remaining -= count) > 0);
        return len;
    }

    private static void bindScreen(StateView view, Grid grid) {
        StateView current;
        if((current = grid.layer.holder.screen) != null) {
            if(current.type == 10)
                CityEngine.dismiss(grid.layer.holder);
        }
        bindLayer(view, grid.layer);
        bindTarget(view, grid.target);
    }

    public static void unlink(ChainNode node, LinkChain chain) {
        if(node == chain.head) {
            ChainNode next = node.next;
            chain.head = next;
            if(next != null)
                next.prev = null;
            else
                chain.tail = chain.head;
        } else if(node == chain.tail) {
            chain.tail = node.prev;
            chain.tail.next = null;
        } else {
            node.prev.next = node.next;
            node.next.prev = node.prev;
        }
        node.next = null;
        node.prev = null;
        chain.size--;
    }

    public static byte rollStat(byte kind) {
        int rating;
        int tier;
        if((rating = getRating(kind, CityEngine.getMapView())) < 21) {
            tier = 3;
        } else if(rating < 41) {
            tier = 2;
        } else if(rating < 61) {
            tier = 1;
        } else if(rating < 80) {
            tier = -1;
        } else {
            tier = 0;
        }
        if(tier == -1)
            return -1;
        int base;
        if(tier == 0) {
            base = 35;
        } else if(tier == 1) {
            base = 50;
        } else if(tier == 2) {
            base = 70;
        } else {
            base = 84;
        }
        int step = kind - 5;
        if(kind != 13 && kind != 14) {
            if(kind == 10)
                step++;
        } else {
            step -= 4;
        }
        return (byte)(base + (step * 2 + CityEngine.randomInt(0, 1)));
    }

    public static void swapLayout(int lay,StateView stateView) {
        if(lay==1) {
            stateView.content.parent = stateView.altContainer;
            stateView.altContainer.setChild(stateView.content);
            stateView.container.setChild((ClippedNode)null);
            GameHelper.setVisible(stateView.content, false, 0, 0);
        } else {
            stateView.content.parent = stateView.container;
            stateView.container.setChild(stateView.content);
            stateView.altContainer.setChild((ClippedNode)null);
            setVisible(stateView.content, true, 7, 7);
        }
    }

    public static void resetState(Effect eff) {
        Grid grid = CityEngine.display.screen.world.grid;
        CityEngine.resetGrid(grid);
        CityEngine.refreshGrid(grid);
        grid.cursor.target = null;
        Icon icon = CityEngine.display.screen.world.selectionIcon;
        if(icon.selected) {
            icon.clearSelection();
        }
        applyState(eff.view, 4);
    }

    public static void loadCharMap(byte mapIndex) {
        int valid = 0;
        for(int x = 1;x < mapIndex;x++) {
            if((CityEngine.languageMask & 1 << x)!=0)
                valid++;
        }
        if(CityEngine.charMap==null)
            CityEngine.charMap = new short[128];
        try {
            InputStream dis = CityEngine.class.getResourceAsStream("/charmap");
            CityEngine.readBytes(dis,128*2*valid);
            for(int x = 0;x<128;x++) {
                CityEngine.scratch[0] = (byte)dis.read();
                CityEngine.scratch[1] = (byte)dis.read();
                CityEngine.charMap[x] = buildPalette(CityEngine.scratch,0);
            }
            dis.close();
        } catch(IOException ioe) {
        }
    }

    public static void setLevel(int slot,byte amount,Icon icon) {
        Trigger[] triggers = icon.triggers;
        if(slot>=5)
            slot -= 3;
        Trigger trigger = triggers[slot];
        trigger.gauge.level = amount<<16;
        CityEngine.updateState(-1, trigger);
    }

    public static void toLowerCase(TextBuffer l) {
        int max = getEntryLength(l.chars);
        for(int x = 0;x < max;x++) {
            short t = l.chars[x];
            if((t>=65)&&(t<=90)) {
                l.chars[x] = (short)(t-65+'a');
            } else if((t>=192)&&(t<=214)) {
                l.chars[x] = (short)(t-192+224);
            } else if((t>=216)&&(t<=222)) {
                l.chars[x] = (short)(t-216+248);
            }
        }
    }

    public static void setupTextFields(StateView view) {
        Widget k = (Widget)readValue(1, view.resources);
        TextField title = view.titleField;
        title.widget = k;
        CityEngine.refresh(false, title);
        k = (Widget)readValue(2, view.resources);
        TextField body = view.bodyField;
        body.widget = k;
        CityEngine.refresh(false, body);

        view.root.setChild(view.textArea);
    }

    public static int computeDamage(Cache sight) {
        int max = getDamageFactor((byte)0, CityEngine.getMapView().difficulty);
        int freeze = 0;
        if((CityEngine.isActive(CityEngine.display.screen.world.panel)))
            if(CityEngine.display.screen.world.schedule.clock.phase==5)
                freeze = 5;
        return ((15-freeze)*max*sight.range)/10000;
    }

    public static void loadImageSlot(Buffer game,int imageEntry,int samplesEntry,MapActor posSpr) {
        TileMap l = (TileMap)readValue(imageEntry, game);
        TileSlot td = posSpr.cell;
        td.tileMap = l;
        CityEngine.appendToList(td.list, td);

        if(samplesEntry!=-1) { // optional animation samples
            short[] anim = (short[])readValue(samplesEntry, game);
            posSpr.layer = new RenderLayer();
            posSpr.layer.samples = anim;
            GameHelper.setSamples(posSpr.cell, 7, posSpr.layer);
        }
    }

    public static void fillTiles(Block loc,Cell td) {
        int minX = loc.x-loc.width+1,maxX = loc.x;
        int minY = loc.y-loc.height+1,maxY = loc.y;
        int p = loc.owner*3+loc.type;
        for(int x = minX;x<=maxX;x++)
            for(int y = minY;y<=maxY;y++)
                if((getTileEntry(x, y, td))==null)
                    createTileAt(p, x, y, td.grid);
    }

    public static void resetBlocks(LevelScreen screen) {
        boolean hasQW = getSettings().profile.progress.level==3;
        if(hasQW) {
            int next = 13;
            showMessage((byte)next, screen.messageView);
        } else {
            CityEngine.display.screen.world.panel.view.model.timer.reset();
            startRound(false, 0, screen);
        }
    }

    public static void resetSession(StateView view) {
        Panel panel = CityEngine.display.screen.world.panel;
        resetAndUpdate(true, false, view.owner);
        updateFlags(view);
        view.menu.list.setEnabled(false);
        panel.status.dirty = true;
        updateTurnState(view);
        panel.dialog.page.index = 0;
        if(view.linked==null)
            CityEngine.updateLinked(view);
    }

    public static void readRgb(Buffer l, short[] c) {
        c[0] = (short)(readByte(l.stream)&255);
        c[1] = (short)(readByte(l.stream)&255);
        c[2] = (short)(readByte(l.stream)&255);
    }

    public static void trimText(Animation img) {
        TextBuffer l = img.text;
        int capacity = img.length;
        do {
            if((l==null)||(img.font==null)) {
                if(l==null)
                    img.length = 0;
                break;
            }

            while((capacity > 0) && (l.chars[capacity - 1] == ' ')) {
                capacity--;
            }

            img.length = capacity;

            img.widths = new short[1];
            img.widths[0] = (short)CityEngine.substring(l, capacity, true, img.font);
        } while(false);
    }

    public static void setPaused(boolean paused,MenuScreen frame) {
        Buffer game = frame.panel.buffer;
        Board d = (Board)readValue(5,game);
        if(d.isEnabled()!=paused) { // update other pieces
            CityEngine.setEnabled(paused, d);
            CityEngine.setEnabled(paused, frame.header);
            CityEngine.setEnabled(paused, frame.footer);
            CityEngine.setEnabled(paused, (Animation)readValue(10, game));
        }

        Drawable j = createEntity(0, d);
        j.invalidate();
        setSpeedState(0, true, d);
        CityEngine.attach(j, frame.header);
    }

    private static void checkClockAlert() {
        Clock c = CityEngine.display.screen.world.schedule.clock;
        if((c.phase==7)&&(!CityEngine.isFinished(c))) {
            CityEngine.postEvent((byte)2, null, CityEngine.display.screen.world.panel.view.hud);
        }
    }

    public static void setPlaying(boolean loops, Sound actor) {
        if(actor.state!=3) {
            CityEngine.acquireMediaLock();
            actor.looping = loops;
            if((actor.clip!=null)&&(actor.clip.player!=null)) {
                try {
                    actor.clip.player.setLoopCount(loops?-1:1);
                } catch(Exception e) {

                }
            }
            CityEngine.lockCounts[getIndex(Thread.currentThread())]--;
        } else
            setPlaying(loops,actor.next);
    }

    public static int setPhase(int param,Effect effect) {
        int next = effect.phase;
        effect.phase = param;
        return next;
    }

    public static void setActive(boolean val,Widget widget) {
        if(val!=widget.active) {
            if(!val) {
                if(widget.pressed) {
                    widget.pressed = false;
                    CityEngine.sendMessage(widget, -125, 3, widget);
                }
                CityEngine.setSize(false, false, true, widget);
            }
            widget.active = val;
            CityEngine.sendMessage(widget, -126, val?1:0, widget);
            if((!widget.active)&&(CityEngine.contains(CityEngine.display.screen.widgets, widget))) {
                widget.invalidate();
            }
        }
    }

    public static void loadIcons(Animator anim) {
        anim.normalLayers[0] = (RenderLayer)readValue(0,anim.source.buffer);
        anim.normalLayers[1] = (RenderLayer)readValue(1,anim.source.buffer);
        anim.selectedLayers[0] = (RenderLayer)readValue(2,anim.source.buffer);
        anim.selectedLayers[1] = (RenderLayer)readValue(3,anim.source.buffer);
    }

    private static StateView createEntity2(int taskType,Grid grid) {
        StateView entity = null;
        if(taskType==-30) {
            entity = new DialogScreen(20,11);
        } else if((taskType==-35)||(taskType==-36)) {
            entity = new StateView(24,(taskType==-36)?-38:-37,-73,24);
        } else if(taskType==-32) {
            entity = new MenuScreen();
        } else if(taskType==-27) {
            TextBuffer title = CityEngine.display.screen.world.menuState.title;
            setupSlots(loadResourceFile("mnu"),title);
            entity = createEntity2(-32,grid);

        }
        return entity;
    }

    public static int countTiles(byte side,byte type,Cell td) {
        LinkChain list;
        if(side==0) {
            list = td.lists[0];
        } else if(side==1) {
            list = td.lists[1];
        } else {
            list = td.lists[2];
        }
        int total = 0;
        ListIterator itr = new ListIterator(list);
        while(hasNext(itr.cursor)) {
            Block c = (Block)CityEngine.getNext(itr.cursor);
            if(c.type==type) {
                total+=c.value;
            }
        }
        return total;
    }

    public static long crc32(byte[] data, int length) {
        long[] table = new long[256];
        for(int i = 0;i<256;i++) {
            long rem = i;
            for(int j = 0;j<8;j++) {
                if((rem&1)!=0)
                    rem = (rem>>1)^0xEDB88320L; // magic (crc32 poly reversed)
                else
                    rem >>= 1;
            }
            table[i] = rem;
        }
        long rem = 0xFFFFFFFFL; // CRC-32 starting checksum (all bits on)
        for(int z = 4;z<(length+4);z++) {
            rem = table[(int)(rem^data[z])&255]^(rem>>8);
        }
        return rem^0xFFFFFFFFL; // CRC-32 ending checksum (not)
    }

    public static Drawable getTileIndex(Unit pos) {
        switch(pos.type) {
            case 1:
            case 8: {
                if((pos.type==8)||(pos.state==0)||(pos.state==2))
                    return pos.icon;
                return pos.label;
            }
            case 5: return pos.icon;
        }
        return pos.label;
    }

    public static void setPalette(RenderLayer dest,short[] ss,PaletteSource source) {
        GameHelper.setSamples(dest.cell, 7, dest);
        dest.samples = ss;
        GameHelper.setSamples(source.cell, dest.style, dest);
    }

    public static boolean isValidRequest(Request req) {
        return isValidMove(req)&&CityEngine.isReady(req.target)&&
            isValidIndex(req.source)&&(
                (req.header.data!=null)&&isLoaded(req.header.data)&&(
                    (req.body.data!=null)&&isLoaded(req.body.data)&&
                    isLoaded(req.footer)
                )
            );
    }

    public static void clearSlots(DetailPanel std) {
        std.slotPanel.setChild((ClippedNode)null);
        SlotPanel g = std.slotPanel;
        g.title = null;
        g.subtitle = null;
        g.icon = null;
        g.label = null;
        g.value = null;

        if(g.group!=null) {
            Group group = g.group;
            group.count = 0;
            group.cleared = true;
            g.group = null;
        }

        if(g.child!=null) {
            g.child.setChild((ClippedNode)null);
            g.child = null;
        }

        for(int x = 0;x<g.slots.length;x++)
            g.slots[x] = null;

        if(g.slot!=null) {
            releaseSlot(g.slot);
            g.slot = null;
        }
    }

    // mode 0 flushes modified data with its checksum; other modes except 2 just close
    public static void finishFile(DataFile file) {
        short mode;
        if((mode = file.mode) != 0) {
            if(mode != 2)
                CityEngine.closeChunk(file);
            return;
        }
        if(file.modified != 0) {
            int checksum = (int)crc32(file.data, file.length - 4);
            file.chunk = 0;
            CityEngine.storeChecksum(checksum, file);
            storeRecord(file.name, file.data, file.length, true);
        }
        file.data = null;
        file.name = null;
    }

    public static Block createBlock(byte kind, byte type, int x, int y, int width, int height, Cell cell) {
        Block block;
        switch(kind) {
            case 0:
                block = new ResidentialBlock(type, x, y, width, height);
                break;
            case 1:
                block = new CommercialBlock(type, x, y, width, height);
                break;
            case 2:
                block = new IndustrialBlock(type, x, y, width, height);
                break;
            default:
                block = null;
                break;
        }
        block.id = cell.nextId++;
        return block;
    }

    public static void applyPending(PhaseSwitch toggle) {
        if(toggle.pending) {
            Effect effect;
            if((effect = CityEngine.display.screen.world.effect).phase == 0) {
                toggle.savedPhase = (byte) setPhase(toggle.savedPhase, effect);
            }
            toggle.pending = false;
        }
        toggle.timer = 0;
        syncTime(toggle.clock, CityEngine.display.screen.time);
    }

    public static int getGlyphWidth(TileMap font, short ch, boolean plain, boolean first, boolean last, CharTable table) {
        short[] metrics = font.metrics;
        int index;
        int width;
        if((index = lookupGlyph(CityEngine.mapChar(ch), table)) == 65535) { // no glyph
            width = 0;
        } else {
            int base = index << 3;
            if(first && last)
                width = metrics[base + 2];
            else
                width = metrics[base + 6];
            if(!plain)
                width += metrics[base + 4];
        }
        return width;
    }

    // copies one row of the selected frame into dest, entries stored as one or two bytes
    public static void readRow(int frame, int[] dest, int off, short[] data) {
        short header = data[0];
        short bytesPer = data[2];
        short rowLength = data[1];
        int start = 8 + header;
        int pos = CityEngine.getFrameIndex(frame, data) * bytesPer * rowLength;
        if(bytesPer > 1)
            pos = (pos >> 1) + start;
        for(int x = 0;x < rowLength;x++) {
            short value;
            if(bytesPer == 2)
                value = data[pos];
            else
                value = (byte)(data[start + (pos >> 1)] >> ((~pos & 1) << 3));
            pos++;
            dest[x + off] = value;
        }
    }

    public static boolean isUpgrade(byte current, byte candidate, Inventory inventory, Equipment equipment) {
        boolean better = false;
        if(candidate != -1 && candidate != current && findSlot(candidate, inventory) == -1 && !isEquipped(candidate, equipment)) {
            if(current == -1) {
                better = true;
            } else {
                byte currentTier = CityEngine.getTier(current);
                byte candidateTier;
                if((candidateTier = CityEngine.getTier(candidate)) == currentTier) {
                    CityEngine.addItem(candidate, inventory);
                } else if(candidateTier > currentTier) {
                    better = true;
                    inventory.selection = 0;
                }
            }
        }
        return better;
    }

    public static void showOption(int option, StateView view) {
        int first;
        CityEngine.setText((TextBuffer)readValue(first = 5 + 3 * CityEngine.getOptionIndex(option, view), view.resources), view.titleField);
        int second = first + 1;
        if(view.style == 9)
            second = first + 2;
        CityEngine.setText((TextBuffer)readValue(second, view.resources), view.bodyField);
    }

    // sets the flag of every tile in the size x size square ending at (right, bottom)
    public static void markArea(int right, int bottom, int size, boolean set, TileGrid grid) {
        int left = right - size + 1;
        for(int y = bottom - size + 1;y <= bottom;y++)
            for(int x = left;x <= right;x++)
                CityEngine.setFlag(x + y * 252, set, grid.flags);
        grid.dirty = true;
    }

    public static void updateOverlay(byte state, StateView view) {
        if(view.background != null && view.overlay != null) {
            if(state == 0 || state == 3) {
                Overlay group = view.overlay;
                group.count = 0;
                group.cleared = true;
                releaseGroup(view.overlay);
                return;
            }
            if(CityEngine.isCleared(view.overlay)) {
                CityEngine.setLayer((RenderLayer)readValue(20, view.resources), view.overlay);
                view.overlay.cleared = false;
            }
        }
    }

    public static short[] getBounds(RenderLayer layer) {
        int[] bounds = layer.bounds;
        if(layer.relative != 0)
            return makeRect((short)(bounds[0]+bounds[4]), (short)(bounds[1]+bounds[5]), (short)(bounds[2]+bounds[6]), (short)(bounds[3]+bounds[7]));
        return makeRect((short)bounds[0], (short)bounds[1], (short)bounds[2], (short)bounds[3]);
    }

    // acts only on a tile whose high byte is 0x2A and whose low byte matches the given type
    public static void createTileAt(int type, int x, int y, TileGrid grid) {
        short tile;
        if(((tile = CityEngine.getTile(x, y, grid)) & 0xff00) == 10752 && (tile & 0xff) == type) {
            setOccupied(x, y, false, grid);
            boolean uncovered = !CityEngine.isCovered(x, y, CityEngine.display.screen.world.panel.coverage.mask);
            markArea(x, y, 1, uncovered, grid);
            grid.dirty = true;
        }
    }

    public static void copyValues(Clock target) {
        Clock clock = CityEngine.display.screen.world.schedule.clock;
        for(int x = 0;x < 10;x++) {
            int key = x + 17;
            if(CityEngine.isAlternate(clock))
                key += 13;
            int value;
            if((value = CityEngine.getSetting(key, clock)) == -127)
                value = 0;
            target.values[x] = value;
        }
    }

    public static TextBuffer getAppProperty(TextBuffer key) {
        TextHolder holder = new PropertyText();
        String name = CityEngine.toJavaString(key);
        TextBuffer text = holder.text;
        String value = null;
        try {
            value = ((MIDlet)CityEngine.midlet).getAppProperty(name);
        } catch(Exception e) {
        }
        if(value == null)
            value = "NULL";
        setupSlots(loadResourceFile(value), text);
        return holder.text;
    }

    public static boolean snapToObject(Cursor cursor) {
        MapView view = CityEngine.getMapView();
        MapObject target = null;
        if(CityEngine.hasObjectAt(cursor.x, cursor.y, view) && (target = (MapObject)CityEngine.getObjectAt(cursor.x, cursor.y, view)).isHidden())
            target = null;
        if(target != null && !isLocked(target)) {
            int half = target.getSize() / 2;
            cursor.x = target.x - half;
            cursor.y = target.y - half;
            updateCursor(cursor);
            return true;
        }
        return false;
    }

    public static boolean matchesCategory(byte category, Item item) {
        if(item.category == category)
            return true;
        switch(category) {
            case 16:
                return item.category >= 0 && item.category <= 8;
            case 17:
                return 9 <= item.category && item.category <= 13;
            case 18:
                return 12 <= item.category && item.category <= 13;
            default:
                return false;
        }
    }

    public static byte lowestAllowed(byte kind, byte listIndex, RuleSet rules) {
        IntList list = rules.lists[listIndex + 0];
        byte lowest = 127;
        for (int i = 0; i < sizeOf(list); i++) {
            byte value;
            if ((value = (byte) list.values[i]) < lowest && Engine.isAllowed(value, kind, rules)) {
                lowest = value;
            }
        }
        return lowest;
    }

    public static void applyVolume(Sound sound) {
        Engine.enterSection();
        try {
            VolumeControl control;
            if (sound.channel != null
                    && (control = (VolumeControl) ((Controllable) sound.channel.player).getControl("VolumeControl")) != null) {
                Engine.applySettings();
                control.setLevel(100 * sound.gain * Engine.state.settings.volume >> 16);
            }
        } catch (Exception e) {}
        int[] depths = Engine.sectionDepth;
        int index;
        int depth = depths[index = threadIndex(Thread.currentThread())] - 1;
        depths[index] = depth;
    }

    public static boolean isAnyLoaded(AssetGroup group) {
        Label label;
        int labelLoaded;
        if ((label = group.label).primary != null && isLoaded(label.primary) && label.secondary != null && isLoaded(label.secondary)) {
            labelLoaded = 1;
        } else {
            labelLoaded = 0;
        }
        if (labelLoaded == 0) {
            GameHelper helper;
            int helperLoaded;
            if ((helper = group.helper).resource != null && isLoaded(helper.resource)) {
                helperLoaded = 1;
            } else {
                helperLoaded = 0;
            }
            if (helperLoaded == 0) {
                return false;
            }
        }
        return true;
    }

    public static void setEnabled(boolean enabled, Node node) {
        node.enabled = enabled;
        Node selected;
        if (Engine.isActive(selected = ((Panel) Engine.state.screen).scene.level.selectedNode) && enabled) {
            selected.linked.flags |= 2;
        }
    }

    public static void updateControllers(int count, Unit[] units, boolean flag, int value, Context context) {
        for (int i = 0; i < count; i++) {
            Controller controller;
            if ((controller = units[i].controller).state.target == null) {
                controller.bind(context.source);
                controller.reset();
            }
            controller.update(flag, value);
        }
    }

    public static void disposeEntity(Entity entity) {
        if (entity.listNode != null) {
            removeNode(entity.listNode, Engine.state.screen.registry);
        }
        ((RenderLayer) entity.leftLink).target = null;
        ((RenderLayer) entity.rightLink).target = null;
        if (entity.holder != null) {
            entity.holder.setContainer((Container) null);
            entity.holder = null;
        }
        if (entity.animation != null) {
            release(entity.animationData);
            entity.animationData = null;
            entity.animation = null;
        }
    }

    public static Resource resourceAt(int index) {
        return Engine.lookupResource(index, ((Panel) Engine.state.screen).scene.layer.table, 0, ((Panel) Engine.state.screen).scene.layer);
    }

    public static void setToggle(boolean active, boolean keepProgress, Toggle toggle) {
        if (toggle.button.active != active && !keepProgress) {
            toggle.progress = 150 - toggle.progress;
        }
        Engine.setActive(active, toggle.button);
        refreshPanel(toggle.panel);
        if (!active) {
            Engine.setVisible(false, toggle.panel.anchor);
        }
    }

    public static IntList listFor(byte type, boolean alternate, ListTable table) {
        IntList[] source;
        if (alternate) {
            source = table.alternateLists;
        } else {
            source = table.lists;
        }
        IntList[] lists = source;
        int index;
        if (type == 0) {
            index = 0;
        } else if (type == 11) {
            index = 1;
        } else if (type == 12) {
            index = 2;
        } else if (type == 13) {
            index = 3;
        } else if (type == 8) {
            index = 4;
        } else {
            index = 5;
        }
        return lists[index];
    }

    // Replaces the store with the given data when writing, otherwise reads back its last record.
    public static byte[] storeRecord(TextBuffer name, byte[] data, int length, boolean write) {
        String storeName = Engine.toStoreName(name);
        RecordStore store = null;
        if (write) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {}
        }
        try {
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception e) {
            if (write) {
                data = null;
            }
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        return data;
    }

    private static void clearArea(int x, int y, int size, Board board) {
        for (int dx = 0; dx < size; dx++) {
            for (int dy = 0; dy < size; dy++) {
                int cellX = x - dx;
                int cellY = y - dy;
                MapObject object;
                if ((object = Engine.objectAt(cellX, cellY, board.map)) != null && object.isBuilding()) {
                    Building building = (Building) object;
                    if (!Engine.isCovered(cellX, cellY, false, true, board.overlay)) {
                        removeStructure(building, true, board.map);
                    }
                }
            }
        }
    }

    public static boolean canExecute(Command command) {
        if (command.type != 3) {
            return false;
        }
        return !Engine.isBusy(((Panel) Engine.state.screen).scene.level);
    }

    public static void removeItem(Item item, boolean update, Entity entity) {
        ItemList items = entity.items;
        for (int i = 0; i < items.count; i++) {
            if (item == items.entries[i]) {
                items.count--;
                items.entries[i] = items.entries[items.count];
                items.entries[items.count] = null;
            }
        }
        if (update) {
            updateEntity(entity);
        }
    }

    public static void clearRules(GameState state) {
        if (state.rules != null) {
            RuleSet rules = state.rules;
            for (int i = 0; i < rules.entries.length; i++) {
                rules.entries[i] = null;
            }
            if (rules.data != null) {
                release(rules.data);
                rules.data = null;
            }
            for (int i = 0; i < 12; i++) {
                rules.lists[i] = null;
            }
            rules.primaryTable = null;
            rules.secondaryTable = null;
            state.rules = null;
        }
    }

    // Copies the chunk into the image bytes at offset 41, with its length and tag in front, then decodes the image.
    public static void createImageWithChunk(byte[] image, byte[] chunk, ImageInfo info) {
        if (chunk != null) {
            int length = chunk.length - 4;
            image[33] = 0;
            image[34] = 0;
            image[35] = (byte) (length >>> 8);
            image[36] = (byte) length;
            Engine.writeTag("\u504c\u5445", image, 37);
            System.arraycopy(chunk, 0, image, 41, chunk.length);
        }
        Image created = Image.createImage(image, 0, image.length);
        info.width = (short) created.getWidth();
        info.height = (short) created.getHeight();
        info.image = created;
    }

    // Insertion sort over the linked list.
    public static void sortList(Ordering ordering, NodeList list) {
        if (list.count > 1) {
            ListNode next;
            for (ListNode node = list.head.next; node != null; node = next) {
                next = node.next;
                for (ListNode previous = node.previous; previous != null && ordering.compare(previous.value, node.value) >= 0; previous = node.previous) {
                    detachNode(node, list);
                    Engine.insertBefore(previous, node, list);
                }
            }
        }
    }

    public static boolean contains(int x, int y, Zone zone) {
        return x > zone.right - zone.width && x <= zone.right && y > zone.bottom - zone.height && y <= zone.bottom;
    }

    public static boolean isOrderAvailable(Order order) {
        return 5 == order.unit.type || (Engine.needsTarget(order.unit) && isTargetReady(Engine.session().player.target)) || (Engine.needsSupply(order.unit) && hasSupply());
    }

    public static int countActiveBuildings(Board board) {
        int count = 0;
        ObjectQuery query = new ObjectQuery(board.map.objects);
        while (hasNext(query.cursor)) {
            MapObject object;
            Building building;
            if ((object = (MapObject) Engine.next(query.cursor)).isBuilding() && !isMarked(building = (Building) object) && !building.isRemoved()) {
                count++;
            }
        }
        return count;
    }

    public static void resize(short width, short height, Tile tile) {
        resizeWidget(width, height, (Widget) tile);
        short iconWidth = (short) (width - 14);
        resizeWidget(iconWidth, (short) 21, tile.icon);
        resizeWidget(width, height, (Widget) tile.content);
        short captionWidth = (short) (iconWidth - 6);
        int compact;
        if (tile.style == 7) {
            compact = 1;
        } else {
            compact = 0;
        }
        if (compact != 0) {
            captionWidth -= 16;
        }
        resizeWidget(captionWidth, (short) 15, tile.caption);
    }

    public static void setFieldValues(byte first, byte second, Dialog dialog) {
        Group group;
        ((Field) childById(186, group = dialog.body.group)).value = (short) first;
        ((Field) childById(187, group)).value = (short) second;
    }

    private static Zone firstZone(byte sector) {
        Cursor cursor;
        (cursor = ((Panel) Engine.state.screen).scene.level.map.sectors.cursors[sector]).current = null;
        cursor.pending = cursor.list.head;
        if (hasNext(cursor)) {
            return (Zone) Engine.next(cursor);
        }
        return null;
    }

    public static int indexOfRecord(short key, LookupTable table) {
        int low = 0;
        int high = (table.records.length >> 3) - 1;
        int target = key & 0xffff;
        while (low <= high) {
            int mid = low + high >> 1;
            int value = table.records[(mid << 3) + 7] & 0xffff;
            if (target == value) {
                return mid;
            }
            if (target < value) {
                high = mid - 1;
                continue;
            }
            low = mid + 1;
        }
        return 65535;
    }

    public static Cell cellAt(int x, int y, Grid grid) {
        return grid.cells[cellIndex((x - grid.originX) / grid.cellSize, (y - grid.originY) / grid.cellSize, grid)];
    }

    public static void runAll(Schedule schedule) {
        Vector tasks = schedule.tasks;
        for (int i = 0; i < tasks.size(); i++) {
            if ((Task) tasks.elementAt(i) != null) {
                runTask((Task) tasks.elementAt(i), schedule);
            }
        }
    }

    public static void alignTitle(Dialog dialog) {
        Widget title;
        offsetWidget((title = (Container) childById(2, dialog.frame.group)).anchor, (short) (dialog.panel.top - title.top), title);
    }

    public static int indexOfChild(Panel panel, int id) {
        int count = panel.childCount;
        for (int i = 0; i < count; i++) {
            if (childAt(i, panel).id == id) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfEntry(short high, short low, LookupTable table) {
        int key = low & 0xffff | high << 16 & ~0xffff;
        int first = 0;
        int last = table.count - 1;
        while (first <= last) {
            int mid = first + last >> 1;
            int value = table.entries[mid][0];
            if (key == value) {
                return mid;
            }
            if (key < value) {
                last = mid - 1;
                continue;
            }
            first = mid + 1;
        }
        return -1;
    }

    public static int projectOffset(int x, int y) {
        return Engine.transform(334 * (y * 14 - x * 7)) >> 16;
    }

    public static void placeMarker(int x, int y, boolean flag, Marker marker) {
        int special;
        if (y != 42 && x != 84) {
            special = 0;
        } else {
            special = 1;
        }
        int style;
        if (special != 0) {
            style = 13568;
        } else {
            style = 29952;
        }
        Engine.placeMarker((short) style, x, y, flag, marker);
    }

    public static int indexInLabel(byte value, Label label) {
        for (int i = 0; i < sizeOf(label.indices); i++) {
            if (label.indices.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // Returns the neighbouring cell in the given direction, packed as x << 16 | y.
    public static int packStep(byte direction, int x, int y) {
        switch (direction) {
            case 0:
                return x << 16 | y + 1 & 0xffff;
            case 1:
                return x + 1 << 16 | y & 0xffff;
            case 2:
                return x << 16 | y - 1 & 0xffff;
            case 3:
                return x - 1 << 16 | y & 0xffff;
            default:
                return 0;
        }
    }

    public static void resetEntity(boolean first, boolean second, Entity entity) {
        ((Panel) Engine.state.screen).scene.level.options.dirty = false;
        Engine.configure(second, first, entity.config);
        Engine.rebuild(entity);
    }

    public static void ensureCapacity(int capacity, IntList list) {
        int current;
        if ((current = sizeOf(list)) >= capacity) {
            return;
        }
        if (capacity - current < list.growBy) {
            capacity = current + list.growBy;
        }
        int[] values = new int[capacity];
        for (int i = 0; i < list.count; i++) {
            values[i] = list.values[i];
        }
        list.values = values;
    }

    public static short drawGlyph(Font font, RenderTarget target, int glyph, short x, short y, boolean applyOffset, short style) {
        short[] glyphs = font.glyphData;
        int base = glyph << 3;
        short advance = glyphs[base + 6];
        short offset = glyphs[base + 4];
        if (applyOffset) {
            x -= offset;
        }
        Engine.drawGlyphImage(glyph, target, x, y, advance, glyphs[base + 7], style, false, false, font);
        return (short) (x + advance + offset);
    }

    public static boolean hasSelection() {
        Selection selection;
        return (selection = lookupSelection(((Panel) Engine.state.screen).scene.selection)).valid && positionOf(selection) != -1;
    }

    public static void drawBuildingLabel(RenderTarget target, Building building, int x, int y, boolean flag, Label label) {
        label.text.set(Engine.nameOf(building), 0);
        int width = textWidth(label.text);
        Font font = label.font;
        int mode;
        if (flag) {
            mode = 1;
        } else {
            mode = 0;
        }
        Engine.drawText(target, font, width, x, y, (byte) mode, label);
    }

    public static void updateTarget(Target target) {
        target.object = Engine.objectAtCell(target.column, target.row);
        if (target.object != null && target.object.isRemoved()) {
            target.object = null;
        }
    }

    public static void updateSlot(byte key, int index, SlotBar bar) {
        int previous = bar.slots[index].value;
        int resolved = Engine.resolve(key, Engine.currentMode());
        Slot slot = bar.slots[index];
        Engine.setSlotEnabled(resolved != -1, slot);
        if (resolved != previous && resolved != -1) {
            Engine.setSlotValue(resolved, bar.slots[index]);
        }
    }

    public static boolean isInProgress(Sequence sequence) {
        int position = sequence.schedule.position;
        return containsNode(sequence.node, Engine.state.screen.registry) && position > 0 && position < sequence.length;
    }

    public static Definition findDefinition(short id, Catalog catalog) {
        for (int i = 0; i < catalog.entries.size; i++) {
            Definition definition = (Definition) elementAt(i, catalog.entries);
            if (id == definition.id) {
                return definition;
            }
        }
        return null;
    }

    public static void removeObject(MapObject object, ObjectSet set) {
        Cursor cursor;
        (cursor = set.cursor).current = null;
        cursor.pending = cursor.list.head;
        while (hasNext(set.cursor)) {
            if (object == Engine.next(set.cursor)) {
                Cursor found = set.cursor;
                removeNode(found.current, found.list);
                break;
            }
        }
    }

    private static void bindDialog(Dialog dialog) {
        Engine.initDialog(dialog);
        Group group;
        dialog.panel = (Panel) childById(1, group = dialog.frame.group);
        dialog.content = (Container) childById(6, group);
        dialog.scroller.source = dialog.viewModel;
        dialog.scroller.view = dialog.content;
    }

    private static void startTutorial(Entity entity) {
        Tutorial tutorial;
        if ((tutorial = ((Panel) Engine.state.screen).scene.level.progress.tutorial).stage == 0) {
            tutorial.stage = 1;
            Engine.showHint((byte) 1, entity.info.hint);
        }
    }

    public static void moveBetween(Widget from, Widget to, int steps) {
        if (from == to) {
            return;
        }
        int remaining = steps;
        Widget shown = null;
        if (steps <= 0) {
            Engine.setVisible(false, from);
            from = from.parent;
            remaining = steps + 1;
            if (from == to) {
                Engine.setVisible(true, to);
            }
        }
        if (steps >= 0) {
            shown = to;
            to = to.parent;
            remaining--;
        }
        moveBetween(from, to, remaining);
        if (shown != null) {
            Engine.setVisible(true, shown);
        }
    }

    public static void ensureLength(int length, TextBuffer text) {
        if (length + 1 > text.chars.length) {
            short[] old = text.chars;
            text.chars = new short[(length + 1 >> 4) + 1 << 4];
            short[] grown = text.chars;
            int i = 0;
            // copies up to and including the terminating zero
            while (true) {
                short c;
                grown[i] = c = old[i];
                if (c == 0) {
                    return;
                }
                i++;
            }
        }
    }

    public static Zone createZone(byte kind, byte subKind, int x, int y, int width, int height, ZoneFactory factory) {
        Zone zone;
        if ((zone = factory.create(describeZone(kind, subKind, x, y, width, height, factory), false)) != null) {
            attachZone(null, zone);
        }
        return zone;
    }

    public static boolean isRelevant(Mission mission) {
        return mission.status != 9 || isComplete(mission);
    }

    private static boolean isOccupied() {
        return Engine.isBusy(((Panel) Engine.state.screen).scene.level) || isRelevant(currentMission());
    }

    public static Widget topVisibleChild(Panel panel) {
        Widget[] children = panel.children;
        for (int i = panel.childCount - 1; i >= 0; i--) {
            if (children[i].isVisible() && Engine.isWithin(children[i].parent, panel.frame)) {
                return children[i];
            }
        }
        return panel.children[panel.childCount - 1];
    }

    private static void updateTargetState(GameState state) {
        Target target;
        if (Engine.isEnemyTarget(target = state.menu.target)) {
            target.state = 3;
            return;
        }
        if (Engine.isAllyTarget(target)) {
            target.state = 5;
            return;
        }
        target.state = 4;
    }

    public static void removeChild(Widget child, Container container) {
        Widget next = child.nextSibling;
        Widget previous = null;
        for (Widget node = container.firstChild; node != null && child != node; node = node.nextSibling) {
            previous = node;
        }
        Widget before = previous;
        if (next == null) {
            container.lastChild = previous;
        }
        if (before != null) {
            before.nextSibling = next;
        } else {
            container.firstChild = next;
        }
        child.nextSibling = null;
        release(child);
    }

    public static void restart(int position, Sequence sequence) {
        Schedule schedule;
        (schedule = sequence.schedule).position = 0;
        schedule.running = true;
        if (position != -1) {
            schedule.position = position;
        }
        removeNode(sequence.node, Engine.state.screen.registry);
    }

    public static int scoreAt(int x, int y, Board board) {
        Evaluator evaluator = board.evaluator;
        Zone zone;
        int category;
        int heading;
        if ((zone = zoneAt(x, y, evaluator.zones)) != null) {
            int owned;
            if (zone.faction == 0) {
                owned = 0;
            } else {
                owned = 1;
            }
            category = owned;
            heading = Engine.headingOf(zone);
        } else {
            category = 2;
            heading = 180;
        }
        return evaluator.score((byte) category, x, y, heading, zone);
    }

    private static void clearLink(Node node) {
        ((Panel) Engine.state.screen).scene.level.linking = false;
        if (node.linked != null) {
            Node linked;
            (linked = node.linked).backLink = null;
            if (linked.effect != null) {
                release(linked.effect);
                linked.effect = null;
            }
            node.linked = null;
        }
    }

    public static boolean isSpecialEnabled(Entity entity) {
        if (entity.type == 7) {
            return ((Panel) Engine.state.screen).scene.level.options.autoMode;
        }
        return false;
    }

    public static void drawRect(short x, short y, short width, short height, RenderTarget target) {
        drawRectAt((short) (x + target.offsetX), (short) (y + target.offsetY), width, height, target);
    }

    public static void setAlpha(short alpha, Layer layer) {
        if (alpha > 255) {
            alpha = 255;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        layer.alpha = alpha;
        layer.targetAlpha = layer.alpha;
        for (int i = 0; i <= 0; i++) {
            invalidate(layer.parts[0].handle);
        }
    }

    public static boolean textEquals(TextBuffer first, TextBuffer second) {
        int length = lengthOf(second.chars);
        if (lengthOf(first.chars) != length) {
            return false;
        }
        short[] chars = first.chars;
        for (int i = 0; i < length; i++) {
            if (second.chars[i] != chars[i]) {
                return false;
            }
        }
        return true;
    }

    public static void commitSelection(Menu menu) {
        int index;
        int value = menu.items[index = menu.cursor.index].value;
        menu.selections[index] = value;
    }

    public static int priceOf(Building building) {
        return Engine.evaluate(building.kind, 17, false, false, Engine.state.screen.world.city.economy.ledger);
    }

    // Linear congruential generator on the shared seed; the short form yields 15 bits.
    public static int nextRandom(boolean shortRange) {
        int seed = Engine.state.seed;
        int result;
        if (!shortRange) {
            simcitydeluxe state = Engine.state;
            long next = seed * 214013L + 2531011L;
            result = (int) (next >> 32) & 0x7fffffff;
            state.seed = (int) next;
        } else {
            simcitydeluxe state = Engine.state;
            int next = seed * 214013 + 2531011;
            result = next >> 16 & 0x7fff;
            state.seed = next;
        }
        return result;
    }

    public static int heightOf(Button button) {
        switch (button.style) {
            case 1:
                return button.customHeight;
            case 2:
                return 74;
            case 6:
                return 80;
            default:
                return 66;
        }
    }

    public static void closeToggle(Entity entity) {
        Toggle toggle;
        if ((toggle = entity.toggle).button.indicator.isVisible()) {
            Engine.setActive(false, toggle.button.indicator);
            refreshPanel(toggle.panel);
        }
    }

    public static void submit(Entity entity, Handler handler) {
        if (!handler.locked) {
            if (!Engine.isDeferred(handler)) {
                dispatch(entity, handler.mode, handler);
                return;
            }
            handler.pending = entity;
        }
    }

    public static boolean rectsOverlap(final short x1, final short y1, final short width1, final short height1,
                                       final short x2, final short y2, final short width2, final short height2)
    {
        return (x2 + width2 > x1 && y2 + height2 > y1 && x1 + width1 > x2 && y1 + height1 > y2);
    }

    public static void checkStartTimer(final simcitydeluxe game)
    {
        long now = System.currentTimeMillis();
        if (game.pausedAt == -1L)
        {
            game.pausedAt = now;
        }

        if (!game.restartPending && !game.repaintRequested && !game.initialized && !game.quitting)
        {
            GameEngine.changeState((short) 5, game);
        }
    }

    public static boolean hasTileFlag(final int tile, final Game game)
    {
        return (game.entries.data[(tile << 2) + 2] != 0);
    }

    public static boolean isChildOpen(final Panel3 panel)
    {
        return (panel.child != null &&
            panel.child.isOpen() &&
            !panel.child.isClosing());
    }

    public static void syncGroupState(final boolean force, final MenuScreen screen)
    {
        if (!force && isSessionActive(getSession()))
        {
            resumeGroup(screen.panel);
            return;
        }
        final MenuPanel panel = screen.panel;
        if (panel.group != null)
        {
            final Group group = panel.group;
            group.startTime = 0;
            group.paused = true;
        }
    }

    public static boolean inBounds(final int x, final int y, final int centerX, final int centerY, final int radiusSquared)
    {
        // Both sides are always evaluated
        return GameEngine.isOnMap(x, y) & GameEngine.power(x - centerX, 2) + GameEngine.power(y - centerY, 2) < radiusSquared;
    }

    public static short randomNear(final int center, final int min, final int max)
    {
        final int low = center - 3;
        final int high = center + 3;
        int from = min;
        if (low > min)
        {
            from = low;
        }
        int to = max;
        if (high < max)
        {
            to = high;
        }
        return (short) GameEngine.random(from, to);
    }

    // Exact match wins; otherwise the last code with the same low 12 bits, or 1
    private static short matchTileCode(final short code)
    {
        short match = 1;
        for (int i = 0; i < 6; i++)
        {
            if (code == GameEngine.tileCodes[i])
            {
                return GameEngine.tileCodes[i];
            }
            if ((code & 0xfff) == (GameEngine.tileCodes[i] & 0xfff))
            {
                match = GameEngine.tileCodes[i];
            }
        }
        return match;
    }

    public static boolean isSlotReady(final Slot slot)
    {
        return slot.item != null && isAvailable(slot.item) && slot.extra != null && slot.extra.isValid();
    }

    public static int getSectorValue(final byte kind, final Map map)
    {
        final Deck sector = map.decks[kind];
        final int count = sector.count;
        int total = 0;
        for (int i = 0; i < count; ++i)
        {
            total += GameEngine.scoreFor(kind, (Player2) elementAt(i, sector));
        }
        return total;
    }

    public static short getActorHeight(final Actor actor)
    {
        if (actor.type == 1)
        {
            int height;
            if (actor.variant == 0)
            {
                height = 150;
            }
            else
            {
                height = 165;
            }
            return (short) height;
        }
        return 165;
    }

    private static void clearActor(final Actor actor)
    {
        actor.target = null;
        if (actor.attachment != null)
        {
            actor.attachment.setHandler((Handler) null);
            actor.attachment = null;
        }
        if (actor.frontPart != null)
        {
            release(actor.frontPart);
            actor.frontPart = null;
        }
        if (actor.rearPart != null)
        {
            release(actor.rearPart);
            actor.rearPart = null;
        }
        resetActor(actor);
    }

    public static int getRemaining(final Clock clock)
    {
        int index = clock.index;
        if (index != 0)
        {
            --index;
        }
        return GameEngine.monthOf(GameEngine.instance.screen.world.city.weather.rainfall) - index;
    }

    public static boolean isChannelFree(final byte channel, final ChannelData channels)
    {
        return GameEngine.isChannelMode() && !(channels.selected != channel && channels.enabled[channel]);
    }

    public static void showBudgetAmount(final int amount)
    {
        if (GameEngine.instance.screen.world.budgetBar.enabled)
        {
            GameEngine.showAmount(amount, GameEngine.instance.screen.world.budgetBar);
        }
    }

    public static TextBuffer toText(final String text)
    {
        final char[] source = text.toCharArray();
        final short[] chars = new short[source.length + 1];
        for (int i = 0; i < source.length; ++i)
        {
            chars[i] = (short) source[i];
        }
        chars[chars.length - 1] = 0;
        return new TextBuffer(chars);
    }

    public static boolean isPanelIdle(final Panel3 panel)
    {
        return panel.mode == 0 || GameEngine.isActive(getSession().status);
    }

    public static void removeLink(final Link link, final Group group)
    {
        final int index = group.items.indexOf(link);
        if (index >= 0)
        {
            group.items.setElementAt(null, index);
            group.dirty = true;
        }
    }

    private static void ensureCapacity(final Queue queue, final int count)
    {
        final int minimum = minimumOf(queue);
        int capacity = count * 3;
        if (minimum > capacity)
        {
            capacity = minimum;
        }
        resize(capacity, queue);
        queue.capacity = capacity;
    }

    public static void assignTarget(final BaseTask baseTask)
    {
        final short column = GameEngine.getColumn(baseTask);
        final short row = getRow(baseTask);
        byte layer;
        if (baseTask.target == null)
        {
            layer = baseTask.layer;
        }
        else
        {
            layer = baseTask.target.layer;
        }
        // High 16 bits and low 16 bits hold the two target coordinates
        final int packed = findTarget(layer, (int) column, (int) row);
        baseTask.target = new TaskTarget((short) (packed >> 16), (short) packed, layer);
    }

    public static int getTileBaseHeight(final int count, final int base, final Slot slot)
    {
        int height = base;
        for (int i = 0; i < count; ++i)
        {
            height += slot.cells[i].width;
        }
        return height;
    }

    public static boolean isActive(final Block block)
    {
        int tile = 0;
        for (int i = 0; i < block.columns; ++i)
        {
            for (int j = 0; j < block.rows; ++j)
            {
                if (!isTileReady(tile++, block.tiles))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static short random(final short min, final short max, final Chance chance)
    {
        if (max == min)
        {
            return min;
        }
        // Linear congruential step, then a value in [min, max]
        chance.seed = chance.seed * 214013 + 2531011;
        return (short) (min + ((chance.seed >> 16 & 0x7FFF) % (max - min + 1)));
    }

    public static void initScoreEntry(final int id, final int[] values, final ScoreEntry entry)
    {
        entry.id = id;
        entry.values = new int[4];
        entry.count = 4;
        for (int i = 0; i < 4; i++)
        {
            entry.values[i] = values[i];
        }
    }

    private static void addEntity(final Entity entity, final Site site)
    {
        final EntityList list = site.entities;
        if (list.first == null)
        {
            list.first = entity;
            list.last = entity;
        }
        else
        {
            entity.next = list.last;
            list.last = entity;
        }
        list.count++;
    }

    public static void exitGame(final simcitydeluxe game)
    {
        game.quitting = true;
        GameEngine.releaseResource(GameEngine.resource);
        GameEngine.dispose(GameEngine.getStorage());
        System.gc();
        if (game.openUrlOnExit)
        {
            try
            {
                ((MIDlet) game).platformRequest(game.exitUrl);
            }
            catch (Exception e)
            {
            }
        }
        ((MIDlet) game).notifyDestroyed();
    }

    // Copies up to length chars, stopping after a terminating zero
    public static void copyText(final short[] target, final short[] source, final int targetOffset, final int sourceOffset, final int length)
    {
        for (int i = 0; i < length; i++)
        {
            target[targetOffset + i] = source[sourceOffset + i];
            if (source[sourceOffset + i] == 0)
            {
                break;
            }
        }
    }

    public static void clearInventory(final Inventory inventory)
    {
        for (int i = 0; i < inventory.items.length; i++)
        {
            inventory.items[i] = 0;
        }
        for (int i = 0; i < inventory.counts.length; i++)
        {
            inventory.counts[i] = 0;
        }
    }

    public static boolean contains(final int x, final int y, final Region region)
    {
        final int size = region.size();
        return x > region.x - size && x <= region.x && y > region.y - size && y <= region.y;
    }

    public static void centerIn(final short x, final short y, final short width, final short height, final Drawable drawable)
    {
        drawable.x = (short) (x + (width - drawable.width >> 1));
        drawable.y = (short) (y + (height - drawable.height >> 1));
    }

    public static void resumeGroup(final MenuPanel panel)
    {
        if (panel.group != null)
        {
            panel.group.startTime = getSession().clock.time;
            panel.group.paused = false;
            panel.group.restart(0, 0);
        }
    }

    public static void closeContext(final boolean refresh, final DrawContext context)
    {
        if (!context.closed)
        {
            context.closed = true;
            updateToolbar(refresh, (byte) -1);
            if (refresh)
            {
                context.panel.assignHandler((Handler) null);
                GameEngine.closeContext(context);
            }
        }
    }

    public static boolean isParentActive(final Clock clock)
    {
        if (clock.parent != null)
        {
            final Clock parent = clock.parent;
            if (parent.owner != null && GameEngine.isRunning(parent.owner))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSelection(final ChannelData channelData)
    {
        byte selected;
        if (GameEngine.isChannelMode())
        {
            selected = channelData.selected;
        }
        else
        {
            selected = 9;
        }
        return selected != 9;
    }

    public static void setVersion(final int version, final Archive archive)
    {
        archive.header.version = (short) version;
        GameEngine.setModified(version != 0, archive);
    }

    public static void closeOverlay(final Entity entity)
    {
        if (GameEngine.isOpen(entity.overlay))
        {
            entity.overlay.close();
            GameEngine.setVisible(true, entity.overlayLabel);
            GameEngine.setVisible(true, entity.overlayIcon);
        }
    }

    public static int write(final byte[] data, final int length, final Stream stream)
    {
        System.arraycopy(data, 0, stream.buffer, stream.position, length);
        stream.position += length;
        if (stream.position > stream.length)
        {
            stream.length = stream.position;
            stream.limit = stream.position;
        }
        return length;
    }

    public static void showPopupAmount(final int amount)
    {
        if (getPopup().visible)
        {
            GameEngine.displayAmount(amount, getPopup());
        }
    }

    public static boolean isRoadInDirection(final byte direction, final short x, final short y)
    {
        switch (direction)
        {
            case 0:
            {
                return isRoadAt(x - 1, y);
            }
            case 1:
            {
                return isRoadAt(x, y + 1);
            }
            case 2:
            {
                return isRoadAt(x + 1, y);
            }
            case 3:
            {
                return isRoadAt(x, y - 1);
            }
            default:
            {
                return false;
            }
        }
    }

    // Each entry takes four ints
    public static byte entryType(final int index, final Game game)
    {
        return (byte) game.entries.data[(index << 2) + 3];
    }

    public static short entryValue(final int index, final Game game)
    {
        return (short) game.entries.data[(index << 2) + 1];
    }

    public static boolean containsItem(final byte item, final Inventory inventory)
    {
        final byte[] items = inventory.items;
        for (int i = 0; i < 42; i++)
        {
            if (items[i] == item)
            {
                return true;
            }
        }
        return false;
    }

    public static void drawDialogFrame(final RenderState renderState, final byte frame, final int x, final int y, final byte transform, final Dialog2 dialog)
    {
        if (x > -6 && x < 240 && y > -4 && y < 320)
        {
            GameEngine.drawFrame(transform, renderState, (short) x, (short) y, (short) 255, dialog.frames[frame]);
        }
    }

    public static boolean isRoadAt(final int x, final int y)
    {
        final Game game = currentGame();
        return GameEngine.isOnMap(x, y) && GameEngine.isRoadTile(GameEngine.tileAt(x, y, game));
    }

    public static boolean isZoneType(final byte type)
    {
        return (type >= 5 && type <= 12 || type >= 13 && type <= 14) && type != 9;
    }

    public static Player2 playerAt(final int x, final int y, final Block block)
    {
        Region region;
        Player2 player;
        if (!GameEngine.isBlocked(x, y, block)
            && (region = GameEngine.regionAt(x, y, block.map)) != null
            && region.isPlayer()
            && isEligible(player = (Player2) region))
        {
            return player;
        }
        return null;
    }

    public static void loadSeed(final Stream stream, final Block block)
    {
        if (stream != null)
        {
            block.storedValue = readInt(stream);
        }
        else
        {
            block.seed = GameEngine.random(0, 100);
        }
        block.chance.seed = block.seed;
    }

    public static void updateLedger(final boolean add, final Player2 player)
    {
        int cost = GameEngine.costOf(player);
        if (!add)
        {
            cost = -cost;
        }
        final Ledger ledger = GameEngine.instance.screen.world.city.economy.ledger;
        addToLedger(cost, categoryOf(player), ledger);
    }

    public static int rotateCoordinate(final byte rotation, final int offset, final int position)
    {
        int result = 0;
        switch (rotation)
        {
            case 0:
                result = offset + position;
                break;
            case 1:
                result = 168 - offset + position;
                break;
            case 2:
                result = offset + 42 - position;
                break;
            case 3:
                result = 168 - offset + 42 - position;
                break;
            default:
                break;
        }
        return result;
    }

    public static boolean hasReadyContent(final View view)
    {
        return view.panel != null && view.panel.content != null && isAvailable(view.panel.content);
    }

    public static int getAwardCounterValue(final Clock clock)
    {
        int min;
        if (GameEngine.isExtended(clock))
        {
            min = 40;
        }
        else
        {
            min = 27;
        }
        return GameEngine.offsetFor(min, clock);
    }

    public static int getScrollSpeed(final Clock clock)
    {
        int base;
        if (GameEngine.isExtended(clock))
        {
            base = 42;
        }
        else
        {
            base = 29;
        }
        return GameEngine.offsetFor(base, clock);
    }

    public static Stream openStream(final int index, final int limit, final Archive archive)
    {
        final Stream stream = archive.streams[index];
        stream.limit = limit;
        stream.position = 0;
        return stream;
    }

    public static void placeEntity(final int x, final int y, final int z, final Entity entity)
    {
        GameEngine.moveTo(x, y, entity);
        entity.timeout = 3000;
        entity.flags |= 1;
    }

    public static boolean isInCenter(final int x, final int y)
    {
        return x < 168 && x >= 84 && y < 126 && y >= 42;
    }

    public static void setGaugeValue(final int index, final int value, final Dashboard dashboard)
    {
        dashboard.gauges[index + 3 - 5].meter.setValue(value);
        dashboard.values[index] = value;
    }

    public static void updateWidgets(final int value, final Layer layer)
    {
        for (int i = 0; i < layer.items.size; i++)
        {
            ((Widget) elementAt(i, layer.items)).update(value);
        }
    }

    public static TextBuffer getText(final TextBank bank, final byte group, final int index)
    {
        return (TextBuffer) elementAt(index + group * 3, bank.entries);
    }

    public static void resetBar(final Bar bar)
    {
        final int level = bar.level;
        final Bar budgetBar = GameEngine.instance.screen.world.budgetBar;
        int i = level;
        showLevel(level, budgetBar);
        bar.timer = 25000;
    }

    public static void placeAtBounds(final short[] bounds, final Drawable drawable)
    {
        placeAt(bounds[0], bounds[1], bounds[2], bounds[3], drawable);
    }

    private static boolean isZoneActor(final Actor actor)
    {
        final short type = actor.type;
        if (type != 0 && type != 8)
        {
            return isZoneType(actor.zone);
        }
        return true;
    }

    public static short[] toBounds(final short x, final short y, final short width, final short height)
    {
        final short[] bounds = new short[4];
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = width;
        bounds[3] = height;
        return bounds;
    }

    public static void writeShort(final short value, final Stream stream)
    {
        writeByte((byte) (value >> 8), stream);
        writeByte((byte) value, stream);
    }

    public static void render(final RenderState renderState)
    {
        if (renderState.visibility == 0)
        {
            return;
        }
        GameEngine.drawRect(renderState.left, renderState.top, renderState.right, renderState.bottom, renderState);
    }

    public static void setPopupVisible(final boolean visible, final Popup popup)
    {
        GameEngine.setVisible(visible, popup.buttons[0]);
        GameEngine.setVisible(visible, popup.buttons[1]);
        final Backdrop background = popup.background;
        GameEngine.setVisible(!visible, background);
    }

    public static boolean hasStructureAt(final int x, final int y, final Game game)
    {
        return GameEngine.isOnMap(x, y) && GameEngine.hasStructure(GameEngine.tileAt(x, y, game) & 0xFF00);
    }

    public static void setToolValue(final int value, final Settings settings)
    {
        settings.entries[3].value = value;
    }

    public static void refreshWidgets(final Layer layer)
    {
        for (int i = 0; i < layer.items.size; i++)
        {
            ((Widget) elementAt(i, layer.items)).refresh();
        }
    }

    public static byte getCitySize()
    {
        final int sectorValue;
        if ((sectorValue = getSectorValue((byte) 0, GameEngine.getCity().map)) >= 350000)
        {
            return 2;
        }
        if (sectorValue >= 100000)
        {
            return 1;
        }
        return 0;
    }

    private static void fillRanges(final short[] target, final int fromX, final int fromY, final int toX, final int toY)
    {
        final int[] from = new int[2];
        final int[] to = new int[2];
        from[0] = fromX;
        to[0] = toX;
        from[1] = fromY;
        to[1] = toY;
        GameEngine.fillRange(0, 0, from, target);
        GameEngine.fillRange(1, 200, to, target);
    }

    public static void hideViewModel(final ViewModel viewModel)
    {
        for (int i = 0; i < 3; ++i)
        {
            GameEngine.setVisible(false, viewModel.labels[i]);
            GameEngine.setVisible(false, viewModel.icons[i]);
        }
        GameEngine.setVisible(false, viewModel.title);
    }

    public static int zoneMask(final byte type)
    {
        switch (type)
        {
            case 0:
                return 256;
            case 1:
                return 512;
            case 2:
            case 3:
            case 4:
                return -1;
            case 5:
                return 1;
            case 6:
                return 2;
            case 7:
                return 4;
            case 8:
                return 8;
            case 9:
                return 16;
            case 10:
                return 32;
            case 11:
                return 64;
            case 12:
                return 128;
            default:
                return -1;
        }
    }

    private static int archiveSize(final Archive archive)
    {
        int size = 8;
        for (int i = 0; i < archive.streamCount; i++)
        {
            size += 4 + archive.streams[i].length;
        }
        return size;
    }

    public static View activeView(final Entity entity)
    {
        if (entity.mode == 4)
        {
            return entity.secondaryView;
        }
        return entity.primaryView;
    }

    public static void clearScenario(final Scenario scenario)
    {
        if (scenario.game != null)
        {
            final Game game = scenario.game;
            for (int i = 0; i < game.cells.length; i++)
            {
                game.cells[i] = 0;
            }
            scenario.game = null;
        }
    }

    public static void resetGame(final Game game)
    {
        while (entryCount(game) > 0)
        {
            game.pop();
        }
        game.dirty = false;
        game.entries.size = 0;
    }

    public static int capacityOf(final Structure structure)
    {
        if (structure.scaled)
        {
            return structure.factor * ((GameEngine.tileFlags((Tile) structure) & 0x1e00) >> 9);
        }
        return structure.factor << 2;
    }

    public static void markCell(final int x, final int y, final Grid grid)
    {
        final Cell cell = cellAt(x, y, grid);
        if (cell.count == 0)
        {
            cell.count++;
        }
    }

    public static boolean containsLink(final Link link, final Group group)
    {
        return group.items.indexOf(link) >= 0;
    }

    public static byte buildingCount(final byte type, final Stats stats)
    {
        return (byte) GameEngine.countBuildings(type, 0, false, false, stats);
    }

    public static int playerBuildingCount(final Player2 player)
    {
        return GameEngine.countBuildings(player.category, 2, false, false, player.stats);
    }

    public static boolean isFull(final Palette palette)
    {
        return palette.source.data.length >> 3 == 4;
    }

    private static boolean isBlockingAt(final int x, final int y, final Map map)
    {
        final Region region = GameEngine.regionAt(x, y, map);
        return region != null && region.isBlocking();
    }

    public static TextBuffer getDescription(final int index)
    {
        final TextBank bank = loadTextBank(-2144927686);
        final TextBuffer text = (TextBuffer) elementAt(17 + (index << 1) + 1, bank.entries);
        releaseTextBank(bank);
        return text;
    }

    private static void updateToolbar(final boolean refresh, final byte tool)
    {
        final Settings settings = GameEngine.instance.screen.world.settings;
        selectTool(1, tool, settings);
        if (refresh)
        {
            refreshTool(1, settings);
        }
    }

    public static void showText(final int textId, final ViewModel viewModel)
    {
        final TextView view = viewModel.textView;
        final TextBuffer text = GameEngine.loadText(textId, true);
        GameEngine.applyFont(viewModel.font, text);
        view.setText(text);
        GameEngine.setVisible(true, view);
    }

    public static boolean isJobPending(final Job job)
    {
        return job.task != null && !isAvailable(job.task);
    }

    public static void markParentDone(final Clock clock)
    {
        clock.states[clock.parent.index] = 2;
        clock.selection = -1;
    }

    public static void resetChannels(final ChannelData channelData)
    {
        for (int i = 0; i < channelData.enabled.length; i++)
        {
            channelData.enabled[i] = false;
        }
        channelData.selected = 9;
        channelData.page = 1;
    }

    private static void closeStreams(final Archive archive)
    {
        for (int i = 0; i < archive.streamCount; i++)
        {
            GameEngine.setActive(false, archive.streams[i]);
        }
    }

    public static void selectFirstHandler(final Entity entity)
    {
        final HandlerList handlers = entity.handlers;
        entity.handler = (Handler) elementAt(0, handlers);
        handlers.state = 3;
    }

    public static void writeBoolean(final boolean value, final Stream stream)
    {
        if (value)
        {
            writeByte((byte) 1, stream);
            return;
        }
        writeByte((byte) 0, stream);
    }

    public static boolean isAvailable(final Site site)
    {
        return !((site.status != 1 && (site.status != 0 || site.busy)) || site.locked);
    }

    public static int entryCount(final Game game)
    {
        return game.entries.size / 4;
    }

    public static boolean isZoneToolSelected()
    {
        return isZoneType(GameEngine.instance.screen.world.city.cursor.tool.type);
    }

    public static final Thread[] threadSlots = new Thread[8];

    public static int threadSlot(Thread thread) {
        synchronized (threadSlots) {
            int free = -1;
            for (int i = 0; i < threadSlots.length; i++) {
                if (threadSlots[i] == thread) {
                    return i;
                }
                if (free < 0 && (threadSlots[i] == null || !threadSlots[i].isAlive())) {
                    free = i;
                }
            }
            if (free < 0) {
                free = 0;
            }
            threadSlots[free] = thread;
            return free;
        }
    }

    public static int power(int col, int row) {
        return (col - row) * 14;
    }

    public static int getDistance(int x0, int y0, int x1, int y1) {
        int dx = x0 - x1;
        int dy = y0 - y1;
        return dx * dx + dy * dy;
    }

    public static Canvas2 currentCanvas() {
        return CityEngine.game.currentScreen.session.canvas;
    }

    public static Game currentGrid() {
        return CityEngine.game.currentScreen.session.player.camera.map.game;
    }

    public static Selection currentSelection() {
        return CityEngine.game.currentScreen.session.core.state.selection;
    }

    public static Popup getPopup() {
        return CityEngine.game.currentScreen.session.popup;
    }

    public static PlayerInfo getProfile() {
        return ((StackWidget) Engine.display.content).session.chat.profile;
    }

    public static boolean isOverlayOpen() {
        return getPopup() != null && getPopup().visible;
    }

    public static boolean hasNext(AgentList list) {
        return list.cursor != null;
    }

    public static boolean hasNext(Cursor cursor) {
        return cursor.pending != null;
    }

    public static boolean hasNext(Stack stack) {
        return stack.next != null;
    }

    public static boolean isDragged(AgentEntity agent) {
        return agent.dragged;
    }

    public static boolean isRemote(Player2 player) {
        return player.slot != null;
    }

    public static boolean isEligible(Player2 player) {
        return player.isPlaced() && player.state != 10 && player.state != 11;
    }

    public static boolean canEnter(byte state, Selection selection) {
        return selection.state != state && selection.state != 9;
    }

    public static boolean canEnter(int x, int y, byte dir, boolean force, WorldMap map) {
        if (x <= 0 || y <= 0 || x >= map.width || y >= map.height) {
            return false;
        }
        return isPathClear(x, y, (byte) 0, force, Ui.getState());
    }

    public static int contentWidth(Board board) {
        int width = 0;
        for (Drawable child = board.viewport.childFirst; child != null; child = child.next) {
            width = Math.max(width, child.x + child.width);
        }
        return width;
    }

    public static void drawRegion(int event, int value, Board board) {
        CityEngine.dispatchEvent(board, event, value, board);
    }

    public static Object findChild(int index, NodeList root) {
        ListNode node = root.first;
        while (node != null && index-- > 0) {
            node = node.next;
        }
        return node == null ? null : node.value;
    }

    public static int getCountFor(int mask, Clock clock) {
        int count = 0;
        for (int i = 0; i < clock.counts.length; i++) {
            if ((mask & 1 << i) != 0) {
                count += clock.counts[i];
            }
        }
        return count;
    }

    public static void attachState(short width, short height, Drawable drawable) {
        setSize(width, height, drawable);
    }

    public static TextBuffer loadEntry(Chunk chunk, byte id, int field) {
        return (TextBuffer) loadChild(id * 3 + field, chunk.buffer);
    }

    public static TextBank loadTextBank(int id) {
        return new TextBank(loadChunk(id));
    }

    public static void flushBuffer(RenderState state) {
        if (state.pending > 0) {
            state.pending = 0;
            state.dirty = true;
        }
    }

    public static void prepareSink(Sink sink) {
        try {
            javax.microedition.media.Player player = sink.target.player;
            if (player.getState() < javax.microedition.media.Player.PREFETCHED) {
                player.prefetch();
            }
        } catch (Exception e) {
            sink.pending = true;
        }
    }

    public static void releaseTile(Chunk tile) {
        releaseChunk(tile);
    }

    public static void resetScroll(Animation animation) {
        animation.scrollPos = 0;
        animation.scrolling = false;
    }

    public static void resetSlots(SlotPanel slots) {
        slots.slot = null;
        for (int i = 0; i < slots.icons.length; i++) {
            if (slots.icons[i] != null) {
                slots.icons[i].setHidden(true);
            }
        }
    }

    public static void resetStatTable(StatTable table) {
        for (int i = 0; i < table.primary.length; i++) {
            table.primary[i] = 0;
        }
        for (int i = 0; i < table.secondary.length; i++) {
            table.secondary[i] = 0;
        }
    }

    public static void selectTool(int group, byte tool, Settings settings) {
        settings.tools[group] = tool;
        settings.pending = true;
    }

    public static int selectionCount(TileLayer layer) {
        return layer.selection == null ? 0 : layer.selection.count;
    }

    public static void setTileAt(short x, short y, ViewModel model) {
        setPosition(x, y, model);
    }

    public static void showChat(ChatData data) {
        data.visible = true;
    }

    public static void showLevel(int level, Bar bar) {
        bar.level = level;
        bar.enabled = true;
    }

    public static void toggleSidebar(boolean close, boolean animate, StateView view) {
        CityEngine.setOpen(!close, animate, view.sidebar.items);
        if (close) {
            // closing the city's options resumes the paused clock
            Ui.resumeGame(view);
        }
    }

    public static void updateLabels(StateView view) {
        view.layout.visible = false;
        Core.invalidate(view);
    }

    public static void activatePanel(boolean active, int phase, Panel3 panel) {
        panel.active = active;
        panel.phase = phase;
    }

    public static void attachTask(int slot, StateView task) {
        task.slot = slot;
        task.attached = true;
    }

    public static void attachToSection(Magic magic, Section section) {
        magic.section = section;
        section.count++;
    }

    public static void applyResource(Canvas2 canvas, byte id, byte attribute, ViewModel model) {
        model.count = CityEngine.getAttribute(id, attribute, false, false, canvas);
        CityEngine.refreshModel(model);
    }

    public static void appendToList(StateView view, Grid2 grid) {
        if (!grid.views.contains(view)) {
            grid.views.addElement(view);
        }
    }

    public static void applyState(Widget widget, int state) {
        widget.pressed = (state & 1) != 0;
        widget.hidden = (state & 2) != 0;
        widget.active = (state & 4) != 0;
        widget.dirty = true;
    }

    public static void attachToLayer(Magic magic, Layer layer) {
        insertIntoQueue(magic, layer.items);
    }

    public static void checkThreshold(int delta, Trigger trigger) {
        Meter counter = trigger.counter;
        if (delta != -1) {
            counter.value += delta;
        }
        counter.active = counter.limit < 0 || counter.value < counter.limit;
    }

    public static Widget childAt(int index, Panel panel) {
        return panel.children[index];
    }

    public static short childCount(ClippedNode node) {
        short count = 0;
        for (Drawable d = node.childFirst; d != null; d = d.next) {
            count++;
        }
        return count;
    }

    public static void clearEntries(EntryBundle bundle) {
        for (int i = 0; i < bundle.count; i++) {
            java.util.Arrays.fill(bundle.entries[i].buffer, (byte) 0);
            bundle.entries[i].active = false;
        }
    }

    public static void clearGrid() {
        clearGrid(CityEngine.context.current.core.sideGrid.slots[0]);
    }

    public static void clearGrid(Grid2 grid) {
        grid.mode = 0;
        grid.frozen = false;
        grid.locked = false;
        grid.target = null;
        grid.views.removeAllElements();
    }

    public static void clearTile(int col, int row, TileGrid grid) {
        int bit = row * 252 + col;
        grid.flags[bit >> 5] &= ~(1 << (bit & 31));
        grid.dirty = true;
    }

    public static int computeWeight(byte kind, int total) {
        return total * (kind + 1) / 16;
    }

    public static Game currentGame() {
        return CityEngine.context.current.session.scenario.game;
    }

    public static void detachElement(QueueElement element) {
        if (element.list != null) {
            element.list.removeElement(element);
            element.list = null;
        }
        element.state = 0;
    }

    // the typed code times out: entry starts over
    public static void dispose(TaskHandler handler) {
        resetHandler(handler);
    }

    public static void drawClipped(short x, short y, Unit unit) {
        drawAtOffset(x, y, unit.position.left, unit.position.top, unit);
    }

    public static void fillClipped(short x0, short y0, short x1, short y1, short r, short g, short b, RenderState state) {
        int left = Math.max(x0, state.cursorX);
        int top = Math.max(y0, state.cursorY);
        int right = Math.min(x1, state.cursorX + state.gap);
        int bottom = Math.min(y1, state.cursorY + state.maxH);
        if (right > left && bottom > top) {
            state.graphics.setColor(r, g, b);
            state.graphics.fillRect(left, top, right - left, bottom - top);
        }
    }

    public static short getClipTop(RenderState state) {
        return (short) (state.cursorY - state.rectWidth);
    }

    public static app getSettings() {
        return CityEngine.context.current.world.session;
    }

    public static Chunk getTileAt(int id) {
        return loadChunk(id);
    }

    public static void applyCellKind(int kind, Cell2 cell) {
        cell.data = cell.source.data;
        cell.flagged = kind != 0;
    }

    public static void closeDialog(Pane pane, boolean refresh, StateView view) {
        if (pane == null) {
            return;
        }
        pane.count = 0;
        Ui.setVisible(false, pane);
        if (refresh) {
            view.refresh();
        }
    }

    public static int countUnits(Region region) {
        return region == null ? 0 : region.length;
    }

    public static Effect createEffect() {
        return new Effect();
    }

    public static Attachment currentAttachment() {
        return CityEngine.game.currentScreen.session.core.attachment;
    }

    public static int[] describeZone(byte kind, byte subKind, int x, int y, int width, int height, ZoneFactory factory) {
        return new int[] {kind, subKind, x, y, width, height};
    }

    // a task the grid doesn't take itself goes to the command handler (-84: the main menu; else the view it names)
    public static boolean dispatchTask(int taskType, Grid2 grid) {
        return GameHelper.handleCommand(taskType, grid);
    }

    public static void openView(StateView view, Grid2 grid) {
        if (view == null || grid == null) {
            return;
        }
        Grid2 host = grid.parent != null ? grid.parent : grid;
        StateView previous = host.focus.view;
        if (previous == view) {
            view.refresh();
            return;
        }
        if (previous != null) {
            previous.reset();
        }
        if (view.parent == null) {
            view.parent = previous;
        }
        host.focus.view = view;
        view.prepare();
        view.layout();
        view.show();
    }

    public static Effect effectQueue() {
        return Engine.getQueue();
    }

    public static Object findNode(int id, Buffer buffer) {
        return loadObject(id, buffer);
    }

    public static void finishLayout(Board board) {
        updateScroll(board);
        markDirty(board);
    }

    public static int getIndex(Thread thread) {
        return threadSlot(thread);
    }

    public static int getLineEnd(Deck deck, int line) {
        return deck.data[line * 3];
    }

    public static byte getMagicCategory(Magic magic) {
        return CityEngine.categoryOf(magic.type);
    }

    public static Panel getPanelOf(StateView view) {
        return view.contentPanel != null ? view.contentPanel : view.layoutPanel;
    }

    public static Resources getResources() {
        return ((StackWidget) Engine.display.content).session.chat.resources;
    }

    public static int getRowCount(Cursor cursor) {
        return cursor.height;
    }

    public static Widget getStackItem(int index, StackWidget stack) {
        return CityEngine.getChild(index, stack);
    }

    public static void selectStackItem(int index, boolean notify, StackWidget stack) {
        stack.selection = index;
        if (notify) {
            CityEngine.dispatchEvent(stack, -127, index, stack);
        }
        markDirty(stack);
    }

    public static void invalidate(Widget widget) {
        widget.invalidate();
    }

    public static void setPosition(short x, short y, Widget widget) {
        Core.setPosition(x, y, widget);
    }

    public static void setSize(short width, short height, Widget widget) {
        Core.setSize(width, height, widget);
    }

    public static void resizeWidget(short width, short height, Widget widget) {
        setSize(width, height, widget);
    }

    public static void showWidget(Widget widget) {
        widget.hidden = false;
        widget.invalidate();
    }

    public static boolean isBlockedBlock(Block block) {
        return block == null || !block.active || block.cleared;
    }

    public static boolean isCollapsed(TaskHandler task) {
        return task == null || task.windowD == null || !task.windowD.ready;
    }

    public static boolean isComplete(Block block) {
        return block.cleared;
    }

    public static boolean isComplete(Mission mission) {
        return mission.completed;
    }

    public static boolean isComplete(Scenario scene) {
        return scene != null && scene.game != null;
    }

    public static boolean isEquipped(byte item, Equipment equipment) {
        for (int i = 0; i < equipment.slots.length; i++) {
            if (equipment.slots[i] == item) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFinished(Budget budget) {
        return budget.stats != null && budget.stats.nextState != 0;
    }

    public static boolean isIdle(Player2 player) {
        return player != null && player.state == 0;
    }

    public static boolean isInRange(int x, int y, Region region) {
        return contains(x, y, region);
    }

    public static boolean isMet(Request request) {
        return request != null && (request.target == null || request.target.object != null);
    }

    public static boolean isPanelReady(Panel3 panel) {
        return panel.isOpen() && !panel.isClosing();
    }

    public static boolean isReady(Attachment hand) {
        return hand != null && hand.decks[0] != null;
    }

    public static boolean isValid(int kind) {
        return kind >= 0;
    }

    public static boolean isValidCursor(int index) {
        return index >= 0;
    }

    public static int lengthOf(short[] chars) {
        int length = 0;
        while (length < chars.length && chars[length] != 0) {
            length++;
        }
        return length;
    }

    public static TextBuffer loadImage(String text) {
        return new TextBuffer(text);
    }

    public static Resources loadResource(int id) {
        return Core.openFile(id).resources;
    }

    public static Object loadResource(int index, ResourceBuffer buffer) {
        return loadObject(index, buffer);
    }

    public static Object loadResource(int index, Resources resources) {
        return Core.getResource(index, resources);
    }

    public static void readBytes(byte[] target, int offset, int length, Stream stream) {
        System.arraycopy(stream.data, stream.position, target, offset, length);
        stream.position += length;
    }

    public static void writeByte(byte value, Stream stream) {
        if (stream.position >= stream.data.length) {
            byte[] grown = new byte[stream.data.length * 2 + 16];
            System.arraycopy(stream.data, 0, grown, 0, stream.data.length);
            stream.data = stream.buffer = grown;
        }
        stream.data[stream.position++] = value;
        if (stream.position > stream.length) {
            stream.length = stream.position;
        }
    }

    public static void redrawTile(int x, int y, Grid grid) {
        int size = grid.cellSize;
        Util.addDirtyRect((x - grid.originX) * size, (y - grid.originY) * size, size, size);
        grid.generation++;
    }

    public static void releaseTextBank(TextBank bank) {
        bank.entries.removeAllElements();
    }

    public static int sampleLevel(int row, int column, Environment env) {
        return env.levels[row][column] & 0xff;
    }

    public static void selectSlot(boolean enabled, boolean notify, Slots slots) {
        slots.effect.enabled = enabled;
        CityEngine.updateEffect(notify, slots.effect);
    }

    public static void setOccupied(int x, int y, boolean occupied, TileGrid grid) {
        int bit = y * 252 + x;
        CityEngine.markCell(bit, occupied, grid.flags);
        grid.dirty = true;
    }

    public static void setRunning(boolean running) {
        CityEngine.getCachedPanel().active = running;
        CityEngine.getAudioManager().muted = !running;
        if (!running) {
            CityEngine.getAudioManager().stopAll();
        }
    }

    public static Settings settings() {
        return CityEngine.app.current.context.settings;
    }

    public static View slotFor(View view) {
        return view.panel != null ? view.panel : view;
    }

    public static void startLasso(int x, int y, Toolbox tool) {
        tool.minX = tool.maxX = (short) x;
        tool.minY = tool.maxY = (short) y;
    }

    public static int tileOffsetY(int tile, TileMap map) {
        return map.frames[(tile << 3) + 5];
    }


    public static Effect activeEffect() {
        return CityEngine.app.current.world.effect;
    }

    public static void addDirtyRect(short x, short y, short w, short h, RenderState state) {
        addRegion(x, y, w, h, state);
        state.dirty = true;
    }

    public static void addFunds(int amount, Funds funds) {
        funds.amount = amount;
    }

    public static void attachToGroup(Magic magic, Group group) {
        group.items.addElement(magic);
        group.count = group.items.size();
        group.dirty = true;
    }

    public static void cancelCommand() {
        Command command = Engine.screen.current.core.city.command;
        command.target = null;
        command.vehicle = null;
        command.plan = null;
    }

    public static int cardCount(Deck deck) {
        return deck.count;
    }

    public static Effect cardEffect(Chunk chunk, byte color, int side) {
        Effect effect = new Effect();
        effect.tiles = (TileMap) loadChild(color * 2 + side, chunk.buffer);
        effect.slot = side;
        return effect;
    }

    public static Cursor createCursor() {
        return new Cursor();
    }

    public static StateView createFallbackEntity(int taskType, Grid2 grid) {
        return createEntity2(taskType, null);
    }

    // a clip given where the drawing is translated to
    public static void drawAt(short x, short y, short w, short h, RenderState state) {
        Util.restoreClip((short) (x + state.capacity), (short) (y + state.rectWidth), w, h, state);
    }

    public static void drawAt(int x, int y, Drawable drawable) {
        drawable.x = (short) x;
        drawable.y = (short) y;
        drawable.invalidate();
    }

    public static void drawSprite(RenderState state, TileMap map, int frame, int x, int y, ClippedNode clip) {
        int base = frame << 3;
        if (map.image == null || map.frames == null || base + 5 >= map.frames.length || state.graphics == null) {
            return;
        }
        int fx = map.frames[base], fy = map.frames[base + 1], fw = map.frames[base + 2], fh = map.frames[base + 3];
        x += map.frames[base + 4];
        y += map.frames[base + 5];
        int cx = clip.x + state.capacity, cy = clip.y + state.rectWidth;
        state.graphics.setClip(cx, cy, clip.width, clip.height);
        state.graphics.clipRect(state.cursorX, state.cursorY, state.gap, state.maxH);
        state.graphics.drawRegion(map.image, fx, fy, fw, fh, 0, cx + x, cy + y, 0);
        state.graphics.setClip(state.cursorX, state.cursorY, state.gap, state.maxH);
    }

    public static Object elementAt(int index, Deck deck) {
        return index < deck.count ? deck.items[index] : null;
    }

    public static Object elementAt(int index, HandlerList list) {
        return index < list.count ? list.items[index] : null;
    }

    public static Object elementAt(int index, ObjectQueue queue) {
        return index < queue.size ? queue.elements[index] : null;
    }

    public static Object elementAt(int index, Vector vector) {
        return index < vector.size() ? vector.elementAt(index) : null;
    }

    public static Object getEntryAt(int index, ObjectQueue queue) {
        return elementAt(index, queue);
    }

    public static Area findArea(byte kind) {
        Area[] areas = CityEngine.getMapView().areas;
        for (int i = 0; areas != null && i < areas.length; i++) {
            if (areas[i] != null && areas[i].kind == kind) {
                return areas[i];
            }
        }
        return null;
    }

    public static Budget getBudget() {
        return CityEngine.host.current.state.core.game;
    }

    public static int getBonus(Cache cache) {
        return cache.total == 0 ? 0 : cache.score * 10 / cache.total;
    }

    public static Handler handlerFor(Unit unit) {
        if (unit.handler == null) {
            unit.handler = new Handler();
        }
        return unit.handler;
    }

    public static boolean hasHelper() {
        return CityEngine.midlet != null && "1".equals(CityEngine.midlet.getAppProperty("Helper-Enabled"));
    }

    public static void initLayout(InfoLayout layout) {
        layout.selection = 0;
        layout.visible = true;
        for (int i = 0; i < layout.entries.length; i++) {
            if (layout.entries[i] != null) {
                layout.entries[i].setParent(layout.columns[i % layout.columns.length]);
            }
        }
    }

    public static boolean isCastleCell(Cell cell) {
        return cell != null && cell.occupant instanceof Player2 && ((Player2) cell.occupant).kind == 7;
    }

    public static boolean isFlagSet(int flag, StateView view) {
        return (view.flags & flag) != 0;
    }

    public static boolean isItemSettled(Item item) {
        return item == null || item.settled;
    }

    public static boolean isKind(byte kind, BaseTask task) {
        return task != null && task.kind == kind;
    }

    public static boolean isLoaded(Chunk chunk) {
        return chunk != null && chunk.loaded;
    }

    public static boolean isLoaded(Resource resource) {
        return resource != null && resource.loaded;
    }

    public static boolean isOnMap(CursorState state) {
        return GameEngine.isOnMap(state.getX(), state.getY());
    }

    public static boolean isShared(Buffer buffer) {
        return buffer.owner != null;
    }

    public static boolean isSuppressed(TileRenderer renderer) {
        return renderer.level.target != null;
    }

    public static boolean isTileReady(int index, byte[] tiles) {
        return index < tiles.length && tiles[index] != 0;
    }

    public static Object loadChild(int id, Buffer buffer) {
        int index = id & 0xffff;
        if (buffer == null || buffer.data == null || index >= buffer.data.length) {
            return null;
        }
        return buffer.data[index];
    }

    public static Object readSerialized(int id, Buffer buffer) {
        return loadChild(id, buffer);
    }

    public static void clearCell(int x, int y, MapView view) {
        int index = x + y * view.width;
        if (index >= 0 && index < view.cells.length) {
            view.cells[index] = 0;
            view.dirty = true;
        }
    }

    public static void placeLayer(Overlay overlay, short x1, int y1, short x2, int y2) {
        overlay.startX = x1;
        overlay.startY = y1;
        overlay.endX = x2;
        overlay.endY = y2;
        overlay.dirty = true;
    }

    public static void prepareArea(int x, int y, int size, Frame frame) {
        Section section = frame.section;
        section.valid = GameEngine.isOnMap(x, y) && GameEngine.isOnMap(x + size - 1, y + size - 1);
    }

    public static void refreshStack(StackWidget menu) {
        if (menu.clip != null) {
            menu.clip.redraw();
        }
    }

    public static void refreshTool(int slot, Settings settings) {
        if (slot < settings.entries.length) {
            settings.mode = settings.entries[slot].value;
        }
        settings.pending = true;
    }

    public static void registerSprite(Sprite sprite) {
        Vector widgets = CityEngine.app.current.widgets;
        if (!widgets.contains(sprite)) {
            widgets.addElement(sprite);
        }
    }

    public static void releaseGroup(Overlay overlay) {
        overlay.setNode(null);
        overlay.count = 0;
        overlay.cleared = true;
    }

    public static void releaseScreenResources(Effect effect) {
        for (int i = 0; i < effect.chunks.length; i++) {
            if (effect.chunks[i] != null) {
                releaseChunk(effect.chunks[i]);
                effect.chunks[i] = null;
            }
        }
    }

    public static Grid2 resolveTarget(byte target, Grid2 grid) {
        if (grid.slots != null && target >= 0 && target < grid.slots.length && grid.slots[target] != null) {
            return grid.slots[target];
        }
        return grid;
    }

    public static void scrollTo(short x, short y, ClippedNode node) {
        node.offsetX = x;
        node.offsetY = y;
        node.invalidate();
    }

    public static void setBounds(short x, short y, short w, short h, ClippedNode node) {
        node.invalidate();
        node.width = w;
        node.height = h;
        node.invalidate();
    }

    public static void setSpeedState(int speed, boolean active, Board board) {
        board.phase = speed;
        board.flags = active ? board.flags | 1 : board.flags & ~1;
    }

    public static void settleLayers(StateView view) {
        for (int i = 0; i < view.layers.length; i++) {
            if (view.layers[i] != null) {
                view.layers[i].settle();
            }
        }
    }

    public static int sizeOf(IntList list) {
        return list.count;
    }

    public static void startScroll(short width, short length, Animation animation) {
        animation.scrollPos = 0;
        animation.scrolling = length > 0;
    }

    public static int step(byte direction, int x, int y) {
        switch (direction) {
            case 0: y--; break;
            case 1: x++; break;
            case 2: y++; break;
            case 3: x--; break;
            default: break;
        }
        return x << 16 | y & 0xffff;
    }

    public static int stepCount(Game game) {
        return entryCount(game);
    }

    public static boolean stepStack(Stack stack) {
        if (stack.top == null) {
            stack.current = null;
            return false;
        }
        stack.current = stack.top.value;
        stack.top = stack.top.next;
        return true;
    }

    public static void updateBoard(Board board) {
        board.scrolling = -2 * board.textOffset > board.width;
        if (!board.scrolling) {
            board.scrollOffset = 0;
        }
    }

    public static void writeBytes(byte[] bytes, int length, Stream stream) {
        if (stream.position + length > stream.data.length) {
            byte[] grown = new byte[(stream.position + length) * 2];
            System.arraycopy(stream.data, 0, grown, 0, stream.position);
            stream.buffer = stream.data = grown;
        }
        System.arraycopy(bytes, 0, stream.data, stream.position, length);
        stream.position += length;
        if (stream.position > stream.length) {
            stream.length = stream.position;
        }
    }

    public static TextBuffer appendText(String text) {
        return new TextBuffer(text);
    }

    public static void attachLayer(ClippedNode node, ObjectQueue nodes, RenderLayer layer) {
        if (node != null) {
            insertIntoQueue(node, nodes);
            layer.dirty = true;
        }
    }

    public static void bindTarget(StateView view, DelegatingView target) {
        view.target = target;
    }

    public static Object childById(int id, Group group) {
        for (int i = 0; i < group.items.size(); i++) {
            Object item = group.items.elementAt(i);
            if (item instanceof Widget && ((Widget) item).index == id) {
                return item;
            }
        }
        return null;
    }

    public static void closeStream(Stream stream) {
        try {
            // a record written (syncRecords) goes out as the storage's file, which stores it with its checksum
            if (stream.mode == 1 && stream.type == 1) {
                Archive storage = GameEngine.getStorage();
                storage.header = new DataFile(new TextBuffer(CityEngine.storeName(stream.slot)), (short) 0);
                storage.header.data = stream.buffer;
                storage.header.length = stream.position;
                GameEngine.setModified(true, storage);
                GameEngine.dispose(storage);
            }
            if (stream.input != null) {
                stream.input.close();
            }
        } catch (Exception e) {
            stream.status = 1;
        }
        stream.record = null;
        stream.input = null;
        stream.active = false;
    }

    public static int contentHeight(DrawContext context) {
        return context.body != null ? context.body.y + context.body.height : context.height;
    }

    public static int countInGroup(int group, int[] entries) {
        int count = 0;
        while (count < entries.length && (entries[count] >>> 16 & 0x7fff) == group) {
            count++;
        }
        return count;
    }

    public static void enqueueRegion(Region region, ObjectQueue queue) {
        for (int i = 0; i < queue.size; i++) {
            Region other = (Region) queue.elements[i];
            if (other.from == region.from && other.to == region.to) {
                return;
            }
        }
        insertIntoQueue(region, queue);
    }

    public static int findSlot(byte item, Inventory inventory) {
        return indexOf(item, inventory.items);
    }

    public static int findTarget(byte layer, int column, int row) {
        Map map = CityEngine.getMapView();
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int x = 84; x < 168; x++) {
            for (int y = 42; y < 126; y++) {
                Region region = CityEngine.findTile(x, y, map);
                if (region != null && region.isPlayer() && ((Player2) region).state == layer) {
                    int d = (x - column) * (x - column) + (y - row) * (y - row);
                    if (d < bestDist) {
                        bestDist = d;
                        best = x << 16 | y & 0xffff;
                    }
                }
            }
        }
        return best < 0 ? column << 16 | row & 0xffff : best;
    }

    public static int getBitValue(byte bit) {
        return 1 << bit;
    }

    public static boolean hasFlag(int mask, StateView view) {
        return (view.flags & mask) != 0;
    }

    public static boolean hasTrait(byte trait, BaseTask task) {
        return task.kind == trait || task.variant == trait;
    }

    public static boolean isHarvestable(Player2 player) {
        return player.state == 6 && !CityEngine.isWithering(player);
    }

    public static boolean isLand(int x, int y) {
        Map map = CityEngine.getMapView();
        return map == null || map.terrain == null || map.terrain.kindAt(x, y) != 5;
    }

    public static boolean isSet(boolean flag) {
        return flag;
    }

    public static boolean isTurnLocked(Budget budget) {
        return budget != null && budget.lockState != 0;
    }

    public static void layoutLabel(short x, short y, ClippedNode node) {
        node.offsetX = x;
        node.offsetY = y;
        markDirty(node);
    }

    public static short[] makeRect(short left, short top, short right, short bottom) {
        return new short[] {left, top, right, bottom};
    }

    public static void notifyChanged(boolean added, Player2 player) {
        player.dirty = true;
        CityEngine.getMapView().owner.dirty = true;
    }

    @SuppressWarnings("unchecked")
    public static <T> T openResource(int id) {
        Object entry = Core.getResource(id, Core.openFile(id).resources);
        if (entry instanceof byte[]) {
            byte[] bytes = (byte[]) entry;
            Stream stream = new Stream(0);
            stream.setData(bytes, bytes.length);
            stream.loaded = stream.active = true;
            entry = stream;
        }
        return (T) entry;
    }

    public static void preparePanel(Panel3 panel) {
        panel.exitMode = 0;
        panel.visible = true;
        panel.active = true;
        if (panel.unit != null) {
            panel.unit.panel = panel;
        }
    }

    public static int readValue(Stream stream) {
        return readInt(stream);
    }

    public static Object readValue(int index, Buffer buffer) {
        return loadObject(index, buffer);
    }

    public static Object readValue(int index, Resources resources) {
        return Core.getResource(index, resources);
    }

    public static int readLayerValue(RenderLayer layer) {
        int[] buf = layer.buffer;
        return layer.mode != 0 ? buf[0] + buf[4] : buf[0];
    }

    public static void setLineEnd(Deck deck, int line, int pos) {
        deck.data[line * 3] = pos;
    }

    public static int threadIndex(Thread thread) {
        return threadSlot(thread);
    }

    public static int textWidth(TextBuffer text) {
        javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += font.charWidth((char) text.chars[i]);
        }
        return w;
    }


    // Resource file "/res/<n>" for bits 0-14 of a packed id (unique; bits 16-30 are n/2, so they repeat): a short entry count, then per entry a type
    // byte and a short length with that many bytes. Types: 1 = UTF text (Text), 2 = widget tree
    // (CityEngine.readValue / ClippedNode.load over the bytes, read after the other entries so it may name them), 3 = PNG image (Picture),
    // 4 = a new object of the class named by the UTF bytes, 5 = a 4-byte Integer, 6 = short[], anything else = raw bytes.
    public static Object[] readEntries(int id) {
        java.io.InputStream raw = GameHelper.class.getResourceAsStream("/res/" + (id & 0x7fff));
        if (raw == null) {
            return new Object[0];
        }
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(raw);
            Object[] entries = new Object[in.readUnsignedShort()];
            boolean[] trees = new boolean[entries.length];
            for (int i = 0; i < entries.length; i++) {
                int type = in.readUnsignedByte();
                byte[] bytes = new byte[in.readUnsignedShort()];
                in.readFully(bytes);
                trees[i] = type == 2;
                entries[i] = type == 1 ? new Text(new String(bytes, "UTF-8"))
                        : type == 3 ? new Picture(javax.microedition.lcdui.Image.createImage(bytes, 0, bytes.length))
                        : type == 4 ? Class.forName(new String(bytes, "UTF-8")).newInstance()
                        : type == 5 ? (Object) Integer.valueOf(bytes[0] << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff)
                        : type == 6 ? (Object) GameHelper.readShorts(bytes) : bytes;
            }
            for (int i = 0; i < entries.length; i++) {
                if (trees[i] && entries[i] instanceof byte[]) {
                    entries[i] = GameHelper.parseTree((byte[]) entries[i], entries);
                }
            }
            in.close();
            return entries;
        } catch (Exception e) {
            return new Object[0];
        }
    }

    public static Chunk loadChunk(int id) {
        Chunk chunk = new Chunk();
        chunk.id = id;
        chunk.group = (id >>> 16) & 0x7fff;
        ResourceBuffer buffer = new ResourceBuffer();
        buffer.data = GameHelper.readEntries(id);
        buffer.length = buffer.data.length;
        buffer.id = (short) id;
        buffer.state = 1;
        chunk.buffer = buffer;
        chunk.refCount = 1;
        chunk.loaded = true;
        return chunk;
    }

    public static void applyAttachment(Attachment attachment, byte color, byte deck, ViewModel model) {
        Deck cards = attachment.decks[deck];
        model.count = cards == null ? 0 : cards.count;
        model.kind = color;
        model.state = 1;
    }

    public static short applyTransform(short dx, byte symmetry) {
        return (symmetry & 1) != 0 ? (short) -dx : dx;
    }

    public static void attachZone(Zone parent, Zone zone) {
        zone.parent = parent;
        Engine.screen.current.map.zones.addElement(zone);
    }

    public static short[] buildPalette(RenderLayer layer) {
        int[] bounds = layer.bounds;
        return new short[] {(short) bounds[0], (short) bounds[1], (short) bounds[2], (short) bounds[3]};
    }

    public static byte categoryOf(Player2 player) {
        return player.category;
    }

    // the net the tool ran up (income less cost) goes to the city's funds
    public static void charge(int amount, Cache cache) {
        cache.total = 0;
        CityEngine.adjust(amount, getBudget().funds);
    }

    public static void commitModel(ViewModel model) {
        model.state = 2;
        if (model.owner != null) {
            model.owner.invalidate();
        }
    }

    // fire at the cursor: refused while the funds cannot pay what the tool has run up, else the tool acts (updateTile)
    public static boolean computeCost(StateView view) {
        AppCore city = Engine.screen.current.core.city;
        Cache cost = city.command.cost;
        // query (cursor mode 2, updateTile's query) and the bulldozer (3, on a built tile) ask about the tile: the info and choice popups
        int x = city.cursor.x, y = city.cursor.y;
        if (city.cursor.mode == 2 && updateTile(view) || city.cursor.mode == 3 && CityEngine.tileAt(x, y, city.camera.map.game) != 0) {
            Core.startActivity(city.cursor.mode == 2 ? 15 : 19, x, y);
            return true;
        }
        // a chosen tool (mode 8) runs up its price: the placement charges it, a refused one leaves it
        int price = isCursorPlaced(city.cursor) ? Engine.evaluate(city.settings.values[0], 17, false, false, city.game.ledger) : 0;
        // a Zones tool first lays its zone at the chosen density (updateTile's zoning, cursor mode 4): charged with its building,
        // and taken back with its charge where the funds can't pay both
        int spent = cost.spent;
        short zone = city.camera.cells.area.layer.tiles[x + y * 252];
        if (isCursorPlaced(city.cursor) && city.build.type == 1) {
            city.cursor.mode = 4;
            updateTile(view);
            city.cursor.mode = 8;
            city.camera.cells.area.size = 0;
        }
        int due = cost.spent + price - cost.total;
        if (due > 0 && city.game.funds.amount < due) {
            cost.spent = spent;
            city.camera.cells.area.layer.tiles[x + y * 252] = zone;
            return false;
        }
        cost.spent += price;
        boolean acted = updateTile(view);
        if (cost.spent != 0) {
            cost.spent -= price;
        }
        return acted;
    }

    public static ChannelData currentChannel() {
        return Engine.tutorial();
    }

    public static short currentMode() {
        return (short) Engine.currentMode();
    }

    public static void drawTextAt(TextBuffer text, TextLabel label) {
        label.setText(text);
    }

    public static void ensureLines(Deck deck, int lines) {
        if (deck.offsets == null || deck.offsets.length < lines) {
            int[] grown = new int[lines + deck.growBy];
            if (deck.offsets != null) {
                System.arraycopy(deck.offsets, 0, grown, 0, deck.offsets.length);
            }
            deck.offsets = grown;
        }
        if (deck.data == null || deck.data.length < lines) {
            int[] grown = new int[lines + deck.growBy];
            if (deck.data != null) {
                System.arraycopy(deck.data, 0, grown, 0, deck.data.length);
            }
            deck.data = grown;
        }
    }

    public static void fillText(TextLabel label, TextBuffer text) {
        label.setText(text);
    }

    public static void finishElement(QueueElement element) {
        Engine.releaseElement(element);
        element.list = null;
        element.state = 3;
    }

    public static void finishUnit(Unit unit) {
        unit.pending = null;
        if (unit.frame != null) {
            unit.frame.invalidate();
        }
        if (unit.board != null) {
            unit.board.owner = unit.owner;
        }
    }

    public static short getRow(BaseTask task) {
        return task.targetY;
    }

    public static byte getSummonAbility(byte index) {
        return (byte) (32 + index);
    }

    public static boolean hasTarget(Stack stack) {
        if (stack.cursor == null) {
            return false;
        }
        stack.result = stack.cursor.value;
        return true;
    }

    public static boolean isBlocked(Block block) {
        return block.area != null && block.area.blocked;
    }

    public static boolean isCursorPlaced(CursorState state) {
        // a chosen build type waits at the cursor (selectBuildType sets mode 8)
        return state.mode == 8 && state.x >= 0 && state.y >= 0;
    }

    public static boolean isKindActive(byte kind, Clock clock) {
        return kind >= 0 && kind < clock.flags.length && clock.flags[kind];
    }

    public static boolean isLocked(MapObject object) {
        return object.removed || object.hidden;
    }

    public static boolean isOwned(Player2 player) {
        return (player.flags & 1) != 0;
    }

    public static boolean isReadyCommand(Command command) {
        return command.type != 0 && command.target != null;
    }

    public static boolean isReadyEntry(ListCursor cursor) {
        return cursor.next != null;
    }

    public static boolean isUnlocked(Scenario scenario) {
        return scenario.config != null && (scenario.config.completed || scenario.config.status > 0);
    }

    public static boolean isUnlocked(byte side, byte kind, int index, Progress progress) {
        return kind >= 0 && kind < progress.current.length && progress.current[kind] > index;
    }

    public static boolean isWaiting() {
        return CityEngine.host.current.pendingAction != 0;
    }

    public static void moveOnMap(Waypoint from, Waypoint to, Map map) {
        int dx = Integer.signum(to.x - from.x), dy = Integer.signum(to.y - from.y);
        from.x += dx;
        from.y += dy;
        if (dx != 0 || dy != 0) {
            from.direction = (byte) (dx > 0 ? 0 : dx < 0 ? 2 : dy > 0 ? 1 : 3);
        }
        map.owner.dirty = true;
    }

    public static void placeIcon(short x, short y, Icon icon) {
        Core.setPosition(x, y, icon);
    }

    public static int positionOf(Selection selection) {
        return selection.valid ? selection.step : -1;
    }

    public static void refresh(Renderable renderable) {
        if (renderable.node != null) {
            renderable.node.invalidate();
        }
    }

    public static void refreshBoard(Board2 board) {
        for (int i = 0; i < board.grid.length; i++) {
            for (int j = 0; j < board.grid[i].length; j++) {
                board.grid[i][j] = 0;
            }
        }
        CityEngine.midlet.repaintRequested = true;
    }

    // the bulldozer clears the building at (x, y) on all its tiles: a supply building (a block of the city's cells) or
    // a zone's, which leaves the ledger and the map (findHit); else the tile (a road, a zone) shows the land again
    public static void bulldoze(int x, int y) {
        Map map = CityEngine.getMapView();
        LinkChain plants = CityEngine.context.current.core.city.camera.cells.lists[0];
        Block plant = null;
        for (ChainNode node = plants.head; node != null; node = node.next) {
            if (node instanceof Unit2 && CityEngine.isInside(x, y, (Block) node)) {
                plant = (Block) node;
            }
        }
        Region building = CityEngine.findTile(x, y, map);
        int size = 1;
        if (plant != null) {
            unlink(plant, plants);
            size = plant.width;
            x = plant.x;
            y = plant.y;
        } else if (building != null) {
            updateLedger(false, (Player2) building);
            findHit(x, y, map);
            size = building.size();
            x = building.x;
            y = building.y;
        }
        for (int i = 0; i < size * size; i++) {
            CityEngine.setTile((short) 0, x - i % size, y - i / size, true, map.game);
        }
    }

    public static void releaseRegion(Region region, LinkChain chain) {
        GameHelper.unlink(region, chain);
        region.owner = -1;
    }

    public static void revealArea(int x, int y, int size, boolean hide, MapView view) {
        for (int j = y; j < y + size; j++) {
            for (int i = x; i < x + size; i++) {
                int index = i + j * view.width;
                if (i >= 0 && i < view.width && index >= 0 && index < view.cells.length) {
                    view.cells[index] = hide ? 0 : 1;
                }
            }
        }
        view.dirty = true;
    }

    public static void scrollView(GameView view, Widget widget, int dir, int step) {
        if (widget instanceof Container) {
            Container c = (Container) widget;
            c.scrollTarget = (short) (c.scrollTarget + (dir == -127 || dir == -125 ? -step : step));
            c.scrolling = true;
        }
        view.hidden = false;
    }

    public static void selectItem(int index, boolean animate, Board board) {
        board.selectedIndex = index;
        board.selected = index;
        board.redraw = !animate;
    }

    public static void selectPage(byte page, StateView view) {
        CityEngine.selectTab(page, view);
    }

    public static void setEffectMode(int mode, Effect effect) {
        effect.mode = (short) mode;
        effect.phase = 0;
    }

    public static void setUnitFrames(byte first, byte second, Unit unit) {
        unit.offset = first;
        unit.offset2 = second;
    }

    public static void setupAction(Action action) {
        action.element = action.current;
        action.current.chunk = action.source;
        if (action.source != null) {
            action.source.refCount++;
        }
    }

    public static void setupSlots(byte count, Animator animator) {
        if (count > 0) {
            GameHelper.setupSlots(animator);
        }
        animator.running = count > 0;
        animator.elapsed = 0;
    }

    public static int tileOffsetX(int tile, TileMap map) {
        return map.frames[(tile << 3) + 4];
    }

    public static void updateFlags(StateView view) {
        view.dirty = true;
        if (view.menu != null && view.menu.state != null) {
            view.menu.state.open = false;
        }
    }

    public static Cell getCurrentView() {
        return CityEngine.context.current.core.city.camera.cell;
    }

    public static int getWeight(byte kind, Map map) {
        return computeWeight(kind, Metrics.getStatusRate(kind, map));
    }

    public static boolean handleViewEvent(int dir, int type, GameView view) {
        if (view.hidden) {
            return false;
        }
        view.mode = type;
        view.owner.dirty = true;
        return true;
    }

    public static boolean hasAbility(byte ability, Agent agent) {
        return (agent.abilities & ability) != 0;
    }

    public static boolean hasPriority(Player2 player) {
        return player.highlighted || player.idleTime >= 1000;
    }

    public static boolean hasSupply() {
        return getBudget().funds.amount > 0;
    }

    public static boolean isActiveCursor(Cursor cursor) {
        return cursor.target != null && cursor.mode != 0;
    }

    public static boolean isSelectableCursor(Cursor cursor) {
        return cursor.mode == 1 || cursor.mode == 2 || cursor.mode == 8;
    }

    public static boolean isActiveSlot(Grid2 grid) {
        return !grid.locked && grid.mode != 1;
    }

    public static boolean isBlocking(AppCore core) {
        return core.command != null && core.command.target != null;
    }

    public static boolean isCellLayer(byte type) {
        return type >= 0 && type < 4;
    }

    public static boolean isMagicActive(Magic magic) {
        return magic.active;
    }

    public static boolean isMarked(Building building) {
        return building.isHidden();
    }

    public static Drawable lastItem(Board board) {
        return (Drawable) board.items[board.itemCount - 1];
    }

    public static void launchBrowser(simcitydeluxe host) throws javax.microedition.io.ConnectionNotFoundException {
        if (host.platformRequest(host.pendingUrl)) {
            host.quitting = true;
        }
        host.openUrlPending = false;
    }

    public static void moveBlock(int x, int y, Block block) {
        block.x = (short) x;
        block.y = (short) y;
        block.lastX = x;
        block.lastY = y;
    }

    public static void moveTarget(int x, int y, Block block) {
        block.nextX = x;
        block.nextY = y;
        moveBlock(x, y, block);
    }

    public static void placeAt(short x, short y, short width, short height, Drawable drawable) {
        drawable.x = drawable.posX = drawable.left = x;
        drawable.y = drawable.posY = drawable.top = y;
        drawable.width = width;
        drawable.height = height;
        drawable.right = (short) (x + width);
        drawable.bottom = (short) (y + height);
        drawable.invalidate();
    }

    public static void prepareModel(ViewModel model) {
        model.count = 0;
        model.row = 0;
        model.state = 0;
    }

    public static void refreshRow(Panel panel) {
        for (int i = 0; i < panel.childCount; i++) {
            panel.children[i].invalidate();
        }
    }

    public static void refreshScreen() {
        CityEngine.context.current.dirty = true;
        CityEngine.canvas.repaint();
    }

    public static void runTask(Task task, Schedule schedule) {
        if (task.count > 0) {
            task.count--;
            schedule.position++;
        }
        if (task.count == 0) {
            schedule.tasks.removeElement(task);
        }
    }

    public static void setBarRange(short start, short end, Bar bar) {
        bar.value = start;
        bar.max = end;
        bar.visible = end > start;
    }

    public static void setState(int state) {
        CityEngine.context.current.core.kind = (byte) state;
    }

    public static void togglePanel(boolean open, int state, Panel3 panel) {
        panel.visible = open;
        panel.state = open ? state : 0;
        if (panel.anchor != null) {
            panel.anchor.hidden = !open;
        }
    }

    public static int totalSize(EntryBundle store) {
        int size = 8;
        for (int i = 0; i < store.count; i++) {
            size += 4 + store.entries[i].size;
        }
        return size;
    }

    public static void addCost(int amount, byte kind, Cache cache) {
        cache.spent += amount;
        cache.values[kind & 3] += amount;
    }

    public static void applyEffect(Effect effect) {
        effect.frameIndex = effect.slot;
        markDirty(effect);
    }

    public static void applyText(TextBuffer text, Renderable holder) {
        holder.text = text;
        if (holder.node != null) {
            markDirty(holder.node);
        }
    }

    public static void attach(Renderable holder) {
        if (holder.node != null) {
            holder.node.attachTo(CityEngine.context.current);
        }
    }

    public static void clearChunks(Chunk[] chunks, int count) {
        for (int i = 0; i < count && i < chunks.length; i++) {
            if (chunks[i] != null) {
                releaseChunk(chunks[i]);
                chunks[i] = null;
            }
        }
    }

    public static int cursorHeight(Cursor cursor) {
        return cursor.height;
    }

    public static void detachNode(ListNode node, NodeList list) {
        if (node.previous != null) {
            node.previous.next = node.next;
        } else {
            list.head = node.next;
            list.first = node.next;
        }
        if (node.next != null) {
            node.next.previous = node.previous;
        } else {
            list.tail = node.previous;
        }
        node.next = null;
        node.previous = null;
        list.count--;
    }

    public static void dispatch(Entity entity, int mode, Handler handler) {
        handler.mode = mode;
        handler.pending = entity;
        entity.handler = handler;
        handler.start();
    }

    public static void drawRectAt(short x, short y, short width, short height, RenderTarget target) {
        if (target.graphics != null) {
            target.graphics.drawRect(x, y, width - 1, height - 1);
        }
    }

    public static Object findIndexedItem(int index, ObjectQueue queue) {
        return index >= 0 && index < queue.size ? queue.elements[index] : null;
    }

    public static int flagFor(byte index) {
        return 1 << index;
    }

    // a building's side in tiles: its attribute 4 (the footprint reaches up and left from the cursor, canPlaceAt)
    public static int footprintSize(byte buildType, Attachment attachment) {
        return buildType < 0 ? 1 : Math.max(1, CityEngine.getModifier(buildType, 4, false, false, attachment));
    }

    public static Command getCommand() {
        return Engine.screen.current.core.city.command;
    }

    public static short getContentWidth(StackWidget widget) {
        int width = 0;
        for (int i = 0; i < widget.count; i++) {
            if (widget.items[i] != null) {
                width += widget.items[i].width;
            }
        }
        return (short) width;
    }

    public static int getEffectRadius(Magic magic) {
        return magic.getSize() + (magic.type == 97 ? 2 : 1);
    }

    public static int getEntryLength(short[] chars) {
        return lengthOf(chars);
    }

    public static Icon getIcon(int index, Board board) {
        return index >= 0 && index < board.itemCount ? (Icon) board.items[index] : null;
    }

    public static int getMagicSize(byte type, Resources resources) {
        Object size = resources.data != null && (type & 0xff) < resources.data.length ? resources.data[type & 0xff] : null;
        return size instanceof short[] ? ((short[]) size)[0] : (type == 97 ? 3 : 1);
    }

    public static Settings getOptions() {
        return Engine.screen.current.core.settings.options;
    }

    public static Session getSession() {
        return ((Container) Ui.screen.parent).context.session;
    }

    public static short getTileY(PathWalker walker) {
        return walker.tileY;
    }

    public static void goStraight(PathWalker walker) {
        int packed = step(walker.heading, walker.tileX, walker.tileY);
        walker.route = new Waypoint((short) (packed >> 16), (short) packed, walker.heading);
        walker.stepCount++;
    }

    public static boolean hasAbilitySprite(byte ability, byte index, Agent agent) {
        return agent.target != null && agent.target.sprites != null
                && agent.target.sprites[ability * 13 + (index < 0 ? 0 : index)] != null;
    }

    public static boolean hasHighlight(TileRenderer renderer) {
        return renderer.edgeSprite != 0 || renderer.edgeFlagN != 0 || renderer.edgeFlagE != 0
                || renderer.edgeFlagS != 0 || renderer.edgeFlagW != 0;
    }

    public static boolean isAnyMode(AppCore core) {
        CursorState state = Engine.cursorOf(core);
        return state != null && state.mode != 0;
    }

    public static boolean isIdleOrReady(Cursor cursor) {
        return cursor == null || cursor.mode == 0;
    }

    public static boolean isUnitDone(Unit unit) {
        return unit.motion == null || Engine.isMotionDone(unit.motion);
    }

    public static boolean isValidMove(Request request) {
        return request.target != null && request.source >= 0;
    }

    public static Object itemAt(int index, ObjectQueue queue) {
        return findIndexedItem(index, queue);
    }

    public static void linkTile(Tile tile, Tile head) {
        tile.next = head.next;
        head.next = tile;
    }

    public static void unlinkTile(Tile tile, Tile head) {
        for (Tile t = head; t != null; t = t.next) {
            if (t.next == tile) {
                t.next = tile.next;
                tile.next = null;
                return;
            }
        }
    }

    public static Object loadObject(int id, Buffer buffer) {
        return loadChild(id, buffer);
    }

    public static Stream loadResourceFile(String name) {
        return new Stream(name);
    }

    public static int minimumOf(Queue queue) {
        return queue.capacity;
    }

    public static void redraw(AppCore core) {
        core.map.dirty = true;
        Ui.screen.repaintRequested = true;
    }

    public static void refreshRegion(Region region) {
        region.start = region.current;
        region.mode = 0;
    }

    public static void releaseCell(Cell2 cell) {
        cell.flagged = false;
        cell.data = null;
        cell.linked = null;
    }

    public static void removeStructure(Building building, boolean update, Map map) {
        building.removed = true;
        if (update) {
            map.terrain.dirty = true;
        }
    }

    public static void resetBoardState(Board board, GameState state) {
        board.busy = false;
        board.pendingAction = 0;
        board.selected = 0;
        state.taskCount = 0;
    }

    // restarts the typed-code matcher
    // a whole code or a key that starts none ends the code entry
    public static void resetHandler(TaskHandler handler) {
        handler.feature = false;
        handler.atRate = 0;
        handler.udelay = 0;
    }

    public static void schedule(int state) {
        Session session = getSession();
        session.state.clock.state = state;
    }

    public static int selectionMaxX(Selection selection) {
        return selection.maxX;
    }

    public static void setIcon(TextBuffer text, ViewModel model) {
        if (model.title != null) {
            model.title.setText(text);
        }
    }

    public static void setupPanelState(boolean animate, boolean visible, boolean active, StateView view) {
        view.dirty = true;
        view.paused = !active;
        if (view.contentPanel != null) {
            view.contentPanel.setHidden(!visible);
        }
    }

    public static void startRound(boolean resume, int round, LevelScreen screen) {
        screen.round = round;
        screen.running = true;
    }

    public static int sumAtlas(byte from, Atlas atlas) {
        int sum = 0;
        for (int i = from; i < atlas.changes.length; i++) {
            sum += atlas.changes[i];
        }
        return sum;
    }

    public static TextBuffer textFor(int value) {
        return new TextBuffer(value);
    }

    public static int tileAt(int index, TileLayer layer) {
        return index >= 0 && index < layer.tiles.length ? layer.tiles[index] : 0;
    }

    public static GroundTile tileAt(int x, int y, TileGrid grid) {
        int index = x + y * 252;
        if (grid.tiles[index] == null) {
            grid.tiles[index] = new GroundTile();
        }
        return grid.tiles[index];
    }

    public static void toggleEffect(byte index, boolean on, Player2 player) {
        if (on) {
            player.flags |= 1 << index;
        } else {
            player.flags &= ~(1 << index);
        }
        player.dirty = true;
    }

    public static void updateEntity(Entity entity) {
        entity.flags |= 1;
        if (entity.holder != null && entity.holder.grid != null) {
            entity.holder.grid.dirty = true;
        }
    }

    // the cursor moved: the view follows it
    public static void updateState(boolean toCache, boolean showCursor, boolean fromCache, StateView view) {
        updateCursor(toCache, showCursor, fromCache, view);
        view.dirty = true;
    }

    public static Zone zoneAt(int x, int y, Zone[] zones) {
        for (int i = 0; i < zones.length; i++) {
            Zone z = zones[i];
            if (z != null && x <= z.right && x > z.right - z.width && y <= z.bottom && y > z.bottom - z.height) {
                return z;
            }
        }
        return null;
    }

    public static boolean handleCommand(int command, Grid2 grid) {
        return executeOpcode(command, grid);
    }

    public static void setLevel(int level, ViewModel model) {
        model.row = level;
        if (model.badge != null) {
            model.badge.level = level;
            CityEngine.setVisible(level > 0, model.badge);
        }
    }

    public static boolean isOccupied(int col, int row, MapView view) {
        return view.cells != null && view.cells[row * 252 + col] != 0;
    }

    public static void placeMarker(int x, int y, Marker marker) {
        placeMarker(x, y, true, marker);
    }

    public static void addToLedger(int cost, byte category, Ledger ledger) {
        ledger.totals[category] += cost;
    }

    public static void initView(ClippedNode node) {
        node.clipped = true;
        node.setHidden(false);
    }

    public static boolean isBusyUnit(ChannelData channel) {
        return channel != null && channel.step != 0;
    }

    public static boolean isCommandActive(Command command) {
        return command != null && command.target != null;
    }

    public static void markTile(int x, int y, int state, Camera camera) {
        camera.view.cells[y * 252 + x] = state;
        camera.view.dirty = true;
    }

    public static void notifyView(byte event, View view) {
        view.event = event;
        view.clock.dirty = true;
    }

    public static void playEffect(boolean enabled, byte sound) {
        if (enabled) {
            Core.playSound(sound);
        }
    }

    public static void releaseView(StateView view) {
        if (view.contentPanel != null) {
            view.contentPanel.setParent((ClippedNode) null);
            view.contentPanel = null;
        }
        view.parent = null;
        view.dirty = false;
    }

    public static void resetAndUpdate(boolean reset, boolean update, Item item) {
        if (reset) {
            item.category = 0;
        }
        if (update) {
            refreshScreen();
        }
    }

    public static void resetView(StateView view) {
        view.counter = 0;
        view.timeout = 0;
        view.dirty = true;
    }

    public static int selectionMinY(Selection selection) {
        return selection.minY;
    }

    public static void setText(TextBuffer text, ClippedNode node) {
        for (Drawable d = node.childFirst; d != null; d = d.next) {
            if (d instanceof Animation) {
                ((Animation) d).setText(text);
                return;
            }
        }
    }

    public static final Definition currentLevelDef = new Definition();

    public static Definition currentLevel() {
        currentLevelDef.id = (short) CityEngine.context.current.session.selectedLevel;
        return currentLevelDef;
    }

    public static Mission currentMission() {
        return ((Panel) Engine.state.screen).scene.config;
    }

    public static GameState currentView() {
        return CityEngine.context.current.session.state;
    }

    public static boolean hasNext(ListCursor cursor) {
        return cursor.next != null;
    }

    public static boolean containsNode(ListNode node, NodeList list) {
        for (ListNode item = list.first; item != null; item = item.next) {
            if (item == node) {
                return true;
            }
        }
        return false;
    }

    public static String readProperty(TextBuffer key) {
        String value = Engine.midlet.getAppProperty(key.toString());
        return value != null ? value : "";
    }

    public static void updateCursor(Cursor cursor) {
        cursor.posX = cursor.x;
        cursor.posY = cursor.y;
        CityEngine.getMapView().dirty = true;
    }

    public static void refreshPanel(Panel3 panel) {
        if (panel.unit != null && panel.unit.board != null) {
            markDirty(panel.unit.board);
        }
        if (panel.anchor instanceof Drawable) {
            markDirty((Drawable) panel.anchor);
        }
    }

    public static boolean handleKey(int key, Pane pane) {
        if (key == 14 && pane != null && pane.items != null) {
            // the right soft key opens the pane's list: key 0 pauses the city into its options
            CityEngine.setOpen(true, false, pane.items);
            return true;
        }
        return pane != null && pane.items != null && handleKey(key, pane.items);
    }

    public static boolean handleKey(int key, Container container) {
        if (container == null || container.childCount == 0) {
            return false;
        }
        int sel = container.selection;
        switch (key) {
            case 1:
            case 3:
                container.selection = sel > 0 ? sel - 1 : container.childCount - 1;
                break;
            case 2:
            case 4:
                container.selection = sel < container.childCount - 1 ? sel + 1 : 0;
                break;
            case 7:
                return sel >= 0 && container.onEvent(container.children[sel], -128, 1);
            default:
                return false;
        }
        container.redraw();
        return true;
    }

    public static void removeTileAt(int x, int y, Section section) {
        Tile tile = Engine.getTile(x, y, section);
        if (tile != null) {
            unlinkTile(tile, section.tileIndex);
            Engine.removeTile(x, y, section.tileTable);
            section.map.dirty = true;
        }
    }

    public static void release(Chunk chunk) {
        if (chunk != null && chunk.refCount > 0) {
            releaseChunk(chunk);
        }
    }

    public static void release(ClippedNode node) {
        node.setParent((ClippedNode) null);
        node.childFirst = null;
        node.childLast = null;
    }

    public static void release(Effect effect) {
        for (int i = 0; i < effect.chunks.length; i++) {
            release(effect.chunks[i]);
            effect.chunks[i] = null;
        }
        effect.tiles = null;
        effect.view = null;
    }

    public static void release(Widget widget) {
        widget.setParent((ClippedNode) null);
        widget.nextSibling = null;
    }

    public static void releaseSlot(Slot slot) {
        if (slot.extra != null && slot.extra.data != null) {
            release(slot.extra.data);
            slot.extra.data = null;
        }
        slot.item = null;
        slot.icon = null;
        slot.map = null;
    }

    public static void resetActor(Actor actor) {
        actor.screenX = actor.originX;
        actor.screenY = actor.originY;
        actor.targetX = actor.originX;
        actor.targetY = actor.originY;
        actor.animator = null;
    }

    public static void setVisible(Drawable drawable, boolean visible, int x, int y) {
        drawable.setHidden(!visible);
        if (visible) {
            drawable.moveTo((short) x, (short) y);
        }
        markDirty(drawable);
    }

    public static int stepFlags(int step, Game game) {
        return step >= 0 && step < game.cells.length ? game.cells[step] >> 24 & 0xff : 0;
    }

    public static boolean isScripted(StateView view) {
        return view.code == 42 || hasFlag(8, view);
    }

    public static boolean isLinked(Link link) {
        return link.cell != null && link.source != null;
    }

    public static void handOff(StateView next, StateView previous, TaskHandler handler) {
        next.phase = 0;
        next.flags |= previous.flags & 5;
        handler.pendingTask = next;
    }

    public static Board findOwnerOf(Unit unit) {
        return unit.owner != null ? unit.owner : CityEngine.app.current;
    }

    // the building standing on (x, y), if any (the zoned ground itself is read by createTileAt)
    public static Object getTileEntry(int x, int y, Cell cell) {
        return CityEngine.findTile(x, y, cell.map);
    }

    public static boolean needsRedraw(int x, int y, Grid grid) {
        Cell cell = cellAt(x, y, grid);
        return cell.count == 0 || cell.occupant != null;
    }

    public static void refreshLayers(boolean reset, boolean keep, Layer[] layers) {
        for (int i = 0; layers != null && i < layers.length; i++) {
            Layer layer = layers[i];
            if (layer != null) {
                if (reset) {
                    layer.alpha = layer.targetAlpha;
                }
                if (!keep && layer.items != null) {
                    layer.items.size = 0;
                }
            }
        }
    }

    // the caption goes under the title (setIcon's name)
    public static void setCaption(TextBuffer text, ViewModel model) {
        model.extra = text;
        if (model.label != null) {
            model.label.setText(text);
        }
    }

    public static void setRange(short left, short top, short right, short bottom, Board board) {
        board.clipLeft = left;
        board.clipTop = top;
        board.clipRight = right;
        board.clipBottom = bottom;
        markDirty(board);
    }

    public static void showOverlay(int mode, StateView overlay) {
        overlay.style = mode;
        overlay.flags |= 1;
        overlay.modal = mode != 0;
    }

    public static void updatePagedScroll(StackWidget menu) {
        menu.scrollTarget = (short) (menu.selection / menu.columns * menu.scrollStep);
        menu.scrolling = menu.scrollTarget != menu.scrollOffset;
        markDirty(menu);
    }

    public static void updateUnitView(Unit unit) {
        if (unit.model != null) {
            refreshModel(unit.model);
        }
        if (unit.board != null) {
            markDirty(unit.board);
        }
    }

    public static void refreshModel(ViewModel model) {
        model.state = 0;
        if (model.board != null) {
            markDirty(model.board);
        }
    }

    public static void updateTurnState(Cursor cursor) {
        cursor.x = cursor.posX;
        cursor.y = cursor.posY;
        updateCursor(cursor);
    }

    public static void updateTurnState(StateView view) {
        view.phase = 0;
        view.flags &= ~1;
    }

    public static boolean isPaused(Cell cell) {
        return !cell.visible;
    }

    public static void addEffect(Effect effect, ViewModel model) {
        effect.view = model;
        effect.attachTo(model);
    }


    public static int cellIndex(int column, int row, Grid grid) {
        int columns = (grid.width + grid.cellSize - 1) / grid.cellSize;
        int index = row * columns + column;
        return index < 0 ? 0 : index >= grid.cells.length ? grid.cells.length - 1 : index;
    }

    public static void offsetWidget(short anchor, short offset, Widget widget) {
        widget.anchor = anchor;
        widget.top = (short) (widget.top + offset);
        widget.y = (short) (widget.y + offset);
        widget.invalidate();
    }

    public static void resetPanel(DelegatingView panel, Context context) {
        context.offsetX = 0;
        context.offsetY = 0;
        context.elapsed = 0;
        panel.invalidate();
    }

    public static void setArrowVisible(boolean visible, Icon arrow) {
        if (arrow.active != visible) {
            arrow.active = visible;
            arrow.invalidate();
        }
    }

    public static void syncTime(Clock clock, long time) {
        clock.elapsed = (int) (time % 48000);
        clock.hour = clock.elapsed / 2000;
        clock.day = (int) (time / 48000);
        clock.dirty = true;
    }

    public static void resize(int capacity, Queue queue) {
        if (queue.items.length != capacity && capacity >= queue.size) {
            Object[] items = new Object[capacity];
            System.arraycopy(queue.items, 0, items, 0, queue.size);
            queue.items = items;
        }
    }

    public static void commitCell(Cell2 cell) {
        Cell2 linked = cell.linked;
        if (linked != null && linked.target != null) {
            linked.source = linked.target;
            linked.flagged = false;
        }
        cell.progress = 0;
    }

    public static int findIndexInTable(short key, int x, int y, boolean reset, Route route) {
        if (reset && route.flags != null) {
            route.flags.ready = false;
        }
        return key < 0 ? x << 16 | y & 0xffff : key;
    }

    public static Object findSprite(byte kind, Chunk chunk) {
        return chunk == null || chunk.buffer == null ? null : loadObject(kind, chunk.buffer);
    }

    public static void flushState() {
        simcitydeluxe midlet = Engine.midlet;
        midlet.queued = 0;
        midlet.repaintRequested = true;
    }

    public static Button getButton(int index, Board board) {
        for (int i = 0; i < board.childCount; i++) {
            if (board.children[i] instanceof Button && index-- == 0) {
                return (Button) board.children[i];
            }
        }
        return null;
    }

    public static Range getRange() {
        return currentSelection().range;
    }

    public static boolean isPrefix(TextBuffer prefix, TextBuffer text) {
        int length = prefix.length();
        if (text.length() < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (prefix.chars[i] != text.chars[i]) {
                return false;
            }
        }
        return true;
    }

    public static void openArea(boolean open, int width, int height, StateView view) {
        Selection selection = currentSelection();
        selection.count = 0;
        selection.row = 0;
        selection.minY = 0;
        selection.maxY = height - 1;
        selection.valid = open && width > 0 && height > 0;
        view.flags |= 2;
    }

    public static void processTurn(StateView view) {
        Budget budget = CityEngine.host.current.state.core.game;
        budget.lockState = 0;
        view.phase = 0;
        view.flags &= ~2;
    }

    public static void refreshPrimary(boolean secondary, boolean redraw, StateView view) {
        view.flags = secondary ? view.flags | 4 : view.flags & ~4;
        if (redraw) {
            view.repaint(-84);
        }
    }

    public static void repaint(Drawable drawable) {
        markDirty(drawable);
        Engine.midlet.repaintRequested = true;
    }


    public static boolean isCellBlocked(Cell cell) {
        return cell == null || !cell.visible || cell.occupant instanceof Block && ((Block) cell.occupant).area != null && ((Block) cell.occupant).area.blocked;
    }

    public static int priceOf(byte kind, Canvas2 canvas) {
        return Engine.evaluate(kind, 17, false, false, Engine.state.screen.world.city.economy.ledger);
    }

    public static void applyTheme(Board board, int theme) {
        board.theme = theme;
        markDirty(board);
    }

    public static void attachHeader(ClippedNode body, short offset, Icon header) {
        setPosition(offset, (short) 0, header);
        header.attachTo(body);
    }

    public static void attachView(DelegatingView view, ClippedNode root) {
        view.attachTo(root);
        markDirty(view);
    }

    public static short boardLevel(Board board) {
        return board.values[0];
    }

    public static void clampNode(short value, short max, ClippedNode node) {
        setSize(node.width, value > max ? max : value, node);
    }

    public static void drawAtOffset(short x, short y, int left, int top, Unit unit) {
        drawAt(left + x, top + y, unit);
    }

    public static boolean isPrimary(Player2 player) {
        return player != null && player.slotId == 0;
    }

    public static boolean isSessionActive(Session session) {
        return session.state != null && session.state.clock != null && session.state.clock.running;
    }

    public static boolean isShown(Button button) {
        return button != null && button.isVisible();
    }

    public static MapObject objectAt(short column, short row, ObjectSet set) {
        Cursor cursor = new Cursor(set.cursor.list);
        while (Core.hasMore(cursor.elements)) {
            MapObject object = (MapObject) Ui.nextElement(cursor.elements);
            if (object.column == column && object.row == row) {
                return object;
            }
        }
        return null;
    }

    public static void releaseSprite(Sprite sprite) {
        if (sprite != null) {
            sprite.setHidden(true);
            sprite.texture = null;
        }
    }

    public static void removeLayer(Bar2 bar, Vector layers) {
        layers.removeElement(bar);
    }

    public static void removeNode(ChainNode node, LinkChain chain) {
        if (node.prev != null) {
            node.prev.next = node.next;
        } else {
            chain.head = node.next;
        }
        if (node.next != null) {
            node.next.prev = node.prev;
        } else {
            chain.tail = node.prev;
        }
        node.next = node.prev = null;
        chain.size--;
    }

    public static void removeNode(ListNode node, NodeList list) {
        if (node.previous != null) {
            node.previous.next = node.next;
        } else {
            list.setHead(node.next);
        }
        if (node.next != null) {
            node.next.previous = node.previous;
        } else {
            list.tail = node.previous;
        }
        node.next = node.previous = null;
        list.count--;
    }

    public static boolean isAnimating(Player2 player) {
        return player != null && (player.isGrowing() || player.state == 10 || player.state == 11);
    }

    public static void setIndicator(int index, byte value, Board board) {
        if (board.values != null && index < board.values.length && board.values[index] != value) {
            board.values[index] = value;
            markDirty(board);
        }
    }

    public static boolean isInProgress(int level, Progress progress) {
        return progress.current[level] > 0;
    }

    public static boolean isAvailable(Resource resource) {
        return isLoaded(resource);
    }

    public static void showMessage(byte textId, TextView view) {
        view.setText(GameEngine.loadText(textId, true));
        GameEngine.setVisible(true, view);
    }


    public static void updateSlot(Icon slot, TextBuffer text, boolean traded, boolean highlight, Dialog dialog) {
        slot.kind = (byte) (traded ? 1 : 0);
        slot.pressed = highlight;
        setText(text, slot);
    }

    public static Object getResource(int index, Buffer buffer) {
        return loadChild(index, buffer);
    }

    public static boolean hasPending(Deck pile) {
        return pile != null && pile.count > 0;
    }


    public static short buildPalette(byte[] bytes, int offset) {
        return (short) ((bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff);
    }


    public static int colorOf(Clock clock) {
        return clock.current != null ? clock.current.slot : clock.slot;
    }

    public static boolean isContentReady(Container content) {
        return content == null || content.childCount > 0;
    }

    public static void setEnabled(boolean enabled, Drawable drawable) {
        CityEngine.setEnabled(enabled, drawable);
    }

    public static boolean hasRoom(int count, int size, Grid2 grid) {
        int capacity = grid.slots != null ? grid.slots.length : grid.offsets != null ? grid.offsets.length : 0;
        return grid.count + count * size <= capacity;
    }

    public static short findLanguageIndex(short code) {
        return code > 1 && code < 32 && (CityEngine.languageMask & 1 << code) != 0 ? code : 1;
    }

    public static boolean isReady(Deck deck) {
        return deck != null && deck.count > 0;
    }


    public static void updateLayout(boolean animate, boolean refresh, boolean hasCards, StateView view) {
        view.flags = hasCards ? view.flags | 8 : view.flags & ~8;
        view.dirty = true;
        if (refresh) {
            CityEngine.refresh(view);
        }
    }

    public static void updateMenu(boolean open, boolean animate, boolean hasSelection, StateView view) {
        view.menu.state.open = open;
        view.flags = hasSelection ? view.flags | 16 : view.flags & ~16;
        view.dirty = true;
    }

    public static boolean isViewOpen(StateView view) {
        return view != null && view.state != 15;
    }

    public static Selection lookupSelection(int kind) {
        Selection selection = Engine.context.current.core.city.selection;
        if (selection.kind != kind) {
            selection.kind = kind;
            selection.valid = false;
        }
        return selection;
    }

    public static int getRating(byte kind, Map map) {
        int value = map.terrain.getValue(kind, 11, false);
        return value < 0 ? 0 : value > 100 ? 100 : value;
    }

    public static void resetRegion(Region region, Waypoint origin) {
        region.x = origin.x;
        region.y = origin.y;
        region.mode = 0;
        region.current = 0;
        region.stepCount = 0;
    }

    public static int getLimitFor(byte goal, int level) {
        return (goal + 1) * 10 / (level + 1);
    }

    public static void bindLayer(Effect effect, Chunk source, RenderLayer layer) {
        layer.source = source;
        effect.layer = layer;
        effect.invalidate();
    }

    public static void bindLayer(StateView view, Layer layer) {
        layer.holder.screen = view;
        view.dirty = true;
    }

    public static boolean canTurnLeft(byte heading, short x, short y) {
        int packed = step((byte) ((heading + 3) & 3), x, y);
        return CityEngine.isWalkable(CityEngine.tileAt((short) (packed >> 16), (short) packed, currentGrid()));
    }

    public static void detach(Renderable renderable) {
        if (renderable.node != null) {
            renderable.node.setParent(null);
        }
        renderable.setNode(null);
    }

    public static int entryFlags(int index, Game game) {
        return game.order.values[(index << 2) + 3];
    }

    public static int getSpacing(int scale) {
        return scale <= 0 ? 2 : 2 * scale;
    }

    public static void getVisibleOffsets(short[] out, Widget item, boolean trailing, Container clip) {
        if (trailing) {
            out[0] = (short) (item.x + item.width - (clip.offsetX + clip.width));
            out[1] = (short) (item.y + item.height - (clip.offsetY + clip.height));
        } else {
            out[0] = (short) (item.x - clip.offsetX);
            out[1] = (short) (item.y - clip.offsetY);
        }
    }

    public static boolean hasArea(GridArea area) {
        return area != null && area.size > 0;
    }

    public static int indexOf(byte id, byte[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isRangeOpen(Range range) {
        return range != null && range.status != 0;
    }

    public static boolean isTriggered(Trigger trigger) {
        return trigger != null && trigger.counter != null && trigger.counter.limit >= 0 && trigger.counter.value >= trigger.counter.limit;
    }

    public static boolean isValidIndex(int index) {
        return index >= 0 && index <= 0xffff;
    }

    public static void notifyMagic(Object owner, byte category, java.util.Vector log) {
        if (owner != null) {
            log.insertElementAt(new Object[] {owner, Integer.valueOf(category)}, 0);
            if (log.size() > 8) {
                log.removeElementAt(8);
            }
        }
    }

    public static byte resolveTool(byte tool, byte orientation) {
        return (byte) (tool + (orientation & 3));
    }

    public static void setCellActive(boolean active, Cell2 cell) {
        cell.active = active;
    }

    public static void setSamples(Cell cell, int style, RenderLayer layer) {
        cell.style = (byte) style;
        cell.samples = layer.samples;
    }

    public static void setSamples(TileSlot slot, int style, RenderLayer layer) {
        slot.style = (byte) style;
        slot.samples = layer.samples;
    }

    public static void setSprite(ResourceBuffer buffer, int spriteId, int offset, MapActor actor) {
        actor.sprite.map = (TileMap) getResource(spriteId, buffer);
        actor.spriteFrame = offset;
    }

    public static TextBuffer settingKey(String key) {
        return new TextBuffer(key.trim());
    }

    public static void showScreen(int state, StateView view) {
        view.pendingState = (byte) state;
    }

    public static short[] slotPosition(short x, short y) {
        return new short[] {x, (short) (y - 8)};
    }

    public static int countCells(byte kind, int[] cells) {
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if ((cells[i] & 0xff) == kind) {
                count++;
            }
        }
        return count;
    }

    public static boolean isPending(Widget widget) {
        return widget != null && !widget.hidden && widget.active;
    }


    public static TextBuffer settingValue(TextBuffer key) {
        String value = Engine.midlet == null ? null : Engine.midlet.getAppProperty(key.toString());
        return value == null ? null : new TextBuffer(value.trim());
    }

    public static boolean canPlace(int x, int y, byte tool, AppCore core) {
        return GameEngine.isOnMap(x, y) && canPlaceAt(x, y, tool, core);
    }


    public static int getDamageFactor(byte kind, int difficulty) {
        int level = difficulty < 0 ? 0 : difficulty > 2 ? 2 : difficulty;
        return (50 + 50 * level) * (kind + 1);
    }

    public static int lookupGlyph(short ch, CharTable table) {
        short[] chars = table.chars;
        int lo = 0;
        int hi = chars.length - 1;
        while (lo <= hi) {
            int mid = lo + hi >>> 1;
            if (chars[mid] < ch) {
                lo = mid + 1;
            } else if (chars[mid] > ch) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return 65535;
    }

    public static boolean isTargetReady(Target target) {
        return CityEngine.isReady(target);
    }

    public static void resetFlags(Bytes flags) {
        for (int i = 0; i < flags.values.length; i++) {
            flags.values[i] = 0;
        }
    }

    public static void scheduleTimer(Timer timer) {
        timer.elapsed = 0;
        timer.running = true;
    }

    public static boolean isValid(Player2 player) {
        return player != null && !CityEngine.isDestroyed(player);
    }


    public static void redraw(Drawable drawable) {
        markDirty(drawable);
    }

    public static Drawable createEntity(int index, Board board) {
        return CityEngine.childAt(index, board);
    }

    public static boolean isPlayerReady(Player player) {
        return player.pendingAnimation == -1 && player.nextState == player.state;
    }


    public static boolean hasValidTarget(Target target) {
        return CityEngine.isReady(target);
    }

    public static void dispose(javax.microedition.lcdui.Image image) {
        if (image != null) {
            System.gc();
        }
    }

    public static void dispose(Sprite sprite) {
        sprite.setParent((ClippedNode) null);
        sprite.texture = null;
        sprite.map = null;
    }

    public static Object loadResource(int index, Buffer buffer) {
        return loadObject(index, buffer);
    }


    // fills text with the stream's bytes read as UTF-8
    public static void setupSlots(Stream stream, TextBuffer text) {
        String decoded;
        try {
            decoded = new String(stream.data, 0, stream.length, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            decoded = new String(stream.data, 0, stream.length);
        }
        text.set(decoded, 0);
    }


    // a tree's nodes may name entries read before it in the same file (CityEngine.readValue tag 9)
    public static Object parseTree(byte[] bytes, Object[] entries) {
        Buffer buffer = new Buffer();
        buffer.data = entries;
        Stream stream = new Stream(0);
        stream.setData(bytes, bytes.length);
        buffer.source = buffer.stream = stream;
        return CityEngine.readValue((byte) 67, true, buffer);
    }

    public static void attachToOwner(Magic magic, int bonus) {
        magic.owner = getProfile();
        magic.effect += bonus;
    }

    public static void resetState(StateView view) {
        CityEngine.host.current.pendingAction = 0;
        view.modal = false;
        view.dirty = true;
    }

    // the toggle (a plain Container, e.g. off/on) inside the list's selected row, if it has one
    public static Container toggleOf(Container list) {
        Widget row = list != null && list.selection >= 0 && list.selection < list.childCount ? list.children[list.selection] : null;
        for (int i = 0; row instanceof Container && i < ((Container) row).childCount; i++) {
            Widget child = ((Container) row).children[i];
            if (child.getClass() == Container.class) {
                return (Container) child;
            }
        }
        return null;
    }


    // a resource entry of big-endian shorts (the animation sequences of the city's ground layer)
    public static short[] readShorts(byte[] bytes) {
        short[] values = new short[bytes.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) (bytes[2 * i] << 8 | bytes[2 * i + 1] & 0xff);
        }
        return values;
    }
}
