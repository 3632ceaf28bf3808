/*
 * Runs a 128×128 tangram puzzle game as a set of numbered screen modes, driven by one loop thread.
 * On each frame, run() passes queued key events to the handler for the current mode, runs the
 * cleanup for any mode being left, runs the entry routine for nextMode and copies it into mode. It
 * then ticks the mode, repaints, and waits until 70 ms have passed. Handlers ask for a switch by
 * writing nextMode, while hideNotify and the resume key write mode directly so that no cleanup or
 * entry routine runs across a pause. Settings, high scores, the continue record, world progress
 * and the cleared count are kept as byte arrays in records 1 to 5 of the "tangram" store; they are
 * read during loading and written when they change.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Is both the canvas and the Runnable: the thread that runs run() does all mode logic, and the
 * event thread only enqueues keys, while paint is driven through repaint and serviceRepaints at
 * the end of each frame.
 */
public class TangramCanvas extends FullCanvas implements Runnable {

    private Main mainApp;
    RecordStorage recordStore;
    Display display;
    BoardModel board;

    public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Five Piece objects built in loading step 7, each sharing the board and the game screen.
     */
    public Piece[] effects;
    public static Random random;
    /**
     * run() keeps looping while this is true, and stop() ends the loop.
     */
    public boolean running;
    /**
     * Set by hideNotify and cleared by showNotify; while it is true the loop does no frame work.
     */
    public boolean paused;

    /**
     * Reset to 0 on every mode switch and counted up once per tick until 2520, then wrapped;
     * drawing code uses its low bits for blinking, bobbing and strip animation.
     */
    public static int frameCounter;
    /**
     * The logo mode counts this up to choose a logo every 16 ticks, and the ending mode counts it
     * down from 10.
     */
    public static int stateTimer;
    private Image currentImage;

    /**
     * A requested mode; handlers write it and applyNextMode performs the switch and its entry
     * routine. A key handler's request takes effect later in the same frame, and a tick's request
     * takes effect on the next frame.
     */
    public static int nextMode;
    /**
     * The mode that was active before the latest switch; the text screens, sound settings, exit
     * confirmation and score screen return through it or to the menu.
     */
    public static int lastMode;
    /**
     * Values in use: -7 ending, -6 exit confirmation, -5 game, -4 main menu, -3 first loading, -2
     * logos, -1 start, 2 sound settings, 3 and 4 scrolling text, 5 game-mode menu, 6 world and
     * stage pick, 7 high scores, 8 press any key, 9 sound question, 10 name entry, 11 game
     * loading, 52 pause screen, 53 send confirmation.
     */
    public static int mode;
    /**
     * The mode the pause screen 52 returns to; it is stored by hideNotify, or set to -5 by
     * loadPhase after an interrupted load.
     */
    private int savedMode;

    public static ResourceLoader resourceLoader;
    public static GameScreen game;
    public TextRenderer textRenderer;

    public static SoundPlayer sound;
    public boolean continuingGame;

    public Font bigFont;

    /**
     * The number of first-loading steps; loadPercent is loadStep * 100 / loadTotal.
     */
    public int loadTotal;
    public int loadStep;
    public int loadPercent;

    /**
     * The read position in keyQueue while processKeys drains it.
     */
    private int keyIndex;
    private int keyCount;
    /**
     * Up to five queued events per frame, each stored as {type, action}, where type 1 is a press
     * and type 2 a release.
     */
    private int[][] keyQueue;

    /**
     * State for the exit dialog: which answer is chosen, plus label sizes measured once in
     * enterExitConfirm for the highlight box.
     */
    public boolean yesSelected;
    private int yesWidth;
    private int noWidth;
    private int textHeight;

    public boolean soundOn;
    /**
     * Set to 2 when hideNotify pauses playback and to 1 once the resume key has restarted it.
     */
    public byte soundState;
    /**
     * Volume step from 0 to 5, where 0 means sound is off; the first byte of record 1.
     */
    public byte soundLevel;
    public static boolean gameInProgress;

    private static long lastFrameTime;
    /**
     * The number of main menu items, which sets the wrap point of the cursor.
     */
    private int optionCount;
    /**
     * A 1-based selection shared by the menus, the sound question, the level grids and name entry;
     * each entry routine that needs it sets it again.
     */
    public byte cursor;

    /**
     * Index into Texts.alphabet of the letter currently offered in name entry.
     */
    private int charIndex;
    private String[] menuItems;
    /**
     * The 1-based number of the first of the four menu items on screen.
     */
    private int scrollTop;
    /**
     * True while the menu slide-out runs; when it ends, the main menu and mode menu switch to each
     * other.
     */
    private boolean selecting;
    /**
     * True while the menu slide-in or a panel's growth runs; menu and sound-setting keys are
     * ignored meanwhile.
     */
    private boolean animating;
    /**
     * Menu box size during the slide, up to 60 wide and 14 high.
     */
    private int slideWidth;
    private int slideHeight;

    public boolean showIconCenter;
    public boolean showIconLeft;
    public boolean showIconRight;

    /**
     * Height of the centred band drawn by drawPanelBackground; slideIn grows it, and several entry
     * routines set it to 80 at once.
     */
    public int panelHeight;
    /**
     * In mode 6, true while the stage grid of game.world is shown instead of the grid of ten
     * worlds.
     */
    public boolean inSubMenu;
    /**
     * One entry per world. Selecting a world with 0 opens the send confirmation, 1 does nothing,
     * and 2 opens its stage grid; only world 1 starts at 2. Stored with levelBonus in record 4.
     */
    public byte[] levelStatus = {2, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int levelIndex;
    /**
     * Per-stage image selector used by the stage grid when the world's status is not 2; a value of
     * 1 also adds a mark image.
     */
    public byte[] levelBonus;
    /**
     * Per-stage image selector used by the stage grid when the world's status is 2.
     */
    public byte[] levelLocked;

    /**
     * The 1-based world chosen while its status was 0; tickSending opens it if the send succeeds.
     */
    private int pendingLevel;
    /**
     * While true, drawMenu shows the unlock hint box and handleModeMenuKey only dismisses it.
     */
    private boolean showInfo;
    /**
     * Scroll state passed to textRenderer.drawPage: the item shown, the item being scrolled to,
     * the presses made toward it, the presses needed, and the direction.
     */
    int selectedIndex;
    public int targetIndex = -1;
    public int scrollProgress = 0;
    public int scrollSteps = 0;
    public int scrollDir = 0;
    public long lastPaintTime;

    public Image[] bgImages;
    public Image[][] tileImages;
    public Image[] iconImages;
    public Image[] uiImages;

    public Image[] soundIcons;
    public Image[] levelImages;
    public Image spareImage;
    public Image numberImage;
    public Image[] charImages;
    public Image unusedImage;
    public Image[] menuImages;
    public Image[] scoreImages;
    private Image overlayImage;
    public Image[] dialogImages;
    private int menuTextWidth;
    private String playerName;
    private String[] highScoreNames;
    public int[] highScores;
    /**
     * RGB colours picked by index throughout the drawing code.
     */
    public static int[] palette = {10329760, 12243929, 4213338, 16030512, 8710140, 51917, 16766756, 2749166, 14099478};
    /**
     * Cycles 0, 1, 2 to pulse the highlighted menu box and is advanced from the draw code.
     */
    public byte blinkFrame;
    private int spareCounter;
    /**
     * Set when the app is hidden during game loading 11, so that loadPhase ends at the pause
     * screen instead of starting the game.
     */
    private boolean interrupted;
    /**
     * An off-screen image for the game mode, drawn in full and then copied to the screen in one
     * drawImage.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Counts presses of key action 20 in the main menu; at 11, blinkOn makes drawMenu show
     * smsCode.
     */
    int blinkCounter;
    boolean blinkOn;
    /**
     * The rank slot chosen by insertHighScore, whose name the name entry fills in.
     */
    private int newRecordIndex;
    /**
     * Ticks left in the send progress bar, with processing true while that bar is shown.
     */
    int processingCounter;
    boolean processing;
    /**
     * The answer chosen on the send confirmation, where true means yes.
     */
    public boolean endYes;
    String smsCode;
    public static final String smsMessage = "\u53d1\u9001\u672c\u6761\u77ed\u4fe1\u60a8\u53ef\u4ee5\u7ee7\u7eed\u66f4\u7cbe\u5f6910\u5173\u6e38\u620f!\u5e76\u6709\u673a\u4f1a\u8d62\u53d6\u624b\u673a\u5927\u5956!\u8d44\u8d39:\u672c\u67611\u5143.";
    public byte flagByte;
    /**
     * Checked by tickSending when its countdown ends to decide whether the pending world opens.
     */
    public static boolean smsSent;
    /**
     * Raised by one for each world opened through tickSending; mode menu options 3 and 4 need it
     * to equal 9. Stored in record 5.
     */
    public int levelsCleared;

    /**
     * Sets defaults that the records read in loading step 2 may overwrite: five default names with
     * scores 5000 down to 1000, no bonus marks and all stage marks at 1. mode -1 with nextMode -2
     * makes the first frame enter the logo mode. The back buffer matches the 128×128 area that all
     * drawing assumes.
     */
    public TangramCanvas(Main main, Display disp) {
        interrupted = false;
        highScoreNames = (new String[] {
            "admin", "admin", "admin", "admin", "admin"
        });
        highScores = (new int[] {
            5000, 4000, 3000, 2000, 1000
        });
        levelBonus = (new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        });
        levelLocked = (new byte[] {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        });
        smsCode = "SMS_CODE_PLACEHOLDER";
        display = disp;
        mainApp = main;
        mode = -1;
        nextMode = -2;
        lastMode = -1;
        keyCount = 0;
        keyQueue = new int[5][2];
        bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        gameInProgress = false;
        resourceLoader = new ResourceLoader();
        textRenderer = new TextRenderer();
        random = new Random();
        recordStore = new RecordStorage();
        cursor = 1;
        backBuffer = Image.createImage(128, 128);
        backGraphics = backBuffer.getGraphics();
        soundState = 0;
        start();
    }

    /**
     * Drops the GameScreen and its buffer, but only when no game is in progress; tickEnding calls
     * it on the way out.
     */
    public void releaseGame() {
        if (!gameInProgress && game != null) {
            game.releaseBuffer();
            game = null;
        }
    }

    public void start() {
        running = true;
        paused = false;
    }

    public void stop() {
        running = false;
    }

