/*
 * Runs the play screen of a seven-piece tangram puzzle drawn on a 128x128 lcdui Graphics: a tray
 * of pieces, a 25-by-22 cell board, a clock, a pause menu and confirm dialogs. The entry points
 * are changeState, update, paint and the key handlers. changeState turns a requested nextState
 * into the current state by running that state's entry method. update advances the clock and the
 * slide animations. The key handlers mostly set nextState or pendingState for the next changeState
 * to apply. Picking up a piece subtracts its shape values from board and placing it adds them
 * back, with canPlace or canPlaceLoose comparing board and backMap before each place. Images,
 * effects, sound, cursor and the next mode all live on the canvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
 TangramCanvas canvas;//游戏画布
 MapData map;//地图数据
 public int maxScore;
 /**
  * Read by the dialog (47) to tell a quit prompt opened from the pause menu (45) from the
  * continue-or-quit prompt shown after a clear or a failure.
  */
 protected int prevState;
 /**
  * Only a request: nothing happens until changeState runs the matching entry method and copies
  * this value into state.
  */
 protected int nextState;
 protected int state;
 /**
  * Set to 52 after a clear or 48 after a failure; animateSlideDown hands it to nextState once the
  * dialog is confirmed.
  */
 private int pendingState;//延迟切换的目标状态
 private Image backBuffer;
 private Graphics backGraphics;
 /**
  * Fixed outline values for the stage; board starts as a row-by-row copy and adds each placed
  * piece's shape values on top, so lifting every piece returns board to backMap.
  */
 private byte[][] backMap;//底版数据
 private byte[][] board;
 private int pieceIndex;
 private String[] menuItems;
 private int menuCount;
 private static boolean paused = false;
 public int stage;
 public int world;//第几关
 public int gameMode;
 public int stagesPerWorld = 20;//总共20关
 private Piece[] pieces;
 private final int pieceCount = 7; //七巧板的块数 7个
 private int selectMode;//0选择块，1移动块
 /**
  * Set by a confirmed place and consumed by updatePlay, which writes the piece into board on the
  * next update.
  */
 private boolean placePending = false;
 private int placedCount;//放置了几块piece
 public int score;
 /**
  * Seconds: counts down from timeLimit in mode 2 and up from 0 in other modes, capped at 5999,
  * which is 99:59 on the two-digit clock.
  */
 private int timeLeft;
 public int timeLimit;//限定时间
 /**
  * Base for the one-second clock tick and for the 3-second failure delay.
  */
 private long lastTickMillis;
 private boolean failed;
 /**
  * Cycles 0, 1, 2 each update in the pause menu and grows the highlight box by that many pixels on
  * each side.
  */
 private int menuAnim;
 public static final int mapCols = 25;//列
 public static final int mapRows = 22;//行
 public static final int slotWidth = 8;
 public static final int slotHeight = 6;
 /**
  * Tray slot i shows piece i; paintGame clips each slot to its x, y, its slotWidths entry and a
  * height of 33.
  */
 private int[][] slotPositions;//槽子位置
 private int[] slotWidths;//槽子宽度
 /**
  * Left edge of the 7-pixel marker drawn above the tray slot of pieceIndex.
  */
 private int[] markerX;
 /**
  * Eight offsets indexed by frameTick % 8, so the selected idle piece runs through one wobble loop
  * every eight frames.
  */
 private byte[][] wobbleOffsets;
 /**
  * Type of piece in slot i, passed to Piece and used later as tileImages[type - 1].
  */
 private int[] pieceTypes;//7个图形序号
 public static final int STATE_IDLE = 0;
 public static final int STATE_HELD = 1;
 public static final int STATE_PLACED = 2;//块的状态值
 private int frameTick;//帧计数
 public final int idleCode = 0;
 public final int heldCode = 1;
 public final int placedCode = 2;
 public static final int bannerHeight = 152;
 public static final int bannerWidth = 132;
 /**
  * Top edge of the board clip; it starts at 90 and the slide animations move it 7 pixels per
  * frame.
  */
 private int scrollY;//底部横条的纵坐标
 public int[][] slotCells;
 public int[] palette = new int[]
 {
  16594432, 16599836, 16604209, 16609096, 16612956, 16617587
 };
 private int bestScore;//最佳成绩
 /**
  * Indexed by gameMode - 1; while an entry is true, updatePlay does nothing and keys only scroll
  * the description text.
  */
 private boolean[] introFlags = new boolean[]
 {
  true, true, true,true
 };//introFlags初始化为全部是true

 public GameScreen(TangramCanvas canvas)
 {
  pieces = new Piece[pieceCount];//pieces为声明的Piece类的实例化
  slotPositions = new int[][]
  {
   {8, 104}, {29, 104}, {40, 104}, {57, 104}, {73, 104}, {79, 104}, {102, 104}
  };
  slotWidths = new int[]
  {
   18, 14, 11, 11, 11, 21, 18
  };
  markerX = new int[]
  {
   16, 30, 43, 58, 73, 88, 103
  };
  wobbleOffsets = new byte[][]
  {
   {-2, 0}, {-1, -1}, {0, -2}, {1, -1}, {2, 0}, {1, 1}, {0, 2}, {-1, 1}
  };//晃动偏移
  pieceTypes = new int[]
  {
   1, 4, 7, 5, 6, 3, 2
  };//七个图形序号便于调用
  this.canvas = canvas;
  prevState = -1;
  state = -1;
  // Makes the first changeState run enterIntro.
  nextState = 41;
  backBuffer = Image.createImage(128, 128);
  backGraphics = backBuffer.getGraphics();
  for (int i = 0; i < pieceCount; i++)
   pieces[i] = new Piece(pieceTypes[i], 8, 6);//创建七块
  map = new MapData(this);//创建地图
 }

 public void releaseBuffer()
 {
  backBuffer = null;
 }

 public void changeState()
 {//状态的标识，有三个状态变量，state为现在的状态，prevState为上一个状态，nextState为下一个状态
  // Without this guard a repeated request would rerun the entry method, for example resetting the
  // level every frame.
  if (nextState == state) return;
  switch (nextState)
  {
  case 41://刚进入游戏界面 ,起始值，即进入GameScreen时初始化状态41
   enterIntro();
   break;
  case 45://暂停菜单
   enterPauseMenu();
   break;
  case 47://对话框
   resetMenuCursor();
   break;
  case 52://成功过关显示
   enterStageClear();
   break;
  case 48://失败后重新开始
   restart();
   break;
  case 49://动画拖动状态
   enterSlide();
   break;
  }
  // enterIntro sets state and prevState to 0 first, so after entering play prevState is 0 rather
  // than -1.
  prevState = state;
  state = nextState;
 }

 public void update()
 {
  frameTick++;
  // Wraps well below int overflow; users such as frameTick % 8 and frameTick % 2 keep working
  // after the reset.
  if (frameTick > 65534)
   frameTick = 0;
  switch (state)
  {
  case 41:
   // paused is static and set while the pause menu is open; resumeGame and resetLevel clear it.
   if (paused) return;
   updatePlay();
   break;
  case 45:
   advanceMenuAnim();
   break;
  case 48:
   animateSlideUp();
   break;
  case 49:
   animateSlideDown();
   break;
  case 52:
   animateStageClear();
   break;
  }
 }

 public void paint(Graphics g)
 {
  switch (state)
  {
  case 41:
  case 45:
  case 47:
  case 48:
  case 49:
  case 52:
   paintGame(g);
   // The failure overlay is drawn over the game in every listed state while failed is set.
   if (failed)
    paintFailure(g);
   if (state == 45)
    paintMenuList(g);
   else if (state == 47)
    paintQuitDialog(g);
   break;
  }
 }

 public void handleKey(int key)
 {
  switch (state)
  {
  case 41:
   handleGameKey(key);
   break;
  case 45:
   handleMenuKey(key);
   break;
  case 47:
   handleDialogKey(key);
   break;
  }
 }

 public void handleKeyRelease(int key)
 {
  switch (state)
  {
  // Key release stops the current piece's movement through move(0), except for key -100.
  case 41:	stopPiece(key);
   break;
  }
 }

 public void enterIntro()
 {
  canvas.showIcon(3);
  // changeState then copies nextState 41 into state and this 0 into prevState.
  state = prevState = 0;
  frameTick = 0;
  scrollY = 90;
  resetLevel();//重置关卡，包括，跳至第一个块，当前状态改为不选择，读取限时时间
  // Score carries over only when the canvas flags a continued game.
  if (!canvas.continuingGame) score = 0;
  // Sets up the scrolling description panel for the mode; paintIntro draws it until introFlags is
  // cleared.
  if (introFlags[gameMode - 1])
  {
   canvas.panelHeight = 90;
   canvas.selectedIndex = 0;
   canvas.targetIndex = 6;
   canvas.scrollProgress = 0;
   canvas.scrollSteps = 5;
   canvas.scrollDir = 2;
   canvas.textRenderer.setPosition(108, 80);
   canvas.textRenderer.setText(Texts.modeDescriptions[gameMode - 1]);
  }
 }

 private void resetLevel()
 {
  pieceIndex = 0;//切换到第一块
  selectMode = 0;//当前状态改为不选择
  placedCount = 0;//初始化放置块数
  paused = false;
  if (gameMode == 2)
  {
   // speedTable is indexed by world - 1, so world must be at least 1 in mode 2.
   timeLimit = GameConstants.speedTable[world - 1];
   timeLeft = timeLimit;
   bestScore = canvas.highScores[0];
  }
  else
   timeLeft = 0;//其他模式从0开始计时
  // Restarts the one-second tick so time spent loading is not counted.
  lastTickMillis = System.currentTimeMillis();//毫秒数
 }

 public void loadLevel()
 {
  // Loads one of five backgrounds, numbered 9 to 13, into bgImages[8], which paintGame draws
  // first.
  canvas.bgImages[8] = canvas.resourceLoader
   .load(new StringBuffer()
   .append("gameBG/back")
   .append(Math.abs(canvas.random.nextInt()) % 5 + 9)
   .toString());//变换背景
  for (int i = 0; i < pieceCount; i++)
   pieces[i].setState(STATE_IDLE);//各切换到放置位置
  board = new byte[mapRows][mapCols];
  // Free mode: an all-zero outline and no points, so paintOutline draws nothing and canPlaceLoose
  // only checks overlap between pieces.
  if (gameMode == 4)
  {
   backMap = new byte[mapRows][mapCols];
   map.pointCount = 0;
  }
  else
  {
   // Stage index is (world - 1) * stagesPerWorld + stage; for world 3 and stage 7 that gives 2 *
   // 20 + 7 = 47.
   backMap = map.loadMap((world - 1) * stagesPerWorld + stage);//读取地图
   System.out.println(new StringBuffer()
    .append("set back map:")
    .append((world - 1) * stagesPerWorld + stage).toString());
   System.out.println(new StringBuffer().append("set map pointNum:")
    .append(map.pointCount).toString());
   // Copying row by row keeps board and backMap separate arrays, so adding shapes to board leaves
   // the outline intact.
   for (int i = 0; i < mapRows; i++)
    System.arraycopy(backMap[i], 0, board[i], 0, mapCols);
  }
 }

 private void playEffect(int i)
 {
  // A board cell is 3 pixels and the board starts at 23, 24; a piece at column 8 with dx 0 plays
  // the effect at x = 8 * 3 + 23 = 47.
  canvas.effects[i].start(GameConstants.effectIds[i], 1, 
   (pieces[pieceIndex].dx + pieces[pieceIndex].col) * 3 + 23,
   (pieces[pieceIndex].dy + pieces[pieceIndex].row) * 3 + 24);	//在当前块的位置播放效果
 }

 private void startLevel()
 {
  if (gameMode == 1)//闯关
  {
   // Mode 1 draws a random world and stage, each from 1 to 10.
   world = Math.abs(canvas.random.nextInt()) % 10 + 1;//1-10,第几个栏目
   stage = Math.abs(canvas.random.nextInt()) % 10 + 1;//1-10，每个栏目中的第几关
  }
  else if (gameMode == 2)//计时
  {
   // Mode 2 advances one world per clear, stopping at 10; other modes keep world and stage as they
   // are.
   if (world < 10)
    world = world + 1;
   stage = Math.abs(canvas.random.nextInt()) % 10 + 1;//同上
  }
  resetLevel();//包括：跳至第一个块，当前状态改为不选择，读取限时时间
  loadLevel();//读取地图
 }

 private void restartStage()
 {
  resetLevel();//重置关卡，包括，跳至第一个块，当前状态改为不选择，读取限时时间
  // After a failure the world stays the same but a new random stage from 1 to 10 is loaded.
  stage = Math.abs(canvas.random.nextInt()) % 10 + 1;//又随机了
  loadLevel();//读取地图
 }

 private void updatePlay()
 {
  if (introFlags[gameMode - 1])
   return;
  if (failed)//游戏失败
  {
   // Shows the failure overlay for 3 seconds, measured from the last clock tick, then opens the
   // dialog with a restart queued.
   if (System.currentTimeMillis() - lastTickMillis > 3000)
   {
    failed = false;
    pendingState = 48;
    nextState = 47;
   }
   return;
  }
  // Runs at most once per update, so a long gap between updates still adds or removes only one
  // second.
  if (System.currentTimeMillis() - lastTickMillis > 1000)
  {//每秒更新一次计时
   if (gameMode != 2)
   {//如果不是计时模式
    if (timeLeft < 5999)
     timeLeft++;
   }
   else if (timeLeft > 0)//显示限时时间
    timeLeft--;
   else//失败
   {
    // The countdown reaching 0 stops the sound and sets failed; the next branch then times the
    // 3-second overlay.
    canvas.sound.stop();
    failed = true;
   }
   lastTickMillis = System.currentTimeMillis();
  }
  if (placePending)
  {
   // Must run before setState so that placePiece writes the piece at the row and column canPlace
   // checked.
   placePiece();	//把当前块写入board
   pieces[pieceIndex].setState(STATE_PLACED);
   selectMode = 0;
   placedCount++;
   placePending = false;
   playEffect(1);
   // Free mode never completes, so the all-placed check is skipped.
   if (gameMode == 4)
    return;
   if (placedCount == pieceCount)
   {
    if (gameMode == 2)
    {
     // Time left is worth 5 * world points a second; 40 seconds in world 3 gives 40 * 15 = 600.
     score += timeLeft * (5 * world);//得分
     if (world == 10)
     {
      // After world 10 the canvas leaves the screen: mode 10 if insertHighScore accepts the score,
      // otherwise mode 7.
      if (canvas.insertHighScore())
       canvas.nextMode = 10;
      else
       canvas.nextMode = 7;
     }
     else
     {
      pendingState = 52;//标识成功闯关
      nextState = 47;
     }
    }
    else
    {
     pendingState = 52;//标识成功闯关
     nextState = 47;//对话框
    }
    if (canvas.soundLevel > 0)	//声音
     canvas.sound.play(0, 1);
   }
  }
 }

 public void paintGame(Graphics g)
 {
  g.drawImage(canvas.bgImages[8], 0, 0, 20);//绘制背景
  g.drawImage(canvas.bgImages[7], 6, 18, 20);//固定槽子
  paintOutline(g);
  g.setClip(0, 0, 128, 128);
  g.setColor(13421772);
  paintHud(g);
  for (int i = 0; i < pieceCount; i++)
  {
   // Each slot clip is reset before drawing, so a piece image never spills into the next slot.
   g.setClip(slotPositions[i][0], slotPositions[i][1], slotWidths[i], 33);
   if (pieces[i].state == STATE_IDLE)//每一块的状态
   {
    if (selectMode == 0 && i == pieceIndex)
    {
     // The clip moves with the image, so the wobbling piece keeps its full slot-sized window.
     g.setClip(slotPositions[i][0] + wobbleOffsets[frameTick % 8][0],
      slotPositions[i][1] + wobbleOffsets[frameTick % 8][1], slotWidths[i],
      33);		//未拿起时当前块晃动
     g.drawImage(canvas.bgImages[i], slotPositions[i][0]
      + wobbleOffsets[frameTick % 8][0], slotPositions[i][1]
      + wobbleOffsets[frameTick % 8][1], 20);
    }
    else
     g.drawImage(canvas.bgImages[i], slotPositions[i][0], slotPositions[i][1], 20);//可放置状态
   }
   else
    g.drawImage(canvas.bgImages[i], slotPositions[i][0] - slotWidths[i], slotPositions[i][1], 20);//画到相应空间
  }
  // Clips the board above the bar at scrollY; at the starting scrollY of 90 the board area is 66
  // pixels tall.
  g.setClip(23, 24, 125, scrollY - 24);
  int heldIndex = -1;
  for (int i = 0; i < pieceCount; i++)
   if (pieces[i].state == STATE_PLACED)
    g.drawImage(canvas.tileImages[pieces[i].type - 1][pieces[i].rotation - 1],
     23 + pieces[i].col * 3, 24 + pieces[i].row * 3, 20);//放置位置
   else if (pieces[i].state == STATE_HELD)
    heldIndex = i;//选中的块
  // The held piece is drawn last, offset by +1, -1, so it appears above the placed ones; step()
  // advances its movement once per paint.
  if (heldIndex != -1)
  {
   pieces[heldIndex].step();
   g.drawImage(canvas.tileImages[pieces[heldIndex].type - 1][pieces[heldIndex].rotation - 1],
    23 + pieces[heldIndex].col * 3 + 1, 24 + pieces[heldIndex].row * 3 - 1, 20);//选中之后在地图上出现的新位置
  }
  paintEffects(g);
  paintMarker(g);
  paintIntro(g);
 }

 private void paintEffects(Graphics g)
 {
  for (int i = 0; i < 5; i++)
   if (canvas.effects[i].active != 0)
   {
    canvas.effects[i].update();
    canvas.effects[i].paint(g, 0, 0);//展示动画效果
   }
 }

 private void paintOutline(Graphics g)
 {
  g.setClip(22, 23, 127, scrollY - 24 + 2);
  // Draws a segment only between consecutive points that form a horizontal, vertical or 45-degree
  // line, where |dx| == |dy|.
  for (int i = 1; i < map.pointCount; i++)
   if (map.points[i][0] == map.points[i - 1][0]
    || map.points[i][1] == map.points[i - 1][1]
    || Math.abs(map.points[i][0] - map.points[i - 1][0]) == Math
     .abs(map.points[i][1] - map.points[i - 1][1]))		//只画水平、竖直或45度的线段
   {
    g.setColor(16711680);
    g.drawLine(map.points[i][0] - 1, map.points[i][1] - 1, map.points[i - 1][0] - 1,
     map.points[i - 1][1] - 1);
   }
 }

 private void clampPiece()
 {
  // refresh() runs while col and row include the dx, dy offset, and the offset is removed
  // afterwards; the clamp below then uses cols and rows as left by refresh.
  pieces[pieceIndex].col = pieces[pieceIndex].col + pieces[pieceIndex].dx;
  pieces[pieceIndex].row = pieces[pieceIndex].row + pieces[pieceIndex].dy;
  pieces[pieceIndex].refresh();
  pieces[pieceIndex].col = pieces[pieceIndex].col - pieces[pieceIndex].dx;
  pieces[pieceIndex].row = pieces[pieceIndex].row- pieces[pieceIndex].dy;
  // Pushes the piece back inside the 25-by-22 grid: col 20 with 8 cols ends at 28, so col drops by
  // 3 to 17.
  if (pieces[pieceIndex].col + pieces[pieceIndex].cols > mapCols)
   pieces[pieceIndex].col -= (pieces[pieceIndex].col + pieces[pieceIndex].cols) - mapCols ;
  else if (pieces[pieceIndex].col < 0)
  {
   pieces[pieceIndex].col = 0;
  }
  if (pieces[pieceIndex].row + pieces[pieceIndex].rows > mapRows)
   pieces[pieceIndex].row -= (pieces[pieceIndex].row + pieces[pieceIndex].rows) - mapRows ;
  else if (pieces[pieceIndex].row < 0)
  {
   pieces[pieceIndex].row = 0;
  }
 }

 private void handleGameKey(int key)
 {
  // A confirmed place is written on the next update, so until then other keys are ignored: the
  // piece is written where canPlace checked it.
  if (placePending)
   return;
  // && binds before ||, so keys work when the game has not failed and not all pieces are placed,
  // or always in mode 4.
  if (!failed && placedCount != pieceCount || gameMode == 4)
   if (introFlags[gameMode - 1])
   {
    // Keys 8/18 and 2/12 scroll the description; 5 or 10 closes it for this mode.
    if (key == 8 || key == 18)
     canvas.handleTextKey(key);
    else if (key == 2 || key == 12)
     canvas.handleTextKey(key);
    else if (key == 5 || key == 10)
		 introFlags[gameMode - 1] = false;
   }
   else
   {
    switch (key)
    {
    case 2:
    case 12:
     if (selectMode == 1)
      pieces[pieceIndex].move(2);
     break;
    case 4:
    case 14:
     if (selectMode == 0)
     {
      pieceIndex--;
      // Adding pieceCount before the modulo wraps -1 to 6.
      pieceIndex = (pieceIndex + pieceCount) % pieceCount;
     }
     else
      pieces[pieceIndex].move(4);
     break;
    case 5:
    case 15:
     if (selectMode == 0)
     {
      // An idle piece gets its origin reset; a placed piece is first subtracted from board so that
      // board again holds only the other pieces.
      if (pieces[pieceIndex].state == STATE_IDLE)
						pieces[pieceIndex].setOrigin(8, 6);
      else if (pieces[pieceIndex].state == STATE_PLACED)
      {
				liftPiece(pieceIndex);
       placedCount--;
       playEffect(0);
      }
      pieces[pieceIndex].setState(STATE_HELD);
      selectMode = 1;
     }
     else if (gameMode != 4)
      placePending = canPlace();//placePending的值取决于canPlace（）的值
     else
      placePending = canPlaceLoose();
     break;
    case 6:
    case 16:
     if (selectMode == 0)
     {
      pieceIndex++;
      pieceIndex = (pieceIndex + pieceCount) % pieceCount;
     }
     else
      pieces[pieceIndex].move(6);
     break;
    case 8:
    case 18:
     if (selectMode == 1)
      pieces[pieceIndex].move(8);
     break;
    // Pause: frameTick is reset so the menu animations start from frame 0.
    case 10:
     frameTick = 0;
     nextState = 45;//设置要进入的状态值
     break;
    case 11:
     if (pieces[pieceIndex].state == STATE_HELD)
     {
      // Rotation runs from 1 to the piece's count of orientations: 8 for types 1, 2, 4, 6 and 7, 4
      // for type 3 and 2 for type 5; going below 1 wraps to the top.
      pieces[pieceIndex].rotation--;
      switch (pieces[pieceIndex].type)
      {
      case 1:
      case 2:
       if (pieces[pieceIndex].rotation < 1) pieces[pieceIndex].rotation = 8;
       break;
      case 3:
       if (pieces[pieceIndex].rotation < 1) pieces[pieceIndex].rotation = 4;
       break;
      case 4:
       if (pieces[pieceIndex].rotation < 1) pieces[pieceIndex].rotation = 8;
       break;
      case 5:
       if (pieces[pieceIndex].rotation < 1) pieces[pieceIndex].rotation = 2;
       break;
      case 6:
      case 7:
       if (pieces[pieceIndex].rotation < 1) pieces[pieceIndex].rotation = 8;
       break;
      }
      // A rotation can change the piece's extent, so it is clamped back inside the grid.
      clampPiece();
      playEffect(2);
     }
     break;
    case 13:
     if (pieces[pieceIndex].state == STATE_HELD)
     {
      switch (pieces[pieceIndex].type)
      {
      case 1:
      case 2:
       // rotation % 8 + 1 steps 1 through 8 and wraps 8 to 1.
       pieces[pieceIndex].rotation = pieces[pieceIndex].rotation % 8 + 1;
       break;
      case 3:
       pieces[pieceIndex].rotation = pieces[pieceIndex].rotation % 4 + 1;
       break;
      case 4:
       pieces[pieceIndex].rotation = pieces[pieceIndex].rotation % 8 + 1;
       break;
      case 5:
       pieces[pieceIndex].rotation = pieces[pieceIndex].rotation % 2 + 1;
       break;
      case 6:
      case 7:
       pieces[pieceIndex].rotation = pieces[pieceIndex].rotation % 8 + 1;
       break;
      }
      clampPiece();
      playEffect(2);
     }
     break;
    case 20:
     if (pieces[pieceIndex].state == STATE_HELD)
     {
      // A held piece is not in board, since it was lifted when picked up, so replacing it needs no
      // board update.
      pieces[pieceIndex] = 
       new Piece(pieceTypes[pieceIndex], 8, 6);
      selectMode = 0;
     }
     break;
    case 21:
     // Every placed piece is subtracted before its replacement is created, because liftPiece needs
     // its current row, column and shape.
     for (int i = 0; i < pieceCount; i++)
     {
      selectMode = 0;
      if (pieces[i].state == STATE_PLACED)
      {
       liftPiece(i);
       playEffect(0);
      }
      pieces[i] = 
       new Piece(pieceTypes[i], 8, 6);
     }
     placedCount = 0;
    }
   }
 }

 private void stopPiece(int key)
 {
  if (key != -100)
		pieces[pieceIndex].move(0);
 }

 private void setPaused()
 {
  paused = true;
 }

 private void advanceMenuAnim()
 {
  // Gives the sequence 0, 1, 2, 0 and so on.
  if (menuAnim != 2)
   menuAnim++;
  else
   menuAnim = 0;
 }

 private void enterPauseMenu()
 {
  setPaused();//暂停游戏更新
  if (canvas.soundLevel > 0)
   canvas.sound.stop();//声音播放器停止
  canvas.clearIcons();//清理图标资源
  canvas.showIcon(1);//选择图标1,2
  canvas.showIcon(2);
  menuAnim = 0;
  canvas.cursor = 1;
  // Odd modes (1 and 3) get one menu list and even modes (2 and 4) get the other; handleMenuKey
  // follows the same split.
  if (gameMode % 2 == 1)
  {//如果是模式1或3
   menuCount = Texts.pauseMenuItems.length;
   menuItems = Texts.pauseMenuItems;
  }
  else
  {//如果是模式2或4
   menuCount = Texts.inGameMenuItems.length;
   menuItems = Texts.inGameMenuItems;//菜单项
  }
  frameTick = 0;
  canvas.panelHeight = 100;
 }

 private void paintMenuList(Graphics g)
 {
  // Items are 17 pixels apart, starting 12 pixels below the banner top t.
  int t = 12;
  paintBanner(g, t, 105);
  g.drawImage(canvas.uiImages[0], 16, t+5, 20);
  int y = 0;
  for (; y < menuCount; y++)
  {
   g.setClip(19, t + 12 + y * 17, 100, 19);
   int textColor;
   if (canvas.cursor == y + 1)//选中的菜单项
   {
    // The selected box is enlarged by menuAnim on every side, which gives a 3-frame pulse.
    canvas.drawBox(g, 22 - menuAnim, t + 14 + y * 17 - menuAnim, 90 + menuAnim
     * 2,14 + menuAnim * 2 , 4504318, 16777215);
    textColor = 0;
   }
   else
   {
    canvas.drawBox(g, 22, t + 14 + y * 17, 90, 14, 0, canvas.palette[0]);
    textColor = 16777215;
   }
   g.setColor(textColor);
   g.drawString(menuItems[y], 69, t + y * 17 + 15, 17);
  }
 }

 private void paintBanner(Graphics g, int y, int height)
 {
  g.setClip(0, y, 128, height);
  g.setColor(canvas.palette[2]);
  // A 128-wide band: 4-pixel edges at top and bottom, black separator lines and a filled body.
  g.fillRect(0, y, 128, 4);
  g.fillRect(0, y + height - 4, 128, 3);
  g.setColor(0);
  g.drawLine(0, y + 4, 128, y + 4);
  g.drawLine(0, y + height - 5, 128, y + height - 5);
  g.setColor(16691712);
  g.fillRect(0, y + 5, 128, height - 9);
 }

 private void resumeGame()
 {
  canvas.clearIcons();
  canvas.showIcon(3);
  paused = false;
  // Sets all three state fields directly, so changeState sees nextState == state and does not
  // rerun enterIntro and reset the level.
  state = prevState = 41;
  nextState = 41;
  // Resets the clock base so time spent in the menu does not count as a tick.
  lastTickMillis = System.currentTimeMillis();//当前时间
  if (canvas.soundLevel > 0)
   canvas.sound.play(1, -1);//利用声音对象播放背景声音
 }

 private void handleMenuKey(int key)
 {
  switch (key)
  {
  case 2:
  case 12:
   // Cursor is 1-based and wraps both ways between 1 and menuCount.
   if (canvas.cursor > 1)
    canvas.cursor--;
   else
    canvas.cursor = (byte) menuCount;
   break;
  case 3:
   resumeGame();
   break;
  case 5:
  case 10:	//确认选项
   if (gameMode % 2 == 1)
   {
    switch (canvas.cursor)
    {
    default:	break;
    case 1:
     resumeGame();
     break;
    case 2:
     if (gameMode == 1)
     {	//关卡模式
      // Mode 1 skips ahead: it slides out and then runs the stage-clear entry, which loads a new
      // random stage.
      pendingState = 52;
      nextState = 49;
     }
     else if (gameMode == 3)
     {
      canvas.nextMode = 6;
     }
     else
     {
      nextState = 47;
     }
     break;
    case 3:
     nextState = 47;//跳转至对话框
     break;
    case 4://开始计时
     // state -1 matches no case in update, paint or the key handlers, so the screen stays inert
     // while the canvas switches to nextMode.
     state = -1;
     canvas.nextMode = 2;
     break;
    case 5:	//开始自由
     state = -1;
     canvas.nextMode = 4;
     break;
    }
   }
   else switch (canvas.cursor)
   {
   default:
    break;
   case 1:
    resumeGame();
    break;
   case 2:
    nextState = 47;
    break;
   case 3:
    state = -1;
    canvas.nextMode = 2;
    break;
   case 4:
    state = -1;
    canvas.nextMode = 4;
    break;
   }
   break;
  case 8:
  case 18:
   if (canvas.cursor < menuCount)
    canvas.cursor++;
   else
    canvas.cursor = 1;
   break;

  }
 }

 private void resetMenuCursor()
 {
  canvas.cursor = 1;
 }

 private void paintQuitDialog(Graphics g)
 {//绘制退出对话框
  g.setClip(0, 0, 128, 128);
  if (prevState == 45)//退出
  {
   g.drawImage(canvas.dialogImages[0], 64, 57, 3);
   g.setColor(16777215);
   g.drawString("确定要退出吗？", 16, 43, 20);
   // cursor % 2 gives 1 for cursor 1 and 0 for cursor 2, so the chosen answer is drawn in 16777215
   // and the other in 0.
   g.setColor(canvas.cursor % 2 * 16777215);
   g.drawString("是", 64 - 41, 59, 20);
   g.setColor((canvas.cursor - 1) % 2 * 16777215);
   g.drawString("否", 64 + 25, 59, 20);
  }
  else
  {//继续
   g.drawImage(canvas.dialogImages[0], 64, 57, 3);
   g.setColor(canvas.cursor % 2 * 16777215);
   g.drawString("继续", 64 - 45, 52, 20);
   g.setColor((canvas.cursor - 1) % 2 * 16777215);
   g.drawString("退出", 64 + 25, 52, 20);
  }
 }

 private void paintIntro(Graphics g)
 {
  if (introFlags[gameMode - 1])
  {
   canvas.drawPanelBackground(g, canvas.palette[3]);
   canvas.textRenderer.drawPage(g, 6, 25, 3750201, -1, canvas.selectedIndex,
    canvas.targetIndex, canvas.scrollProgress, canvas.scrollSteps, canvas.scrollDir, false, false);
   canvas.drawArrows(g);
  }
 }

 private void handleDialogKey(int key)
 {
  switch (key)
  {
  case 3:
   // Back from the quit prompt reopens the pause menu through changeState.
   if (prevState == 45)//退出
    nextState = prevState;
   break;
  case 5:
  case 10:
   if (prevState == 45)
   {//退出弹窗时
    if (canvas.cursor == 1)
    {//如果点击了是
     if (gameMode == 2)
      canvas.saveScore(world);//保存成绩
     canvas.gameInProgress = false;
     canvas.nextMode = -4;
    }
    else
     nextState = prevState;//返回
   }
   else
   {
    // After a clear, mode 3 leaves for canvas mode 6 and mode 2 saves the score for the next
    // world.
    if (pendingState == 52)
		{//发送延迟状态值与成功过关状态值相同
     if (gameMode == 3)
     {	
      canvas.inSubMenu = true;//进入子菜单
      canvas.nextMode = 6;
     }
     else if (gameMode == 2)
      canvas.saveScore(world + 1);//计时，保存成绩
    }
    // Confirming slides out; animateSlideDown then passes pendingState (52 or 48) to nextState.
    if (canvas.cursor == 1)	//确定下一关
     nextState = 49;
    else
    {
     canvas.gameInProgress = false;
     canvas.nextMode = -4;
    }
   }
   break;
  case 4:	//选中前一项
  case 14:
   canvas.cursor = 1;
   break;
  case 6:	//选中后一项
  case 16:
   canvas.cursor = 2;//选择
   break;
  }
 }

 private void restart()
 {//失败后重新开始，随机换一关
  frameTick = 0;
  restartStage();//重开一关
 }

 private void animateSlideUp()
 {//界面滑动动画实现
  // With frameTick reset in restart, this sound starts on the first update.
  if (frameTick == 1)
   canvas.sound.play();
  // Moves the bar down 7 pixels for frames 1 to 9, 63 pixels in all, undoing animateSlideDown,
  // then returns to play.
  if (frameTick < 10)
  {
   scrollY += 7;
   canvas.effects[3].moveTo(64, scrollY + 5);
  }
  else
  {
   if (canvas.soundLevel > 0)
    canvas.sound.play(1, -1);
   state = 41;
   nextState = 41;
  }
 }

 private void paintFailure(Graphics g)
 {
  g.setClip(0, 0, 128, 128);
  g.drawImage(canvas.dialogImages[1], 64, 44, 17);//绘制对话框
  g.setColor(12566463);
  g.drawString("挑战失败！", 64, 49, 17);
 }

 private void enterSlide()
 {
  canvas.clearIcons();
  canvas.showIcon(3);//显示图标3
  frameTick = 0;
  // Effect 3 follows the bar while it slides.
  canvas.effects[3].start(GameConstants.effectIds[3], 1, 64, scrollY + 5);
 }

 private void animateSlideDown()
 {//界面滑动动画实现
  // Moves the bar up 63 pixels over frames 1 to 9; frames 10 and 11 pause before the queued state
  // is sent at frame 12.
  if (frameTick < 10)
  {
   scrollY -= 7;
   canvas.effects[3].moveTo(64, scrollY + 3);
  }
  else if (frameTick == 12 && gameMode != 3)
   nextState = pendingState;//发送延迟状态值
 }

 private void enterStageClear()
 {
  frameTick = 0;
  // Loads the next level while the bar is up, so the new board is revealed as the bar slides back
  // down.
  startLevel();//初始化一关
  canvas.effects[4].start(GameConstants.effectIds[4], 1, 64, scrollY + 5);
 }

 private void animateStageClear()
 {
  if (frameTick < 10)
  {
   scrollY += 7;
   canvas.effects[4].moveTo(64, scrollY + 5);
  }
  else
  {
   if (canvas.soundLevel > 0)
    canvas.sound.play(1, -1);
   state = 41;
   nextState = 41;
  }
 }

 private boolean canPlace()
 {//放置逻辑的判断方法入口
  // Each nonzero shape cell must sit on a nonzero outline cell; any outline value above 1 must add
  // to 6 with the shape value; the board cell must not already be 6; and where board already
  // differs from backMap, the shape value plus the board value must be 6.
  for (int i = 0; i < pieces[pieceIndex].rows; i++)
   for (int j = 0; j < pieces[pieceIndex].cols; j++)
   {
    if (pieces[pieceIndex].shape[i][j] != 0 && backMap[pieces[pieceIndex].row + i]
     [pieces[pieceIndex].col + j] == 0)
    { System.out.println(new StringBuffer().append("check false111:").append(i).append(",").
      append(j).toString()); return false;};	//出界了
    if (backMap[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j] > 1
     && pieces[pieceIndex].shape[i][j] != 0
     && pieces[pieceIndex].shape[i][j] + backMap[pieces[pieceIndex].row + i]
      [pieces[pieceIndex].col + j] != 6
     )
    { System.out.println(new StringBuffer().append("check false222:").append(i).append(",").
      append(j).toString()); return false;}
    if (pieces[pieceIndex].shape[i][j] != 0
     && board[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j] == 6)
    { System.out.println(new StringBuffer().append("check false333:").append(i).append(",").
      append(j).append(",").append(pieces[pieceIndex].shape[i][j]).toString());  return false;}
    if (backMap[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j]
     != board[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j]
     && pieces[pieceIndex].shape[i][j] != 0
     && pieces[pieceIndex].shape[i][j] + board[pieces[pieceIndex].row + i]
      [pieces[pieceIndex].col + j] != 6
     )
    { System.out.println(new StringBuffer().append("check false 444:").toString());return false;};
   }

  return true;
 }

 private boolean canPlaceLoose()
 {//适用于自由模式
  for (int i = 0; i < pieces[pieceIndex].rows; i++)
   for (int j = 0; j < pieces[pieceIndex].cols; j++)
   {
    // Free mode rejects a shape cell on a board value of 5, and an occupied board cell unless the
    // two values add to 5.
    if (pieces[pieceIndex].shape[i][j] != 0
     && board[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j] == 5)	//自由模式的规定可以重合
    { System.out.println(new StringBuffer().append("check false:").
      append(i).append(",").append(j).append(",").
      append(pieces[pieceIndex].shape[i][j]).toString()); return false;}	
    if (board[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j] != 0
     && pieces[pieceIndex].shape[i][j] != 0
     && pieces[pieceIndex].shape[i][j]
     + board[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j] != 5
     )
     return false;
   }

  return true;
 }

 private void liftPiece(int index)
 {//从board中移除该块
  System.out.println("put up!!");//重置board数组中的状态
  // Must use the same row, column and shape as when the piece was placed, or board would keep
  // leftover values.
  for (int i = 0; i < pieces[index].rows; i++)
   for (int j = 0; j < pieces[index].cols; j++)
    board[pieces[index].row + i][pieces[index].col + j] -= pieces[index].shape[i][j];
 }

 private void placePiece()
 {
  // Zero shape cells add nothing, so only the piece's filled cells change board.
  for (int i = 0; i < pieces[pieceIndex].rows; i++)
   for (int j = 0; j < pieces[pieceIndex].cols; j++){
    board[pieces[pieceIndex].row + i][pieces[pieceIndex].col + j] += pieces[pieceIndex].shape[i][j];
	}
 }

 private void paintMarker(Graphics g)
 {
  // Marks the slot of pieceIndex whether the piece is idle, held or placed.
  g.setClip(markerX[pieceIndex], 96, 7, 9);
  g.drawImage(canvas.uiImages[1], markerX[pieceIndex], 96, 20);//绘制高亮边框
 }

 public void setWorld(int world)
 {
  this.world = world;
 }

 private void paintHud(Graphics g)
 {
  g.setColor(0);
  g.drawString("时间", 100, 0, 20);
  // In mode 2, under 30 seconds left, the time box grows by one pixel on odd frames to flash.
  if (gameMode == 2 && timeLeft < 30)
   canvas.drawBox(g, 97 - frameTick % 2, 13 - frameTick % 2, 28 + frameTick % 2
    * 2, 5 + frameTick % 2 * 2, 8158591, 16711680);
  else
   canvas.drawBox(g, 97, 13, 28, 5, 8158591, 0);
  g.drawImage(canvas.uiImages[2], 5 , scrollY, 20);
  g.drawImage(canvas.uiImages[3], 128-16, scrollY, 20);
  g.setColor(11927538);//横线
  // Gives -1, 0 or 1, so the bar line jitters by a pixel from frame to frame.
  int wave = canvas.random.nextInt()%2;
  g.drawLine(14,scrollY+2+wave,128-16,scrollY+2+wave);
  g.drawLine(14,scrollY+2+wave%3,128-16,scrollY+2+wave%3);
  paintClock(g);
  g.setClip(0, 0, 128, 128);
  // Free mode (4) draws neither the stage panel nor the best score.
  if (gameMode != 4)
  {
   if (gameMode == 2)
   {//如果是计时模式
    g.setColor(0);
    g.drawString("最高分", 8, 0, 20);
    canvas.drawBox(g, 6, 13, 30, 5, 16159378, 0);//最高分显示再画个方框
   }
   else
   {//其他模式
    g.setColor(0);
    g.drawString("关卡", 8, 0, 20);//关卡
    canvas.drawBox(g, 6, 13, 30, 5, 8158591, 0);
   }
   if (gameMode == 2)
   {
    g.setColor(0);
    g.drawString(Texts.scoreLabels[0], 64, 0, 17);//分数
    canvas.drawBox(g, 48, 13, 35, 5, 8158591, 0);//分数再画个方框
   }
   canvas.drawBox(g, 46, 115, 40, 12, 10478662, 0);//边框
   g.setColor(0);
   g.drawString("关卡", 50, 115, 20);
   g.drawString(String.valueOf(world), 74, 116, 20);
   // Mode 2 shows the best score; other modes show world and stage.
   if (gameMode == 2)
    drawNumber(g, canvas.numberImage, 34, 13, bestScore, 5, 5, 0);//最高分数
   else
    paintStageNumbers(g);//绘制关卡数
  }
  // The score is drawn only in mode 2.
  if (gameMode != 3 && gameMode == 2)
   paintNumber(g, score, 78, 13);//绘制当前得分
 }

 private void paintClock(Graphics g)
 {
  g.setColor(16777215);
  // Two white pixels at x 111 form the colon between the minute and second digits.
  g.fillRect(111, 14, 1, 1);//冒号
  g.fillRect(111, 16, 1, 1);
  // Seconds end at x 124 and minutes at x 111, with a leading zero added below 10; 125 seconds
  // shows 0, 2, a colon, 0 and 5.
  drawNumber(g, canvas.numberImage, 124, 13, timeLeft % 60, 5, 5, 1);
  if (timeLeft % 60 < 10)
   drawNumber(g, canvas.numberImage, 119, 13, 0, 5, 5, 1);
  if (timeLeft / 60 < 10)
   drawNumber(g, canvas.numberImage, 106, 13, 0, 5, 5, 1);
  drawNumber(g, canvas.numberImage, 111, 13, timeLeft / 60, 5, 5, 1);
 }

 private void paintStageNumbers(Graphics g)
 {
  // World ends at x 18 and stage at x 36, with a dash drawn between them.
  g.setClip(10, 13, 30, 7);
  g.setColor(16777215);
  g.drawLine(19, 16, 23, 16);
  drawNumber(g, canvas.numberImage, 18, 13, world, 5, 5, 1);
  drawNumber(g, canvas.numberImage, 36, 13, stage, 5, 5, 1);
 }

 private void paintBestScore(Graphics g)
 {
  // Draws the world number with digit row 0 at 84, 120.
  drawNumber(g, canvas.numberImage, 84, 120, world, 5, 5, 0);
 }

 private void paintNumber(Graphics g, int value, int x, int y)
 {
  // Uses 5x5 digits from row 1 of the digit image.
  drawNumber(g, canvas.numberImage, x, y, value, 5, 5, 1);
 }

 /**
  * Draws num right-aligned ending at x, one digit per step of digitWidth pixels, each digitWidth
  * wide and digitHeight tall; row picks the row in the digit image. Example: num 305 at x 124 puts
  * 5 at 119, 0 at 114 and 3 at 109. Zero is handled separately because the loop draws nothing
  * for it; a negative num draws nothing.
  */
 public void drawNumber(Graphics g, Image image, int x, int y,	int num, int digitWidth,
		 int digitHeight, int row)
 {//从右往左逐位绘制数字图片
  int base = 1;
  if (num == 0)
  {
   g.setClip(x - digitWidth, y, digitWidth, digitHeight);
   g.drawImage(image, x - digitWidth, y - row * digitHeight, 20);
  }
  else
  {
   int i = 0;
   while (num / base > 0)
   {
    g.setClip(x - (i + 1) * digitWidth, y, digitWidth, digitHeight);
    // Shifts the image left by digit * digitWidth so the wanted digit lands in the clip; for digit
    // 3 in the clip at 109 the image is drawn at 109 - 15 = 94.
    g.drawImage(image, x - (i + 1) * digitWidth - num / base % 10 * digitWidth, y - row
     * digitHeight, 20);
    base *= 10;
    i++;
   }
  }
 }
}
