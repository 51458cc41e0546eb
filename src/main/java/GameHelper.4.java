import javax.microedition.rms.RecordStore;

public final class GameHelper {
    public Chunk cacheEntry;
    public TileMap cardRenderer;
    public ClippedNode panel;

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
        link.theme = CityEngine.getSettings().options.theme;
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

            for (int s = 0; s < spawnCount; s++) {
                short first = (short) controller.moveData.values[++entryOffset];
                spawnPoints[s] = new Pair(first, (short) controller.moveData.values[++entryOffset]);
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

        controller.selection = ((Board) CityEngine.context.current).view.screen.lastValues.selection;
        Toolbox toolbox = controller.toolbox;
        toolbox.owner = controller;
        toolbox.selection = controller.selection;
        toolbox.game = controller.game;
        controller.cell = activeCell;
        CityEngine.attachCamera(cam, ((Board) CityEngine.context.current).view.screen.lastValues);
    }

    private static void processLoad(Sink sink) {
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
        int y_bak = y;

        int offset;
        for (offset = relIndex - 1; offset >= 0; --offset) {
            y -= 40;
            focusColumn = getIcon(offset, selectedColumn);
            placeIcon((short) 0, (short) y, focusColumn);
        }

        y_bak += 40;

        for (offset = relIndex + 1; offset < tableNum; ++offset) {
            focusColumn = getIcon(offset, selectedColumn);
            placeIcon((short) 0, (short) y_bak, focusColumn);
            y_bak += 36;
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
                Clock clock = ((Board) CityEngine.context.current).view.screen.footer.clock;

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
                ((Board) CityEngine.context.current).view.footer.clock.phase = 5;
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
            int[] growth = state.rectArea;
            int count = state.rectCount;

            for (int k = 0; k < count; ++k) {
                short rx = state.rectX[k];
                short ry = state.rectY[k];
                short rw = state.rectW[k];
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
                int mergedGrowth = mergedArea - (state.rectArea[k] + newArea);
                if (mergedGrowth <= state.mergeSlack) {
                    state.rectX[k] = mx;
                    state.rectY[k] = my;
                    state.rectW[k] = mw;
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
                state.rectX[count] = x;
                state.rectY[count] = y;
                state.rectW[count] = w;
                state.rectH[count] = h;
                growth[count] = newArea;
                state.rectCount++;
            } else {
                // all slots used: merge the cheapest pair of stored rectangles, or the new one into its best match
                int a = 0;

                while (true) {
                    if (a >= 2) {
                        state.rectX[bestSlot] = bestX;
                        state.rectY[bestSlot] = bestY;
                        state.rectW[bestSlot] = bestW;
                        state.rectH[bestSlot] = bestH;
                        growth[bestSlot] = bestGrowth;
                        if (useTwoSlots) {
                            state.rectX[slotSecond] = x;
                            state.rectY[slotSecond] = y;
                            state.rectW[slotSecond] = w;
                            state.rectH[slotSecond] = h;
                            growth[slotSecond] = newArea;
                        }
                        break;
                    }

                    for (int b = a + 1; b < 3; ++b) {
                        short Xa = state.rectX[a];
                        short Ya = state.rectY[a];
                        short Wa = state.rectW[a];
                        short Ha = state.rectH[a];
                        short Xb = state.rectX[b];
                        short Yb = state.rectY[b];
                        short Wb = state.rectW[b];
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
        int i2 = transition;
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

        if (i2 == 3 && slotValues[2] > slotValues[1]) {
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

        for (int i1 = 0; i1 < transition; ++i1) {
            CityEngine.setBusy(true, slots.frames[i1]);
            if ((amount == 98 | amount == 97) && inactiveIndex[i1] == -1) {
                CityEngine.setBusy(true, slots.marker);
                Marker marker = slots.marker;
                Drawable d = slots.icons[i1];
                short[] position = slotPosition(d.posX, d.posY);
                placeMarker(position[0], position[1], marker);
                CityEngine.showSlotValue((byte) 1, 3 * slotValues[i1], i1, slots);
            } else {
                CityEngine.setFrame(inactiveIndex[i1] - 5, slots.icons[i1]);
                CityEngine.setBusy(true, slots.icons[i1]);
                CityEngine.showSlotValue((byte) inactiveIndex[i1], slotValues[i1], i1, slots);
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
                boolean hasRecord;
                clearEntries(store);
                short status;
                boolean valid;
                if ((status = reader.status) != 2) {
                    if (status != 3) {
                        valid = reader.active;
                    } else {
                        hasRecord = reader.record != null;
                        valid = hasRecord;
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

}
