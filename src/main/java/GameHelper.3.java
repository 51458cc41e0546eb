public final class GameHelper {

    public Chunk cacheEntry;

    public TileMap cardRenderer;

    public ClippedNode panel;

    public static boolean updateMovement(int step, Context motion) {
        boolean changed = false;
        if (motion.mode == 1) {
            int delta = step;
            // a move that follows the cursor only advances while the player is animating
            if (motion.followsCursor && !isAnimating(((Board) CityEngine.context.model).state.city.player)) {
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
                    Cursor cursor = CityEngine.cursorOf(((Board) CityEngine.context.model).state.city);
                    CityEngine.setView(cursor.getX(), cursor.getY(), 1, 1, false, true, true, motion);
                }
            }
            changed = true;
        }
        if (motion.shaking && isAnimating(((Board) CityEngine.context.model).state.city.player)) {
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
        if (view.screen != 4) {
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
                if (isReady(((Board) CityEngine.context.model).state.city.player.hand.cards)) {
                    view.overlay.indicator.visible = true;
                }
                if (!CityEngine.isBusy(view.primary.hand) && !CityEngine.isBusy(view.secondary.hand)) {
                    CityEngine.resume(view);
                }
                break;
            }
            case 7: {
                int state;
                if (((Board) CityEngine.context.model).state.settings.mode == 0) {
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
                    resetRegion(((Board) CityEngine.context.model).state.city.region,
                            ((Board) CityEngine.context.model).state.city.player.stats.origin);
                    CityEngine.adjust(0, CityEngine.config().startValue);
                    City city = ((Board) CityEngine.context.model).state.city;
                    Sequence sequence = ((Board) CityEngine.context.model).state.sequence;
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
                    byte[] flags = ((Board) CityEngine.context.model).state.city.flags.values;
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
                City city = ((Board) CityEngine.context.model).state.city;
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

    public static void refreshPanel(boolean is_fx_on, DrawContext fight_view) {
        if(fight_view.dirty) {
            Buffer gfx = fight_view.source.buffer;
            int block_id = -1;

            // select block
            switch(fight_view.kind) {
                case 1:
                    block_id = isPrimary(fight_view.owner) ? 0x03 : 0x06;
                    break;
                case 3:
                    block_id = 0x10;
                    break;
                case 5:
                    block_id = 0x09;
                    break;
                case 6:
                    block_id = 0x11;
                    break;
                default:
                    block_id = 0x0E;
            }
            fight_view.body = (ClippedNode) findNode(block_id, gfx);

            switch(fight_view.kind) {
                case 2: {
                    ClippedNode portrait = (ClippedNode) findNode(0x22, fight_view.source.buffer);
                    CityEngine.setVisible(!fight_view.hidden, portrait);
                    CityEngine.layout(fight_view);
                }
                break;
                case 1: {
                    int best_dist = CityEngine.countUnits((byte) 0, fight_view.owner);
                    int nuke_dist = CityEngine.countUnits((byte) 1, fight_view.owner);

                    byte draw_mode = 0;
                    if(nuke_dist > 0 || best_dist > 0) {
                        draw_mode = (byte) (nuke_dist > best_dist ? 1 : 0);
                    } else {
                        draw_mode = -1;
                    }
                    fight_view.side = draw_mode;

                    // pick the strongest entry, skipping 4, 6 and 7
                    int first_thr_id = -1;
                    int thr_score = 0;
                    byte team_no = fight_view.owner.team;
                    Roster roster = ((Board) CityEngine.context.model).state.city.roster;

                    for(int i = 0; i < 0x0A; i++) {
                        if(i != 0x06 && i != 0x07 && i != 0x04) {
                            int opp_score = CityEngine.strength(team_no, i, false, true, roster);
                            if(opp_score > thr_score) {
                                first_thr_id = -1;
                                thr_score = opp_score;

                                switch (i + 6) {
                                    case 0x06: first_thr_id = 0x05; break;
                                    case 0x07: first_thr_id = 0x06; break;
                                    case 0x08: first_thr_id = 0x07; break;
                                    case 0x09: first_thr_id = 0x08; break;
                                    case 0x0A: first_thr_id = 0x09; break;
                                    case 0x0B: first_thr_id = 0x0A; break;
                                    case 0x0C: first_thr_id = 0x0B; break;
                                    case 0x0D: first_thr_id = 0x0C; break;
                                    case 0x0E: first_thr_id = 0x0D; break;
                                    case 0x0F: first_thr_id = 0x0E; break;
                                }
                            }
                        }
                    }
                    fight_view.threat = (byte) first_thr_id;

                    int spriteY = 50;

                    if(isPrimary(fight_view.owner)) {
                        spriteY = 65;
                    } else if(CityEngine.matches(fight_view.owner.team, (byte) 3, fight_view.owner.position) ||
                            CityEngine.matches(fight_view.owner.team, (byte) 4, fight_view.owner.position)) {
                        spriteY = fight_view.threat != -1 ? 68 : (fight_view.side != -1 ? 65 : spriteY);
                    }

                    Drawable leader_sprt = (ClippedNode) findNode(0x2F, fight_view.source.buffer);

                    if(CityEngine.hasPortrait(fight_view)) {
                        CityEngine.setVisible(true, leader_sprt);
                        leader_sprt.add(fight_view.body);
                        setPosition(leader_sprt.posX, (short) (spriteY - 7), leader_sprt);
                        spriteY += 25;
                    } else {
                        CityEngine.setVisible(false, leader_sprt);
                    }

                    // at least 66
                    fight_view.height = 66 > spriteY ? 66 : spriteY;

                    int f_sprite_y = (short) fight_view.height;
                    setSize(fight_view.body.width, (short) f_sprite_y, (Drawable) fight_view.body);

                    CityEngine.layout(fight_view);
                }
                break;
                default:
                    CityEngine.layout(fight_view);
                    break;
            }

            fight_view.dirty = false;

            setPosition(fight_view.scroller.posX, (short) 0x28, fight_view.scroller);

            CityEngine.initText(fight_view);

            attachHeader(fight_view.body, fight_view.header.offset, fight_view.header);

            placeLayer(fight_view.background,
                fight_view.body.posX, -fight_view.body.height, fight_view.body.posX, 0x00);

            ClippedNode cpart_sprt = (ClippedNode) findNode(0x1C, fight_view.source.buffer);
            short cpart_x = cpart_sprt.posX;
            int cpart_y = contentHeight(fight_view) - 6;

            placeLayer(fight_view.overlay, cpart_x, -6, cpart_x, cpart_y);

            playEffect(is_fx_on, (byte) 1);
        }
    }

    public static void updateCursor(boolean to_cache,
                          boolean render_cursor,
                          boolean from_cache,
                          StateView rules) {

        Cursor src = currentGame().cursor;
        Context globals = rules.mapView.motion;
        int src_x = src.getX();
        int src_y = src.getY();

        TileRenderer open_panels = rules.mapView.renderer;
        if(!CityEngine.isLocked(src)) {
            open_panels.offsetX = 0;
            open_panels.offsetY = 0;
        }

        int w = 1;
        int h = 1;
        if(!CityEngine.isSingle(src)) {
            w = src.getWidth();
            h = cursorHeight(src);
        }

        CityEngine.setView(src_x, src_y, w, h, to_cache, render_cursor, from_cache, globals);
        Region e_ter = ((Board) CityEngine.context.model).state.city.region;

        boolean fb_dirty = false;

        Range ore = e_ter.range;
        if(ore.block.active) {
            Block oss = ore.block;
            if((src_x != oss.lastX || src_y != oss.lastY)) {
                // cursor moved onto the next entry
                if((src_x == oss.nextX && src_y == oss.nextY)) {
                    oss.game.reset();

                    if(oss.cleared && !CityEngine.isScanned(oss.lastX, oss.lastY, oss.game) &&
                            !CityEngine.isCleared(CityEngine.tileAt(oss.lastX, oss.lastY, oss.game))) {
                        CityEngine.adjust(-10, oss.counter);
                    }

                    // cleared unless some entry still has value 0x10
                    oss.cleared = true;
                    Game ore_map = oss.game;
                    for(int i = 0; i < entryCount(ore_map); i++) {
                        if((ore_map.tiles[ore_map.order.values[ i << 2 ]] & 0xFF) == 0x10) {
                            oss.cleared = false;
                            break;
                        }
                    }

                    if(oss.cleared) {
                        oss.game.setComplete(true);
                    }

                    // compute the next entry; positions are packed as y * 252 + x
                    int last = entryCount(oss.game);
                    if(last > 1) {
                        last -= 2;

                        int ox = oss.game.order.values[ last << 2 ] % 252;
                        int oy = oss.game.order.values[ last << 2 ] / 252;

                        // skip entries without flag 0x01 or at the cursor position
                        while(last >= 0 && ((entryFlags(last, oss.game) & 0x01) != 0x01 ||
                                (ox == src_x && oy == src_y))) {
                            if(--last < 0) {
                                ox = -1;
                                oy = -1;
                            } else {
                                ox = oss.game.order.values[ last << 2 ] % 252;
                                oy = oss.game.order.values[ last << 2 ] / 252;
                            }
                        }

                        oss.nextX = ox;
                        oss.nextY = oy;
                    } else {
                        oss.nextX = -1;
                        oss.nextY = -1;
                    }
                    oss.lastX = src_x;
                    oss.lastY = src_y;
                } else {
                    moveBlock(src_x, src_y, oss);
                }
            }
            fb_dirty = true;
            redraw((Drawable) rules.mapView);
        }

        Line perim = e_ter.line;
        if(isActive(perim.target)) {
            moveTarget(src_x, src_y, perim.target);
            fb_dirty = true;
        }

        CloudLayer cloud = e_ter.cloud;
        if(isActive(cloud.target)) {
            moveTarget(src_x, src_y, cloud.target);
            fb_dirty = true;
        }

        if(fb_dirty) {
            CityEngine.invalidate(rules.frame);
        }
    }
}
