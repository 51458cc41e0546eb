/**
 * Drives one screen whose behaviour is chosen by the numeric state field: each constructor stores
 * the state and runs the matching init call, and every lifecycle method switches on it. The
 * expected order is prepare(), where loadResources opens files, then layout(), where bindResources
 * pulls resources into widgets and buildLayout parents and positions them, then activate(). After
 * that, update(), handleEvent(), handleCommand() and paint() serve the live screen, and release()
 * or reset() tear it down. State 4 runs a tile map with HUD, info panel, menus and popups; state
 * 17 runs a world view with a focus cursor; states 14 and 15 run a level list and a chapter
 * progress page; states 2, 5 and 13 count a timeout down to command -87. Many fields are shared
 * between states and hold meaning only in the states that set them.
 */
public class StateView extends Screen
{
	/**
	 * Switch key for every method; only the constructors assign it, narrowing the int argument to
	 * a short.
	 */
	public short state;
	public Pane mainPanel;
	/**
	 * Set to -1 by the state 4 constructor and buildLayout, and to 0 by begin().
	 */
	public int counter;
	public int auxValue;
	/**
	 * Four icons, one per chapter row in state 15; the constructor allocates the array with null
	 * entries and buildLayout fills it.
	 */
	private Icon[] chapterIcons;
	public int flags;
	private Icon labelB;
	private Container subList;
	public Pane dialog;
	/**
	 * In state 4 holds the MusicPanel created in loadResources; buildLayout links it to the
	 * campaign and sound 9, and release() unlinks both.
	 */
	public Controller controller;
	public Palette palette;
	/**
	 * Transition created for states 4 and 17; while Ui.updateTransition reports it running,
	 * update() skips all per-frame game or world work.
	 */
	public Transition model;
	/**
	 * List page or selection index: derived in buildLayout for states 3 and 6, and passed to
	 * setupList or setState for states 7, 9 and 10.
	 */
	public int pageIndex;
	public MenuTimer timer;
	public Panel contentPanel;
	public Resources resources;
	public Panel sparePanel;
	public int mode;
	/**
	 * Set by onAction, repaint, activate, refresh and begin; in state 17 update() uses it to
	 * recompute selectedTile and then clears it, and state 4 buildLayout clears it.
	 */
	public boolean dirty;
	public Bar header;
	public ResourceFile loader;
	public Overlay overlay;
	/**
	 * Overloaded per state: a countdown that update() decrements for states 2, 5 and 13, the
	 * resource index of the shown text and the base of getStyle() in state 10, and -1 in state 4.
	 */
	public int timeout;
	/**
	 * Read by state 9 buildLayout: a parent whose mode is not 13 causes the list item with value
	 * -45 to be removed.
	 */
	public StateView parent;
	public Panel listParent;
	public Panel layoutPanel;
	private TextLabel levelInfoText;
	private ImagePanel[] frames;
	public Text caption;
	/**
	 * State 15 progress bars: five track panels drawn behind the five fill panels held in labels;
	 * index 4 sits in headerFrame and 0..3 sit in the chapter frames.
	 */
	private ImagePanel[] trackPanels;
	public Container list;
	public Icon statusIcon;
	/**
	 * State 17 only: the tile under the world focus, or null when there is none or it is blocked;
	 * refreshed in update() and cleared in release().
	 */
	private Tile selectedTile;
	private Marker activeMarker;
	public Bar rightBar;
	private ImagePanel[] labels;
	private Marker completedMarker;
	private ImagePanel headerFrame;
	private Text[] texts;
	/**
	 * In state 4 update() it is true while a script runs, so the script-start actions fire only on
	 * the first frame a script is seen, and the control buttons return when it clears.
	 */
	public boolean paused;
	/**
	 * offsetX and offsetY come from the state 10 constructor and are copied, cast to short, into
	 * list items 8 and 9 by buildLayout.
	 */
	private int offsetX;
	public ScrollView scroll;
	public Resources backup;
	private int offsetY;
	public InfoPanel info2;
	public ImagePanel[] items;
	/**
	 * 15 means nothing pending; any other value makes the next state 4 update() pass it to
	 * Core.applyState and reset it to 15 instead of running the frame.
	 */
	public byte pendingState;
	public int resourceId;
	/**
	 * Twenty level slots built by state 15 buildLayout, one per campaign level index 0..19.
	 */
	public SlotPanel[] slots;
	public Pane mapPanel;
	public ResourceFile resourceFile;
	private TextLabel marqueeText;
	public WorldView worldView;
	public GameView gameView;
	public ResourceFile extraFile;
	public Ambience ambience;
	public Session worldSession;
	/**
	 * Three fill pictures for the state 15 progress bars, picked by percentage: below 25, below
	 * 75, and the rest.
	 */
	private Picture[] fillImages;
	public CommandBar commandBar;
	public CommandBar actionBar;
	public Popup choicePopup;
	public Popup infoPopup;
	public Popup eventPopup;
	/**
	 * Applied to subList in state 15; in state 10 a non-null value decides that the text list is
	 * reset before new text is set.
	 */
	public GridLayout listLayout;

	// Pulls the loaded resources into the widgets of the current state.
	public void bindResources()
	{
		// Each case must run after loadResources for the same state, since it reads the
		// ResourceFile objects that method opened; for state 4 these are the files on backdrop,
		// ground, layer, gauge, view, menus, info layout and music panel.
		switch (state)
		{
			case 0:
			case 11:
				Core.bindMenuScreen(this);
				return;
			case 1:
			case 2:
			case 5:
			case 13:
				Core.bindTimedScreen(this);
				return;
			case 4:
			{
				Ui.bindPanels(this);
				// Only the Resources of this file are kept, in backup; the file itself is closed
				// straight away, and release() clears backup.
				ResourceFile file = Core.openFile(-2144534468);
				backup = file.resources;
				Core.closeFile(file);
				GameView view;
				Ui.attachLoadable((Loadable) (view = gameView));
				Backdrop backdrop;
				Resources backdropRes = (backdrop = view.backdrop).file.resources;
				// Backdrop pictures 0..18 map one to one to resource indices 0..18.
				for (int i = 0; i < 19; i++)
				{
					backdrop.images[i] = (Picture) Core.getResource(i, backdropRes);
				}
				TileSet tiles;
				TileLayer ground;
				Resources groundRes = (ground = (tiles = view.tiles).ground).file.resources;
				// The byte counter stops at exactly 127, the largest byte value, so it does not
				// wrap; it loads tile pictures 0..126 from the same indices.
				for (byte i = 0; i < 127; i++)
				{
					ground.images[i] = (Picture) Core.getResource(i, groundRes);
				}
				// Indices 127 and 128 follow the 127 tile pictures; the animated layers below use
				// the scattered index pairs 132 for the base sequence, 131 for the overlay
				// sequence, and 129/130, 133/134, 137/138 and 139/140 for picture and sequence.
				ground.baseImage = (Picture) Core.getResource(127, groundRes);
				ground.overlayImage = (Picture) Core.getResource(128, groundRes);
				ColorTable colors = ground.colors;
				short[] baseSequence = (short[]) Core.getResource(132, groundRes);
				Animation baseAnim;
				// Each animation follows the same three steps: initAnimation on its own frameData,
				// then its sequence array is assigned, then the ground's shared ColorTable is
				// applied to its colorMap. The base and overlay pass frame argument 1, the four
				// numbered layers pass 7.
				Core.initAnimation((baseAnim = ground.baseAnim).frameData, 1, baseAnim);
				baseAnim.sequence = baseSequence;
				Core.applyColors(colors, baseAnim.colorMap, baseAnim);
				short[] overlaySequence = (short[]) Core.getResource(131, groundRes);
				Animation overlayAnim;
				Core.initAnimation((overlayAnim = ground.overlayAnim).frameData, 1, overlayAnim);
				overlayAnim.sequence = overlaySequence;
				Core.applyColors(colors, overlayAnim.colorMap, overlayAnim);
				ground.firstLayerImage = (Picture) Core.getResource(129, groundRes);
				short[] firstSequence = (short[]) Core.getResource(130, groundRes);
				Animation firstAnim;
				Core.initAnimation((firstAnim = ground.firstLayerAnim).frameData, 7, firstAnim);
				firstAnim.sequence = firstSequence;
				Core.applyColors(colors, firstAnim.colorMap, firstAnim);
				ground.secondLayerImage = (Picture) Core.getResource(133, groundRes);
				short[] secondSequence = (short[]) Core.getResource(134, groundRes);
				Animation secondAnim;
				Core.initAnimation((secondAnim = ground.secondLayerAnim).frameData, 7, secondAnim);
				secondAnim.sequence = secondSequence;
				Core.applyColors(colors, secondAnim.colorMap, secondAnim);
				ground.thirdLayerImage = (Picture) Core.getResource(137, groundRes);
				short[] thirdSequence = (short[]) Core.getResource(138, groundRes);
				Animation thirdAnim;
				Core.initAnimation((thirdAnim = ground.thirdLayerAnim).frameData, 7, thirdAnim);
				thirdAnim.sequence = thirdSequence;
				Core.applyColors(colors, thirdAnim.colorMap, thirdAnim);
				ground.fourthLayerImage = (Picture) Core.getResource(139, groundRes);
				short[] fourthSequence = (short[]) Core.getResource(140, groundRes);
				Animation fourthAnim;
				Core.initAnimation((fourthAnim = ground.fourthLayerAnim).frameData, 7, fourthAnim);
				fourthAnim.sequence = fourthSequence;
				Core.applyColors(colors, fourthAnim.colorMap, fourthAnim);
				ground.decoration = (Decoration) Core.getResource(141, groundRes);
				ground.detailImage = (Picture) Core.getResource(150, groundRes);
				// The marker picture 136 comes from a separate opening of file 393228, closed
				// right after the read.
				ResourceFile markerFile = Core.openFile(393228);
				ground.markerImage = (Picture) Core.getResource(136, markerFile.resources);
				Core.closeFile(markerFile);
				Core layer = tiles.layer;
				layer.image = (Picture) Core.getResource(0, layer.file.resources);
				Gauge gauge;
				Resources gaugeRes = (gauge = view.gauge).file.resources;
				// Gauge icons 0..2 come from indices 0..2, and its bar from index 3.
				for (int i = 0; i < 3; i++)
				{
					gauge.icons[i] = (Icon) Core.getResource(i + 0, gaugeRes);
				}
				gauge.bar = (Bar) Core.getResource(3, gaugeRes);
				Compass compass = view.compass;
				ResourceFile compassFile;
				Resources compassRes;
				// Needle and dial read indices 127 and 128 of file 393228 again, through a new
				// opening that is closed once both are read.
				compass.needle = (Picture) Core.getResource(127, compassRes = (compassFile = Core.openFile(393228)).resources);
				compass.dial = (Picture) Core.getResource(128, compassRes);
				Core.closeFile(compassFile);
				Resources viewRes = view.file.resources;
				view.overlayPanel = (Panel) Core.getResource(3, viewRes);
				// View pictures 0..6 come from indices 5..11; index 3 is the overlay panel that
				// buildLayout later hands to backdrop, tiles, camera and minimap.
				for (int i = 0; i < 7; i++)
				{
					view.images[i] = (Picture) Core.getResource(i + 5, viewRes);
				}
				// The pointer starts on images[0], and its four frames are then overwritten from
				// indices 12..15.
				view.pointer = new AnimatedImage(view.images[0]);
				for (int i = 0; i < 4; i++)
				{
					Picture image = (Picture) Core.getResource(i + 12, viewRes);
					view.pointer.frames[(byte) i] = image;
				}
				Menu menu;
				Resources menuRes = (menu = mainPanel.menu).file.resources;
				// Selector at index 34 and nine options at 63..71; the content is reset only after
				// all options are bound.
				menu.selector = (Container) Core.getResource(34, menuRes);
				for (int i = 0; i < 9; i++)
				{
					menu.options[i] = (Container) Core.getResource(i + 63, menuRes);
				}
				menu.content.reset();
				Core.bindSubMenu(dialog.subMenu);
				InfoLayout layout;
				Resources infoRes = (layout = info2.layout).file.resources;
				// The badge exists here because loadResources created one for state 4; its picture
				// 319 comes from a short-lived opening of file 1245222.
				if (layout.badge != null)
				{
					ResourceFile badgeFile;
					layout.badge.image = new ImagePanel((Picture) Core.getResource(319, (badgeFile = Core.openFile(1245222)).resources));
					Core.closeFile(badgeFile);
				}
				for (int i = 0; i < 11; i++)
				{
					// Only non-null entries load, each given its own index i along with the
					// layout's resources.
					if (layout.entries[i] != null)
					{
						layout.entries[i].loadEntry(infoRes, i);
					}
				}
				// Three columns from 272..274, left icons from 276..278 and right icons from
				// 279..281.
				for (int i = 0; i < 3; i++)
				{
					layout.columns[i] = (Panel) Core.getResource(i + 272, infoRes);
					layout.leftIcons[i] = (Icon) Core.getResource(i + 276, infoRes);
					layout.rightIcons[i] = (Icon) Core.getResource(i + 279, infoRes);
				}
				layout.titleText = (TextLabel) Core.getResource(297, infoRes);
				layout.subtitleText = (TextLabel) Core.getResource(303, infoRes);
				layout.firstIcon = (Icon) Core.getResource(295, infoRes);
				layout.secondIcon = (Icon) Core.getResource(296, infoRes);
				// Status icons 0..2 come from indices 299..301.
				for (int i = 0; i < 3; i++)
				{
					layout.statusIcons[i] = (Icon) Core.getResource(i + 299, infoRes);
				}
				// One picture is shared by three separate slot panels; buildLayout positions them
				// inside column 0.
				Picture slotImage = (Picture) Core.getResource(320, infoRes);
				for (int i = 0; i < 3; i++)
				{
					layout.slots[i] = new ImagePanel(slotImage);
				}
				for (int i = 0; i < 8; i++)
				{
					// Both branches compute i + 304 (i = 4 gives 308 - 4 + 4 = 308), so the eight
					// icons take indices 304..311 in order.
					if (i < 4)
					{
						layout.extraIcons[i] = (Icon) Core.getResource(i + 304, infoRes);
					}
					else
					{
						layout.extraIcons[i] = (Icon) Core.getResource(i + 308 - 4, infoRes);
					}
				}
				layout.detailPanel = (Panel) Core.getResource(275, infoRes);
				// While the session's tutorial is active, the detail panel starts hidden.
				if (Ui.isTutorialActive(((Container) Ui.screen.parent).context.session))
				{
					Ui.setVisible(false, layout.detailPanel);
				}
				layout.bonusPanel = (Panel) Core.getResource(269, infoRes);
				Ui.bindGrid(mapPanel.grid);
				contentPanel = (Panel) Core.getResource(312, resources);
				Tutorial tutorial = Core.currentTutorial();
				ResourceFile tutorialFile;
				Resources tutorialRes = (tutorialFile = Core.openFile(1245222)).resources;
				// Builds a table of eight text runs: lengths come from indices 210..217, and
				// offsets start at 218 with each next offset placed after the previous run plus
				// one. Example: lengths 3 and 5 give offsets 218, 222 and then 228.
				int index = 210;
				int offset = 218;
				for (int i = 0; i < 8; i++)
				{
					tutorial.lengths[i] = (Integer) Core.getResource(index, tutorialRes);
					index++;
					tutorial.offsets[i] = offset;
					offset += tutorial.lengths[i] + 1;
				}
				Core.closeFile(tutorialFile);
				statusIcon = (Icon) Core.getResource(16, resources);
				labelB = (Icon) Core.getResource(21, resources);
				layoutPanel = (Panel) Core.getResource(3, resources);
				// The music panel's file was opened in loadResources; its background (0) and
				// animation (1) come from it, while the frame picture is index 4 of file 98307,
				// the same picture used for headerFrame and the slot frames.
				MusicPanel music = this.controller.panel;
				Resources musicRes;
				music.background = (Panel) Core.getResource(0, musicRes = music.file.resources);
				music.animation = (Animation) Core.getResource(1, musicRes);
				ResourceFile hudFile = Core.openFile(98307);
				Resources hudRes = hudFile.resources;
				music.frame = new ImagePanel((Picture) Core.getResource(4, hudRes));
				Core.closeFile(hudFile);
				return;
			}
			case 7:
				Ui.bindListScreen(this);
				// State 7 and the default case fetch the list with index -1 after the list screen
				// binding; state 7 also loads the timer.
				list = (Container) Core.getResource(-1, resources);
				Core.loadTimer(timer);
				return;
			case 8:
				Ui.bindListScreen(this);
				return;
			case 14:
			{
				// Stores layoutPanel, headerFrame, both markers, labelB, the level list and the
				// info label, which state 14 buildLayout and handleEvent then use without null
				// checks.
				Ui.bindListScreen(this);
				layoutPanel = (Panel) Core.getResource(6, resources);
				ResourceFile hudFile = Core.openFile(98307);
				Resources hudRes = hudFile.resources;
				headerFrame = new ImagePanel((Picture) Core.getResource(4, hudRes));
				Core.closeFile(hudFile);
				completedMarker = (Marker) Core.getResource(20, resources);
				activeMarker = (Marker) Core.getResource(21, resources);
				labelB = (Icon) Core.getResource(22, resources);
				list = (Container) Core.getResource(9, resources);
				levelInfoText = (TextLabel) Core.getResource(8, resources);
				return;
			}
			case 15:
				Core.bindMenuScreen(this);
				// The sublist and both panels come from indices 6, 7 and 10 here, replacing the
				// objects the constructor made, so state 15 buildLayout can parent its slots to
				// contentPanel.
				this.subList = (Container) Core.getResource(6, resources);
				contentPanel = (Panel) Core.getResource(7, resources);
				layoutPanel = (Panel) Core.getResource(10, resources);
				return;
			case 16:
				Ui.bindPanels(this);
				return;
			case 17:
				Ui.bindPanels(this);
				// State 17 binds the world view and the grid that loadResources attached to
				// dialog.
				Ui.bindWorldView(worldView);
				Ui.bindGrid(dialog.grid);
				return;
			default:
				Ui.bindListScreen(this);
				list = (Container) Core.getResource(-1, resources);
				return;
		}
	}

