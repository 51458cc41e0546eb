public final class GameHelper {

	public Chunk chunk;

	public TileMap tileMap;

	public ClippedNode clippedNode;

	private static boolean dispatchInput(final int key, final int key_press, StateView view) {
		final boolean st_long = key == -121;
		boolean processed = false;

		if (key != -119) {
			final TaskHandler handler = ((Board) CityEngine.host.current).state.item;
			if (!st_long) {
				if (handler.feature) {
					handler.udelay = 0;
					boolean canContinue = true;
					matching: {
						if (key_press >= 17 && key_press <= 26) {
							handler.codes[handler.atRate++] = key_press;
							final TaskEntry[] entries = ((Board) CityEngine.host.current).state.availableItems;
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
											if (((Board) CityEngine.host.current).state.core.game != null) {
												final boolean idle = ((Board) CityEngine.host.current).state.core.game.stats.userStatus.getStatus() == 0;
												if (!idle || isRangeOpen(getRange())) {
													break applyCode;
												}
											}

											if (entry.menu != 1) {
												entry.toggled = true;
											} else if (entry.command == 24) {
												final Metrics metrics = ((Board) CityEngine.host.current).state.core.metrics;
												for (int k = 0; k < 9; k++) {
													metrics.unlocked[k] = true;
												}
											} else if (((Board) CityEngine.host.current).state.core.game != null) {
												final Budget game = ((Board) CityEngine.host.current).state.core.game;
												final AppCore core = ((Board) CityEngine.host.current).state.core;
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

															showScreen(7, ((Board) CityEngine.host.current).state.mainView);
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

															showScreen(6, ((Board) CityEngine.host.current).state.mainView);
															refreshMetrics(metrics);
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
						handler.bitmapOffset = handleKey(0, ((Board) CityEngine.host.current).state.scroll);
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
						((Board) CityEngine.host.current).state.core.controls.cursor.reset();

						final boolean idle = CityEngine.isIdle(((Board) CityEngine.host.current).state.core.game.stats);
						boolean result = idle || handleKey(key_press, view.dialog);
						result = result || handleKey(key_press, view.sidebar.items);
						result = result || handleKey(key_press, view.toolbar.items);

						if (isPaused(CityEngine.getSelectedCell(((Board) CityEngine.host.current).state.core))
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
						final Budget game = ((Board) CityEngine.host.current).state.core.game;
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
								final Slots slots = view.slots;
								boolean slotHandled = false;
								if (!CityEngine.isBlocked(slots) && !CityEngine.isBuildMode(((Board) CityEngine.host.current).state.core)) {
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
												((Board) CityEngine.host.current).state.core.selection.slot = index;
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
								final AppCore core = ((Board) CityEngine.host.current).state.core;
								final boolean locked = CityEngine.isLocked(game.lockState);
								boolean known = true;

								switch (key_press) {
									case 1:
									case 2:
									case 3:
									case 4:
										if (!isCellBlocked(CityEngine.getSelectedCell(((Board) CityEngine.host.current).state.core))) {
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
												final boolean blocked = CityEngine.hasPending(((Board) CityEngine.host.current).state.core.game)
														|| !CityEngine.isRangeEmpty(range);
												if (blocked) {
													break;
												}
											}

											boolean done = false;
											castle: {
												final AppCore current = ((Board) CityEngine.host.current).state.core;
												if (isAnyMode(current)) {
													final Region region = ((Board) CityEngine.host.current).state.core.region;
													final Cell cell = CityEngine.getSelectedCell(((Board) CityEngine.host.current).state.core);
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
													final Funds funds = ((Board) CityEngine.host.current).state.core.game.funds;
													final int balance = funds.amount - funds.spent;
													if (clock.deadline >= 0 && balance < 0) {
														clock.ticks = 0;
														CityEngine.startTimer();
														done = true;
													}
												}
											}

											if (!done) {
												final Cell cell = CityEngine.getSelectedCell(((Board) CityEngine.host.current).state.core);
												if (isCastleCell(cell)) {
													final AppCore current = ((Board) CityEngine.host.current).state.core;
													if (countUnits(current.region) >= 300) {
														current.game.stats.nextState = 25;
														done = true;
														((Board) CityEngine.host.current).state.core.game.stats.stateMode = 5;
													}
												}
											}

											if (!done) {
												final Cell cell = CityEngine.getSelectedCell(((Board) CityEngine.host.current).state.core);
												if (CityEngine.isLand(cell)) {
													final Stock stock = ((Board) CityEngine.host.current).state.core.region.stock;
													int total = 0;
													for (int i = 0; i < 3; i++) {
														total += stock.parts[i].amount;
													}

													if (total >= 197) {
														((Board) CityEngine.host.current).state.core.game.stats.nextState = 26;
														done = true;
														((Board) CityEngine.host.current).state.core.game.stats.stateMode = 5;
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

											((Board) CityEngine.host.current).pendingAction = 0;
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

										((Board) CityEngine.host.current).pendingAction = 0;
										break;

									case 16: {
										final Budget current = ((Board) CityEngine.host.current).state.core.game;
										final boolean singleMode = 1 == CityEngine.getSelectedCell(((Board) CityEngine.host.current).state.core).kind;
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
												&& !CityEngine.isLocked(((Board) CityEngine.host.current).state.core.game.lockState)
												&& !isWaiting()) {
											view.dirty = true;
											CityEngine.closeOverlay(view);
											CityEngine.pause(view);
											handleKey(14, ((Board) CityEngine.host.current).state.options);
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
}
