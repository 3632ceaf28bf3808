/**
 * Constants used throughout the game: identifiers, resource paths and
 * other static configuration.
 */
public final class GameConstants {
	/** State identifiers */
	public static final byte stateCancel = -2;
	/**
	 * Cancel, back, exit, fail, return and finish are negative. stateNone is -1, and every screen
	 * state from stateIdle up is zero or positive, so a sign test separates outcome codes from
	 * screens. No state uses the value 1.
	 */
	public static final byte stateBack = -3;
	public static final byte stateExit = -4;
	public static final byte stateFail = -5;
	public static final byte stateReturn = -6;
	public static final byte stateFinish = -7;
	public static final byte stateNone = -1;
	public static final byte stateIdle = 0;
	public static final byte stateLoad = 2;
	public static final byte stateGame = 3;
	public static final byte statePause = 4;
	public static final byte stateOver = 5;
	public static final byte stateWin = 6;
	public static final byte stateSelect = 7;
	public static final byte stateMenu = 8;
	public static final byte stateRank = 9;
	public static final byte stateOption = 10;
	public static final byte stateHelp = 11;

	/** Board and piece layout constants */
	public static final byte cellSize = 40;
	/**
	 * The layout values from cellSize through shapeD run consecutively from 40 to 49, so each one
	 * is distinct and can be matched in a switch without colliding with another.
	 */
	public static final byte gridOffset = 41;
	public static final byte boardWidth = 42;
	public static final byte boardHeight = 43;
	public static final byte pieceCount = 44;
	public static final byte pieceTypeLimit = 45;
	public static final byte shapeA = 46;
	public static final byte shapeB = 47;
	public static final byte shapeC = 48;
	public static final byte shapeD = 49;

	/** Smaller cell information */
	public static final byte cellWidthSmall = 52;
	/**
	 * Both small-cell dimensions hold the same value, 52.
	 */
	public static final byte cellHeightSmall = 52;
	public static final byte cellBorder = 53;

	/** Directions for moving a piece */
	public static final byte dirLeft = 2;
	/**
	 * The four directions use 2, 4, 6 and 8, the same digits that Texts.gameIntro gives as the
	 * keys for moving the selected piece.
	 */
	public static final byte dirRight = 4;
	public static final byte dirUp = 6;
	public static final byte dirDown = 8;

	/** Key constants used for input handling */
	public static final byte rotateLeftKey = 10;
	public static final byte rotateRightKey = 3;
	/**
	 * dropKey shares the value 5 with keyNum5 below, so a comparison against either constant
	 * matches the same input code.
	 */
	public static final byte dropKey = 5;
	public static final byte keyStar = 11;
	public static final byte keyHash = 12;
	public static final byte keyLeftSoft = 13;
	public static final byte keyRightSoft = 14;
	public static final byte keyUp = 15;
	public static final byte keyDown = 16;
	public static final byte keyLeft = 17;
	public static final byte keyRight = 18;
	public static final byte keyNum1 = 19;
	public static final byte keyNum2 = 20;
	public static final byte keyNum3 = 21;

	/** Virtual key mappings */
	public static final byte keyNum5 = 5;
	public static final byte keyNum4 = 1;
	public static final byte keyNum6 = 2;

	/** Game mode identifiers */
	public static final int modeOne = 1;
	/**
	 * modeOne to modeThree use 1 to 3, the same values as modeLevel, modeCreative and
	 * modeChallenge below. modeNone, at 0, lies outside both sets.
	 */
	public static final int modeTwo = 2;
	public static final int modeThree = 3;
	public static final int modeNone = 0;

	/** Generic constants for cell states or types */
	public static final byte typeZero = 0;
	public static final byte typeOne = 1;
	public static final byte typeTwo = 2;

	/** Resource file paths and names */
	public static final String preparePath = "prepare";
	/**
	 * Paths are relative names with no file extension. tangramPath is the only one ending in a
	 * slash, so concatenating it with tangramName gives tangram/tangram.
	 */
	public static final String soundPreparePath = "soundprepare";
	public static final String titleScreen = "Title";
	public static final String endScreen = "end";
	public static final String menuResource = "menu/menu";
	public static final String levelResource = "level/level";
	public static final String gameBgResource = "gameBG/back";
	public static final String nameBgResource = "nameBG";
	public static final String dialogResource = "dialog/dialog";
	public static final String loadingResource = "loading";
	public static final String tangramPath = "tangram/";
	public static final String fuhaoResource = "fuhao/fuhao";
	public static final String gameUiResource = "gameUI/ui";
	public static final String soundResource = "sound/sound";
	/**
	 * loadingBackground holds the same string, loading, as loadingResource.
	 */
	public static final String loadingBackground = "loading";
	public static final String scoreResource = "score/score";
	public static final String numberResource = "number";
	public static final String characterResource = "charactor";
	public static final String effectResource = "effect";

	/**
	 * Five ids, 1 to 5 in ascending order.
	 */
	public static final short[] effectIds = {1, 2, 3, 4, 5};

	/** Empty string array placeholder */
	public static final String[] emptyStrings = {""};

	public static final int maxLevels = 5;

	public static final byte spriteSize = 70;

	/** Name of the tangram resource file */
	public static final String tangramName = "tangram";

	/** Game mode constants */
	public static final int modeLevel = 1;
	/**
	 * Mode numbers 1 to 4 follow the order of Texts.gameModes, so a mode's label sits at index
	 * mode minus 1; for example modeChallenge 3 gives index 2, the challenge-mode label.
	 * Texts.modeDescriptions lists the modes in a different order and cannot be indexed the same
	 * way.
	 */
	public static final int modeCreative = 2;
	public static final int modeChallenge = 3;
	public static final int modeRandom = 4;

	/**
	 * twoValueAlt repeats twoValue, and fiveValueAlt repeats fiveValue as a byte, so either
	 * constant of a pair compares equal to the other.
	 */
	public static final int fiveValue = 5;
	public static final int thirtySixValue = 36;

	public static final int twoValue = 2;
	public static final int maxPieceValue = 110;
	public static final int twoValueAlt = 2;
	public static final byte fiveValueAlt = 5;

	/** Shorts and byte constants used in logic */
	public static final short shortZero = 0;
	public static final short shortOne = 1;
	public static final short shortTwo = 2;

	/**
	 * The byte constants 0 to 2 repeat typeZero to typeTwo, and byteThree and byteFour extend the
	 * same run.
	 */
	public static final byte byteZero = 0;
	public static final byte byteOne = 1;
	public static final byte byteTwo = 2;
	public static final byte byteThree = 3;
	public static final byte byteFour = 4;

	public static final int threeValue = 3;
	public static final int twentyThreeValue = 23;
	public static final int twentyFourValue = 24;
	public static final int sixtyValue = 60;
	public static final int fourteenValue = 14;

	/**
	 * Ten values that fall from 420 to 45. A zero-based index from 0 to 9 selects a smaller value
	 * at each step, and an index of 10 or more is out of range.
	 */
	public static final int[] speedTable = {420, 360, 300, 240, 180, 135, 105, 75, 60, 45};
}