	// Builds and positions the widgets of the current state.
	public void buildLayout()
	{
		// Runs after bindResources; several cases use fields that method set, such as headerFrame
		// and list in state 14 and contentPanel and subList in state 15.
		switch (state)
		{
			case 0:
			{
				Core.layoutMenuScreen(this);
				// Assembles the menu text as resource 7, then a version string, then resource 8.
				// The version is built from byte values 1 and 12 joined by the same dot Text, with
				// an empty Text at the end, and compared with the app property MIDlet-Version;
				// when they differ, the literal -Error is appended before display.
				Text text = new Text('\0');
				Resources res = resourceFile.resources;
				Ui.append((Text) Core.getResource(7, res), text);
				Text dot = new Text(Core.literal("."));
				Text version = new Text((byte) 1);
				Ui.append(dot, version);
				Ui.append(new Text((byte) 12), version);
				Ui.append(dot, version);
				Ui.append(new Text(), version);
				Text fullVersion = new Text(version);
				Text versionText;
				if (Core.textEquals(fullVersion, new Text(Core.getAppProperty(Core.literal("MIDlet-Version")))))
				{
					versionText = fullVersion;
				}
				else
				{
					Ui.appendString(Core.literal("-Error"), fullVersion);
					versionText = fullVersion;
				}
				Ui.append(new Text(versionText), text);
				Ui.append((Text) Core.getResource(8, res), text);
				Ui.setText(list, text);
				return;
			}
			case 2:
				Core.layoutTimedScreen(this);
				// The overlay ticks only for a positive timeout, and update() removes it again
				// once the countdown reaches zero; states 5 and 13 repeat this step.
				if (timeout > 0)
				{
					Ui.addTicker(overlay, Ui.screen.parent.tickers);
				}
				return;
			case 3:
			{
				Ui.layoutListScreen(this);
				Core.resetList((Widget) list);
				// Page 0 is chosen when context.settings.enabled is true and 1 otherwise; the same
				// value seeds the list state.
				pageIndex = ((Container) Ui.screen.parent).context.settings.enabled ? 0 : 1;
				Ui.setState(list, pageIndex, 0);
				Resources res = this.resources;
				Core.applyPalette(null, palette);
				Ui.setText((Container) Core.getResource(14, res), (Text) Core.getResource(12, res));
				Ui.setTitle((Text) Core.getResource(11, this.resources), commandBar);
				// The command bar gets command -72 and is then hidden.
				Core.setCommand(-72, commandBar);
				Ui.setVisible(false, commandBar);
				return;
			}
			case 4:
			{
				Core.layoutGameScreen(this);
				// Scroll content listens to the session state, so that state must already exist
				// when state 4 is laid out.
				Ui.attachState(scroll.content, ((Container) Ui.screen.parent).context.session.state);
				GameView view = gameView;
				Session session = ((Container) Ui.screen.parent).context.session;
				Ui.startLoadable((Loadable) view);
				view.backdrop.config = Core.getConfig();
				TileLayer ground = view.tiles.ground;
				// Walks the map objects in order while keeping an index into ground.markers. A
				// marker is consumed only when it names the current active tile, so markers must
				// appear in the same order as their tiles. Marked tiles get their own file,
				// picture 135 and frame 0; every other active tile is placed.
				Cursor cursor = new Cursor(Ui.getMap().objects);
				int markerIndex = 0;
				while (Core.hasMore(cursor.elements))
				{
					MapObject object;
					Tile tile;
					if ((object = (MapObject) Ui.nextElement(cursor.elements)).isTile() && (tile = (Tile) object).isActive())
					{
						int marked = 0;
						TileMarker marker;
						if ((marker = ground.markers[markerIndex]) != null)
						{
							int matches;
							if (marker.tile == tile)
							{
								matches = 1;
							}
							else
							{
								matches = 0;
							}
							if (matches != 0)
							{
								marker.file = Core.openFile(393228);
								marker.image = (Picture) Core.getResource(135, marker.file.resources);
								marker.frame = 0;
								marked = 1;
								markerIndex++;
							}
						}
						if (marked == 0)
						{
							short column = tile.column;
							short row;
							// Isometric placement: x = (column - row) * 14 and y = (column + row)
							// * 7. Example: column 3, row 1 gives x 28 and y 28.
							Ui.placeTile(column * 14 - (row = tile.row) * 14, column * 7 + row * 7, tile, ground);
						}
					}
				}
				// The single overlay panel is shared by backdrop, ground, layer, camera and
				// minimap.
				view.backdrop.panel = view.overlayPanel;
				Panel overlayPanel = view.overlayPanel;
				TileSet tiles;
				(tiles = view.tiles).ground.panel = overlayPanel;
				tiles.layer.panel = overlayPanel;
				view.camera.panel = view.overlayPanel;
				Gauge gauge;
				(gauge = view.gauge).offset = 588;
				gauge.span = 1470;
				Ui.bindGauge(gauge, Core.getPlayer());
				Compass compass = view.compass;
				Ui.bindCompass(compass, Core.getPlayer());
				Core.resetCompass(compass);
				view.minimap.panel = view.overlayPanel;
				// The game view ticks through the parent's ticker list and sits under the
				// overlay's parent; release() undoes both.
				Ui.addTicker(view, Ui.screen.parent.tickers);
				view.setParent(overlay.parent);
				Core.invalidate(view);
				Ui.setEnabled(true, mapPanel);
				Ui.refreshPane(mapPanel);
				// The context's HUD panel is moved under this screen's overlay and shown;
				// release() detaches it.
				Widget hudPanel = ((Container) Ui.screen.parent).context.hudPanel;
				hudPanel.setParent(overlay);
				Ui.setVisible(true, hudPanel);
				Ui.openMenu(this.mainPanel.menu);
				Ui.openMenu((Menu) dialog.subMenu);
				InfoPanel info = info2;
				// Computed once here: the bonus panel is shown only when Ui.getRecords() has no
				// entries.
				boolean showBonus = Ui.getRecords().count() == 0;
				for (int i = 0; i < 11; i++)
				{
					// Cells are created only when missing, so a repeated layout keeps the earlier
					// cells.
					if (info.cells[i] == null)
					{
						info.cells[i] = new EntryCell(info.layout.entries[i]);
					}
				}
				Ui.attachState(info.listener, ((Container) Ui.screen.parent).context.session.state);
				// Together the three loops set selections 0..12 to -1, so the array needs at least
				// 13 slots; the layout selection is cleared as well.
				for (int i = 5; i <= 8; i++)
				{
					info.selections[i] = -1;
				}
				for (int i = 0; i <= 4; i++)
				{
					info.selections[i] = -1;
				}
				for (int i = 9; i <= 12; i++)
				{
					info.selections[i] = -1;
				}
				InfoLayout layout;
				(layout = info.layout).selection = -1;
				// The badge and its picture are both sized 240 x 133 and placed at the origin of
				// panel 271.
				if (layout.badge != null)
				{
					Panel badgePanel = (Panel) Core.getResource(271, layout.file.resources);
					Badge badge;
					(badge = layout.badge).image.setParent(badge);
					Core.setSize((short) 240, (short) 133, badge);
					Core.setSize((short) 240, (short) 133, badge.image);
					layout.badge.setParent(badgePanel);
					Core.setPosition((short) 0, (short) 0, layout.badge);
					Core.invalidate(layout.badge.parent);
					Core.invalidate(layout.badge);
				}
				// The three slots sit in column 0 at x 116 with tops 4, 31 and 58, 27 pixels
				// apart, each 110 x 24.
				Panel firstColumn = layout.columns[0];
				for (int i = 0; i < 3; i++)
				{
					ImagePanel slot;
					(slot = layout.slots[i]).setParent(firstColumn);
					int top;
					if (i == 0)
					{
						top = 4;
					}
					else if (i == 1)
					{
						top = 31;
					}
					else
					{
						top = 58;
					}
					Core.setSize((short) 110, (short) 24, slot);
					Core.setPosition((short) 116, (short) top, slot);
					Core.invalidate(slot);
				}
				for (int i = 0; i < 11; i++)
				{
					// Entries 0..2 are treated as gauge entries and 3..10 as stat entries; the
					// casts below throw ClassCastException if an entry has the other type.
					int kind = -1;
					switch (i)
					{
						case 0:
						case 1:
						case 2:
							kind = 0;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
							kind = 1;
							break;
						default:
							break;
					}
					if (kind == 1)
					{
						StatEntry stat = (StatEntry) layout.entries[i];
						// Stat entries 3..6 go into column 1, and 7..10 into column 2.
						if (i >= 3 && i < 7)
						{
							stat.attach(layout.columns[1], i);
						}
						else
						{
							stat.attach(layout.columns[2], i);
						}
					}
					else
					{
						GaugeEntry gaugeEntry;
						(gaugeEntry = (GaugeEntry) layout.entries[i]).image.setParent(layout.columns[0]);
						Core.setSize((short) 28, (short) 86, gaugeEntry.image);
						Core.setPosition((short) (14 + i * 30), (short) 0, gaugeEntry.image);
						Core.invalidate(gaugeEntry.image);
						gaugeEntry.setLevel(127);
					}
				}
				int rank;
				// The layout is relaid only when the profile rank differs from its stored level.
				if ((rank = ((Container) Ui.screen.parent).context.profile.rank) != layout.level)
				{
					layout.level = rank;
					Core.relayout(layout);
				}
				Ui.setVisible(false, layout);
				Ui.setVisible(true, layout);
				Ui.setVisible(showBonus, layout.bonusPanel);
				Icon secondIcon = layout.secondIcon;
				// The second icon shows only when Ui.findItem returns something other than -1 for
				// item 0 on the map.
				Ui.setVisible(Ui.findItem((byte) 0, Ui.getMap()) != -1, secondIcon);
				Core.relayout(layout);
				Core.showInfo(true, true, info);
				Ui.selectEntry(0, info.layout);
				Core.refreshScroll(info.focusList);
				info.refresh();
				session.needsRedraw = true;
				// An intro takes precedence; the outro plays only when no intro is pending.
				if (session.pending.showIntro)
				{
					Ui.playIntro(this);
				}
				else if (session.pending.showOutro)
				{
					Core.playOutro(this);
				}
				// timeout and counter go back to -1, as in the state 4 constructor.
				timeout = -1;
				counter = -1;
				// Both bars tick through the parent and start visible at value 0; release() resets
				// them and removes them again.
				Ui.addTicker(rightBar, Ui.screen.parent.tickers);
				rightBar.value = 0;
				rightBar.visible = true;
				Ui.addTicker(header, Ui.screen.parent.tickers);
				header.value = 0;
				header.visible = true;
				Core.updateButtons(this);
				// The campaign points at this screen's music controller until release() sets it
				// back to null.
				Ui.getGameData().campaign.controller = this.controller;
				Controller musicController;
				Ui.attachState(musicController = this.controller, ((Container) Ui.screen.parent).context.session.state);
				MusicPanel music;
				Widget background = (music = musicController.panel).background;
				short[] size = Core.fitSize(background.width, background.height);
				Core.setSize(size[0], size[1], music);
				music.background.setParent(music);
				// The label is the first child of the first child of the background, so the loaded
				// panel must have that nesting.
				music.label = (TextLabel) Ui.childAt(0, (Panel) Ui.childAt(0, music.background));
				music.frame.setParent(music);
				Core.invalidate(music.frame);
				// The frame is centred on point (70, 16) of the 140 x 32 box, using its size after
				// relayout. Example: if relayout leaves it 120 wide and 28 high, x becomes 10 and
				// y becomes 2.
				Core.setSize((short) 140, (short) 32, music.frame);
				Widget frame;
				Core.relayout(frame = music.frame);
				frame.x = (short) (70 - frame.width / 2);
				frame.y = (short) (16 - frame.height / 2);
				frame.layout();
				Core.relayout(frame);
				music.icon = new Icon();
				music.icon.setParent(music);
				Animation animation;
				Core.attachAnimation(music, (animation = music.animation).colorMap, animation);
				Core.setPosition((short) 50, (short) 4, musicController.panel);
				Ui.registerSound(9, musicController.track, 0, ((Container) Ui.screen.parent).context.sounds);
				dirty = false;
				Core.refreshHud(true, true, false, this);
				// A tutorial popup opens only when one is pending and no info popup exists yet.
				if (Core.isTutorialPending(Core.currentTutorial()) && infoPopup == null)
				{
					infoPopup = new Popup(this, 5, (byte) 0);
					Ui.showPopup(infoPopup, this);
				}
				GameState gameState = ((Container) Ui.screen.parent).context.session.state;
				// Outside a replay, a player activity of type 11 or 22 sets the player's next
				// state to 5.
				if (!session.replay && (gameState.player.activity.getType() == 11 || gameState.player.activity.getType() == 22))
				{
					gameState.player.nextState = 5;
				}
				Core.updateCommands(this);
				Ui.refresh(this);
				return;
			}
			case 5:
				Core.layoutTimedScreen(this);
				if (timeout > 0)
				{
					Ui.addTicker(overlay, Ui.screen.parent.tickers);
				}
				// State 5 also calls setAudio with 0 on the settings.
				Core.setAudio(0, ((Container) Ui.screen.parent).context.settings);
				return;
			case 6:
				Ui.layoutListScreen(this);
				Core.resetList((Widget) list);
				// pageIndex is the page holding the last chosen index from the preferences. The
				// command is -73 in mode 19 and -72 otherwise, and the item under the list
				// selection is then selected, the same call handleEvent makes on a confirmed item.
				pageIndex = Ui.findPage(Core.getPreferences().lastIndex, this);
				Core.setupList(list, 0, pageIndex, 1);
				if (this.mode == 19)
				{
					Core.setCommand(-73, commandBar);
				}
				else
				{
					Core.setCommand(-72, commandBar);
				}
				Core.selectItem(Ui.toItemId(Core.itemAt(list.selection, list).value), this);
				return;
			case 7:
			{
				Ui.layoutListScreen(this);
				Core.resetList((Widget) list);
				int signedIn;
				// The list item with value -27 is removed when the account status is 0.
				if (((Container) Ui.screen.parent).context.account.status != 0)
				{
					signedIn = 1;
				}
				else
				{
					signedIn = 0;
				}
				int index;
				if (signedIn == 0 && (index = Core.indexOf(list, -27)) >= 0)
				{
					Ui.removeItem(list, index);
				}
				ListItem item = (ListItem) Core.getResource(5, this.resources);
				// Item 5 gets value -80 when online or -81 when a save exists; with neither, list
				// item 0 is removed instead.
				if (Core.isOnline())
				{
					item.value = -80;
				}
				else if (Ui.hasSave())
				{
					item.value = -81;
				}
				else
				{
					Ui.removeItem(list, 0);
				}
				Core.setupList(list, 6, pageIndex, 3);
				Ui.setVisible(false, palette);
				// The timer is given the list before it starts; release() ends it through
				// releaseTimer.
				timer.list = list;
				Core.startTimer(timer);
				((Container) Ui.screen.parent).context.options.notified = false;
				return;
			}
			case 8:
				Ui.layoutListScreen(this);
				return;
			case 9:
			{
				Ui.layoutListScreen(this);
				Core.resetList((Widget) list);
				StateView parentView;
				int index;
				// The -45 item is removed only when there is a parent view whose mode is not 13;
				// without a parent the item stays.
				if ((parentView = this.parent) != null && parentView.mode != 13 && (index = Core.indexOf(list, -45)) >= 0)
				{
					Ui.removeItem(list, index);
				}
				Settings options = ((Container) Ui.screen.parent).context.options;
				Container soundList = (Container) Core.getResource(6, this.resources);
				// The sound and vibration lists show 1 when enabled and 0 otherwise, and list 8
				// shows the options mode.
				Ui.setState(soundList, ((Container) Ui.screen.parent).context.settings.enabled ? 1 : 0, 0);
				Container vibrationList = (Container) Core.getResource(7, this.resources);
				Ui.setState(vibrationList, Core.getVibration().enabled ? 1 : 0, 0);
				Ui.setState((Container) Core.getResource(8, this.resources), options.mode, 0);
				Core.setupList(list, 8, pageIndex, 1);
				return;
			}
			case 10:
			{
				Ui.layoutListScreen(this);
				Core.resetList((Widget) list);
				Resources res = this.resources;
				ListItem xItem = (ListItem) Core.getResource(8, res);
				ListItem yItem = (ListItem) Core.getResource(9, res);
				// The offsets are cast to short, so values outside -32768..32767 wrap; for example
				// 40000 becomes -25536.
				xItem.value = (short) offsetX;
				yItem.value = (short) offsetY;
				Ui.setState(list, pageIndex, 0);
				Core.getResource(7, res);
				Core.getResource(6, res);
				ListItem backItem = (ListItem) Core.getResource(2, res);
				int currentMode;
				// In modes 30 and 32 the back item carries -84.
				if ((currentMode = this.mode) == 30 || currentMode == 32)
				{
					backItem.value = -84;
				}
				// timeout is used as the resource index of the text shown here.
				Text text = (Text) Core.getResource(timeout, res);
				Container textList = (Container) Core.getResource(6, res);
				// The text list is reset only when listLayout is non-null.
				if (listLayout != null)
				{
					Core.resetList((Widget) textList);
				}
				Core.applyPalette(null, palette);
				Ui.setText(textList, text);
				return;
			}
			case 11:
				Core.layoutMenuScreen(this);
				return;
			case 12:
				Ui.layoutListScreen(this);
				Core.resetList((Widget) list);
				return;
			case 13:
				Core.layoutTimedScreen(this);
				if (timeout > 0)
				{
					Ui.addTicker(overlay, Ui.screen.parent.tickers);
				}
				return;
			case 14:
			{
				Ui.layoutListScreen(this);
				// Header frame 168 x 24 at (24, 56); both level markers start hidden until
				// handleEvent decides.
				headerFrame.setParent(layoutPanel);
				Core.setSize((short) 168, (short) 24, headerFrame);
				Core.setPosition((short) 24, (short) 56, headerFrame);
				Ui.setVisible(false, activeMarker);
				Ui.setVisible(false, completedMarker);
				ResourceFile fontFile = Core.openFile(-2142568378);
				TextFont font = (TextFont) Core.getResource(6, fontFile.resources);
				Core.closeFile(fontFile);
				Text title = (Text) Core.getResource(11, this.resources);
				TextLabel marquee = marqueeText;
				Container scroller = this.subList;
				Panel panel = contentPanel;
				Widget frame = headerFrame;
				// Nests header frame, content panel, scroller and marquee in that order; the panel
				// clips its children, so the marquee shows only inside it.
				panel.setParent(headerFrame);
				scroller.setParent(panel);
				marquee.setParent(scroller);
				marquee.setFont(font);
				marquee.setText(new Text(title));
				Core.setSize(marquee.lineWidths[0], (short) 15, marquee);
				// The panel is eight pixels narrower than the frame, four pixels in from the left
				// and vertically centred. Example: frame height 24 and marquee height 15 give y =
				// 4.
				short width = (short) (frame.width - 8);
				Core.setPosition((short) 4, (short) ((frame.height - marquee.height) / 2), panel);
				Core.setSize(width, marquee.height, panel);
				panel.clipChildren = true;
				Ui.startMarquee(marquee, panel, 40, 0, 1000, scroller);
				Ui.resetScroll(scroller);
				Container levels;
				(levels = list).setParent(layoutPanel);
				Ui.setState(levels, 0, 6);
				Core.setPosition((short) 6, (short) 60, levels);
				// Without a bonus level, item 8 is removed, matching the total of 8 rather than 9
				// that handleEvent prints.
				if (!Ui.hasBonusLevel(((Container) Ui.screen.parent).context.session.levelProgress))
				{
					Ui.removeItem(levels, 8);
				}
				// the selected level's counter, texts, marker and picture, as a move on the focused list fills them
				Ui.screen.parent.focusOwner = levels;
				handleEvent(Core.itemAt(levels.selection, levels), -127, 1);
				return;
			}
			case 15:
			{
				Core.layoutMenuScreen(this);
				// The constructor leaves the chapter icons null; they are created here before the
				// slots and rows use them.
				for (int i = 0; i < 4; i++)
				{
					this.chapterIcons[i] = new Icon();
				}
				this.subList.setLayout(listLayout);
				Ui.setState(this.subList, 1, 4);
				Core.setPosition((short) 7, (short) 6, this.subList);
				// Each of the 20 slots opens and closes the HUD and text files inside the loop; a
				// slot's height is 46 plus the height of its name label.
				for (int i = 0; i < 20; i++)
				{
					slots[i] = new SlotPanel();
					SlotPanel slot = slots[i];
					Campaign campaign = Ui.getGameData().campaign;
					ResourceFile hudFile = Core.openFile(98307);
					Resources hudRes = hudFile.resources;
					slot.frame = new ImagePanel((Picture) Core.getResource(4, hudRes));
					Picture image = (Picture) Core.getResource(Ui.iconIndex(i), hudRes);
					Icon icon;
					(icon = slot.icon).image = image;
					Ui.setFrame(icon.frame, icon);
					Core.closeFile(hudFile);
					ResourceFile textFile = Core.openFile(1638450);
					Resources textRes = textFile.resources;
					TextFont numberFont = (TextFont) Core.getResource(9, textRes);
					TextFont nameFont = (TextFont) Core.getResource(8, textRes);
					new TextLabel(slot, numberFont, new Text(Core.levelNumber(i)), (short) 31);
					slot.label = new TextLabel(slot, nameFont, new Text(Core.levelName(i)), (short) 46);
					slot.label.layoutText();
					Core.setSize((short) 216, (short) (46 + slot.label.height), slot);
					Core.closeFile(textFile);
					// Frame 25 x 24 at (96, 0); the slot icon is aligned to the frame's right
					// edge, x = 96 + 25 - icon width.
					Widget frame = slot.frame;
					Core.setSize((short) 25, (short) 24, frame);
					Core.setPosition((short) 96, (short) 0, frame);
					frame.setParent(slot);
					Icon slotIcon = slot.icon;
					Core.setPosition((short) (frame.x + frame.width - slotIcon.width), (short) 0, slotIcon);
					slotIcon.setParent(slot);
					// Frame 1 marks a completed level, and frame 0 a level not yet completed.
					int done;
					if (campaign.completed[i])
					{
						done = 1;
					}
					else
					{
						done = 0;
					}
					Ui.setFrame(done, slotIcon);
					slots[i].setParent(contentPanel);
				}
				TextLabel completion = (TextLabel) Core.getResource(11, this.resources);
				ResourceFile stringFile;
				// Completion picks one of eight texts at 70 + percent * 7 / 100 with integer
				// division: 50 percent gives 73, 100 gives 77, and anything below 15 gives 70.
				Text completionText = (Text) Core.getResource(70 + Ui.getCompletion(Ui.getGameData().campaign) * 7 / 100, (stringFile = Core.openFile(-2144731077)).resources);
				Core.closeFile(stringFile);
				completion.setText(completionText);
				completion.setParent(layoutPanel);
				ResourceFile hudFile;
				Resources hudRes = (hudFile = Core.openFile(98307)).resources;
				Picture barImage = (Picture) Core.getResource(4, hudRes);
				// headerFrame is replaced by a new panel here; the header, the four items and the
				// four frames all show the same picture.
				headerFrame = new ImagePanel(barImage);
				for (int i = 0; i < 4; i++)
				{
					items[i] = new ImagePanel(barImage);
					frames[i] = new ImagePanel(barImage);
					Picture iconImage = (Picture) Core.getResource(i + 14, hudRes);
					Icon icon;
					(icon = this.chapterIcons[i]).image = iconImage;
					Ui.setFrame(icon.frame, icon);
				}
				Core.closeFile(hudFile);
				Widget headerWidget = headerFrame;
				Core.setPosition((short) 15, (short) 15, headerWidget);
				Core.setSize((short) 200, (short) 24, headerWidget);
				headerWidget.setParent((Panel) Ui.childAt(0, layoutPanel));
				for (int i = 0; i < 4; i++)
				{
					Panel row;
					// Rows are children 1..4 of layoutPanel at y = 53 + i * 38 (53, 91, 129, 167);
					// child 0 holds the header.
					Core.setPosition((short) 0, (short) (53 + i * 38), row = (Panel) Ui.childAt(i + 1, layoutPanel));
					Widget item = items[i];
					Core.setPosition((short) 15, (short) 0, item);
					Core.setSize((short) 25, (short) 24, item);
					item.setParent(row);
					Widget frame = frames[i];
					Core.setPosition((short) 61, (short) 0, frame);
					Core.setSize((short) 154, (short) 24, frame);
					frame.setParent(row);
					Icon icon = this.chapterIcons[i];
					// Each chapter icon is right-aligned to its item panel and starts on frame 1.
					Core.setPosition((short) (item.x + item.width - icon.width), (short) 0, icon);
					icon.setParent(row);
					Ui.setFrame(1, icon);
				}
				ResourceFile barFile;
				Resources barRes = (barFile = Core.openFile(98307)).resources;
				for (int i = 0; i < 3; i++)
				{
					fillImages[i] = (Picture) Core.getResource(i + 19, barRes);
				}
				for (int i = 0; i < 5; i++)
				{
					// Five bars: 0..3 sit in the chapter frames at x 4, and bar 4 sits in the
					// header at x 50. Tracks are 146 x 14; fills start zero wide and get their
					// width below.
					Picture trackImage = (Picture) Core.getResource(18, barRes);
					trackPanels[i] = new ImagePanel(trackImage);
					labels[i] = new ImagePanel(fillImages[0]);
					ImagePanel target;
					int left;
					if (i == 4)
					{
						target = headerFrame;
						left = 50;
					}
					else
					{
						target = frames[i];
						left = 4;
					}
					Widget track = trackPanels[i];
					Widget fill = labels[i];
					track.setParent(target);
					fill.setParent(target);
					Core.setSize((short) 146, (short) 14, track);
					Core.setSize((short) 0, (short) 14, fill);
					Core.setPosition((short) left, (short) 5, track);
					Core.setPosition((short) left, (short) 5, fill);
				}
				Core.closeFile(barFile);
				Campaign campaign = Ui.getGameData().campaign;
				for (int i = 0; i < 5; i++)
				{
					int percent;
					if (i != 4)
					{
						// Chapter i covers five levels: 0..4, 5..9, 10..14 and 15..19 for i =
						// 0..3, so percent = completed * 100 / 5. Example: three completed gives
						// 60. Bar 4 uses the campaign's overall completion instead.
						int chapter = i;
						int count = 0;
						int level;
						if (i == 0)
						{
							level = 0;
						}
						else if (i == 1)
						{
							level = 5;
						}
						else if (i == 3)
						{
							level = 15;
						}
						else
						{
							level = 10;
						}
						while (true)
						{
							int current = level;
							int last;
							if (chapter == 0)
							{
								last = 4;
							}
							else if (chapter == 1)
							{
								last = 9;
							}
							else if (chapter == 3)
							{
								last = 19;
							}
							else
							{
								last = 14;
							}
							if (current > last)
							{
								percent = count * 100 / 5;
								break;
							}
							if (campaign.completed[level])
							{
								count++;
							}
							level++;
						}
					}
					else
					{
						percent = Ui.getCompletion(campaign);
					}
					int width;
					// Fill width scales to the 146-pixel track and is clamped to 8..146. Example:
					// 60 percent gives 87, and 0 percent gives 0, which is raised to 8.
					if ((width = percent * 146 / 100) < 8)
					{
						width = 8;
					}
					else if (width > 146)
					{
						width = 146;
					}
					Core.setSize((short) width, labels[i].height, labels[i]);
					int colorIndex;
					// Colour index is 0 below 25 percent, 1 below 75, otherwise 2; 60 percent
					// therefore uses fillImages[1].
					if (percent < 25)
					{
						colorIndex = 0;
					}
					else if (percent < 75)
					{
						colorIndex = 1;
					}
					else
					{
						colorIndex = 2;
					}
					ImagePanel fill = labels[i];
					fill.image = fillImages[colorIndex];
					Core.relayout((Widget) fill);
				}
				((TextLabel) Core.getResource(12, this.resources)).setParent(headerFrame);
				// With label 12 now inside the header, chapter 1 is shown first.
				Core.showChapter(1, this);
				return;
			}
			case 16:
				Core.layoutGameScreen(this);
				return;
			case 17:
			{
				Core.layoutGameScreen(this);
				Ui.initWorldView(worldView);
				// The world view is parented to the overlay's parent; the dialog is enabled,
				// refreshed and hidden, and dirty makes the first update() compute the selected
				// tile.
				worldView.setParent(overlay.parent);
				Core.invalidate(worldView);
				Ui.setEnabled(true, dialog);
				Ui.refreshPane(dialog);
				Ui.setVisible(false, dialog);
				dirty = true;
				Ui.showWorld(true, true, worldView);
				Widget hudPanel = ((Container) Ui.screen.parent).context.hudPanel;
				hudPanel.setParent(overlay);
				Ui.setVisible(true, hudPanel);
				return;
			}
			default:
				Core.layoutTimedScreen(this);
				return;
		}
	}

