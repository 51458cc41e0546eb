public final class GameHelper {
  public Chunk chunk;
  public Texture tileMap;
  public Container clippedNode;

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
     setSize((short)selHintW, (short)totalW, (Widget)exp);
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
     setSize((short)selHintW, (short)barH, (Widget)exp);
     break;}
    case 3:
     totalW = step * ((totalW - selH)/step);
     break;
    default:
     break;
   }
  }
  setSize((short)originalW, (short)totalW, (Widget)curve);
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
   short wdth = (short)((short)(Engine.measureText(info.label.font, text))),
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
    int the_return = Engine.computeValue(newMagic.effect, Engine.getStat((byte)7), false, false, getResources());
    if(the_return < 0)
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
   busyCell_p = (CellLayer)icons.layers[type];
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
    ((CellLayer)icons.layers[type]).value+=value;
   } else {
    int currentValue = icons.layers[type].getValue();
    Engine.setLayerValue(type, currentValue+value, icons);    
   }
  }
 }
  
  public static boolean isAgentReady(Agent agent){
  if(agent.kind == 0){
   boolean the_return = false;
   if(isTriggered(agent.trigger) && (agent.target.count <= 0 || Engine.isFinished(agent.target))) the_return = true;
   return the_return;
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
    Chunk chunk2 = loadChunk(1507374);
    MenuData chunk2Misc;
    chunk2Misc = (MenuData)getResource(0, chunk2.buffer);
    menu.data = chunk2Misc;
    releaseChunk(chunk);
    releaseChunk(upgChunk);
    releaseChunk(extraChunk);
    releaseChunk(chunk2);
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
 public static void updateTimers(QueueElement s){
  if(s.state == 2){
   ResourceBuffer resources = s.chunk.buffer;
   Container player = (Container)getResource(168, resources);
   TextWidget remainingTime = (TextWidget)getResource(166, resources);
   TextWidget remainRef = (TextWidget)getResource(165, resources);
   Widget hpLeft = (TextWidget)getResource(167, resources);
   Texture abTexture = (Texture)getResource(320, resources);
   if(s.state == 2){
    if(s.badge != null){
     s.badge.setParent((Container)null);
     s.badge = null;
    }
    Sprite sprite = new Sprite(abTexture);
    sprite.setParent(player);
    setPosition((short)35, (short)21, sprite);
    setSize((short)84, (short)18, sprite);
    registerSprite(sprite);
    s.badge = sprite;
   }
   int time = 0;
   switch(s.level){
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
   switch(s.level){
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
   setPosition(hpLeft.posX, (short)(s.frame.height - s.background.height - 7 - hpLeft.height), hpLeft);
  }
 }  
  
}