    /**
     * Freezes the loop and swaps the current mode for the pause screen 52 by writing mode
     * directly, so no cleanup or entry routine runs and the interrupted screen keeps its images
     * and state. Modes -3, 11, 52 and -7 are not swapped. A hidden game load only sets
     * interrupted, so that loadPhase diverts to 52 when it finishes.
     */
    protected void hideNotify() {
        paused = true;
        if (mode != -3 && mode != 11 && mode != 52 && mode != -7) {
            savedMode = mode;
            mode = 52;
            nextMode = 52;
        }
        if (mode == 11) {
            interrupted = true;
        }
        // The player is made only in loading step 9, after step 1 has set soundOn.
        if (soundOn && sound != null) {
            sound.pause();
            soundState = 2;
        }
    }

    protected void showNotify() {
        paused = false;
    }

    /**
     * Key handling comes first, so a request made by a key switches mode in the same frame. The
     * cleanup in enterMode must run before applyNextMode, which overwrites mode. The wait loop
     * yields until at least 70 ms have passed since the frame began; a frame that already took
     * longer goes straight on.
     */
    public void run() {
        while (running) {
            if (!paused) {
                lastFrameTime = System.currentTimeMillis();
                processKeys();
                enterMode();
                applyNextMode();
                updateMode();
                repaint();
                serviceRepaints();
                for (; System.currentTimeMillis() - lastFrameTime < 70L; Thread.yield()) {
                    ;
                }
            }
        }
    }

    /**
     * Enters nextMode: the counter and soft-key icons are reset before the entry routine, so that
     * each routine sets its own icons. lastMode then records the mode being left, which back keys
     * return to. Modes with no case here, such as 52, switch without any setup.
     */
    public void applyNextMode() {
        if (nextMode == mode) {
            return;
        }
        frameCounter = 0;
        clearIcons();
        switch (nextMode) {
            case -7:
                enterEndScreen();
                break;
            case -6:
                enterExitConfirm();
                break;
            case -5:
                enterGame();
                break;
            case -4:
                enterMenu();
                break;
            case -3:
                startLoading();
                break;
            case -2:
                resetTimer();
                break;
            case 2:
                enterSoundSetup();
                break;
            case 3:
                enterAbout();
                break;
            case 4:
                enterHelp();
                break;
            case 5:
                enterModeMenu();
                break;
            case 6:
                enterLevelPick();
                break;
            case 7:
                enterScoreScreen();
                break;
            case 8:
                startMusic();
                break;
            case 9:
                enterSoundPrompt();
                break;
            case 10:
                enterNameEntry();
                break;
            case 11:
                finishLoading();
                break;
            case 53:
                enterConfirmSend();
                break;
            default:
                break;
        }
        lastMode = mode;
        mode = nextMode;
    }

    /**
     * Ticks the current mode once the switch is done. Modes -4 and 5 run the menu slide, 2 grows
     * its panel to 80 and 3 and 4 grow theirs to 90. Modes 6 to 10 and 52 have no tick and change
     * only through keys.
     */
    public void updateMode() {
        if (frameCounter < 2520) {
            frameCounter++;
        } else {
            frameCounter = 0;
        }
        switch (mode) {
            case -6:
                tickExitConfirm();
                break;
            case -5:
                tickGame();
                break;
            case -4:
            case 5:
                tickSlide();
                break;
            case -3:
                tickLoading();
                break;
            case -2:
                loadLogo();
                break;
            case 2:
                slideIn(80);
                break;
            case 3:
            case 4:
                slideIn(90);
                break;
            case 11:
                loadPhase();
                break;
            case 53:
                tickSending();
                break;
            case -7:
                tickEnding();
                break;
            case -1:
            case 1:
            default:
                break;
        }
    }

    /**
     * Modes -4, 5, 6, 8 and 9 share the centred currentImage as a backdrop and then add their own
     * layer. Mode -5 draws the game into the back buffer first. An exception from a mode's drawing
     * is caught and printed, so the soft-key icons are still drawn afterwards.
     */
    protected void paint(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        try {
            switch (mode) {
                case -7:
                    drawEmpty(g);
                    break;
                case -6:
                    drawExitConfirm(g);
                    break;
                case -5:
                    backGraphics.setClip(0, 0, 128, 128);
                    drawGameLayer(backGraphics);
                    g.drawImage(backBuffer, 0, 0, 20);
                    break;
                case -4:
                case 5:
                case 6:
                case 8:
                case 9:
                    if (currentImage == null) {
                        return;
                    }
                    // The shift binds after the subtraction, so this centres the image: an image
                    // 100 pixels wide gets x = (128 - 100) >> 1 = 14. Anchor 20 is TOP | LEFT.
                    g.drawImage(currentImage, 128 - currentImage.getWidth() >> 1, 128 - currentImage.getHeight() >> 1, 20);
                    if (mode == 8) {
                        drawPressAnyKey(g);
                    } else if (mode == 9) {
                        drawSoundPrompt(g);
                    } else if (mode == 6) {
                        if (inSubMenu) {
                            drawStageGrid(g);
                        } else {
                            drawLevelPick(g);
                        }
                    } else {
                        drawMenu(g);
                    }
                    break;
                case -3:
                    drawLoadingScreen(g);
                    break;
                case -2:
                    drawLogo(g);
                    break;
                case 2:
                    drawSoundSettings(g);
                    break;
                case 3:
                case 4:
                    drawTextPanel(g);
                    break;
                case 7:
                    drawScore(g);
                    break;
                case 10:
                    drawNameEntry(g);
                    break;
                case 11:
                    drawLoadingBar(g);
                    break;
                case 52:
                    drawContinueScreen(g);
                    break;
                case 53:
                    drawSending(g);
                    break;
                case -1:
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("paint mode err:").append(mode).toString());
        }
        drawIcons(g);
        lastPaintTime = System.currentTimeMillis();

    }

    /**
     * Id 1 sets the left flag, id 2 the right flag, and any other id the centre flag.
     */
    public void showIcon(int id) {
        if (id == 1) {
            showIconLeft = true;
        } else if (id == 2) {
            showIconRight = true;
        } else {
            showIconCenter = true;
        }
    }

    public void clearIcons() {
        showIconLeft = false;
        showIconRight = false;
        showIconCenter = false;
    }

    /**
     * Draws the soft-key strip in the bottom 12 rows, but not on the pause screen. The centre flag
     * draws iconImages[0] near the left edge and bobs it one pixel on alternate frames; the left
     * and right flags draw slots 1 and 2.
     */
    public void drawIcons(Graphics g) {
        if (mode == 52) {
            return;
        }
        g.setClip(0, 116, 128, 12);
        if (showIconLeft) {
            g.drawImage(iconImages[1], 7, 116, 20);
        }
        if (showIconRight) {
            g.drawImage(iconImages[2], 110, 116, 20);
        }
        if (showIconCenter) {
            g.drawImage(iconImages[0], 6, 118 - frameCounter % 2, 20);
        }
    }

    /**
     * Runs the cleanup for the mode being left, before applyNextMode changes mode. Most cases drop
     * the images that the matching entry routine loaded; the game case keeps its images while a
     * game is in progress, and both loading modes clear the overlay.
     */
    public void enterMode() {
        if (nextMode == mode) {
            return;
        }
        switch (mode) {
            case 2:
                freeSoundImages();
                break;
            case 6:
                freeLevelImages();
                break;
            case 7:
                freeScoreImages();
                break;
            case 10:
                freeNameImages();
                break;
            case -6:
                leaveExitConfirm();
                break;
            case -5:
                unloadGameImages();
                break;
            case 11:
            case -3:
                clearOverlay();
                break;
            case -7:
                leaveEndScreen();
                break;
        }
    }

    /**
     * Called on the event thread. Type 1 is a press and type 2 a release. At most 5 events are
     * kept per frame, and any beyond that are dropped. The queue is locked with processKeys, which
     * drains it on the game thread, so no event is lost when it is emptied.
     */
    public synchronized void keyPressed(int keyCode) {
        if (keyCount < 5) {
            keyQueue[keyCount][0] = 1;
            keyQueue[keyCount++][1] = KeyMapper.map(keyCode);
        }
    }

    /**
     * Uses the same queue and limit as keyPressed, but records type 2.
     */
    public synchronized void keyReleased(int keyCode) {
        if (keyCount < 5) {
            keyQueue[keyCount][0] = 2;
            keyQueue[keyCount++][1] = KeyMapper.map(keyCode);
        }
    }