	/**
	 * The state is stored first because the init calls receive this and later switches read it.
	 * For state 4 the panes, info panel, controller, transition and bars must exist before
	 * prepare() and layout(), which reach into them without null checks.
	 */
	public StateView(int styleIndex, int resourceId, int state, byte variant)
	{
		this.state = (short) state;
		switch (state)
		{
			case 0:
				Ui.initScreen(14, 1114146, this);
				return;
			case 3:
				Ui.initListScreen(8, 1310760, this);
				return;
			case 4:
				Ui.initGameScreen(42, 1245222, this);
				// 15 means no pending state; update() applies any other value.
				pendingState = 15;
				mainPanel = new Pane(this, 3);
				dialog = new Pane(this, 4);
				info2 = new InfoPanel(this);
				controller = new Controller(this);
				model = new Transition();
				timeout = -1;
				counter = -1;
				header = new Bar();
				rightBar = new Bar();
				// States 4 and 17 both add 4 to flags.
				flags |= 4;
				gameView = new GameView(this);
				// The map pane gets the session's focus, so a session must exist when state 4 is
				// constructed.
				mapPanel = new Pane(this, Ui.getFocus(((Container) Ui.screen.parent).context.session));
				return;
			case 6:
				Ui.initListScreen(styleIndex, 983070, this);
				return;
			case 7:
				Ui.initListScreen(13, 1048608, this);
				return;
			case 8:
				Ui.initScreen(styleIndex, resourceId, this);
				return;
			case 9:
				Ui.initListScreen(18, 1146915, this);
				return;
			case 10:
			case 12:
				Ui.initListScreen(styleIndex, resourceId, this);
				return;
			case 11:
				Ui.initScreen(styleIndex, resourceId, this);
				return;
			case 14:
				Ui.initScreen(16, 1376298, this);
				marqueeText = new TextLabel();
				subList = new Container(5);
				contentPanel = new Panel();
				return;
			case 15:
				Ui.initScreen(17, 1638450, this);
				// State 15 allocates its arrays here with empty entries; buildLayout fills them,
				// and release() detaches and clears them.
				slots = new SlotPanel[20];
				items = null;
				frames = null;
				chapterIcons = null;
				fillImages = null;
				trackPanels = null;
				labels = null;
				items = new ImagePanel[4];
				frames = new ImagePanel[4];
				chapterIcons = new Icon[4];
				fillImages = new Picture[3];
				trackPanels = new ImagePanel[5];
				labels = new ImagePanel[5];
				for (int i = 0; i < 4; i++)
				{
					chapterIcons[i] = null;
				}
				return;
			case 16:
				Ui.initGameScreen(styleIndex, resourceId, this);
				pendingState = 15;
				return;
			case 17:
				Ui.initGameScreen(46, 1474605, this);
				pendingState = 15;
				texts = null;
				worldSession = ((Container) Ui.screen.parent).context.session;
				worldView = new WorldView();
				model = new Transition();
				texts = new Text[5];
				flags |= 4;
				// The dialog pane needs worldView.focus, so worldView is created first.
				dialog = new Pane(this, worldView.focus);
				return;
			default:
				Ui.initGameScreen(styleIndex, resourceId, this);
				return;
		}
	}

