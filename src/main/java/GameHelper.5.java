/**
 * Rendering, input and status helpers for the game view.
 */
public final class GameHelper {
    public ClippedNode panel;
    public Chunk cacheEntry;

    public TileMap cardRenderer;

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
                        CityEngine.colors[threadSlot(Thread.currentThread())] -= 1;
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
                            CityEngine.colors[threadSlot(Thread.currentThread())] -= 1;
                            if (flag) {
                                releaseCell(grid.slots[0].cell);
                            }
                        }
                        CityEngine.colors[threadSlot(Thread.currentThread())] -= 1;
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
                for (int n = 0; n < items.size; n++) {
                    Player2 p = (Player2) findIndexedItem(n, items);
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
                    Region b;
                    if ((b = CityEngine.findTile(x, y, map)) != null && b.isPlayer()) {
                        Player2 building;
                        short bx = (building = (Player2) b).cornerX;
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
        Cache counter = ((Board) CityEngine.context.current).view.screen.lastValues.counter;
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
}