    /**
     * Passes each queued event to the current mode's handler and then empties the queue. Most
     * modes act on presses and skip releases; the game forwards releases too, and mode 53 passes
     * them to an empty handler. Modes with no case, such as the loading screens, discard their
     * keys. mode is read once, so if a handler requests a new mode, the rest of this frame's
     * events still go to the old handler.
     */
    public synchronized void processKeys() {
        keyIndex = 0;
        switch (mode) {
            case 2:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleSoundSettingKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case 3:
            case 4:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleTextKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case 5:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleModeMenuKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case 6:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleLevelKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case 10:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleNameKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case 7:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleScoreKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case 8:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleAnyKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case 9:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleSoundKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case -4:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleMenuKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case -5:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        forwardKeyPress(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    forwardKeyRelease(keyQueue[keyIndex++][1]);
                }

                break;
            case 53:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleSendKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    handleIdleKey(keyQueue[keyIndex++][1]);
                }

                break;
            case 52:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleResumeKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case -6:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleExitKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
            case -2:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleLogoKey(keyQueue[keyIndex++][1]);
                        continue;
                    }
                    keyIndex++;
                }

                break;
        }
        keyCount = 0;
    }

    /**
     * Answers the sound question of mode 9, where cursor 1 is yes and 2 is no. Yes sets level 2
     * and the volume, and no sets level 0 and stops playback. Either way the level is written to
     * record 1 before moving to the press-any-key screen 8.
     */
    private void handleSoundKey(int keyAction) {
        switch (keyAction) {
            case 6: // '\006'
            case 16: // '\020'
                cursor = 2;
                break;

            case 4: // '\004'
            case 14: // '\016'
                cursor = 1;
                break;

            case 11: // '\013'
            case 15: // '\017'
                break;

            case 5: // '\005'
            case 10: // '\n'
                if (cursor == 1) {
                    soundOn = true;
                    soundLevel = 2;
                    sound.setVolume(soundLevel);
                } else {
                    soundLevel = 0;
                    soundOn = false;
                    sound.stop();
                }
                byte[] saveData = new byte[1];
                saveData[0] = soundLevel;
                recordStore.save("tangram", 1, saveData);
                nextMode = 8;
                break;
        }
    }

    /**
     * Any mapped key except -100 leaves mode 8 for the main menu.
     */
    private void handleAnyKey(int key) {
        if (key == -100) {
            return;
        } else {
            nextMode = -4;
            return;
        }
    }

    /**
     * Scrolls the text view in modes 3 and 4. scrollDir 2 moves toward earlier items and 0 toward
     * later ones. scrollProgress counts presses until scrollSteps, when selectedIndex becomes
     * targetIndex.
     */
    protected void handleTextKey(int key) {
        switch (key) {
            case 16: // '\020'
            default:
                break;
            case 3: // '\003'
                nextMode = lastMode;
                break;
            case 2: // '\002'
            case 12: // '\f'
                // While heading back, each press adds a step; after scrollSteps presses the view
                // lands on targetIndex and the target moves one item earlier. At item 0 the press
                // does nothing.
                if (scrollDir == 2) {
                    if (selectedIndex > 0) {
                        scrollProgress++;
                        if (scrollProgress == scrollSteps) {
                            selectedIndex = targetIndex;
                            scrollProgress = 0;
                            targetIndex--;
                        }
                    }
                } else if (scrollDir == 0) {
                    // While heading forward, a back press undoes one step. If progress reaches 0,
                    // the direction flips, with the target one item earlier and wrapping through
                    // itemCount: with 5 items and item 0 shown, (0 + 4) % 5 = 4. If progress drops
                    // to -1, there was no forward progress, so the press flips the direction and
                    // counts as the first back step.
                    scrollProgress--;
                    if (scrollProgress == 0) {
                        scrollDir = 2;
                        scrollProgress = 0;
                        targetIndex = (selectedIndex + (textRenderer.itemCount() - 1)) % textRenderer.itemCount();
                    } else if (scrollProgress == -1) {
                        scrollDir = 2;
                        scrollProgress = 1;
                        targetIndex = (selectedIndex + (textRenderer.itemCount() - 1)) % textRenderer.itemCount();
                    }
                }
                break;
            case 8: // '\b'
            case 18: // '\022'
                // Mirrors the back case: scrollSteps presses land on targetIndex, and a new target
                // that wraps to 0 is stored as -1. At the last item presses are ignored. For
                // example, with 4 items, landing on 3 gives (3 + 1) % 4 = 0, so targetIndex
                // becomes -1.
                if (scrollDir == 0) {
                    if (selectedIndex != textRenderer.itemCount() - 1) {
                        scrollProgress++;
                        if (scrollProgress == scrollSteps) {
                            selectedIndex = targetIndex;
                            scrollProgress = 0;
                            targetIndex = (selectedIndex + 1) % textRenderer.itemCount();
                            if (targetIndex == 0) {
                                targetIndex = -1;
                            }
                        }
                    }
                } else if (scrollDir == 2 && textRenderer.itemCount() > 1) {
                    // A forward press while heading back undoes a step or flips the direction.
                    // From the state the text screens start in (item 0, progress 0, heading back),
                    // the first press drops progress to -1 and flips to forward with progress 1
                    // and target 1. With scrollSteps 5, four more presses then land on item 1.
                    scrollProgress--;
                    if (scrollProgress == 0) {
                        scrollDir = 0;
                        scrollProgress = 0;
                        targetIndex = (selectedIndex + 1) % textRenderer.itemCount();
                        if (targetIndex == 0) {
                            targetIndex = -1;
                        }
                    } else if (scrollProgress == -1) {
                        scrollDir = 0;
                        scrollProgress = 1;
                        targetIndex = (selectedIndex + 1) % textRenderer.itemCount();
                        if (targetIndex == 0) {
                            targetIndex = -1;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Entry of the logo mode: the logo sequence starts from stateTimer 0.
     */
    private void resetTimer() {
        stateTimer = 0;
    }

    /**
     * Loads the next numbered logo every 16 ticks: stateTimer 0 loads Logo1, 16 loads Logo2, and
     * so on. The first name for which the loader returns null ends the sequence and requests
     * loading mode -3; currentImage is then null, so drawLogo draws nothing.
     */
    private void loadLogo() {
        if ((stateTimer & 0xf) == 0) {
            currentImage = resourceLoader.load((new StringBuffer()).append("Logo").append((stateTimer >> 4) + 1).toString ());
            if (currentImage == null) {
                nextMode = -3;
            }
        }
        stateTimer++;
    }

    private void drawLogo(Graphics g) {
        if (currentImage == null) {
            return;
        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(currentImage, 128 - currentImage.getWidth() >> 1, 128 - currentImage.getHeight() >> 1, 20);
            return;
        }
    }
    
    /**
     * Any mapped key other than -1 skips the remaining logos.
     */
    private void handleLogoKey(int key) {
        if (key != -1) {
            nextMode = -3;
        }
    }

    /**
     * Entry of mode -3: eleven steps make up the progress bar.
     */
    private void startLoading() {
        loadTotal = 11;
        loadStep = 0;
        loadPercent = 0;
    }

    /**
     * Gives the percentage of steps done in whole numbers: step 1 of 11 gives 100 / 11 = 9, and
     * step 11 gives 100.
     */
    public void advanceLoad() {
        loadStep++;
        loadPercent = (loadStep * 100) / loadTotal;
    }

    /**
     * Runs one loading step per frame, chosen by the step number after it is advanced. Later steps
     * rely on earlier ones: step 4 creates the 7×8 tileImages array that steps 5 and 6 and
     * loadPhase fill, step 7 uses the board and game from step 1, and the sound player from step 9
     * is used by the sound question that follows. Steps 10 and 11 do nothing except let the bar
     * reach 100.
     */
    public void loadAssets() {

        advanceLoad();
        switch (loadStep) {
            case 1:
                game = new GameScreen(this);
                board = new BoardModel();
                byte[] saved = recordStore.load("tangram", 1);
                // With no stored settings, the default is sound on at level 3, and that value is
                // written back so the record exists next time.
                if (saved == null) {
                    byte[] data = new byte[1];
                    soundOn = true;
                    soundLevel = 3;
                    data[0] = soundLevel;
                    recordStore.save("tangram", 1, data);
                    break;
                }
                // The first byte is the level, and any positive level means sound on.
                soundLevel = saved[0];
                if (soundLevel > 0) {
                    soundOn = true;
                } else {
                    soundOn = false;
                }
                break;

            case 2:
                loadHighScores();
                loadLevels();
                loadClearedCount();
                break;

            case 3:
                charImages = new Image[2];
                numberImage = resourceLoader.load("number");
                charImages[0] = resourceLoader.load("charactor1");
                charImages[1] = resourceLoader.load("charactor2");
                break;

            case 4:
                // Rows 0, 1 and 3 get eight images, row 2 gets four and row 4 gets two. Rows 5 and
                // 6 are filled by loadPhase for each game and cleared again when the game images
                // are unloaded.
                tileImages = new Image[7][8];
                for (int i = 0; i < 8; i++) {
                    tileImages[0][i] = resourceLoader.load((new StringBuffer ()).append("tangram/4ban").append(i + 1).toString());
                    tileImages[1][i] = resourceLoader.load((new StringBuffer ()).append("tangram/5ban").append(i + 1).toString());
                }
                break;
            
            case 5:
                for (int i = 0; i < 8; i++) {
                    tileImages[3][i] = resourceLoader.load((new StringBuffer ()).append("tangram/3ban").append(i + 1).toString());
                }
                break;
            
            case 6:
                for (int i = 0; i < 4; i++) {
                    tileImages[2][i] = resourceLoader.load((new StringBuffer ()).append("tangram/6ban").append(i + 1).toString());
                }
                
                for (int i = 0; i < 2; i++) {
                    tileImages[4][i] = resourceLoader.load((new StringBuffer ()).append("tangram/7ban").append(i + 1).toString());
                }
                break;
                
            case 7:
                board.init(5, GameConstants.effectIds);
                effects = new Piece[5];
                for (int i = 0; i < 5; i++) {
                    effects[i] = new Piece(board, game);
                }
                break;

            case 8:
                iconImages = new Image[5];
                for (int i = 0; i < 5; i++) {
                    iconImages[i] = resourceLoader.load((new StringBuffer ()).append("fuhao/fuhao").append(i).toString());
                }
                break;
            
            case 9:
                sound = new SoundPlayer(1, 2);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Entry of game loading mode 11: drops the title, menu and overlay images to free memory,
     * stops the music, and restarts loadStep at 0 so that loadPhase begins with an empty step.
     */
    private void finishLoading () {
        freeImages();
        sound.stop();
        panelHeight = 80;
        selectedIndex = 0;
        loadStep = 0;
    }
    
    /**
     * Runs one game-loading step per frame. Step 0 does nothing, and steps 1 to 4 load the
     * backgrounds, tile rows 5 and 6, the interface and dialog images, and then the level. Step 5
     * chooses what follows; if the app was hidden during the load, it sets mode and nextMode to 52
     * at once, skipping cleanup and entry, and stores -5 so that the resume key goes through
     * enterGame.
     */
    private void loadPhase() {
        switch(loadStep) {
        case 1:
            // The array has nine slots, of which eight are filled.
            bgImages = new Image[9];
            for(int i=0; i<8; i++) {
                bgImages[i] = resourceLoader.load((new StringBuffer ()).append("gameBG/back").append(i + 1).toString());
            }
            break;
            
        case 2:
            tileImages[5] = new Image[8];
            tileImages[6] = new Image[8];
            for(int i=0; i<8; i++) {
                tileImages[5][i] = resourceLoader.load((new StringBuffer ()).append("tangram/1ban").append(i + 1).toString());
                tileImages[6][i] = resourceLoader.load((new StringBuffer ()).append("tangram/2ban").append(i + 1).toString());
            }
            break;
            
        case 3:
            uiImages = new Image[8];
            for(int i=0; i<8; i++) {
                uiImages[i] = resourceLoader.load((new StringBuffer ()).append("gameUI/ui").append(i).toString());
            }
            break;
            
        case 4:
            dialogImages = new Image[2];
            dialogImages[0] = resourceLoader.load("dialog/dialog1");
            dialogImages[1] = resourceLoader.load("dialog/dialog2");
            game.loadLevel();
            break;
            
        case 5:
            if(interrupted) {
                savedMode = -5;
                nextMode = mode = 52;                
            } else {
                nextMode = -5;
            }
            break;
        }
        loadStep++;
    }

    /**
     * Draws ten boxes, two per step: box i is coloured when i / 2 < loadStep, so loadStep 3 fills
     * boxes 0 to 5.
     */
    private void drawLoadingBar(Graphics g) {
        drawPanelBackground(g, palette[3]);
        g.setClip(0, 0, 128, 128);
        g.setColor (0);
        g.drawString("\u52a0\u8f7d\u4e2d", 64, 44, 0x11);
        for(int i=0; i<10; i++) {
            g.setColor(0);
            g.drawRect(i * 11 + 8, 63, 7, 7);
            g.setColor(0xffffff);
            if(i/2 < loadStep) g.setColor(palette[5]);
            g.fillRect(i * 11 + 9, 64, 6, 6);
        }
    }

    /**
     * Once step 11 has run (loadStep 11 > 10), the sound question mode 9 follows.
     */
    private void tickLoading() {
        loadAssets();
        if(loadStep > 10) {
            nextMode = 9;
        }
    }

    private void drawLoadingScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setFont (bigFont);
        g.setColor (0xbbbbbb);
        g.drawString("\u52a0\u8f7d\u4e2d", 64, 62, 0x21);
        g.setColor(0xffffff);
        g.drawRect(12, 66, 104, 12);
        for(int i=0; i<loadPercent; i++) {
            // Draws one column per percent inside the frame. The grey level 64 + (|32 - (i & 63)|
            // << 2) runs from 192 at i = 0 down to 64 at i = 32 and back up, which gives a shaded
            // band.
            int j = 0x40 + (Math.abs(0x20 - (i & 0x3f)) << 2);
            g.setColor (j, j, j);
            g.fillRect(14 + i, 68, 1, 9);
        }
    }

    /**
     * Entry of mode 9: the backdrop and the question box it draws over.
     */
    private void enterSoundPrompt() {
        currentImage = resourceLoader.load("prepare1");
        overlayImage = resourceLoader.load("soundprepare");
    }

    private void clearOverlay() {
        overlayImage = null;
    }
    
    /**
     * Entry of mode 8: music starts only when the stored level is positive.
     */
    private void startMusic() {
        if(soundLevel > 0) sound.play(1, -1);
    }

    /**
     * Entry of main menu -4. It marks no game in progress, restarts music if the level is
     * positive, puts the cursor on item 1 with items 1 to 4 visible, and starts the slide-in. The
     * frame images are loaded only while menuImages is null, so the mode menu reuses them until
     * finishLoading drops them.
     */
    private void enterMenu() {
        gameInProgress = false;
        if(soundLevel > 0) sound.play(1, -1);
        showIcon(1);
        slideWidth = 0;
        slideHeight = 0;
        animating = true;
        inSubMenu = false;
        cursor = 1;
        scrollTop = 1;
        if(menuImages == null) {
            menuImages = new Image[3];
            for(int i=0; i<3; i++) {
                menuImages[i] = resourceLoader.load((new StringBuffer ()).append("menu/menu").append(i + 1).toString());
            }
        }
        menuItems = Texts.mainMenuItems;
        menuTextWidth = 65;
        continuingGame = false;
        currentImage = resourceLoader.load("Title");
        optionCount = Texts.mainMenuItems.length;
    }

    private void tickSlide() {
        updateSlideOut();
        updateSlideIn();
    }

    /**
     * Called on entering game loading, so the title and menu images are loaded again the next time
     * the menus are entered.
     */
    private void freeImages() {
        currentImage = null;
        menuImages = null;
        overlayImage = null;
        System.gc();
    }

    private void drawPressAnyKey(Graphics g) {
        // The colour flips between black and white every two frames, because (frameCounter >> 1) %
        // 2 is 0 or 1 and is multiplied by 0xffffff.
        g.setColor((frameCounter >> 1) % 2 * 0xffffff);
        g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 64, 100, 0x11);
        if(blinkFrame != 2) {
            blinkFrame++;
        } else {
            blinkFrame = 0;
        }
    }

    /**
     * The selected answer is drawn white: cursor 1 makes yes white and no black, and cursor 2 does
     * the reverse.
     */
    private void drawSoundPrompt(Graphics g) {
        g.drawImage(overlayImage, 64, 54, 0x11);
        g.setColor(0);
        g.drawString("\u9700\u8981\u58f0\u97f3\u5417\uff1f", 24, 58, 20);
        g.setColor((cursor % 2 ) * 0xffffff);
        g.drawString("\u662f", 29, 72, 20);
        g.setColor(((cursor + 1) % 2 ) * 0xffffff);
        g.drawString("\u5426", 87, 72, 20);
    }

    /**
     * Runs after a selection, shrinking the width by 10 and the height by 2 per tick. From the
     * full 60×14 it takes seven ticks to reach height 0, and on the tick after that the main menu
     * and mode menu switch to each other.
     */
    private void updateSlideOut() {
        if(selecting) {
            if(slideWidth > 0) {
                slideWidth -= 10;
                slideWidth = slideWidth <= 0 ? 0 : slideWidth;
            }
            if(slideHeight > 0) {
                slideHeight -= 2;
                slideHeight = slideHeight >= 0 ? slideHeight : 0;
            }
            else {
                selecting = false;
                if(mode == -4) {
                    nextMode = 5;
                } else if(mode == 5) {
                    nextMode = -4;
                }
            }
        }
    }

    /**
     * Widens by 15 and raises the height by 1 per tick: 0, 15, 30, 45, 60 over four ticks. The
     * next tick snaps to the full 60×14 and ends the animation, after which keys are accepted.
     */
    private void updateSlideIn() {
        if(animating) {
            if(slideWidth < 60) {
                slideWidth += 15;
                slideHeight++;
            } else {
                slideWidth = 60;
                slideHeight = 14;
                animating = false;
            }
        }
    }

    /**
     * Draws four items starting at scrollTop, but only when no game is in progress. The cursor
     * item is drawn highlighted and, while the menu is idle, grows by blinkFrame pixels on each
     * side. Text is clipped to a width of menuTextWidth - (60 - slideWidth), so labels are
     * revealed as the slide opens: with menuTextWidth 65 that is 5 pixels at the start and 65 when
     * fully open.
     */
    private void drawMenu(Graphics g) {
        g.setFont(smallFont);
        int x = 40;
        int y = 37;
        int itemHeight = 18;
        drawMenuFrame(g, x, y);
        g.drawImage(menuImages[0], 0, y - 12, 20);
        // The pointer images follow the cursor's row within the visible window, at (cursor -
        // scrollTop) * 18 below the top.
        g.drawImage(menuImages[1], x - 30, y + 2 + (cursor - scrollTop) * itemHeight, 20);
        g.drawImage(menuImages[2], x + 65, y + 4 + (cursor - scrollTop) * itemHeight, 20);
        if(!gameInProgress) {
            for(int i = 0; i < 4; i++) {
                if(i == cursor - scrollTop && !selecting && !animating) {
                    g.setClip(x - blinkFrame - 1, y - blinkFrame + i * itemHeight, slideWidth + blinkFrame * 2 + 3, slideHeight + blinkFrame * 2 + 4);
                    drawBox(g, -blinkFrame + x, -blinkFrame + i * itemHeight + y + 2, slideWidth + blinkFrame * 2, slideHeight + blinkFrame * 2, palette[1], 0xffffff);
                    g.setClip(x - 1 + 30 - menuTextWidth / 2, i * itemHeight + y + 2 + 1,
                              (menuTextWidth - (60 - slideWidth)), slideHeight * 16/14);
                    g.setColor (0);
                } else {
                    g.setClip(x - 1, i * itemHeight + y, slideWidth + 3, slideHeight + 4);
                    drawBox(g, x + 0, i * itemHeight + y + 2, slideWidth, slideHeight, 0, palette[0]);
                    g.setClip(x + 30 - menuTextWidth / 2, i * itemHeight + y + 2 + 1,
                             (menuTextWidth - (60 - slideWidth)), slideHeight * 16/14);
                    g.setColor(0xffffff);
                }
                g.drawString(menuItems[i + scrollTop - 1], x + 30, i * itemHeight + y + 2 + 1, 0x11);
            }

        }
        // blinkFrame cycles only while neither slide is running.
        if(selecting || animating) {
            blinkFrame = 0;
        } else {
            if(blinkFrame != 2) {
                blinkFrame++;
            } else {
                blinkFrame = 0;
            }
        }
        if(showInfo) {
            g.setClip(13, 37, 102, 52);
            drawBox(g, 14, 38, 100, 50, palette[1], 0xffffff);
            g.setColor(0xffffff);
            g.drawString(Texts.unlockHints[0], 64, 45, 0x11);
            g.drawString(Texts.unlockHints[1], 66, 62, 0x11);
        }
        if(blinkOn) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0, 0, 0);
            g.drawString(smsCode, 0, 0, 20);
        }
    }

    /**
     * Draws the vertical rail to the left of the items, with a bullet and tick at each of the four
     * rows.
     */
    private void drawMenuFrame(Graphics g, int x, int y) {
        g.setColor(0);
        g.drawLine(0, y - 4, x - 10, y - 4);
        g.drawLine(x - 10, y - 4, x - 10, y + 6 + 54);
        for(int i = 0; i < 4; i++) {
            drawBullet(g, x - 11, y + i * 18 + 6);
            g.setColor(0);
            g.drawLine(x - 7, y + 7 + i * 18, x - 3, y + 7 + i * 18);
        }

    }

    private void drawBullet(Graphics g, int x, int y) {
        g.setColor(0);
        g.drawRect(x, y, 3, 3);
        g.setColor(0xffffff);
        g.drawRect(x + 1, y + 1, 1, 1);
    }

    /**
     * When smsCode is on display, any key first clears it. Keys are then ignored while either
     * slide runs. Keys 2 and 12 and keys 8 and 18 move the 1-based cursor with wrap and keep it
     * inside the four-item window; 5, 10 and 15 choose an item.
     */
    private void handleMenuKey(int key) {
        if(blinkOn) {
            blinkOn = false;
            blinkCounter = 0;
        }
        if(selecting || animating) {
            return;
        } else {
            switch(key) {
	            case 2: // '\002'
	            case 12: // '\f'
	                blinkFrame = 0;
	                if(cursor > 1) {
	                    cursor--;
	                } else {
	                    // Wrapping up from item 1 jumps to the last item and shows the last four:
	                    // with 7 items, cursor becomes 7 and scrollTop 4.
	                    cursor = (byte)optionCount;
	                    scrollTop = optionCount - 3;
	                }
	                if(cursor < scrollTop) {
	                    scrollTop = cursor;
	                }
	                return;
	
	            default:
	                return;
	
	            case 5: // '\005'
	            case 10: // '\n'
	            case 15: // '\017'
	                switch(cursor) {
		                case 1: // '\001'
		                    // Item 1 starts the slide-out, which leads to the mode menu 5.
		                    selecting = true;
		                    break;
		
		                case 2: // '\002'
		                    // Item 2 continues from record 3: loadScore sets game.world and
		                    // game.score, and a stage from 1 to 20 is picked at random before
		                    // loading. Nothing happens when the record is absent or a game is in
		                    // progress.
		                    if(!gameInProgress && loadScore()) {
		                        game.stagesPerWorld = 20;
		                        game.gameMode = 2;
		                        game.stage = Math.abs(random.nextInt()) % 20 + 1;
		                        continuingGame = true;
		                        nextMode = 11;
		                    }
		                    break;
		
		                case 3: // '\003'
		                    if(!gameInProgress) {
		                        nextMode = 7;
		                    }
		                    break;
		
		                case 6: // '\006'
		                    nextMode = 3;
		                    break;
		
		                // Items 4 and 5 behave differently while a game is in progress: item 4
		                // opens text screen 3 instead of the sound settings, and item 5 asks to
		                // exit instead of opening help.
		                case 4: // '\004'
		                    if(gameInProgress) {
		                    	nextMode = 3;
		                    } else {
		                    	nextMode = 2;
		                	}
		                    break;
		
		                case 5: // '\005'
		                    if(gameInProgress) {
		                        nextMode = -6;
		                    } else {
		                    	nextMode = 4;
		                	}
		                    break;
		
		                case 7: // '\007'
		                    nextMode = -7;
		                    break;
	                }
	                return;
	
	            case 8: // '\b'
	            case 18: // '\022'
	                blinkFrame = 0;
	                if(cursor < optionCount) {
	                    cursor++;
	                } else {
	                    cursor = 1;
	                    scrollTop = 1;
	                }
	                if(cursor > scrollTop + 3) {
	                    scrollTop++;
	                }
	                return;
	
	            // Counts presses of key action 20. When the count reaches 11, blinkOn makes
	            // drawMenu show smsCode at the top left until the next key; the count also wraps
	            // from 12 back to 0.
	            case 20: // '\024'
	                blinkCounter++;
	                if(blinkCounter == 12) {
	                    blinkCounter = 0;
	                }
	                if(blinkCounter == 11) {
	                    blinkOn = true;
	                } else {
	                    blinkOn = false;
	                }
	                return;
            }
        }
    }

    /**
     * Entry of sound settings 2: both soft-key icons, the two sound images and a panel growing
     * from height 0.
     */
    public void enterSoundSetup() {
        clearIcons();
        showIcon(1);
        showIcon(2);
        soundIcons = new Image[2];
        for(int i = 0; i < 2; i++) {
            soundIcons[i] = resourceLoader.load((new StringBuffer()).append("sound/sound").append(i + 1).toString ());
        }
        panelHeight = 0;
        selecting = false;
        animating = true;
    }

    private void freeSoundImages() {
        soundIcons = null;
    }

    /**
     * Grows the panel by 16 per tick until it reaches maxHeight. For 80 the heights are 0, 16, ...
     * 80, and the animation ends on the following tick; for 90 growth stops at 96.
     */
    private void slideIn(int maxHeight) {
        if(animating) {
            if(panelHeight < maxHeight) {
                panelHeight += 16;
            } else {
                animating = false;
            }
        }
    }

    /**
     * Draws a band centred on y = 64 with height panelHeight: two-pixel borders in palette[2], a
     * dark line inside each, and a fill in the given colour. It then leaves the clip set 5 pixels
     * inside the band for the caller's content.
     */
    public void drawPanelBackground(Graphics g, int color) {
        g.setClip(0, 64 - panelHeight / 2, 128, panelHeight);
        g.setColor(palette[2]);
        g.fillRect(0, 64 - panelHeight / 2, 128, 2);
        g.fillRect(0, 64 + panelHeight / 2 - 2, 128, 2);
        g.setColor(0);
        g.drawLine(0, 64 - panelHeight / 2 + 2, 128, 64 - panelHeight / 2 + 2);
        g.drawLine(0, 64 + panelHeight / 2 - 3, 128, 64 + panelHeight / 2 - 3);
        g.setColor(color);
        g.fillRect(0, 64 - panelHeight / 2 + 3, 128, panelHeight - 6);
        g.setClip(0, 64 - panelHeight / 2 + 5, 128, panelHeight - 10);
    }
    
    /**
     * Draws five stepped bars, each 15 pixels further right and 10 higher than the one before,
     * with bar i 8 + 10i tall. Bars below soundLevel are filled, so level 3 fills bars 0 to 2.
     */
    public void drawSoundSettings(Graphics g) {
        int x = 28;
        drawPanelBackground(g, palette[3]);
        for(int i = 0; i < 5; i++) {
            g.setColor(0);
            g.drawLine(x + i * 15, 64 + panelHeight / 2 - 25 - i * 10, x + (i + 1) * 15, 64 + panelHeight / 2 - 25 - i * 10);
            if(i < 4) {
                g.drawLine(x + 15 + i * 15, 64 + panelHeight / 2 - 35 - i * 10, x + 15 + i * 15, 64 + panelHeight / 2 - 25 - i * 10);
            }
            g.drawRect(x + 2 + i * 15, 64 + panelHeight / 2 - 25 + 2 - i * 10, 10, 8 + i * 10);
            g.setColor(palette[4]);
            if(i < soundLevel) {
                g.fillRect(x + 2 + 1 + i * 15, 64 + panelHeight / 2 - 25 + 3 - i * 10, 9, 7 + i * 10);
            }
        }

        g.setColor(0);
        g.drawString("\u97f3\u6548", x - 5, 64 - panelHeight / 2 + 10, 20);
        g.drawImage(soundIcons[0], x - 15, 64 + panelHeight / 2 - 25, 20);
        g.drawImage(soundIcons[1], x + 80, 64 - panelHeight / 2 + 15, 20);
    }

    /**
     * Keys 6 and 16 raise soundLevel up to 5, and 4 and 14 lower it to 0, without playing or
     * saving. Confirm turns sound on at that volume and plays, or stops it at level 0, then writes
     * record 1 and returns to lastMode. Key 3 returns without writing.
     */
    protected void handleSoundSettingKey(int keyAction) {
        if(animating) {
            return;
        }
        switch(keyAction) {
            case 1: // '\001'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 11: // '\013'
            case 13: // '\r'
            default:
                break;

            case 3: // '\003'
                nextMode = lastMode;
                break;

            case 6: // '\006'
            case 16: // '\020'
                if(soundLevel < 5 ) {
                    soundLevel++;
                }
                break;

            case 4: // '\004'
            case 14: // '\016'
                if(soundLevel > 0) {
                    soundLevel--;
                }
                break;

            case 5: // '\005'
            case 10: // '\n'
            case 15: // '\017'
                if(soundLevel > 0) {
                    soundOn = true;
                    sound.setVolume(soundLevel);
                    sound.play(1, -1);
                } else {
                    soundOn = false;
                    sound.stop();
                }
                byte[] saveData = new byte[1];
                saveData[0] = soundLevel;
                recordStore.save("tangram", 1, saveData);
                nextMode = lastMode;
                break;
        }
    }

    /**
     * Entry of help mode 4. It sets the scroll state that handleTextKey starts from (item 0,
     * heading back with target 6, five presses per item) and gives the renderer the help text and
     * a 108×75 area.
     */
    public void enterHelp() {
        showIcon(2);
        panelHeight = 0;
        animating = true;
        selectedIndex = 0;
        targetIndex = 6;
        scrollProgress = 0;
        scrollSteps = 5;
        scrollDir = 2;
        textRenderer.setPosition(108, 75);
        textRenderer.setText("\u6e38\u620f\u4ecb\u7ecd:/n/n" + 
        				  "\u4e03\u5de7\u677f\uff0c\u662f\u4e2d\u56fd\u53e4\u4ee3\u7684\u4e00\u79cd" +
        				  "\u62fc\u677f\u73a9\u5177\u3002/n \u4e03\u5de7\u677f\u4e2d\u6709\u957f\u65b9\u5f62\u3001\u5e73\u884c\u56db" +
        				  "\u8fb9\u5f62\u548c\u4e09\u89d2\u5f62\u3002/n\u5b83\u7684\u6570\u76ee\u4e0d\u591a\uff0c\u5374" +
        				  "\u80fd\u62fc\u51fa\u5f88\u591a\u79cd\u56fe\u5f62\uff0c\u5982\u80fd\u62fc\u51fa\u4ece0\u52309\u7684" +
        				  "\u5341\u4e2a\u6570\u5b57\uff0c\u6216\u6c49\u8bed\u62fc\u97f3\u5b57\u6bcd\uff0c\u4e5f" +
        				  "\u80fd\u62fc\u51fa\u51e0\u4f55\u56fe\u5f62\u3001\u52a8\u7269\u3001" +
        				  "\u5efa\u7b51\u7269\u7b49\u3002/n\u90a3\u7b80\u7b80\u5355\u5355\u7684\u4e03\u5757" +
        				  "\u677f\uff0c\u80fd\u62fc\u51fa\u5343\u53d8\u4e07\u5316\u7684\u56fe\u5f62\u3002" +
        				  "/n/n/n\u64cd\u4f5c\u8bf4\u660e\uff1a/n\u63a7\u5236\u5bfc\u822a\u952e\u5de6\u53f3\u6216\u6570\u5b57" +
        				  "\u952e4\u548c6\u662f\u5de6\u53f3\u79fb\u52a8\u9009\u62e9\u4e03\u5de7\u677f\uff0c" +
        				  "/n\u63095\u952e\u662f\u9009\u62e9\u4e03\u5de7\u677f\uff0c\u63a7\u5236\u5bfc\u822a" +
        				  "\u952e\u4e0a\u4e0b\u5de6\u53f3\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u4e3a" +
        				  "\u79fb\u52a8\u6240\u9009\u62e9\u4e03\u5de7\u677f\uff0c/n\u63091\u952e\u662f" +
        				  "\u5411\u5de6\u65cb\u8f6c\u6240\u9009\u4e03\u5de7\u677f\uff0c\u63093\u952e" +
        				  "\u662f\u5411\u53f3\u65cb\u8f6c\u6240\u9009\u4e03\u5de7\u677f\uff0c\u518d" +
        				  "\u63095\u952e\u662f\u653e\u4e0b\u6240\u9009\u4e03\u5de7\u677f\uff0c/n\u6309" +
        				  "*\u952e\u662f\u64a4\u6d88\u4e00\u6b65\uff0c\u6309#\u952e\u662f\u64a4\u6d88" +
        				  "\u6240\u6709\u5df2\u62fc\u597d\u7684\u4e03\u5de7\u677f/n\u5de6\u8f6f\u952e" +
        				  "/\u786e\u5b9a\uff0c\u83dc\u5355/n\u53f3\u8f6f\u952e/\u8fd4\u56de");
        textRenderer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
    
    /**
     * Entry of text mode 3, with the same scroll start and area as help but different text.
     */
    public void enterAbout() {
        showIcon(2);
        panelHeight = 0;
        animating = true;
        selectedIndex = 0;
        targetIndex = 6;
        scrollProgress = 0;
        scrollSteps = 5;
        scrollDir = 2;
        textRenderer.setPosition(108, 75);
        textRenderer.setText("\u4e03\u5de7\u677f/n" +
                              "\u7248\u672c\u53f7 1.0/n/n[\u5185\u5bb9\u63d0\u4f9b]/n/n" +
                              "\u793a\u4f8b\u8f6f\u4ef6\u6709\u9650\u516c\u53f8/n/nwww.game.example/ninfo@game.example" +
                              "/n(c)  2007 SAMPLE STUDIO");
        textRenderer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));        
    }
    

    /**
     * Draws what lies behind the panel first: the running game when one is in progress, otherwise
     * the title and menu. It then draws the panel, the current page of text and the scroll arrows.
     */
    public void drawTextPanel(Graphics g) {
        int x = 6;
        int y = 23;
        if(gameInProgress) {
            game.paintGame(g);
        } else {
            g.drawImage(currentImage, 128 - currentImage.getWidth() >> 1, 128 - currentImage.getHeight() >> 1, 20);

            drawMenu(g);
        }
        drawPanelBackground(g, palette[3]);
        g.setColor(0);
        textRenderer.drawPage(g, x, y, 0x393939, -1, selectedIndex, targetIndex, scrollProgress, scrollSteps, scrollDir, false, false);
        drawArrows(g);
    }
    
    /**
     * The arrow fans pulse with frameCounter: lines run from |4 - (frameCounter & 7)| up to 8
     * minus that value, so nine lines are drawn when the low bits are 4 and one line when they are
     * 0. The lower arrow is hidden at the last item when no scroll is in progress, and the upper
     * one at item 0.
     */
    public void drawArrows(Graphics g) {
        g.setColor(255, 200, 200);
        if(selectedIndex != textRenderer.itemCount() - 1 || scrollProgress != 0) {
            for(int i = Math.abs(4 - (frameCounter & 7)); i < 9 - Math.abs(4 - (frameCounter & 7)); i++) {
                g.drawLine(117, 99, 113 + i, 93);
            }
            
        }
        if(selectedIndex != 0 || scrollProgress != 0) {
            for(int j = Math.abs(4 - (frameCounter & 7)); j < 9 - Math.abs(4 - (frameCounter & 7)); j++) {
                g.drawLine(117, 28, 113 + j, 34);
            }
            
        }
    }
    
    /**
     * Entry of score screen 7: both soft-key icons, three images and a panel already at full
     * height.
     */
    private void enterScoreScreen() {
        clearIcons();
        showIcon(1);
        showIcon(2);
        scoreImages = new Image[3];
        for(int i = 0; i < 3; i++) {
            scoreImages[i] = resourceLoader.load ((new StringBuffer()).append("score/score").append(i).toString ());
        }

        panelHeight = 80;
    }

    private void freeScoreImages() {
        scoreImages = null;
    }
    
    /**
     * The title box switches between palette[7] and palette[8] every two frames. Each of the five
     * rows shows a rank number, a label, the score and the name drawn from character images. The
     * medal and label images are moved up by i*7 and i*5 while their clips move down by i*8, so
     * row i shows the i-th slice of a vertical strip; the medals also shift 7 pixels sideways on
     * alternate frame pairs.
     */
    private void drawScore(Graphics g) {
        drawPanelBackground(g, palette[6]);
        g.setColor(0);
        g.drawRect(33, 35, 60, 15);
        g.setColor(palette[7 + (frameCounter >> 1) % 2]);
        g.fillRect(33 + 1, 35 + 1, 60 - 1, 15 - 1);
        g.setColor(0);
        g.drawString(Texts.mainMenuItems[2], 47, 37, 20);
        g.drawImage(scoreImages[2], 19, 54, 20);
        for(int i = 0; i < 5; i++) {
            if(i < 3) {
                g.setClip(7, 57 + i * 8, 7, 7);
                g.drawImage(scoreImages[0], 7 - (frameCounter >> 1) % 2 * 7, 57 - i * 7 + i * 8, 20);
            }
            game.drawNumber(g, numberImage, 29, 58 + i * 8, i + 1, 5, 5, 0);
            g.setClip(31, 58 + i * 8, 11, 5);
            g.drawImage(scoreImages[1], 31, 58 - i * 5 + i * 8, 20);
            game.drawNumber(g, numberImage, 75, 58 + i * 8, highScores[i], 5, 5, 0);
            drawText(g, highScoreNames[i], 76, 58 + i * 8, 0);
        }
    }
    
    /**
     * Keys 3 and 10 return to the main menu.
     */
    private void handleScoreKey(int key) {
        switch(key) {
            case 3: // '\003'
            case 10: // '\n'
                nextMode = -4;
                break;

            default:
                break;
        }
    }
    
    /**
     * Entry to mode -5. If a game is already in progress (gameInProgress true), its state is kept.
     * Otherwise it starts at state 41 and gameInProgress is set.
     */
    private void enterGame() {
        // Music restarts on every entry, including a return to a game that is still in progress.
        if(soundLevel > 0 ) sound.play(1, -1);
        if(gameInProgress) return;
        game.state = 0;
        game.nextState = 41;
        game.changeState();
        gameInProgress = true;
    }

    /**
     * Applies any pending game state change before updating, the same order that enterGame uses.
     */
    private void tickGame() {
        game.changeState();
        game.update();
    }

    private void drawGameLayer(Graphics g) {
        game.paint(g);
    }

    /**
     * Does nothing while gameInProgress is true, so the game's images stay loaded.
     */
    private void unloadGameImages() {
        if (gameInProgress) {
            return;
        } else {
            if (game != null) game.releaseBuffer();
            bgImages = null;
            tileImages[5] = null;
            tileImages[6] = null;
            uiImages = null;
            dialogImages = null;
            System.gc ();
            return;
        }
    }

    /**
     * Game-mode presses and releases go straight to the GameScreen.
     */
    private void forwardKeyPress(int key) {
        game.handleKey(key);
    }

    private void forwardKeyRelease(int key) {
        game.handleKeyRelease(key);
    }

    /**
     * Entry of name entry mode 10: an empty name, the cursor on slot 1, the first letter offered,
     * and the game marked as finished.
     */
    private void enterNameEntry() {
        showIcon(1);
        playerName = "";
        cursor = 1;
        charIndex = 0;
        gameInProgress = false;
        overlayImage = resourceLoader.load("nameBG");
    }
    
    private void freeNameImages() {
        overlayImage = null;
    }
    
    /**
     * The black box marks the slot at x + 44 + cursor*6. The offered letter is drawn in it through
     * a 5-pixel clip of charImages[1], shifted left by charIndex*5.
     */
    private void drawNameEntry(Graphics g) {
        int x = 4;
        int y = 33;
        g.drawImage(overlayImage, x, y - 10, 20);
        g.setColor(0);
        g.drawString("\u606d\u559c\u8fc7\u5173", x + 22, y - 3, 20);  // 过关
        g.drawString("\u8bf7\u8f93\u5165\u59d3\u540d\uff1a", x + 15, y + 12, 20);  // 输入姓名
        g.setColor(0);
        g.fillRect(x + 44 + cursor * 6, y + 31, 7, 8);
        drawText(g, playerName, x + 50, y + 32, 1);
        g.setClip(x + 45 + cursor * 6, y + 32, 5, 5);
        g.drawImage(charImages[1], x + 45 + cursor * 6 - charIndex * 5, y + 32, 20);
    }

    /**
     * Entry of exit confirmation -6: measures both answer labels so that the highlight box fits
     * them, and defaults to no.
     */
    public void enterExitConfirm() {
        textRenderer.setPosition(96, 69);
        textRenderer.setText("\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f");  // 确定要退出吗？
        textRenderer.setFont (bigFont);
        yesSelected = false;
        yesWidth = bigFont.stringWidth ("\u662f") +  2;  // 是
        noWidth = bigFont.stringWidth ("\u5426") + 2;    // 否
        textHeight = bigFont.getHeight() + 2;
    }

    public void tickExitConfirm() {
    }

    public void leaveExitConfirm() {
    }

    /**
     * The selected answer gets a filled box behind it and a black label; yes is centred at x 42
     * and no at x 85, using anchor 17 (HCENTER | TOP).
     */
    public void drawExitConfirm(Graphics g) {
        g.setColor ( 0);
        g.fillRect(0 , 0, 128, 128);
        g.setFont(bigFont);
        textRenderer.drawPage(g, 16, 16, 16768895, -1,
                                    selectedIndex, targetIndex, scrollProgress, scrollSteps, scrollDir, false, false);
        if (yesSelected) {
        	g.fillRect(42 - (yesWidth >> 1), 85, yesWidth, textHeight);  // 是
        	g.drawString("\u5426", 85, 86, 17);  // 否
            g.setColor(0);
            g.drawString("\u662f", 42, 86, 17);
        } else {
        	g.fillRect(85 - (noWidth >> 1), 85, noWidth, textHeight);    // 否
        	g.drawString("\u662f", 42, 86, 17);
            g.setColor(0);
            g.drawString("\u5426", 85, 86, 17);
        }
    }

    /**
     * Keys 4 and 6 toggle the answer and 10 confirms it. Yes ends the game, unloads its images now
     * that gameInProgress is false, resets playback and returns to the menu. No goes back to
     * lastMode, where enterGame keeps the running game.
     */
    public void handleExitKey(int key) {
        switch (key) {
            case 4: // '\004'
            case 6: // '\006'
            if (yesSelected) {
                yesSelected = false;
            } else {
                yesSelected = true;
            }
            break;

            case 10: // '\n'
            if (yesSelected) {
                gameInProgress = false;
                unloadGameImages();
                sound.reset(0L);
                nextMode = -4;
            } else {
                nextMode = lastMode;
            }
            break;
        }
    }
    
    /**
     * Entry of the ending -7: pauses sound, writes record 4 so that world progress is kept, and
     * starts a 10-tick countdown.
     */
    private void enterEndScreen() {
        sound.pause();
        saveLevels();
        currentImage = resourceLoader.load("end");
        stateTimer = 10;	
    }
    
    /**
     * After ten ticks, about 0.7 s at 70 ms per frame, it releases the game, stops the loop and
     * calls destroyApp on the main application.
     */
    private void tickEnding() {
        if(stateTimer > 0) {
            stateTimer--;
            if(stateTimer == 0) {
                releaseGame();
                this.stop();
                mainApp.destroyApp(true);
            }
        }
    }

    private void drawEmpty(Graphics g) {
    }

    private void leaveEndScreen() {
    }

    /**
     * Entry of mode menu 5: the same slide and frame images as the main menu, but with
     * Texts.gameModes and a wider text clip. The cursor is not reset, so it keeps its value from
     * the main menu.
     */
    private void enterModeMenu() {
        gameInProgress = false;
        showIcon(1);
        showIcon(2);
        slideWidth = 0;
        slideHeight = 0;
        animating = true;
        menuItems = Texts.gameModes;
        if(menuImages == null) {
            menuImages = new Image[3];
            for(int i=0; i<3; i++) {
                menuImages[i] = resourceLoader.load((new StringBuffer()).append("menu/menu").append(i + 1).toString ());
            }
        }
        menuTextWidth = 73;
        if(soundLevel > 0) sound.play(1, -1);        
    }

    /**
     * While the unlock hint is shown, keys 5, 10 and 3 only dismiss it. Otherwise key 3 slides
     * back to the main menu, keys 2 and 12 and keys 8 and 18 wrap the cursor over Texts.gameModes,
     * and 5 or 10 chooses a game mode.
     */
    private void handleModeMenuKey(int key) {
        if(showInfo) {
            switch(key) {
            case 5: // '\005'
            case 10: // '\n'
                showInfo = false;
                break;

            case 3: // '\003'
                showInfo = false;
                break;
            default:
                break;
            }
            return;
        }
        
        switch (key) {
        	case 3:
        		selecting = true;
        		break;
        		
            case 2: // '\002'
            case 12: // '\f'
                if(cursor > 1) {
                    cursor--;
                } else {
                    cursor = (byte)Texts.gameModes.length;
                }
                break;

            case 5: // '\005'
            case 10: // '\n'
                 switch (cursor) {
                    // Option 1 sets game mode 3 and opens the world pick; option 2 sets game mode
                    // 4 and starts loading at once.
                    case 1:
                        game.gameMode = 3;
                        nextMode = 6;
                        break;
    
                    case 2:
                        game.gameMode = 4;
                        nextMode = 11;
                        break;
                    
                    case 3:
                        // Options 3 and 4 require levelsCleared to be exactly 9 and otherwise show
                        // the hint box. Option 3 uses world 1 with a random stage from 1 to 20,
                        // and option 4 a random world and stage, each from 1 to 10.
                        if (levelsCleared == 9) {
                            game.gameMode = 2;
                            game.setWorld(1);
                            game.stage = Math.abs(random.nextInt()) % 20 + 1;
                            nextMode = 11;
                        } else {
                            showInfo = true;
                        }
                        break;
                    
                    case 4:
                        if (levelsCleared == 9) {
                            game.gameMode = 1;
                            game.setWorld(Math.abs(random.nextInt()) % 10 + 1);
                            game.stage = Math.abs(random.nextInt()) % 10 + 1;
                            nextMode = 11;
                        } else {
                            showInfo = true;
                        }
                        break;
               }
               break;

            case 8: // '\b'
            case 18: // '\022'
                if(cursor < Texts.gameModes.length) {
                    cursor++;
                } else {
                    cursor = 1;
                }
                break;
        }
    }

    /**
     * The pause screen; handleResumeKey leaves it on key 10.
     */
    private void drawContinueScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xffffff);
        g.drawString("\u6309\u5de6\u8f6f\u4ef6\u7ee7\u7eed", 64, 64, 0x11);  // 按左软键继续
    }

    /**
     * Builds playerName one letter at a time. cursor is the 1-based slot being edited and equals
     * the length plus 1, so keys 5 and 6 commit letters only while cursor < 5, up to four letters.
     * Key 10 appends the offered letter and saves.
     */
    private void handleNameKey(int key) {
        switch (key) {
            case 4: // '\004'
                if(cursor > 1) {
                    cursor--;
                    // Deleting: with "ab" and cursor 3, cursor becomes 2 and substring(0, 1)
                    // leaves "a".
                    playerName = playerName.substring(0, cursor - 1);
                }
                charIndex = 0;
                break;

            case 6: // '\006'
            case 5: // '\005'
                if(cursor < 5) {
                    playerName = (new StringBuffer()).append(playerName).append(Texts.alphabet[charIndex]).toString ();
                    cursor = (byte)(playerName.length() + 1);
                    charIndex = 0;
                }
                break;

            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
                // Keys 12 to 16 cycle within a group of three indices starting at (key - 12) * 3.
                // ++charIndex runs before the % 3, so from 0, key 12 gives 1, then 2, then 0.
                charIndex = (key - 12) * 3 + ++charIndex % 3;
                break;

            case 17: // '\021'
                // Key 17 cycles a group of four starting at 15. A negative remainder when arriving
                // from a lower index is clamped to 15: from 0, 15 + (-14 % 4) = 13 becomes 15,
                // then the cycle runs 16, 17, 18, 15.
                charIndex = (key - 12) * 3 + (++charIndex - (key - 12) * 3) % 4;
                if(charIndex < (key - 12) * 3) {
                    charIndex = (key - 12) * 3;
                }
                break;

            case 18: // '\022'
                // Key 18 cycles three indices from 19 (19, 20, 21), and key 19 four indices from
                // 22 (22 to 25), with the same clamp when arriving from a lower index.
                charIndex = (key - 12) * 3 + 1 + (++charIndex - ((key - 12) * 3 + 1)) % 3;
                if(charIndex < (key - 12) * 3 + 1) {
                    charIndex = (key - 12) * 3 + 1;
                }
                break;

            case 19: // '\023'
                charIndex = (key - 12) * 3 + 1 + (++charIndex - ((key - 12) * 3 + 1)) % 4;
                if(charIndex < (key - 12) * 3 + 1) {
                    charIndex = (key - 12) * 3 + 1;
                }
                break;

            case 10: // '\n'
                // Confirm also appends the letter still offered, stores the name in the slot
                // insertHighScore chose, writes record 2 and shows the table.
                playerName = (new StringBuffer()).append(playerName).append(Texts.alphabet[charIndex]).toString ();
                highScoreNames[newRecordIndex] = playerName;
                saveHighScores();
                nextMode = 7;
                break;
         }
    }

    /**
     * Only key 10 resumes. After an interrupted load, only nextMode is set, so the entry handler
     * for savedMode runs (enterGame for -5). Otherwise mode is set too, applyNextMode returns
     * early, and the suspended mode carries on with its state untouched.
     */
    private void handleResumeKey(int key) {
        if(key == 10) {
            if(interrupted) {
            	nextMode = savedMode;
            	interrupted = false;
            } else {
            	nextMode = mode = savedMode;
            }
            // Sound resumes only when it was paused by hideNotify (soundState 2) and the level is
            // positive. The pending sound is replayed when pendingSound[0] is not -1 and
            // pendingSound[1] is not 1.
            if(soundLevel > 0 && soundState == 2) {
                if(sound.pendingSound[0] != -1 && sound.pendingSound[1] != 1) {
                    sound.play(sound.pendingSound[0], sound.pendingSound[1]);
                }
                soundState = 1;
            }
        }
    }

    /**
     * Entry of mode 6: the world grid with cursor 1, the title backdrop loaded again if
     * finishLoading dropped it, and music stopped. inSubMenu is left unchanged, so tickSending can
     * open the stage grid of a newly opened world directly.
     */
    private void enterLevelPick() {
        cursor = 1;
        gameInProgress = false;
        panelHeight = 80;
        showIcon(1);
        showIcon(2);
        levelImages = new Image[8];
        for(int i=0; i<8; i++) {
            levelImages[i] = resourceLoader.load((new StringBuffer ()).append("level/level").append(i).toString ());
        }

        if(currentImage == null) {
            currentImage = resourceLoader.load("Title");
        }
        if(soundLevel > 0 ) sound.stop();
    }

    private void freeLevelImages() {
        levelImages = null;
    }

    /**
     * Draws a 5×2 grid where slot i is at column i % 5 and row i / 5, 23 pixels apart. The yellow
     * highlight follows cursor; for example, cursor 7 is drawn at (8 + 23, 54 + 23) = (31, 77).
     * Each world shows levelImages[status + 1].
     */
    private void drawLevelPick(Graphics g) {
        drawPanelBackground(g, palette[3]);
        g.drawImage(levelImages[0], 44, 32, 20);
        g.setColor(0);
        g.drawString("\u5173\u5361", 54, 29, 20);
        g.setColor(0xffff00);
        g.fillRect(8 + (cursor - 1) % 5 * 23, 54 + (cursor - 1) / 5 * 23, 18, 17);        
        for(int i=0; i<10; i++ ) {
            g.drawImage(levelImages[levelStatus[i] + 1], 10 + i % 5 * 23, 56 + i / 5 * 23, 20);
        }
        g.setColor(0);
        g.drawString(String.valueOf(cursor), 86, 31, 20);
    }

    /**
     * Draws the stage grid for game.world in 24 by 21 pixel cells. The cursor cell shows
     * levelImages[7] as a two-frame strip, shifted 23 pixels on alternate frame pairs. Cell images
     * come from levelLocked when the world's status is 2 and from levelBonus otherwise, and a
     * value of 1 adds levelImages[6]. Stages 1 to 9 get a leading 0 digit.
     */
    private void drawStageGrid(Graphics g) {
        drawPanelBackground(g, palette[3]);
        g.drawImage(levelImages[0], 44, 32, 20);
        g.setColor(0);
        g.drawString("\u5173\u5361", 54, 32, 20);
        g.drawString(String.valueOf(game.world), 84, 33, 20);
        
        g.setClip(5 + (cursor - 1) % 5 * 24, 50 + (cursor - 1) / 5 * 21, 23, 17);
        g.drawImage(levelImages[7], 5 + (cursor - 1) % 5 * 24 - (frameCounter >> 1 ) % 2 * 23, 
                            50 + (cursor - 1) / 5 * 21, 20);
        byte[] shown;
        if(levelStatus[game.world - 1] == 2) {
            shown = levelLocked;
        } else {
            shown = levelBonus;
        }
        for(int i=0; i<10; i++) {
            g.setClip(5 + i % 5 * 24, 50 + i / 5 * 21, 23, 17);
            g.drawImage(levelImages[4 + shown[i]], 5 + 4 + i % 5 * 24, 50 + 4 + i / 5 * 21, 20);
            if(shown[i] == 1) {
                g.drawImage(levelImages[6], 5 + 11 + i % 5 * 24, 50 + 11 + i / 5 * 21, 20);
            }
            if(i < 9) {
                game.drawNumber(g, numberImage, 5 + 12 + i % 5 * 24, 50 + 6 + i / 5 * 21, 0, 5, 5, 0);
            }
            game.drawNumber(g, numberImage, 5 + 17 + i % 5 * 24, 50 + 6 + i / 5 * 21, i + 1, 5, 5, 0);            
        }
    }

    /**
     * Keys 4 and 14 and keys 6 and 16 step through 1 to 10 with wrap; keys 2 and 12 and keys 8 and
     * 18 move 5 between the two rows without wrap. Key 3 leaves the stage grid for the world grid
     * with cursor 1, or leaves the world grid for the mode menu.
     */
    private void handleLevelKey(int key) {
        switch (key) {
        case 3: // '\003'
            if(inSubMenu) {
                inSubMenu = false;
                cursor = 1;
            } else {
                nextMode = 5;
            }
            break;
            
        case 4: // '\004'
        case 14: // '\016'
            if(cursor > 1) {
                cursor--;
            } else {
                cursor = 10;
            }
            break;

        case 5: // '\005'
        case 10: // '\n'
            if(inSubMenu) {
                game.stage = cursor;
                nextMode = 11;
            } else {
                // The world's status decides the result: 0 opens the send confirmation with the
                // world kept in pendingLevel, 1 does nothing, and 2 opens its stage grid.
                switch (levelStatus[cursor - 1]) {
	                case 0: // '\0'
	                    pendingLevel = cursor;
	                    nextMode = 53;
	                    return;
	
	                case 1: // '\001'
	                    break;
	
	                case 2: // '\002'
	                    game.setWorld(cursor);
	                    inSubMenu = true;
	                    cursor = 1;
	                    break;
                }
            }
            break;

        case 6: // '\006'
        case 16: // '\020'
            if(cursor < 10) {
                cursor++;
            } else {
                cursor = 1;
            }
            break;

        case 2: // '\002'
        case 12: // '\f'
            if(cursor > 5) {
                cursor -= 5;
            }
            break;

        case 8: // '\b'
        case 18: // '\022'
            if(cursor <= 5) {
                cursor += 5;
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * Draws text from a strip of 5-pixel glyphs that starts at 'a'. Each character advances 6
     * pixels (3 for a space) before it is drawn, and the strip is shifted left by (char - 'a') * 5
     * so that a 5×5 clip shows that glyph; 'c' shifts by 10. The clip is left set afterwards.
     */
    public void drawText(Graphics g, String text, int x, int y, int imageIdx) {
        int imageX = 0;
        for(int i=0; i<text.length(); i++) {
            if(text.charAt(i) == ' ') imageX += 3;
            else imageX += 6;
            g.setClip(x + imageX, y, 5, 5);
            g.drawImage(charImages[imageIdx], x - (text.charAt(i) - 97) * 5 + imageX, y, 20);
        }
    }
    
    /**
     * The outline starts one pixel above the fill and is one pixel taller.
     */
    public void drawBox(Graphics g, int x, int y, int w, int h, int color, int lineColor) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(lineColor);
        g.drawRect(x, y - 1, w, h + 1);
    }
    
    /**
     * Record 3 holds two ints: the given value, then game.score. loadScore reads the first one
     * back into game.world.
     */
    public void saveScore(int stage) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bs);
        try {
            ds.writeInt(stage);
            ds.writeInt(game.score);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = bs.toByteArray();
        recordStore.save("tangram", 3, data);
    }
    
    /**
     * Returns true whenever record 3 exists, even if reading it stops part-way.
     */
    public boolean loadScore() {
        byte [] data = recordStore.load("tangram", 3);
        if(data != null) {
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream (data));
            try {
                game.world = ds.readInt();
                game.score = ds.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
    
    /**
     * Record 2 holds five entries, each a UTF name followed by an int score, in rank order. An
     * IOException is ignored and whatever was written is saved.
     */
    public void saveHighScores() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bs);
        try {
            for(int i=0; i<5; i++) {
                ds.writeUTF(highScoreNames[i]);
                ds.writeInt(highScores[i]);
            }
        } catch (IOException e) {        }
        byte data [] = bs.toByteArray();
        recordStore.save("tangram", 2, data);
    }
    
    /**
     * Reads the same layout back; if the record is short, the entries not reached keep their
     * current values.
     */
    public void loadHighScores() {
        byte [] data = recordStore.load("tangram", 2);
        if(data != null) {
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data));
            try {
                for(int i=0; i<5; i++) {
                    highScoreNames[i] = ds.readUTF();
                    highScores[i] = ds.readInt();
                }
            } catch (IOException e) {        }
        }
    }

    /**
     * Record 4 holds ten pairs of a status byte and a bonus byte, one pair per world.
     */
    public void saveLevels() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bos);
        try {
            for(int i=0; i<10; i++) {
                ds.writeByte(levelStatus[i]);
                ds.writeByte(levelBonus[i]);
            }
        } catch (IOException e){
		}
        byte data [] = bos.toByteArray();
        recordStore.save("tangram", 4, data);
    }

    public void loadLevels() {
        byte [] data = recordStore.load("tangram", 4);
        if(data != null) {
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data));
            try {
                for(int i=0; i<10; i++) {
                    levelStatus[i] = ds.readByte();
                    levelBonus[i] = ds.readByte();
                }
            } catch (IOException e) { }
        }
    }

    /**
     * Finds the first rank that the score strictly beats; pos is that rank plus 1, so 0 means no
     * place. For example, with 5000, 4000, 3000, 2000, 1000 and a score of 3500, rank 2 is beaten
     * and pos is 3. Entries 3 and 4 take the old 2 and 3, slot 2 gets 3500, and newRecordIndex
     * becomes 2. Slot 2 keeps the old name until name entry overwrites it.
     */
    public boolean insertHighScore() {
        int pos = 0;
        for(int i=0; i<5; i++) {
            if(game.score > highScores[i]) {
                pos = i + 1;
                break;
            }
        }
        if(pos != 0) {
            // shift the beaten entry and all below it down by one
            for(int i=4; i>pos-1; i--) {
                highScoreNames[i] = highScoreNames[i-1];
                highScores[i] = highScores[i-1];
            }
            highScores[pos-1] = game.score;
            newRecordIndex = pos - 1;
            return true;
        }
        return false;
    }

    /**
     * Record 5 holds levelsCleared as one int.
     */
    public void saveClearedCount() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream ();
        DataOutputStream ds = new DataOutputStream(bos);
        try {
            ds.writeInt(levelsCleared);
            System.out.println((new StringBuffer()).append("saveInformation:").append(levelsCleared).toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte [] data = bos.toByteArray();
        recordStore.save("tangram", 5, data);
    }
    
    /**
     * Leaves levelsCleared at its current value when record 5 does not exist.
     */
    public void loadClearedCount() {
        byte [] data = recordStore.load("tangram", 5);
        if(data != null) {
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream (data));
            try {
                levelsCleared = ds.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Entry of mode 53: yes preselected, smsSent cleared, smsMessage given to the renderer, and an
     * 80-tick countdown prepared.
     */
    public void enterConfirmSend() {
        endYes = true;
        smsSent = false;
        textRenderer.setPosition(120, 100);
        textRenderer.setText(smsMessage);
        processingCounter = 80;
        processing = false;
    }
    
    /**
     * While processing, counts processingCounter down by one per tick, 80 ticks or about 5.6 s at
     * 70 ms. At zero, if smsSent is true, the pending world is opened: the cleared count is raised
     * and saved, its status is set to 2 and saved, and the pick mode reopens on its stage grid.
     * Otherwise the confirmation is shown again with a fresh countdown.
     */
    public int tickSending() {
        if(processing) {
            if(processingCounter > 0) {
                processingCounter--;
            } else if(processingCounter <= 0) {
                if(smsSent) {
                    levelsCleared++;		//将通关数加一
                    saveClearedCount();		//保存通关数到内存
                    nextMode = 6;			//切换到级别选择界面
                    game.setWorld(pendingLevel);
                    inSubMenu = true;
                    cursor = 1;
                    levelStatus[pendingLevel - 1] = 2;
                    saveLevels();			//保存解锁的级别到内存
                } else {
                    processing = false;
                    processingCounter = 80;
                }
            }
        }
        return -1;
    }

    public void onSendIdle() {
    }

    /**
     * Before confirming, it draws the text page and yes and no, with a box behind the chosen
     * answer. While processing, it draws a red bar 80 - processingCounter wide that grows from 0
     * to 80 inside its frame.
     */
    public void drawSending(Graphics g) {
        if(!processing) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0xb08d56);
            if(endYes) {
                g.fillRect(26, 104, 32, 20);
            } else {
                g.fillRect(69, 104, 32, 20);
            }
            g.setColor(0xf2ecc3);
            textRenderer.drawPage(g, 4, 2, 16777215, -1,
                                       selectedIndex, targetIndex, scrollProgress, scrollSteps, scrollDir, false, false);
            g.drawString("\u662f", 42, 110, 17);
            g.drawString("\u5426", 85, 110, 17);
        } else {
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0xff0000);
            g.drawString("\u5904\u7406\u4e2d,\u8bf7\u7a0d\u7b49.", 64, 98, 17);
            g.fillRect(24, 42, 80 - processingCounter, 10);
            g.setColor(0xffffff);
            g.drawRect(23, 41, 82, 12);
        }
    }

    /**
     * Keys are ignored while processing. Keys 4, 6, 14 and 16 toggle the answer. Key 10 on yes
     * starts processing and calls SmsSender.sendSms with smsCode; on no it returns to the main
     * menu.
     */
    public void handleSendKey(int key) {
        switch (key) {
            case 4: // '\004'
            case 6: // '\006'
            case 14: // '\016'
            case 16: // '\020'
                if(!processing) {
                    if(endYes) {
                        endYes = false;
                    } else {
                        endYes = true;
                    }
                }
                break;

            case 10: // '\n'
                if(!processing) {
                    if(endYes) {
                        processing = true;
                        SmsSender.sendSms(smsCode, "00000000");
                    } else {
                        nextMode = -4;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void handleIdleKey(int key) {
    }
}