	public boolean handleEvent(Widget source, int event, int value)
	{
		// Returns true when the event was consumed; most states fall back to Core.dispatchEvent.
		switch (state)
		{
			case 0:
			case 11:
				return Core.dispatchEvent(source, event, value, this);
			case 3:
			{
				// Container 14 sees the event first, and dispatchEvent runs only when it declines.
				return ((Container) Core.getResource(14, resources)).onEvent(source, event, value) || Core.dispatchEvent(source, event, value, this);
			}
			case 4:
				return Core.dispatchGameEvent(source, event, value, this);
			case 6:
			{
				boolean handled;
				// When dispatch declines a confirmed selection (event -128, value 1) from a
				// ListItem, the item's value is turned into an item id and selected.
				if (!(handled = Core.dispatchEvent(source, event, value, this)) && event == -128 && source instanceof ListItem && value == 1)
				{
					Core.selectItem(Ui.toItemId(((ListItem) source).value), this);
					handled = true;
				}
				return handled;
			}
			case 7:
			case 8:
			case 12:
				return Core.dispatchEvent(source, event, value, this);
			case 9:
			{
				boolean handled = Core.dispatchEvent(source, event, value, this);
				// Event -127 from an item of kind -4 shows the action bar when value is 1 and
				// hides it otherwise, matching paint().
				if (event == -127 && source instanceof ListItem)
				{
					if (((ListItem) source).kind == -4)
					{
						Ui.setVisible(value == 1, actionBar);
					}
				}
				else
				{
					Container container;
					ListItem item;
					byte kind;
					// Event -111 with value 1 treats the source as a Container and runs
					// handleCommand with its selected item's value, except for kinds -4 and -3;
					// that result replaces dispatch's result.
					if (event == -111 && value == 1 && (kind = (item = Core.itemAt((container = (Container) source).selection, container)).kind) != -4 && kind != -3)
					{
						handled = handleCommand(item.value);
					}
				}
				return handled;
			}
			case 10:
			{
				return ((Container) Core.getResource(6, resources)).onEvent(source, event, value) || Core.dispatchEvent(source, event, value, this);
			}
			case 14:
			{
				int consumed = 0;
				// Level selection: event -127 with value 1 from the currently selected item fills
				// in every detail of that level and is consumed; anything else goes to
				// dispatchEvent.
				if (event == -127)
				{
					ListItem item = (ListItem) source;
					if (value == 1)
					{
						int level = list.selection;
						if (item == Core.itemAt(level, list))
						{
							Session current = ((Container) Ui.screen.parent).context.session;
							// Both the selected level and the last level of the session become
							// this list index.
							current.selectedLevel = level;
							current.lastLevel = level;
							ResourceFile stringFile;
							Resources strings = (stringFile = Core.openFile(-2144731077)).resources;
							byte difficulty;
							int textIndex;
							// Difficulty 3 shows text 69, and any other difficulty shows text 46 +
							// difficulty.
							if ((difficulty = Core.getDifficulty(level)) == 3)
							{
								textIndex = 69;
							}
							else
							{
								textIndex = difficulty + 46;
							}
							Text difficultyText = (Text) Core.getResource(textIndex, strings);
							levelInfoText.setText(difficultyText);
							int hintIndex = -1;
							// A locked level shows hint 67 or 68 for difficulty 1 or 2, and keeps
							// -1 for any other difficulty. An unlocked level shows hint 50 + 2 *
							// level, so level 3 uses 56.
							if (!Core.isLevelUnlocked(level, ((Container) Ui.screen.parent).context.progress))
							{
								if (difficulty == 1)
								{
									hintIndex = 67;
								}
								else if (difficulty == 2)
								{
									hintIndex = 68;
								}
							}
							else
							{
								hintIndex = 50 + (level << 1);
							}
							Text hint = (Text) Core.getResource(hintIndex, strings);
							((TextLabel) Core.getResource(7, resources)).setText(hint);
							Core.closeFile(stringFile);
							// The counter is level + 1, a slash and the total, which is 9 with a
							// bonus level and 8 without.
							Text counterText = new Text(level + 1);
							Ui.appendString(Core.literal("/"), counterText);
							int total;
							if (Ui.hasBonusLevel(((Container) Ui.screen.parent).context.session.levelProgress))
							{
								total = 9;
							}
							else
							{
								total = 8;
							}
							Ui.append(new Text(total), counterText);
							((TextLabel) Core.getResource(10, resources)).setText(new Text(counterText));
							TextLabel marquee = marqueeText;
							Container scroller = this.subList;
							// The level name comes from index level + 11. The marquee is resized
							// to its first line, moved to the origin and reset to offset 0, and
							// removed from the tickers before the scroll target is recomputed.
							marquee.setText(new Text((Text) Core.getResource(level + 11, resources)));
							Core.setSize(marquee.lineWidths[0], marquee.height, marquee);
							Core.setPosition((short) 0, (short) 0, marquee);
							scroller.scrollOffset = 0;
							Core.removeTicker(scroller, Ui.screen.parent.tickers);
							// The target is the panel width minus half the line width.
							scroller.scrollTarget = (short) (contentPanel.width - marquee.lineWidths[0] / 2);
							Core.refreshScroll(scroller);
							// If refreshScroll leaves it not scrolling, the text is centred in the
							// panel; otherwise scrolling restarts.
							if (!scroller.scrolling)
							{
								Core.setPosition((short) ((contentPanel.width - marquee.width) / 2), marquee.y, marquee);
							}
							else
							{
								Ui.resetScroll(scroller);
							}
							LevelProgress progress = ((Container) Ui.screen.parent).context.progress;
							Ui.setVisible(false, activeMarker);
							Ui.setVisible(false, completedMarker);
							// The completed marker shows for a finished level; the active marker
							// shows only when online and the level is the current one.
							if (progress.completed[level])
							{
								Ui.setVisible(true, completedMarker);
							}
							if (Core.isOnline() && progress.currentLevel == level)
							{
								Ui.setVisible(true, activeMarker);
							}
							// Only while the list has focus: a locked level sets the item value to
							// 0 and labelB to frame 0, and an unlocked one sets value 22 and frame
							// level + 1. The action bar command follows the value, and 22 is the
							// command handleCommand launches on.
							if (Ui.isFocused(Ui.screen.parent.focusOwner, list))
							{
								ListItem levelItem = Core.itemAt(level, list);
								if (!Core.isLevelUnlocked(level, ((Container) Ui.screen.parent).context.progress))
								{
									levelItem.value = 0;
									Ui.setFrame(0, labelB);
								}
								else
								{
									levelItem.value = 22;
									Ui.setFrame(level + 1, labelB);
								}
								Core.setCommand(levelItem.value, actionBar);
							}
							consumed = 1;
						}
					}
				}
				return consumed != 0 || Core.dispatchEvent(source, event, value, this);
			}
			case 15:
			{
				int consumed = 0;
				if (event == -127)
				{
					ListItem item = (ListItem) source;
					int chapter;
					// Confirming the selected sublist item shows that chapter.
					if (item == Core.itemAt(chapter = this.subList.selection, this.subList) && value == 1)
					{
						Core.showChapter(chapter, this);
						consumed = 1;
					}
				}
				boolean handled;
				// Unless consumed, event -125 skips list and goes straight to dispatchEvent, while
				// other events try list first when it exists; the result is true when any of them
				// handled the event.
				if (consumed == 0 && (event == -125 || list == null || !list.onEvent(source, event, value)) && !Core.dispatchEvent(source, event, value, this))
				{
					handled = false;
				}
				else
				{
					handled = true;
				}
				return handled;
			}
			default:
				return Core.dispatchGameEvent(source, event, value, this);
		}
	}

