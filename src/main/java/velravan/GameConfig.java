/*
 * Holds game-wide settings as public static fields that any class can read or reassign, with
 * defaults set once when the class loads. Other classes read them directly: PngImage compares
 * pixels against whiteColor and clips to screenWidth, and TiledMap uses screenHeight. A change
 * made at run time is therefore seen by every later reader.
 */
package velravan;

public final class GameConfig {
    public static int screenWidth = 240;
    public static int halfScreenWidth;
    public static int screenHeight;
    public static String mapName;
    public static boolean isLoading;
    public static boolean isGameOver;
    public static boolean isMusicOn;
    public static int playerScore;
    public static int enemyScore;
    public static int maxLives;
    public static int whiteColor;
    public static byte stateNone;
    public static byte stateSelect;
    public static byte stateMove;
    public static byte stateAttack;
    public static int sideOne;
    public static int equipmentType;
    public static int sideThree;
    public static int phaseStart;
    public static int phaseMain;
    public static int phaseEnd;
    public static int phaseReset;
    public static int gridSize;
    public static boolean isAudioOn;
    public static boolean isDebug;
    public static int soundChannels;
    public static boolean isHintShown;
    public static boolean isFullScreen;
    public static boolean isSaved;
    public static boolean isPlaying;
    public static boolean isTraining;
    /**
     * Only the array reference is final, so its rows can still be written; each of its eight rows
     * holds eight entries.
     */
    public static final int[][] combinedTransforms;

    static {
        // Computed once at class load, after the field initializer has set screenWidth, so 240
        // gives 120; later changes to screenWidth do not update it.
        halfScreenWidth = screenWidth / 2;
        screenHeight = 160;
        mapName = "lunhui";
        isLoading = false;
        isGameOver = false;
        isMusicOn = true;
        playerScore = 0;
        enemyScore = 0;
        maxLives = 3;
        whiteColor = 16777215;
        stateNone = 0;
        stateSelect = 1;
        stateMove = 2;
        stateAttack = 3;
        sideOne = 1;
        equipmentType = 2;
        sideThree = 3;
        phaseStart = 0;
        phaseMain = 1;
        phaseEnd = 2;
        phaseReset = 3;
        gridSize = 8;
        isAudioOn = true;
        isDebug = false;
        soundChannels = 1;
        isHintShown = false;
        isFullScreen = false;
        isSaved = false;
        isPlaying = false;
        isTraining = false;
        combinedTransforms = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
    }

    public GameConfig() {
    }
}
