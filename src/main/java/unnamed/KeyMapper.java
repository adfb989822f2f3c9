package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Translates the key codes of a {@link Canvas} into application key codes.
 */
public final class KeyMapper implements IntMapper {

    /**
     * Left key
     */
    private static int keyLeft;

    /**
     * Right key
     */
    private static int keyRight;

    /**
     * Fire key
     */
    private static int keyFire;

    /**
     * Clear key
     */
    private static int keyClear;

    /**
     * True if the last key mapped to the left game action was the fire key
     */
    public static boolean firePressed;

    /**
     * Holds the canvas that generates the key events
     */
    private Canvas canvas;

    /**
     * Protected constructor to prevent calls to this.
     */
    protected KeyMapper() {
    }

    /**
     * Generic assertion method.
     *
     * @param value true if condition's been met
     * @param name  an error message
     */
    public static void require(boolean value, String name) {
        // Throws a RuntimeException carrying name as its message when value is false.
        if (!value)
            throw new RuntimeException(name);
    }

    /**
     * Default constructor.
     */
    public KeyMapper(Canvas canvas, int left, int right, int fire, int clear) {
        this.canvas = canvas;
        // The key fields are static, so every KeyMapper uses the codes passed to the most recently
        // constructed one.
        this.keyLeft = left;
        this.keyRight = right;
        this.keyFire = fire;
        this.keyClear = clear;
    }

    public int map(int keyCode) {
        // Lookup table to translate key codes to actions
        int type = -1;

        // Keypad characters win over game actions: '0' to '9' map to 6 to 15 in order, '*' to 16
        // and '#' to 17.
        switch (keyCode) {
        case '#':
            type = 17;
            break;
        case '*':
            type = 16;
            break;
        case '0':
            type = 6;
            break;
        case '1':
            type = 7;
            break;
        case '2':
            type = 8;
            break;
        case '3':
            type = 9;
            break;
        case '4':
            type = 10;
            break;
        case '5':
            type = 11;
            break;
        case '6':
            type = 12;
            break;
        case '7':
            type = 13;
            break;
        case '8':
            type = 14;
            break;
        case '9':
            type = 15;
            break;
        }

        if (type == -1) {
            // Find out how it's mapped onto the platform action codes
            switch (canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                type = 1;
                break;
            case Canvas.LEFT:
                // Updated only when a key maps to LEFT; other keys leave the previous value.
                firePressed = keyCode == keyFire;
                type = 3;
                break;
            case Canvas.RIGHT:
                type = 4;
                break;
            case Canvas.DOWN:
                type = 2;
                break;
            case Canvas.FIRE:
                type = 5;
                break;
            default:
                type = -1;
                break;
            }
        }

        // Process custom keys
        if (type == -1) {
            // Custom keys are checked only when the code has no game action, so a custom key the
            // canvas maps to an action never yields 18, 19 or 20. Fire, clear and code 8 all give
            // 20.
            if (keyCode == keyLeft) {
                type = 18;
            } else if (keyCode == keyRight) {
                type = 19;
            } else if (keyCode == keyFire || keyCode == keyClear
                    || keyCode == 8) {
                type = 20;
            }
        }

        // Pass printable characters through unchanged
        if (type == -1 && (keyCode >= 0x20 && keyCode <= 0x7E)) {
            // Printable ASCII 32 to 126 is returned as is, e.g. 'a' gives 97; these never overlap
            // the action codes 1 to 20. Anything else returns -1.
            type = keyCode;
        }
        return type;
    }
}