	public final void update(int time, int delta)
	{
		short current;
		// States 17, 4 and 16 and the timed states 2, 5 and 13 do work here; any other state
		// returns at once.
		if ((current = state) != 17)
		{
			if (current != 4)
			{
				if (current != 16)
				{
					if (current != 13 && current != 2 && current != 5)
					{
						return;
					}
					// Timed states count down by delta; at zero or below, the overlay ticker is
					// removed and command -87 is issued. Example: timeout 100 with delta 40
					// reaches -20 on the third call.
					timeout -= delta;
					if (timeout <= 0)
					{
						Core.removeTicker(overlay, Ui.screen.parent.tickers);
						handleCommand(-87);
					}
					return;
				}
				Ui.advance(delta);
				return;
			}
			// A pending state uses up the whole frame: it is applied, reset to 15, and nothing
			// else runs.
			if (pendingState != 15)
			{
				Core.applyState(pendingState, this);
				pendingState = 15;
				return;
			}
			// While the transition reports running, the rest of the frame is skipped.
			if (!Ui.updateTransition(time, delta, this.model))
			{
				info2.update(time, delta);
				GameState gameState;
				// Player-driven popups and the tutorial are checked only while the player is not
				// animating, and each frame runs one branch: event first, then choice, then info,
				// then tutorial.
				if (!Ui.isAnimating((gameState = ((Container) Ui.screen.parent).context.session.state).player))
				{
					if (Ui.isIdle(gameState.player))
					{
						Core.showInfo(true, false, info2);
					}
					if (Ui.isIdle(gameState.player))
					{
						Core.refreshHud(false, true, true, this);
					}
					else if (Ui.hasEvent(gameState))
					{
						Popup popup = null;
						// pendingState 1 makes the next frame call applyState with 1.
						pendingState = 1;
						// Activity type picks the popup kind; types not listed leave popup null,
						// so eventPopup is set to null before showPopup.
						switch (((Container) Ui.screen.parent).context.session.state.player.activity.getType())
						{
							case 1:
								popup = new Popup(this, 6, (byte) 0);
								break;
							case 2:
								popup = new Popup(this, 9, (byte) 0);
								break;
							case 3:
								popup = new Popup(this, 7, (byte) 0);
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
								popup = new Popup(this, 4, (byte) 0);
								break;
							case 10:
							case 11:
							case 12:
							case 13:
							case 16:
							case 17:
								popup = new Popup(this, 7, (byte) 0);
								break;
							case 14:
								popup = new Popup(this, 3, (byte) 0);
								break;
							case 24:
								popup = new Popup(this, 1, (byte) 0);
								break;
							case 25:
							case 26:
								popup = new Popup(this, 7, (byte) 0);
								break;
							default:
								break;
						}
						eventPopup = popup;
						Ui.showPopup(eventPopup, this);
					}
					else if (Core.hasChoice(gameState))
					{
						byte type = (byte) gameState.player.activity.getType();
						int choice;
						// Type 20 gives choice 1, 19 gives 0, 21 gives 2, 23 gives 3, and any
						// other type gives 4.
						if (type == 20)
						{
							choice = 1;
						}
						else if (type == 19)
						{
							choice = 0;
						}
						else if (type == 21)
						{
							choice = 2;
						}
						else if (type == 23)
						{
							choice = 3;
						}
						else
						{
							choice = 4;
						}
						choicePopup = new Popup(this, choice);
						Ui.showPopup(choicePopup, this);
					}
					else if (Ui.hasInfo(gameState))
					{
						Core.pauseHud(this);
						infoPopup = new Popup(this, 5, (byte) 0);
						Ui.showPopup(infoPopup, this);
					}
					else
					{
						// Tutorial fallback when no script runs: a step other than 10, 4 and 9 is
						// set to 9, and its old value is passed to setTutorialStep.
						byte step = Core.currentTutorial().step;
						if (!Core.isScripted(gameState.script))
						{
							if (step != 10 && step != 4)
							{
								if (step != 9)
								{
									Core.currentTutorial().step = 9;
									Ui.setTutorialStep(step, this);
								}
							}
							else
							{
								// Steps 10 and 4 wait until the camera stops, then take the tile
								// at the map selection. If the focus is already on it, step
								// becomes 9 and tutorial step 4 is set; otherwise the focus moves
								// there and step stays 4, so a later idle frame checks again. With
								// no tile, step becomes 9.
								if (gameView.camera.motion == 0)
								{
									((Container) Ui.screen.parent).context.session.world.focus.reset();
									ambience.sound.active = false;
									WorldMap map;
									MapObject object;
									MapObject target;
									if ((map = Ui.getMap()).selection[0] != -1 && (object = Ui.objectAt(map.selection[0], map.selection[1], map)) != null
											&& object.isTile())
									{
										target = (Tile) object;
									}
									else
									{
										target = null;
									}
									if (target != null)
									{
										Focus focus = Ui.getFocus(((Container) Ui.screen.parent).context.session);
										int column = focus.getColumn();
										int row = focus.getRow();
										short targetColumn = target.column;
										short targetRow = target.row;
										if (column == targetColumn && row == targetRow)
										{
											Core.currentTutorial().step = 9;
											Ui.setTutorialStep((byte) 4, this);
										}
										else
										{
											Core.moveTo(false, targetColumn, targetRow, this);
											Core.currentTutorial().step = 4;
										}
									}
									else
									{
										Core.currentTutorial().step = 9;
									}
								}
							}
						}
					}
					Ui.refresh(this);
				}
				Session session;
				// When the session is paused and command 3 has asked for it, the sub menu is
				// rebuilt once: its old popup is detached and disposed, then the menu is rebound
				// and reopened.
				if (Core.isPaused(session = ((Container) Ui.screen.parent).context.session) && dialog.subMenu.refreshPending)
				{
					SubMenu subMenu;
					MenuContent content;
					if ((content = (subMenu = dialog.subMenu).content).popup != null)
					{
						content.popup.setParent((Panel) null);
						Ui.disposePopup(content.popup);
					}
					Core.bindSubMenu(subMenu);
					Ui.openMenu((Menu) subMenu);
					subMenu.refreshPending = false;
				}
				GameState currentState;
				if (Ui.hasEvent(currentState = ((Container) Ui.screen.parent).context.session.state))
				{
					session.world.focus.reset();
				}
				// Activity type is captured before the clock and animation work, so that a change
				// can switch the ambience sound below.
				byte previousType = (byte) currentState.player.activity.getType();
				GameState playerState;
				if (Core.isClockRunning(playerState = session.state))
				{
					Clock clock = playerState.clock;
					// During a cutscene the clock ticks without advancing hours or listeners.
					if (Ui.isCutscene(((Container) Ui.screen.parent).context.session.state.script))
					{
						Core.tickClock(delta, clock);
					}
					else if (clock.speed != 0)
					{
						Core.tickClock(delta, clock);
						// Clock time advances by delta * speed units; 2000 units make an hour and
						// 10 hours a day. Example: speed 2 and delta 50 add 100, so 20 frames pass
						// one hour.
						int elapsed = delta * clock.speed;
						// A new day shows the label on the frame it begins. The next frame only
						// clears dayStarted, without advancing, and the frame after that calls
						// startDay, hides the label and resumes advancing.
						if (clock.dayStarted)
						{
							Ui.setVisible(true, Ui.getDayLabel());
							clock.dayStarted = false;
						}
						else
						{
							if (clock.dayEnded)
							{
								Core.startDay(clock);
								clock.dayEnded = false;
								Ui.setVisible(false, Ui.getDayLabel());
							}
							for (int i = 0; i < clock.listeners.size; i++)
							{
								((ClockListener) Core.elementAt(i, clock.listeners)).advance(elapsed);
							}
							clock.elapsed += elapsed;
							// Only one hour is counted per frame; any surplus above 2000 stays in
							// elapsed for later frames.
							if (clock.elapsed >= 2000)
							{
								clock.elapsed -= 2000;
								clock.hour++;
								if (clock.hour == 10)
								{
									clock.day++;
									clock.hour = 0;
									clock.dayEnded = true;
									Ui.setVisible(true, Ui.getDayLabel());
									clock.dayStarted = true;
								}
								Ui.onHourPassed(clock);
							}
						}
					}
				}
				// milestone latches: once activity value 0 has reached 3000, it is not recomputed.
				if (!playerState.milestone)
				{
					playerState.milestone = Core.getActivityValue((byte) 0, Ui.getState().player.activity) >= 3000;
				}
				Player player;
				if (Ui.isAnimating(player = playerState.player))
				{
					// The pending animation is consumed: it is reset to -1 before being played.
					byte animation = player.pendingAnimation;
					player.pendingAnimation = -1;
					Ui.playAnimation(animation, player);
				}
				if (currentState.player.activity.getType() != previousType)
				{
					if (Core.isOutdoor(((Container) Ui.screen.parent).context.session.state.player.activity))
					{
						ambience.sound.active = true;
					}
					else
					{
						ambience.sound.active = false;
					}
				}
				Core.setViewVisible(!gameView.hidden, gameView);
				if (session.world.focus.update(delta))
				{
					Core.refreshHud(false, false, false, this);
				}
				Camera camera = gameView.camera;
				GameState sceneState = ((Container) Ui.screen.parent).context.session.state;
				Session sceneSession = ((Container) Ui.screen.parent).context.session;
				Script script;
				int starting;
				// starting is true only on the first frame a script is seen, because paused is set
				// below for as long as the script runs.
				if (Core.isScripted(script = sceneState.script) && !paused)
				{
					starting = 1;
				}
				else
				{
					starting = 0;
				}
				if (starting != 0)
				{
					Script step;
					byte kind = (step = script.current).type;
					if (Ui.isCutscene(script))
					{
						// Cutscenes hide the three control buttons; they reappear when the script
						// ends.
						ControlBar controls = scroll.controls;
						Ui.setVisible(false, controls.leftButton);
						Ui.setVisible(false, controls.rightButton);
						Ui.setVisible(false, controls.centerButton);
					}
					Core.playSound(8);
					((Container) Ui.screen.parent).context.settings.track = step.track;
					sceneSession.world.focus.reset();
					switch (kind)
					{
						case 0:
							if (!step.skip)
							{
								MapObject start = step.target;
								Ui.moveCamera(start.column, start.row, 1, 1, false, true, true, 4000, camera);
							}
							break;
						case 1:
						{
							Script path;
							// Type 1 pans from the path start to its end at a speed of the summed
							// absolute deltas divided by duration, so duration must not be zero.
							int startX = (path = step.path).startX;
							int startY = path.startY;
							int endX = path.endX;
							int endY = path.endY;
							int fromColumn = Ui.toColumn(startX, startY);
							int fromRow = Core.toRow(startX, startY);
							int toColumn = Ui.toColumn(endX, endY);
							int toRow = Core.toRow(endX, endY);
							int dx;
							if ((dx = path.deltaX) < 0)
							{
								dx = -dx;
							}
							int dy;
							if ((dy = path.deltaY) < 0)
							{
								dy = -dy;
							}
							// 16.16 fixed point speed
							int speed = (int) (((long) (dx + dy) << 16) / path.duration);
							// Example for the speed above: deltas -30 and 10 over duration 2000
							// give (40 << 16) / 2000 = 1310.
							camera.following = true;
							camera.velocity = speed;
							Ui.panCamera(fromColumn, fromRow, 1, 1, true, true, true, camera);
							Ui.panCamera(toColumn, toRow, 1, 1, false, true, true, camera);
							break;
						}
						case 2:
							// Type 2 shakes the camera for 4000 at intensity 5, starting from
							// elapsed 0.
							camera.duration = 4000;
							camera.intensity = 5;
							camera.elapsed = 0;
							camera.shaking = true;
							break;
						default:
							break;
					}
				}
				// paused mirrors whether a script runs; on the first frame without one, the
				// controls return and the commands are updated.
				if (Core.isScripted(script))
				{
					paused = true;
				}
				else if (paused)
				{
					paused = false;
					ControlBar controls = scroll.controls;
					Ui.setVisible(true, controls.leftButton);
					Ui.setVisible(true, controls.rightButton);
					Ui.setVisible(true, controls.centerButton);
					Core.updateCommands(this);
				}
				// Menus update only when the session asks for a redraw, and the flag is then
				// cleared.
				if (Ui.needsRedraw(session))
				{
					this.mainPanel.menu.update(time, delta);
					dialog.subMenu.update(time, delta);
					session.needsRedraw = false;
				}
				// labelB shows while the countdown runs; the header is reset when the countdown
				// stops and flashes animation 22 while flashing.
				boolean counting = ((Container) Ui.screen.parent).context.session.state.countdown.remaining > 0;
				Ui.setVisible(counting, this.labelB);
				if (!counting)
				{
					header.value = 0;
					header.visible = true;
					Core.resetBar(header);
				}
				else if (Ui.isFlashing(header))
				{
					Ui.flash((Animation) Core.getResource(22, resources), header);
					header.visible = false;
				}
				Ui.advance(delta);
			}
			return;
		}
		if (!Ui.updateTransition(time, delta, this.model))
		{
			WorldView world = worldView;
			// State 17: a focus change redraws the world. When dirty or moved, the tile at the
			// focus becomes selectedTile, and a blocked tile or an empty cell gives null.
			if (worldSession.world.focus.update(delta))
			{
				Ui.showWorld(false, false, world);
			}
			if (dirty || world.moved)
			{
				Focus focus = world.focus;
				int column = focus.column;
				int row = focus.row;
				WorldMap map = Ui.getMap();
				Tile tile;
				if (Ui.hasObject(column, row, map))
				{
					tile = (Tile) Ui.objectAt(column, row, map);
				}
				else
				{
					tile = null;
				}
				Tile selected = tile;
				if (tile != null && tile.isBlocked())
				{
					selected = null;
				}
				if (selected != selectedTile)
				{
					selectedTile = selected;
				}
				dirty = false;
			}
			Ui.advance(delta);
		}
	}

