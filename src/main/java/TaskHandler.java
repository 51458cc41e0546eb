/**
 * A handler whose behaviour is chosen by the type that each constructor stores. Type 0 accumulates
 * elapsed time in udelay and disposes itself once it reaches 3000. Type 1 drives tasks through
 * numbered phases: pendingTask goes from 0 (load chunks, attach, prepare) through 1 (wait until
 * ready), 2 (addItem), 3 (build and show its view) and 4 (wait to settle) to 5, where it becomes
 * taskC. A taskB is torn down through phases 5, 6, 2 and back to 0, and a queued taskD is then
 * promoted. Type 5 owns five DrawContexts, and updateState releases the active one.
 */
public final class TaskHandler extends BaseHandler {
	/**
	 * Selects how this handler is set up and updated.
	 */
	public short type;

	/**
	 * Builds a type 5 handler with contexts for indices 2, 1, 5, 3 and 6, making the index 3
	 * context the active windowD that updateState releases.
	 */
	public TaskHandler(StateView view, Cursor cursor) {
		this.type = 5;
		this.taskA = view;
		this.level = cursor;

		this.windowA = new DrawContext(this, 2);
		this.windowB = new DrawContext(this, 1);
		this.windowE = new DrawContext(this, 5);
		this.windowC = new DrawContext(this, 3);
		this.windowF = new DrawContext(this, 6);

		// Default to windowC (index 3)
		this.windowD = this.windowC;
	}

	/**
	 * Stores the given value as the type; a value of 3 creates a Mover around the view, and any
	 * other value creates a Tile2 around it.
	 */
	public TaskHandler(StateView view, int slotOrInstance) {
		this.type = (short) slotOrInstance;

		if (slotOrInstance == 3) {
			this.mover = new Mover(view);
		} else {
			this.tracker = new Tile2(view);
		}
	}

	@Override
	public final void updateState(int slotOrInstance) {
		// For type 5, the active context is released only when it is ready, after its target's
		// render target has been cleared; other types use the superclass behaviour.
		if (this.type == 5) {
			// Release the active DrawContext
			DrawContext wrapper = this.windowD;
			if (wrapper.ready) {
				wrapper.target.setRenderTarget(null);
				Engine.releaseWindow(wrapper);
			}
		} else {
			super.updateState(slotOrInstance);
		}
	}

	/**
	 * Instance 0 creates a panel delegating to this handler and a 13-entry history; instance 1
	 * creates the panel and the Effect(6) buffer that type 1's processTasks uses to hold loaded
	 * chunks.
	 */
	public TaskHandler(int instance) {
		this.type = (short) instance;
		switch (instance) {
			case 0: {
				this.slots = null;
				this.history = null;

				this.panel = new DelegatingView();
				this.panel.delegate = this;

				this.history = new int[13];
				// codes now shares the history array and replaces its 32-entry default, so a write
				// through either field is seen through the other.
				this.codes = this.history;
				break;
			}
			case 1:
				this.panel = new DelegatingView();
				this.buffer = new Effect(6);
				this.panel.delegate = this;
				break;
			default:
				// Other types need no setup
				break;
		}
	}

	public Cursor level;

	public int[] history;
	private Effect buffer;

	public StateView taskA;
	public DrawContext windowA;
	public StateView taskB;
	public DrawContext windowB;
	public StateView taskC;
	public DrawContext windowD; // active window
	public DrawContext windowE;
	public DrawContext windowC;
	public DrawContext windowF;
	public StateView taskD;

	public StateView pendingTask;
	public int counter;
	public int[] slots;
	public Mover mover;
	public Tile2 tracker;
	public int delay; // timer duration

	public DelegatingView panel; // root DelegatingView

	public int stepX;
	public int stepY;

	public boolean paused;