	// Opens the resource files that the current state needs.
	public void loadResources()
	{
		// Opens files only; bindResources reads them afterwards, and release() closes several of
		// them itself.
		switch (state)
		{
			case 1:
			case 2:
			case 5:
			case 13:
				// Timed states open the file given by resourceId and keep its resources.
				resourceFile = Core.openFile(resourceId);
				resources = resourceFile.resources;
				return;
			case 4:
			{
				Widget root = (Container) Ui.screen.parent;
				GameView view;
				Ui.prepareGameView(view = gameView);
				// Opens the state 4 files in order; the ground and marker files use one id but are
				// separate openings.
				view.backdrop.file = Core.openFile(425997);
				TileSet tiles;
				WorldMap map;
				(tiles = view.tiles).map = map = Ui.getMap();
				TileLayer ground;
				(ground = tiles.ground).file = Core.openFile(393228);
				ground.markerFile = Core.openFile(393228);
				tiles.layer.file = Core.openFile(524304);
				view.gauge.file = Core.openFile(884763);
				view.minimap.file = Core.openFile(458766);
				view.file = Core.openFile(1245222);
				// The game view takes the root container's bounds and this screen as its owner.
				Core.setBounds(Core.rect(root.x, root.y, root.width, root.height), gameView);
				gameView.owner = this;
				Menu menu;
				(menu = mainPanel.menu).file = Core.openFile(1245222);
				// Each menu loads its content from its own opening of file 1245222.
				menu.content.load(menu.file);
				Menu subMenu;
				(subMenu = dialog.subMenu).file = Core.openFile(1245222);
				subMenu.content.load(subMenu.file);
				InfoLayout layout;
				(layout = info2.layout).file = Core.openFile(1245222);
				// A new badge is made here, so in the usual order the badge branches in
				// bindResources and buildLayout run for state 4.
				layout.badge = new Badge();
				for (int i = 0; i < 11; i++)
				{
					// Every entry must already exist, since init() is called on all eleven without
					// a null check.
					layout.entries[i].init();
				}
				Pane pane;
				(pane = mapPanel).grid = pane.defaultGrid;
				Grid grid = pane.grid;
				grid.layout = new GridLayout(14, 4);
				grid.file = Core.openFile(1605681);
				Core.loadGameResources(this);
				Controller musicController;
				(musicController = this.controller).panel = new MusicPanel();
				musicController.panel.file = Core.openFile(1671219);
				return;
			}
			case 7:
				Core.loadListResources(this);
				// State 7 also opens the timer file and prepares the session.
				timer.file = Core.openFile(1441836);
				Core.prepareSession(((Container) Ui.screen.parent).context.session);
				return;
			case 16:
				Core.loadGameResources(this);
				return;
			case 17:
			{
				Core.loadGameResources(this);
				Ui.prepareWorldView(worldView);
				worldView.owner = this;
				// State 17 keeps loader open until release() closes it.
				loader = Core.openFile(-2144534468);
				Pane pane;
				(pane = dialog).grid = pane.defaultGrid;
				Grid grid = pane.grid;
				grid.layout = new GridLayout(14, 4);
				grid.file = Core.openFile(1605681);
				return;
			}
			default:
				Core.loadListResources(this);
				return;
		}
	}

	// Detaches the widgets and frees the resources of the current state.
	public void release()
	{
		switch (state)
		{
			case 0:
			case 11:
				// The list reference is dropped before the screen is released.
				list = null;
				Ui.releaseScreen(this);
				return;
			case 1:
			case 2:
			case 5:
			case 13:
				Core.releaseTimedScreen(this);
				return;
			case 4:
			{
				((Container) Ui.screen.parent).context.hudPanel.setParent((Panel) null);
				// With the HUD panel detached, options.enabled is set back to true when a tutorial
				// is active and the options mode is not 1.
				if (((Container) Ui.screen.parent).context.session != null)
				{
					Settings options = ((Container) Ui.screen.parent).context.options;
					if (Ui.isTutorialActive(((Container) Ui.screen.parent).context.session) && options.mode != 1)
					{
						options.enabled = true;
					}
				}
				backup = null;
				Ui.closePane(mapPanel);
				GameView view;
				if ((view = gameView) != null)
				{
					Camera camera;
					// Only one camera mode is cleared: following if it is set, otherwise shaking.
					if ((camera = view.camera) != null)
					{
						if (camera.following)
						{
							camera.following = false;
						}
						else if (camera.shaking)
						{
							camera.shaking = false;
						}
					}
					Core.removeTicker(view, Ui.screen.parent.tickers);
					Ui.releaseGameView(view);
					view.setParent((Panel) null);
				}
				Ui.releaseTransition(this.model);
				// An open event popup is hidden and dismissed before the HUD mode is reset.
				if (eventPopup != null)
				{
					Ui.hidePopup(eventPopup);
					Core.dismissPopup(eventPopup, true, this);
					eventPopup = null;
				}
				Ui.setHudMode(false, true, this);
				Ui.setActive(true, this);
				Ui.closeMenu(mainPanel.menu);
				Ui.closeMenu((Menu) dialog.subMenu);
				InfoPanel info = info2;
				// Clock listeners are detached only while a session state still exists.
				if (((Container) Ui.screen.parent).context.session.state != null)
				{
					Ui.detachState(info.listener, ((Container) Ui.screen.parent).context.session.state.clock.listeners);
				}
				InfoLayout layout;
				(layout = info.layout).titleText = null;
				layout.subtitleText = null;
				// Files and widgets are nulled after closing or detaching, so the null checks skip
				// them on a second release.
				if (layout.file != null)
				{
					Core.closeFile(layout.file);
					layout.file = null;
				}
				if (layout.badge != null)
				{
					layout.badge.setParent((Panel) null);
					Badge badge;
					if ((badge = layout.badge).image != null)
					{
						badge.image.setParent((Panel) null);
						badge.image = null;
					}
					layout.badge = null;
				}
				layout.firstIcon = null;
				layout.secondIcon = null;
				for (int i = 0; i < 3; i++)
				{
					layout.statusIcons[i] = null;
				}
				for (int i = 0; i < 4; i++)
				{
					layout.extraIcons[i] = null;
				}
				for (int i = 0; i < 11; i++)
				{
					layout.entries[i].dispose();
					layout.entries[i].setParent((Panel) null);
				}
				// Slots are detached only when the first one exists, since bindResources creates
				// all three together.
				if (layout.slots[0] != null)
				{
					for (int i = 0; i < 3; i++)
					{
						layout.slots[i].setParent((Panel) null);
						layout.slots[i] = null;
					}
				}
				layout.bonusPanel = null;
				statusIcon = null;
				labelB = null;
				// The bars are reset, zeroed and removed from the tickers that buildLayout added
				// them to.
				Core.resetBar(header);
				header.setValues(0, 0);
				Core.removeTicker(header, Ui.screen.parent.tickers);
				Core.resetBar(rightBar);
				rightBar.setValues(0, 0);
				Core.removeTicker(rightBar, Ui.screen.parent.tickers);
				((Container) Ui.screen.parent).context.sounds.stopAll();
				// With all sounds stopped, the campaign loses its link to the music controller
				// before sound 9 is unregistered.
				Ui.getGameData().campaign.controller = null;
				Controller musicController = this.controller;
				Ui.unregisterSound(9, musicController.track, ((Container) Ui.screen.parent).context.sounds);
				if (((Container) Ui.screen.parent).context.session.state != null)
				{
					Ui.detachState(musicController, ((Container) Ui.screen.parent).context.session.state.clock.listeners);
				}
				if (musicController.panel != null)
				{
					musicController.panel.setParent((Panel) null);
					MusicPanel music;
					if ((music = musicController.panel).background != null)
					{
						music.background.setParent((Panel) null);
						music.frame.setParent((Panel) null);
						music.frame = null;
					}
					if (music.icon != null)
					{
						music.icon.setParent((Panel) null);
						music.icon = null;
					}
					if (music.file != null)
					{
						Core.closeFile(music.file);
						music.file = null;
					}
					musicController.panel = null;
				}
				layoutPanel = null;
				Core.releaseGameScreen(this);
				return;
			}
			case 7:
				Ui.releaseTimer(timer);
				Ui.releaseListScreen(this);
				return;
			case 8:
				Ui.releaseScreen(this);
				return;
			case 14:
				// State 14 undoes the marquee nesting and the scroller ticker set up by
				// buildLayout and handleEvent.
				if (marqueeText != null)
				{
					marqueeText.setParent((Panel) null);
				}
				if (this.subList != null)
				{
					this.subList.setParent((Panel) null);
					Container scroller = this.subList;
					scroller.scrollOffset = 0;
					Core.removeTicker(scroller, Ui.screen.parent.tickers);
				}
				if (contentPanel != null)
				{
					contentPanel.setParent((Panel) null);
				}
				if (headerFrame != null)
				{
					headerFrame.setParent((Panel) null);
					headerFrame = null;
				}
				labelB = null;
				Ui.releaseScreen(this);
				return;
			case 15:
				// State 15 detaches every slot, bar, header and chapter widget and clears the
				// arrays.
				for (int i = 0; i < 20; i++)
				{
					SlotPanel slot;
					if ((slot = slots[i]) != null)
					{
						if (slot.frame != null)
						{
							slot.frame.setParent((Panel) null);
							slot.frame = null;
						}
						slot.icon.setParent((Panel) null);
						slot.setParent((Panel) null);
					}
				}
				for (int i = 0; i < 3; i++)
				{
					fillImages[i] = null;
				}
				for (int i = 0; i < 5; i++)
				{
					if (trackPanels[i] != null)
					{
						trackPanels[i].setParent((Panel) null);
					}
					trackPanels[i] = null;
					if (labels[i] != null)
					{
						labels[i].setParent((Panel) null);
					}
					labels[i] = null;
				}
				if (headerFrame != null)
				{
					headerFrame.setParent((Panel) null);
					headerFrame = null;
				}
				for (int i = 0; i < 4; i++)
				{
					if (items[i] != null)
					{
						items[i].setParent((Panel) null);
						items[i] = null;
					}
					if (frames[i] != null)
					{
						frames[i].setParent((Panel) null);
						frames[i] = null;
					}
					if (this.chapterIcons[i] != null)
					{
						this.chapterIcons[i].setParent((Panel) null);
						this.chapterIcons[i] = null;
					}
				}
				// The list goes back under listParent rather than being detached.
				if (list != null)
				{
					list.setParent(listParent);
				}
				list = null;
				Ui.releaseScreen(this);
				return;
			case 16:
				Core.releaseGameScreen(this);
				return;
			case 17:
			{
				((Container) Ui.screen.parent).context.hudPanel.setParent((Panel) null);
				// With the HUD detached, state 17 releases the transition, closes the world file
				// and loader, and clears the text array and the selected tile.
				Ui.releaseTransition(this.model);
				Ui.closePane(dialog);
				WorldView world;
				Core.removeTicker(world = worldView, Ui.screen.parent.tickers);
				world.highlight = null;
				if (world.marker != null)
				{
					Core.removeTicker(world.marker, Ui.screen.parent.tickers);
					world.marker = null;
				}
				if (world.file != null)
				{
					Core.closeFile(world.file);
					world.file = null;
				}
				Core.releaseWorldView(world);
				worldView.setParent((Panel) null);
				for (int i = 0; i < texts.length; i++)
				{
					texts[i] = null;
				}
				if (loader != null)
				{
					Core.closeFile(loader);
					loader = null;
				}
				selectedTile = null;
				Core.releaseGameScreen(this);
				return;
			}
			default:
				Ui.releaseListScreen(this);
				return;
		}
	}

	public void paint()
	{
		// Menu states and states 14 and 15 redraw their lists after the screen; state 4 also calls
		// Ui.refresh.
		switch (state)
		{
			case 0:
			case 11:
				Core.drawScreen(this);
				list.redraw();
				return;
			case 1:
			case 2:
			case 5:
			case 8:
			case 13:
				Core.drawScreen(this);
				return;
			case 4:
				Core.drawScreen(this);
				Ui.refresh(this);
				return;
			case 9:
			{
				Ui.repaintList(this);
				Panel selected = Core.itemAt(list.selection, list);
				// Action bar visibility follows the selected item: it shows only for kind -4, as
				// in handleEvent.
				Ui.setVisible(selected.kind == -4, actionBar);
				return;
			}
			case 14:
				Core.drawScreen(this);
				list.redraw();
				return;
			case 15:
				Core.drawScreen(this);
				list.redraw();
				subList.redraw();
				return;
			case 16:
			case 17:
				Core.drawScreen(this);
				return;
			default:
				Ui.repaintList(this);
				return;
		}
	}

	/**
	 * State 10 screen: the offsets are kept for buildLayout, and timeout serves both as the text's
	 * resource index and, through getStyle, as the style; type receives the same value.
	 */
	public StateView(int styleIndex, int offsetX, int offsetY, int timeout)
	{
		state = 10;
		Ui.initListScreen(styleIndex, 1212453, this);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.timeout = timeout;
		this.type = timeout;
	}