	@Override
	public final void processTasks(int deltaTime, int appStateId) {
		switch (this.type) {
			case 0: {
				// udelay starts at 0, so disposal happens on the first call where the total
				// reaches 3000, e.g. on the 60th call with a deltaTime of 50.
				this.udelay += deltaTime;
				if (this.udelay >= 3000)
					GameHelper.dispose(this);
				return;
			}
			case 1: {
				Board gameState = Engine.context.current;

				Effect queue = Engine.getQueue();
				if (taskB != null) {
					StateView task = taskB;

					// Closing task: release what it holds
					if (task.phase == 5) {
						// Kinds 1, 2, 4, 5, 13, 16 and 17 hold nothing to release; kind 7 always
						// releases its owner's item and hides its inventory, and every other kind
						// does so only when it is a trade action.
						switch (task.kind) {
							case 1:
							case 2:
							case 4:
							case 5:
							case 13:
							case 16:
							case 17:
								break;
							case 7:
								Engine.releaseItem(task.owner);
								if (task.inventory != null)
									Engine.setVisibleFlag(false, task.inventory);
								break;
							default:
								if (Engine.isTradeAction(task)) {
									Engine.releaseItem(task.owner);
									if (task.inventory != null)
										Engine.setVisibleFlag(false, task.inventory);
								}
								break;
						}

						task.phase = 6;
					}

					// Phase 6 waits until the owner's zone is ready for the kinds that released an
					// item, then shows the queue; because of the else-if, the phase 2 teardown
					// runs on a later call.
					if (task.phase == 6 && (switch (task.kind) {
						case 1, 2, 4, 5, 13, 16, 17 -> true;
						case 7 -> Engine.isZoneReady(task.owner);
						default -> !Engine.isTradeAction(task) || Engine.isZoneReady(task.owner);
					})) {
						Engine.setVisibleFlag(true, queue);
						task.phase = 2;
					} else if (task.phase == 2) {
						// Teardown reports with addItem(1), clears the task's view and returns the
						// task to phase 0.
						Engine.addItem(1, task);
						if (task.target != null)
							task.target.setRenderTarget(null);
						task.reset();
						task.phase = 0;
						task.target = null;
						taskB = null;
						task = null;
					}
					// task is null here only when teardown has just run; a queued taskD then
					// becomes pendingTask, and because taskB is now null it can start later in
					// this same call.
					if (task == null) {
						if (taskD != null) {
							pendingTask = taskD;
							taskD = null;
						}
					}
				}

				if (pendingTask != null && taskB == null) {
					StateView task = pendingTask;

					// The hud is suppressed while chunks load, and its previous flag is restored
					// at the end of this step.
					if (task.phase == 0) {
						Engine.context.current.world.hud.levelId = GameHelper.currentLevel().id;
						Effect effects = Engine.context.current.world.hud;
						boolean saved = effects.suppressed;
						effects.suppressed = true;
						int kind = 0;
						short storedOffset = GameHelper.currentLevel().id;
						// A changed level id releases the screen resources and clears 8 header
						// chunks, so the chunks below are reloaded for the new level.
						if (buffer.loadedLevel != storedOffset) {
							kind = 1;
							buffer.loadedLevel = storedOffset;
						}
						if (kind > 0) {
							GameHelper.releaseScreenResources(buffer);
							GameHelper.clearChunks(buffer.headerChunks, 8);
						}

						Chunk[] header = buffer.headerChunks;
						// Header chunks load only while slot 0 is empty, which includes right
						// after a level change has cleared it.
						if (header[0] == null) {
							header[0] = GameHelper.loadChunk(-2144927686);
							header[1] = GameHelper.loadChunk(-2142568378);
						}

						// Code 42 releases resources and selects settings 1; otherwise the four
						// chunks load only once, the fourth also becoming the panel icon, and
						// settings 0 is selected.
						if (task.code == 42) {
							GameHelper.releaseScreenResources(buffer);
							Engine.context.current.world.settings.select(1);
						} else if (buffer.chunks[0] == null) {
							buffer.chunks[0] = GameHelper.loadChunk(65538);
							buffer.chunks[1] = GameHelper.loadChunk(-2144731077);
							buffer.chunks[2] = GameHelper.loadChunk(32769);
							Chunk icon = GameHelper.loadChunk(163845);
							Engine.context.current.world.ui.panel.icon = icon;
							buffer.chunks[3] = icon;
							Engine.context.current.world.settings.select(0);
						}

						GameHelper.attachTask(0, task);
						task.prepare();
						task.phase = 1;
						effects.suppressed = saved;
					}

					// Phase 0 has just set phase 1, so a task that is already ready can pass
					// through phases 0, 1, 2 and 3 in a single call.
					if (task.phase == 1
							&& switch (task.kind) {
								case 16 -> Engine.isPlaceable(task);
								case 1, 13, 2, 5 -> GameHelper.isComplete(task.scene);

								case 17 -> Engine.isPlaceable(task) && task.trigger != null && GameHelper.isActive(task.trigger)
										&& GameHelper.isMet(task.requirement) && GameHelper.isMet(task.requirement.condition);

								case 4 -> {
									boolean ready = Engine.isPlaceable(task) && task.link != null && GameHelper.isLinked(task.link)
											&& GameHelper.isSlotReady((Slot) task.primary.slot)
											&& GameHelper.isSlotReady((Slot) task.secondary.entry)
											&& task.equipment.item != null && task.equipment.item.resource != null
											&& GameHelper.isAvailable(task.equipment.item.resource)
											&& task.attachment.data != null && task.attachment.data.resource != null
											&& GameHelper.isAvailable(task.attachment.data.resource);
									if (!ready)
										yield false;
									Player player = Engine.context.current.world.player;
									boolean mounted = 5 == player.state && player.mount != null && Engine.isLoaded(player.mount);
									boolean allowed = mounted;
									if (Engine.isExtended(player))
										allowed = mounted && player.companion != null && GameHelper.isValid(player.companion);
									yield allowed && player.weapon != null && player.target != null;
								}
								default -> GameHelper.isComplete(task.scene)
										&& (task.inventory == null || GameHelper.isContentReady(task.inventory.content));
							})
					{
						task.phase = 2;
					}

					if (task.phase == 2) {
						Engine.addItem(0, task);
						task.phase = 3;
					} else if (task.phase == 3) {
						// The target view is created once, sized to the board's clip rectangle;
						// buttons are added only while settings are pending, and clearing the flag
						// keeps them from being added twice.
						if (task.target == null) {
							task.target = new DelegatingView();
							task.target.delegate = task;
							GameHelper.setBounds(gameState.clipLeft, gameState.clipTop, gameState.clipRight,
									gameState.clipBottom, task.target);
							task.layout();
							Settings settings = Engine.context.current.world.settings;
							if (settings.pending) {
								Engine.addButton(GameHelper.loadChunk(98307), 5, 2, 0, settings);
								if (settings.mode == 0)
									Engine.addButton(GameHelper.loadChunk(65538), 46, 3, 2, settings);
								else if (settings.mode == 1)
									Engine.addButton(GameHelper.loadChunk(1245222), 23, 5, 2, settings);

								settings.pending = false;
							}
						}
						Board board = Engine.context.current;
						if (task.target != null)
							task.target.update(board);
						task.show();
						Engine.setVisibleFlag(false, queue);
						task.phase = 4;
						// Kind 7 restores its owner's item only when the task is not scripted, and
						// it always clears the player's busy status.
						switch (task.kind) {
							case 1, 2, 4, 5, 13, 16, 17:
								break;
							case 7:
								if (GameHelper.isScripted(task)) {
									GameHelper.setEffectMode(2, Engine.context.current.world.effects);
									if (Engine.isAttached(task.target))
										task.target.close();
									Engine.setVisibleFlag(true, task.overlay);
								}
								Engine.applyTask(task);
								if (!GameHelper.isScripted(task))
									Engine.restoreItem(task.owner);
								Engine.context.current.world.player.status.busy = false;
								break;
							default:
								Engine.applyTask(task);
						}
					} else if (task.phase == 4
							&& switch (task.kind) {
								case 1, 2, 4, 5, 13, 16, 17 -> true;
								case 7 -> GameHelper.isItemSettled(task.owner);
								default -> Engine.isTradeAction(task)
										? GameHelper.isItemSettled(task.owner)
										: !GameHelper.isPending(Engine.context.current.world.settings.buttons[3]);
							})
					{
						// When a task finishes, it becomes taskC. A queued taskD takes over
						// through handOff without begin being called; otherwise the effect mode
						// comes from the task's flags, checked with flag 4 before flag 1, so a
						// task with both flags gets mode 1.
						gameState.inputMode = 0;
						taskC = task;
						pendingTask = null;
						task.phase = 5;
						if (taskD != null) {
							// Hand over to the queued task
							GameHelper.handOff(taskD, task, this);
							taskD = null;
						} else {
							Effect effects = Engine.context.current.world.effects;
							if (GameHelper.hasFlag(4, task))
								GameHelper.setEffectMode(1, effects);
							else if (GameHelper.hasFlag(1, task))
								GameHelper.setEffectMode(3, effects);
							else
								GameHelper.setEffectMode(2, effects);
							task.begin();
						}
					}
				}

				// This check runs on every type 1 call and attaches the panel to the current root
				// whenever the handler is not running.
				if (!Engine.isRunning(this)) {
					GameHelper.attachView(panel, Engine.context.current.root);
				}
				return;
			}
			default:
				super.processTasks(deltaTime, appStateId);
				return;
		}
	}

	public boolean feature;
	/**
	 * Elapsed-time accumulator used only by type 0.
	 */
	public int udelay;
	public int[] codes = new int[32];
	public int atRate;
	public int[] codes1 = {24, 26, 25, 24};
	public int plim = 4;
	public boolean bitmapOffset;
	public StateView previous;
	public StateView next;
	public StateView pending;
	public RenderLayer content;
}