	public boolean handleCommand(int command)
	{
		// Returns whether the command was handled; most states end in Core.dispatchCommand.
		switch (state)
		{
			case 3:
			{
				boolean handled = Core.dispatchCommand(command);
				// Commands -60 and -61 are followed by -87, and that second result is returned.
				if (command == -60 || command == -61)
				{
					handled = Core.dispatchCommand(-87);
				}
				return handled;
			}
			case 4:
			{
				// result starts as the command and is the value dispatched at the end; sub menu
				// types 6 and 7 replace it.
				int result = command;
				if (choicePopup != null)
				{
					Popup choice = choicePopup;
					switch (command)
					{
						case 3:
						case 4:
						case 5:
							Core.setPopupOption(false, 3, choice);
							break;
						default:
							break;
					}
				}
				Popup popup;
				// Only an event popup of type 1 handles the loadout commands.
				if (eventPopup != null && (popup = eventPopup).type == 1)
				{
					Loadout loadout = popup.loadout;
					switch (command)
					{
						case 24:
						case 28:
						case 33:
							loadout.choice = -1;
							break;
						case 25:
						{
							Stats stats = ((Container) Ui.screen.parent).context.session.state.stats;
							// Command 25 picks choice 5 when health is under a tenth of the
							// maximum and the loadout has items, else choice 1. Example: health 9
							// of 100 gives 90 < 100, so 5.
							if (Core.getHealth(stats) * 10 < Ui.getMaxHealth(stats) && Ui.countItems(loadout) != 0)
							{
								loadout.choice = 5;
								break;
							}
							loadout.choice = 1;
							break;
						}
						case 27:
							loadout.choice = 6;
							break;
						default:
							break;
					}
					switch (command)
					{
						case 12:
						case 13:
						{
							// Commands 12 and 13 step the selector backwards or forwards, wrapping
							// within 0..2, for at most three tries until it reaches a slot the
							// player has; finding none gives -1. Example: index 0 stepping back
							// gives -1 % 3 = -1, raised to 2.
							Selector selector = popup.selector;
							int backwards;
							if (command == 12)
							{
								backwards = 1;
							}
							else
							{
								backwards = 0;
							}
							Loadout playerLoadout = Core.getPlayer().inventory.loadout;
							int index = selector.index;
							int found = -1;
							// Cycle through the three slots until a usable one is found.
							for (int i = 0; i < 3 && found == -1; i++)
							{
								int step;
								if (backwards != 0)
								{
									step = -1;
								}
								else
								{
									step = 1;
								}
								int next;
								if ((next = (index + step) % 3) < 0)
								{
									next += 3;
								}
								index = next;
								if (Ui.hasSlot(next, playerLoadout))
								{
									found = next;
								}
							}
							selector.index = found;
							Ui.refreshPopup(popup);
							break;
						}
						case 24:
						case 25:
						case 27:
						case 28:
							// Commands 24, 25, 27 and 28 close the popup; 33 uses the selected
							// slot first.
							Ui.closePopup(popup);
							break;
						case 33:
							Ui.useSlot(popup.selector.index, popup.loadout);
							Ui.closePopup(popup);
							break;
						default:
							break;
					}
				}
				boolean handledMenu = false;
				// When a dialog exists, commands 7 to 11 and 29 to 32 are sub menu commands;
				// handledMenu stays true for them, which skips the main branch.
				if (dialog != null)
				{
					Menu subMenu = dialog.subMenu;
					handledMenu = true;
					switch (command)
					{
						case 7:
						{
							Stats stats;
							// The adjustment moves by one and is clamped to 0..50: 50 + 1 stays
							// 50, and 0 - 1 becomes 0; command 8 uses the same clamp.
							int value = (stats = ((Container) Ui.screen.parent).context.session.state.stats).adjustment - 1;
							int clamped = 50;
							if (value < 50)
							{
								clamped = value;
							}
							int limited = clamped;
							if (clamped < 0)
							{
								limited = 0;
							}
							stats.adjustment = limited;
							break;
						}
						case 8:
						{
							Stats stats;
							int value = (stats = ((Container) Ui.screen.parent).context.session.state.stats).adjustment + 1;
							int clamped = 50;
							if (value < 50)
							{
								clamped = value;
							}
							int limited = clamped;
							if (clamped < 0)
							{
								limited = 0;
							}
							stats.adjustment = limited;
							break;
						}
						case 9:
						{
							Script script = ((Container) Ui.screen.parent).context.session.state.script;
							// Toggles the skip flag of the current script.
							script.skip = !script.skip;
							break;
						}
						case 10:
						case 11:
						{
							OptionContent content = (OptionContent) subMenu.content;
							boolean back = command == 10;
							int selection = content.selection;
							int step;
							if (back)
							{
								step = -1;
							}
							else
							{
								step = 1;
							}
							int next;
							// Selection cycles through 0..2 in both directions; stepping back from
							// 0 gives 2.
							if ((next = (selection + step) % 3) < 0)
							{
								next += 3;
							}
							content.selection = next;
							break;
						}
						case 29:
						case 30:
						{
							Settings options = ((Container) Ui.screen.parent).context.options;
							boolean back = command == 29;
							int currentMode = options.mode;
							int step;
							if (back)
							{
								step = -1;
							}
							else
							{
								step = 1;
							}
							int next;
							if ((next = (currentMode + step) % 3) < 0)
							{
								next += 3;
							}
							options.mode = next;
							// Landing on mode 1 plays the click sound.
							if (options.mode == 1)
							{
								Core.playSound(options.clickSound);
							}
							break;
						}
						case 31:
						{
							// Sound toggles and is saved; music stops when it is switched off, and
							// startMusic with 5 runs when it is switched on.
							boolean enable = !((Container) Ui.screen.parent).context.settings.enabled;
							Settings settings;
							(settings = ((Container) Ui.screen.parent).context.settings).enabled = enable;
							EntryBundle.saveSound(settings);
							if (!enable)
							{
								Ui.stopMusic(settings.music);
							}
							if (enable)
							{
								Ui.startMusic(5, ((Container) Ui.screen.parent).context.settings);
							}
							break;
						}
						case 32:
						{
							// Vibration toggles, and switching it on vibrates for 500.
							boolean enable = !Core.getVibration().enabled;
							Ui.setVibration(enable, Core.getVibration());
							if (enable)
							{
								Core.vibrate(500);
							}
							break;
						}
						default:
							handledMenu = false;
							break;
					}
				}
				if (!handledMenu)
				{
					Session session = ((Container) Ui.screen.parent).context.session;
					GameState gameState = ((Container) Ui.screen.parent).context.session.state;
					// Command 1 acts on the main menu option; free capacity is read before the
					// action and written to the loadout afterwards.
					if (command == 1)
					{
						Stats stats = gameState.stats;
						int free = stats.maximum - stats.used;
						int option = mainPanel.menu.selector.selection;
						int selected = Ui.getMenuSelection(mainPanel.menu);
						switch (option)
						{
							case 0:
							{
								Session current;
								Focus focus;
								(focus = (current = ((Container) Ui.screen.parent).context.session).world.focus).target = null;
								focus.command = 10;
								Ui.applyFocus(focus);
								PendingAction pending = current.pending;
								// Option 0 focuses command 10 and stores the selection as a
								// three-column grid: selected 7 gives row 2, column 1. Tutorial
								// stage 5 advances.
								pending.row = (byte) (selected / 3);
								pending.column = (byte) (selected % 3);
								Tutorial tutorial;
								if (Ui.isTutorialActive(current) && (tutorial = Ui.getTutorial()).stage == 5)
								{
									Ui.advanceTutorial(tutorial);
								}
								break;
							}
							case 1:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
								Core.useOption(option, selected, this);
								break;
							case 2:
							{
								Session current = ((Container) Ui.screen.parent).context.session;
								// Option 2 with a selection of 0 or below focuses command 9 and
								// advances tutorial stage 15; higher selections use option 2 with
								// selected - 1.
								if (selected <= 0)
								{
									Tutorial tutorial;
									if (Ui.isTutorialActive(current) && (tutorial = Ui.getTutorial()).stage == 15)
									{
										Ui.advanceTutorial(tutorial);
									}
									Focus focus;
									(focus = current.world.focus).target = null;
									focus.command = 9;
									Ui.applyFocus(focus);
									break;
								}
								Core.useOption(option, selected - 1, this);
								break;
							}
							case 8:
							{
								// Option 8 focuses command 6.
								Focus focus;
								(focus = session.world.focus).target = null;
								focus.command = 6;
								Ui.applyFocus(focus);
								break;
							}
							default:
								break;
						}
						Core.refreshMenu(false, true, this);
						Core.getPlayer().inventory.loadout.capacity = free;
					}
					else if (command == 2)
					{
						// Command 2 closes the sub menu after acting on its type; keepOpen is
						// passed to closeDialog, and closeAfter 0 skips resuming the game.
						byte type = Ui.getSubMenuType(dialog.subMenu);
						int selected = Ui.getMenuSelection((Menu) dialog.subMenu);
						int closeAfter = 1;
						boolean keepOpen = false;
						switch (type)
						{
							case 0:
								if (selected == 1)
								{
									keepOpen = true;
									gameState.player.pendingAnimation = 21;
								}
								break;
							case 2:
							{
								int failed;
								if (selected == 1)
								{
									int slot;
									// Type 2, entry 1, uses the chosen slot; no selection or a
									// slot the player lacks returns true at once, skipping
									// closeDialog, refresh and dispatch.
									if ((slot = ((OptionContent) dialog.subMenu.content).selection) == -1 || !Ui.hasSlot(slot, Core.getPlayer().inventory.loadout))
									{
										failed = 1;
									}
									else
									{
										Ui.useSlot(slot, Core.getPlayer().inventory.loadout);
										failed = 0;
									}
								}
								else
								{
									failed = 0;
								}
								if (failed != 0)
								{
									return true;
								}
								break;
							}
							case 3:
							{
								// Type 3: entry 1 locks the focus in command 7 and does not
								// resume; other non-zero entries start script selected - 1.
								if (selected == 1)
								{
									Focus focus;
									(focus = session.world.focus).command = 7;
									Ui.applyFocus(focus);
									Core.lockFocus(focus);
									closeAfter = 0;
								}
								else if (selected != 0)
								{
									Ui.startScript((byte) (selected - 1), null, gameState.script);
								}
								keepOpen = selected != 0;
								break;
							}
							case 4:
							{
								byte speed;
								// Type 4 sets the clock speed to the selection and shows it on the
								// controls.
								gameState.clock.speed = speed = (byte) (selected + 0);
								Ui.showSpeed(speed, scroll.controls);
								break;
							}
							// Types 6 and 7 swap the dispatched command for -21 or -84, and type 7
							// also marks the session finished.
							case 6:
								result = -21;
								keepOpen = true;
								break;
							case 7:
								session.pending.finished = true;
								result = -84;
								keepOpen = true;
								break;
							default:
								break;
						}
						Ui.closeDialog(keepOpen, false, this);
						if (closeAfter != 0)
						{
							Ui.resumeGame(this);
						}
					}
					else if (command == 28)
					{
						// Command 28 resets the level and resumes; 25 opens the map; 4 closes the
						// game view; 3 flags the sub menu for rebuilding in update(); 5 cancels
						// the activity.
						Ui.resetLevel(this);
						Ui.resumeGame(this);
					}
					else if (command == 25)
					{
						Core.openMap(this);
					}
					else if (command == 4)
					{
						Core.removeTicker(gameView, Ui.screen.parent.tickers);
						Ui.closeGameView(gameView);
						Ui.setHudMode(true, true, this);
					}
					else if (command == 3)
					{
						dialog.subMenu.refreshPending = true;
						Ui.setHudMode(true, false, this);
					}
					else if (command == 5)
					{
						Core.cancelActivity(gameState.player.activity);
						Ui.setHudMode(false, false, this);
					}
				}
				if (Core.isViewReady(gameView))
				{
					Core.updateButtons(this);
				}
				// The refresh is skipped only when the result is 4.
				if (result != 4)
				{
					Ui.refresh(this);
				}
				return Core.dispatchCommand(result);
			}
			case 6:
			{
				boolean handled;
				// Commands -151..-111 that dispatch does not handle are item choices: the id is
				// applied and saved as the last index, then -87 is dispatched and its result
				// returned.
				if (!(handled = Core.dispatchCommand(command)) && command <= -111 && command >= -151)
				{
					short id;
					Ui.applyChoice(id = (short) Ui.toItemId(command));
					Core.getPreferences().lastIndex = id;
					handled = Core.dispatchCommand(-87);
				}
				return handled;
			}
			case 7:
				// Command -23 while channel 3 plays stops that channel and restarts timer
				// animation 0.
				if (command == -23 && Core.isPlaying(((Container) Ui.screen.parent).context.sounds.channels[3]))
				{
					Core.stop(3, ((Container) Ui.screen.parent).context.sounds);
					timer.animations[0].start(0, 661);
				}
				return Core.dispatchCommand(command);
			case 9:
			{
				// Both flags are read before dispatchCommand runs, so they reflect the settings
				// before the command; afterwards audio is set to 1 or a 500 vibration follows.
				boolean soundWasOff = command == -60 && !((Container) Ui.screen.parent).context.settings.enabled;
				boolean vibrationWasOff = command == -67 && !Core.getVibration().enabled;
				boolean handled = Core.dispatchCommand(command);
				BaseSettings audio = ((Container) Ui.screen.parent).context.settings;
				if (soundWasOff)
				{
					Core.setAudio(1, audio);
				}
				if (vibrationWasOff)
				{
					Core.vibrate(500);
				}
				return handled;
			}
			case 10:
			case 12:
				return Core.dispatchCommand(command);
			case 14:
			{
				int level = list.selection;
				if (command == 22)
				{
					Session session = ((Container) Ui.screen.parent).context.session;
					Settings launcher = ((Container) Ui.screen.parent).context.launcher;
					// Command 22 launches -80 when online and the selected level is the current
					// one, -24 when online otherwise or when a save exists, and -78 otherwise; 22
					// is reported handled without dispatch.
					if (Core.isOnline())
					{
						if (session.levelProgress.currentLevel == level)
						{
							Core.launch(-80, launcher);
						}
						else
						{
							Core.launch(-24, launcher);
						}
					}
					else if (Ui.hasSave())
					{
						Core.launch(-24, launcher);
					}
					else
					{
						Core.launch(-78, launcher);
					}
				}
				return command == 22 || Core.dispatchCommand(command);
			}
			default:
				return Core.dispatchCommand(command);
		}
	}

	/**
	 * State 10 returns timeout + 1 (timeout 2 gives 3), state 3 returns 13, and every other state
	 * returns 3.
	 */
	public int getStyle()
	{
		short current;
		if ((current = state) != 10)
		{
			if (current == 3)
			{
				return 13;
			}
			return 3;
		}
		return timeout + 1;
	}

	/**
	 * Non-timed, non-game states stop channel 4's clip and the timer on reason 3 before the base
	 * exit; every state ends in super.exit.
	 */
	public final void exit(int reason)
	{
		short current;
		if ((current = state) != 1 && current != 2 && current != 4 && current != 5 && current != 13 && current != 16 && current != 17)
		{
			int code = reason;
			StateView view = this;
			if (code == 3)
			{
				Channel channel;
				Ui.stopClip((channel = ((Container) Ui.screen.parent).context.sounds.channels[4]).source.clip, channel);
				Ui.stopTimer(view.timer);
			}
			super.exit(code);
			return;
		}
		super.exit(reason);
	}

	/**
	 * Timed screen: state 5 uses style 4 and file 917532, state 2 uses style 2 and file 950301,
	 * and other states use the given values; all pass 3000 to initTimedScreen.
	 */
	public StateView(int styleIndex, int resourceId, int state)
	{
		this.state = (short) state;
		if (state != 5)
		{
			if (state == 2)
			{
				Core.initTimedScreen(2, 950301, 3000, this);
				return;
			}
			Core.initTimedScreen(styleIndex, resourceId, 3000, this);
			return;
		}
		Core.initTimedScreen(4, 917532, 3000, this);
	}

	public Selector picker;
	public Pane toolbar;
	public Pane sidebar;
	public Pane hotbar;
	public AppCore core;
	public Popup popup;
	public ControlBar speedBar;
	public LayoutHolder layout;
	public Button backButton;
	public Button okButton;
	public int kind;
	/**
	 * Set to the timeout by the state 10 constructor.
	 */
	public int type;
	public int code;
	public int style;
	public int phase;
	public Event climate;
	public Event disaster;
	public Renderable layer;
	public Layer[] layers;
	public GameScreen screen;
	public MapView mapView;
	public Frame frame;
	public Stream status;
	public Handler handler;
	public Sprite sprite;
	public TaskHandler task;
	public Drawable content;
	/**
	 * container and altContainer are the fallbacks for painter and subtitle in activate() when
	 * list is null.
	 */
	public Container container;
	public Container altContainer;
	public Container root;
	public Container painter;
	public Container subtitle;
	public Menu menu;
	public Stream resource;
	public int resourceType;
	public ViewModel indicator;
	public Badge badge;
	public Icon icon;
	public boolean modal;
	public Object data;
	public Navigator navigator;
	public Resources background;
	public Bar footer;
	public TextField titleField;
	public TextField bodyField;
	public ClippedNode textArea;
	public Item owner;
	public Link linked;
	public Link link;
	public Inventory inventory;
	public DelegatingView target;
	public Scenario scene;
	public Trigger trigger;
	public Request requirement;
	public Player2 primary;
	public Player2 secondary;
	public Equipment equipment;
	public Attachment attachment;
	public boolean attached;
	public int slot;
	public int nextState;

	/**
	 * Marks the screen dirty before routing the command, so state 17's next update recomputes its
	 * tile.
	 */
	public boolean onAction(int command)
	{
		this.dirty = true;
		return handleCommand(command);
	}

	/**
	 * Same as onAction, but the result is dropped.
	 */
	public void repaint(int command)
	{
		this.dirty = true;
		handleCommand(command);
	}

	public void prepare()
	{
		loadResources();
	}

	/**
	 * bindResources must run before buildLayout, because the build steps use the widgets it
	 * stored.
	 */
	public void layout()
	{
		bindResources();
		buildLayout();
	}

	/**
	 * painter and subtitle fall back from list to container or altContainer, then to the screen's
	 * parent container; focus goes to list even when it is null.
	 */
	public void activate()
	{
		this.paused = false;
		this.painter = this.list != null ? this.list : this.container != null ? this.container : (Container) Ui.screen.parent;
		this.subtitle = this.list != null ? this.list : this.altContainer != null ? this.altContainer : (Container) Ui.screen.parent;
		Ui.screen.parent.focusOwner = this.list;
		this.dirty = true;
	}

	public void show()
	{
		activate();
	}

	/**
	 * Clears paused and counter and marks the screen dirty without touching focus.
	 */
	public void begin()
	{
		this.paused = false;
		this.counter = 0;
		this.dirty = true;
	}

	/**
	 * The list is detached before release(), and paused is set afterwards; for state 15, release
	 * still reparents the list under listParent, since the reference is kept.
	 */
	public void reset()
	{
		if (this.list != null)
		{
			this.list.setParent((ClippedNode) null);
		}
		release();
		this.paused = true;
	}

	public void refresh()
	{
		this.dirty = true;
	}

	/**
	 * Sources that are not Widgets are reported unhandled without calling handleEvent.
	 */
	public boolean onEvent(Drawable source, int type, int arg)
	{
		return source instanceof Widget && handleEvent((Widget) source, type, arg);
	}
}
