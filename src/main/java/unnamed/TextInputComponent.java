/*
 * A text field for a key-driven UI. handleCommand maps key codes through one of two Hashtables,
 * which initKeyMaps builds once. It uses them to insert, cycle or delete characters in the char
 * buffer at cursor. paint draws the prompt, then the text (stars when masked, the hint when empty)
 * and a blinking caret, scrolling left so the caret stays inside the width. With useNativeEditor
 * set, keys open a NativeTextBoxScreen instead; the component registers as an action provider, and
 * invokeAction takes the OK or cancel result back through setText and on to callbackName. The
 * methods here keep cursor within 0..length, and only the first length chars of buffer count as
 * text.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class TextInputComponent extends Component implements ActionHandler {

    /**
     * Capacity of the buffer allocated by the constructor and by paint, and the starting value of
     * maxLength.
     */
    public static final int MAX_SIZE = 250;

    /**
     * handleCommand inserts only while length < maxLength; the value is also passed to the native
     * text box.
     */
    public int maxLength = MAX_SIZE;
    /**
     * Action run with the new text after the native editor's OK command; when null the text is
     * stored and nothing is invoked.
     */
    public String callbackName;
    final boolean editable;
    /**
     * When true, keyCode 4 pressed with the caret already at the end calls UiEvents.closeAll
     * instead of doing nothing.
     */
    public boolean wrapAround;
    /**
     * When true, keyCode 5 and every mapped character key open the native editor instead of
     * changing the buffer, and hasAnyChildFocus returns false.
     */
    public boolean useNativeEditor;
    /**
     * Title of the native text box; null falls back to "Enter Text:".
     */
    public String dialogTitle;
    public boolean focusable = true;

    /**
     * Insertion index into buffer; paint measures the chars before it to place the caret and to
     * scroll.
     */
    public int cursor;
    /**
     * setText may replace this with a longer array, so the capacity is not fixed at MAX_SIZE.
     */
    char[] buffer;
    public int length;

    /**
     * Shown only while length is 0; setHint turns null into "", so paint can call length() on it.
     */
    private String hintText;

    /**
     * Despite its name this fills the box in paint's inactive branch; background is the colour the
     * text and caret are drawn in.
     */
    public int textColor;
    final private int background;

    /**
     * Selects numericKeyMap over keyMap when looking up a key.
     */
    private final boolean numericMode;
    /**
     * Draws stars instead of characters and makes the native box a password box.
     */
    private final boolean masked;

    /**
     * Reset to 0 by each key handled past the inner switch; paint raises it every active frame
     * while masked. The char before the cursor stays visible while it is at most 3: after a press,
     * frames 1 to 3 show it and frame 4 shows '*'.
     */
    private int maskCounter;

    /**
     * Position in the current key's letter array; 0 for a fresh character, advanced modulo the
     * array length on each repeated press.
     */
    private int cycleIndex;

    public boolean showCursor;
    /**
     * Frame counter for the caret blink: with the test on bit value 4, ticks 4 to 7 show the caret
     * and 0 to 3 hide it, a period of 8 frames.
     */
    private int tickCount;

    /**
     * Maps an Integer key code to the char[] it can type. A missing key is ignored. An empty array
     * stands for the key's own character.
     */
    private Hashtable keyMap;
    private Hashtable numericKeyMap;
    String text;
    /**
     * Set to "" in the constructor; paint draws it at x 3 and starts the text 3 pixels past its
     * width.
     */
    private String promptText;
    TextMeasurer measurer;

    /**
     * The maxLength argument goes only to WrappedTextItem; the maxLength field keeps MAX_SIZE
     * until a caller sets it, and the buffer is MAX_SIZE long either way.
     */
    public TextInputComponent (boolean numericMode, boolean masked, int maxLength) {
        this.promptText = "";
        this.hintText = "";
        this.showCursor = true;
        this.editable = true;
        // This font does all the measuring and drawing in paint.
        this.measurer = App.getInstance().getStyles().getFontById(42);
        // paint later reads this WrappedTextItem's lines to draw text over several rows.
        setPosition(new WrappedTextItem(this, maxLength, editable));
        this.buffer = new char[MAX_SIZE];
        this.cursor = 0;
        this.length = 0;
        this.numericMode = numericMode;
        this.masked = masked;

        resources.getIntById(51);
        background = resources.getIntById(50);

        textColor = resources.getIntById(49);

        // Must come before any handleCommand call, which dereferences both maps without checking
        // for null.
        initKeyMaps();
        setVisible(true);
    }

    /**
     * Null becomes "", so paint never needs a null check on the hint.
     */
    public final void setHint (String hint) {
        this.hintText = hint == null ? "" : hint;
    }

    /**
     * Two branches chosen by repaintRequested. When it is set, the box is filled with colour 52
     * and the text drawn on one row with scrolling, a briefly readable last char when masked, and
     * a blinking caret. Otherwise the box is filled with textColor and the text drawn static,
     * possibly as wrapped lines.
     */
    public final void paint (GraphicsContext g, int pw, int ph) {
        // Recreates the buffer if it was cleared, so the later charsWidth and drawChars calls
        // always have an array.
        if (buffer == null)
            buffer = new char[MAX_SIZE];

        int x = 0, y = 0, w = pw, h = ph;

        if (repaintRequested) {
            int startX = measurer.stringWidth(promptText);
            g.setColor(resources.getIntById(52));
            g.fillRoundRect(x, y, w, h, 8, 8);
            g.setColor(background);

            // Text in this branch is drawn at y = ph, the bottom of the box.
            int my = ph;
            startX += 3;
            g.setFont(measurer);

            char[] masked = null;

            g.drawString(promptText, 3, my, Graphics.LEFT);
            if (length > 0) {
                if (this.masked) {
                    maskCounter++;
                    masked = new char[length];
                    for (int i = 0; i < masked.length; i++) {
                        masked[i] = '*';
                    }

                    // the last typed character stays readable for a few frames
                    int last = cursor > 0 ? cursor - 1 : 0;
                    masked[last] = maskCounter > 3 ? '*' : buffer[last];
                }

                // Pixel x of the caret: the start offset plus the width of the first cursor chars,
                // masked or plain.
                int cx = startX + measurer.charsWidth(this.masked ? masked : buffer, cursor);

                // Scrolls so the caret stays 4 pixels inside the right edge. Example: w 100,
                // startX 3 and the chars before the caret 120 wide give cx 123 > 96, so startX
                // becomes 3 - 27 = -24 and the caret lands at 96.
                if (cx > w - 4) {
                    startX -= cx - (w - 4);
                }

                // Draws all length chars from the possibly negative startX, so text before the
                // caret can start left of the box.
                g.drawChars(this.masked ? masked : buffer, length, startX, my);
            } else if (hintText.length() != 0) {
                g.drawString(hintText, startX, my, Graphics.LEFT);
            }

            tickCount++;
            if (showCursor && (tickCount & 4) != 0) {
                int cx = startX;
                // True unless the field is masked and empty; in that case no masked array exists
                // and the caret stays at startX.
                if (!this.masked || (this.masked && masked != null)) {
                    cx = startX + measurer.charsWidth(this.masked ? masked : buffer, cursor);
                }
                g.drawLine(cx, 0, cx, h);
            }
            return;
        }

        // Inactive branch: no caret, no scrolling and no frame counters.
        int startX = measurer.stringWidth(promptText);
        g.setColor(textColor);

        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(background);

        startX += 3;
        TextMetrics.getAscent(measurer);

        int my = ph;
        g.setFont(measurer);

        g.drawString(promptText, 3, my, Graphics.LEFT);

        // An empty field shows only the hint, which may itself be "".
        if (length == 0) {
            g.drawString(hintText, startX, my, Graphics.LEFT);
            return;
        }

        // A masked field always draws one row of stars here; the ternary below always takes the
        // stars.
        if (masked) {
            char[] stars = new char[length];
            for (int i = 0; i < stars.length; i++) {
                stars[i] = '*';
            }
            g.drawChars(masked ? stars : buffer, length, startX, my);
        } else {
            String[] lines;
            // The constructor installs a WrappedTextItem, so its lines are normally used;
            // otherwise the whole buffer counts as one line.
            if (getPosition() instanceof WrappedTextItem) {
                lines = (((WrappedTextItem)getPosition()).lines);
            } else {
                lines = new String[] {new String(buffer, 0, length)};
            }
            // A single line is drawn from the buffer at the bottom edge, as in the active branch;
            // several lines are drawn from y 2 downward, one font height apart.
            if (lines.length == 1) {
                g.drawChars(buffer, length, startX, my);
                return;
            }
            int line = 0;
            int yy = 2;
            while (line < lines.length) {
                g.drawString(lines[line++], startX, yy, 0);
                yy += measurer.font.getHeight();
            }
        }
    }

    /**
     * Only action 4 is handled. A payload that is the Boolean.TRUE instance itself (compared by
     * identity) sets key to 1, which cycles the last character. Any other payload sets 0, which
     * inserts a new one.
     */
    public final void handleCommand (int action, int keyCode, Object payload) {
        switch (action) {
            case 4:
                int key = (payload == Boolean.TRUE) ? 1 : 0;
                // With this flag set, keyCode 3 deletes the char before the caret instead of
                // moving left.
                boolean firePressed = KeyMapper.firePressed;
                switch (keyCode) {
                    // Codes 1, 2 and 5 return before the maskCounter reset and goBack at the end;
                    // every other code reaches them.
                    case 1:
                        UiEvents.goBack();
                        return;
                    case 2:
                        UiEvents.closeAll();
                        return;
                    // Moves the caret left; at position 0 it leaves the screen through
                    // UiEvents.goBack instead.
                    case 3:
                        if (firePressed) {
                            deleteCharBefore();
                        } else if (cursor > 0) {
                            --cursor;
                        } else {
                            UiEvents.goBack();
                        }
                        break;
                    // Moves the caret right until it reaches length.
                    case 4:
                        if (cursor < length) {
                            cursor++;
                        } else if (wrapAround) {
                            UiEvents.closeAll();
                        }
                        break;
                    case 5:
                        if (useNativeEditor) {
                            openNativeEditor();
                        }
                        return;
                    case 20:
                        deleteCharBefore();
                        break;
                    default:
                        // Looks up the key's letters in the map chosen by numericMode.
                        char[] letters = ((this.numericMode) ? (char[])numericKeyMap.get(new Integer(keyCode))
                            : (char[])keyMap.get(new Integer(keyCode)));
                        // An unmapped key changes nothing in the buffer, but still resets
                        // maskCounter and calls goBack below.
                        if (letters == null) {
                            break;
                        }
                        // A printable key with no letters of its own (a QWERTY letter, the space) types itself.
                        if (letters.length == 0 && keyCode >= 32) {
                            letters = new char[] {(char) keyCode};
                        }
                        // The native editor opens before the buffer changes, so the pressed key
                        // itself is not typed.
                        if (useNativeEditor) {
                            openNativeEditor();
                            break;
                        }

                        // A one-letter key never cycles. Pressing a numeric-map key for '5' twice
                        // gives "55", not a single '5'.
                        if (letters.length == 1) {
                            key = 0;
                        }

                        // A full field ignores the press without any feedback.
                        if (length < maxLength) {
                            // a repeated press cycles the character just before the cursor
                            int adj = this.cursor;
                            if (key == 0) {
                                this.cycleIndex = 0;
                                this.cursor++;
                            }
                            if (key != 0) {
                                // Wraps around: a key with four letters returns to its first after
                                // the fourth repeat.
                                this.cycleIndex = (this.cycleIndex + 1) % letters.length;
                                // adj was taken before any cursor change, so the char just before
                                // the caret is replaced, or index 0 when the caret is at 0.
                                adj = adj != 0 ? adj - 1 : adj;
                            }
                            if (key == 0) {
                                System.arraycopy(buffer, adj, buffer, adj + 1, length - adj);
                                length++;
                            }
                            buffer[adj] = letters[this.cycleIndex];
                        }
                        break;
                }

                // Restarts the masking countdown so the char just typed shows for the next few
                // frames.
                maskCounter = 0;

                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * Registers this component before posting the box, so the box's OK and cancel commands reach
     * invokeAction. The box starts with the current text, the maxLength limit and masked as its
     * password flag.
     */
    private void openNativeEditor () {
        App.getInstance().actions.addProvider(this);
        String title = dialogTitle == null ? "Enter Text:" : dialogTitle;
        NativeTextBoxScreen box = new NativeTextBoxScreen("text_input_component_native_text_menu", title, TextInputComponent.this
            .getText(), TextInputComponent.this.maxLength);
        box.password = TextInputComponent.this.masked;
        UiEvents.postBanner(box);
    }

    /**
     * Removes the char at cursor - 1 by shifting the tail one place left. Example: "abc" with
     * cursor 2 gives cursor 1, length 2 and "ac". Does nothing at position 0.
     */
    private void deleteCharBefore () {
        if (cursor > 0) {
            this.cursor--;
            this.length--;
            System.arraycopy(buffer, cursor + 1, buffer, cursor, (length - cursor));
        }
    }

    /**
     * Returns a new String of the first length chars; any stale chars beyond length are ignored.
     */
    public final String getText () {
        return new String(this.buffer, 0, this.length);
    }

    /**
     * Null is stored as "". The caret ends after the last char.
     */
    public final void setText (String text) {
        text = text == null ? "" : text;
        this.text = text;

        char[] chars = text.toCharArray();
        // A string longer than the current buffer replaces it outright; otherwise the chars are
        // copied into the front of the existing array.
        if (this.buffer.length < chars.length) {
            this.buffer = chars;
        } else {
            System.arraycopy(chars, 0, this.buffer, 0, chars.length);
        }
        this.length = chars.length;
        this.cursor = length;
    }

    /**
     * True only without the native editor, and only while masked or repaintRequested.
     */
    public final boolean hasAnyChildFocus () {
        return (!(useNativeEditor) && (masked || repaintRequested));
    }

    /**
     * Sends event (5, 9) only when the flag actually changes, and before the superclass records
     * the new value.
     */
    public final void setRepaintRequested (boolean flag) {
        if (repaintRequested != flag) {
            sendEvent(5, 9, null);
        }
        super.setRepaintRequested(flag);
    }

    /**
     * True only while focusable and visible.
     */
    public final boolean hasFocusedChild () {
        if (focusable && isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Receives the native box's commands. OK unregisters this provider, stores the string from
     * parameters[0], which must be a String, and passes the same string to callbackName. Cancel
     * only unregisters. Any other command throws IllegalArgumentException.
     */
    public final Object invokeAction (String command, Object[] parameters) {
        if (command.equals("TextInputComponentNativeTextOk")) {
            final String str = (String)parameters[0];
            App.getInstance().actions.removeProvider(this);
            setText(str);
            if (callbackName != null) {
                App.getInstance().actions.invokeAction(callbackName, new Object[] {str});
            }
            return null;
        } else if (command.equals("TextInputComponentNativeTextCancel")) {
            App.getInstance().actions.removeProvider(this);
            return null;
        }
        throw new IllegalArgumentException(getClass().getName()
            + ".runObjMethod: no method of name " + command + " exists");
    }

    /**
     * Runs once, guarded by keyMap being null. The layout comes from the JAD properties "isPearl"
     * and "isCurve", with isPearl checked first. keyMap lists the keys that type in text mode;
     * numericKeyMap gives one digit per key in numeric mode.
     */
    private void initKeyMaps () {
        if (keyMap == null) {
            keyMap = new Hashtable();
            numericKeyMap = new Hashtable();
            String platform = App.getInstance().getPlatform().getJadProperty("isPearl");
            // Only the exact value "true" counts; a missing property means false.
            boolean ispearl = platform != null && platform.equals("true") ? true : false;

            platform = App.getInstance().getPlatform().getJadProperty("isCurve");
            boolean iscurve = platform != null && platform.equals("true") ? true : false;
            if (ispearl) {
                // In this layout keyMap holds only the letters listed here, upper and lower case;
                // each empty array types the letter itself.
                keyMap.put(new Integer(Q), new char[] {});
                keyMap.put(new Integer(E), new char[] {});
                keyMap.put(new Integer(T), new char[] {});
                keyMap.put(new Integer(U), new char[] {});
                keyMap.put(new Integer(O), new char[] {});
                keyMap.put(new Integer(A), new char[] {});
                keyMap.put(new Integer(D), new char[] {});
                keyMap.put(new Integer(G), new char[] {});
                keyMap.put(new Integer(J), new char[] {});
                keyMap.put(new Integer(L), new char[] {});
                keyMap.put(new Integer(Z), new char[] {});
                keyMap.put(new Integer(C), new char[] {});
                keyMap.put(new Integer(B), new char[] {});
                keyMap.put(new Integer(M), new char[] {});

                keyMap.put(new Integer(q_lower), new char[] {});
                keyMap.put(new Integer(e_lower), new char[] {});
                keyMap.put(new Integer(t_lower), new char[] {});
                keyMap.put(new Integer(u_lower), new char[] {});
                keyMap.put(new Integer(o_lower), new char[] {});
                keyMap.put(new Integer(a_lower), new char[] {});
                keyMap.put(new Integer(d_lower), new char[] {});
                keyMap.put(new Integer(g_lower), new char[] {});
                keyMap.put(new Integer(j_lower), new char[] {});
                keyMap.put(new Integer(l_lower), new char[] {});
                keyMap.put(new Integer(z_lower), new char[] {});
                keyMap.put(new Integer(c_lower), new char[] {});
                keyMap.put(new Integer(b_lower), new char[] {});
                keyMap.put(new Integer(m_lower), new char[] {});

                // Puts key codes 6 to 15 in keyMap with empty arrays instead of the letter lists
                // of the last branch.
                initDigitKeys();

                keyMap.put(new Integer(SPACE), new char[] {});
                keyMap.put(new Integer(AT), new char[] {});
                keyMap.put(new Integer(BANG), new char[] {});
                keyMap.put(new Integer(QUESM), new char[] {});
                keyMap.put(new Integer(STAR), new char[] {});
                keyMap.put(new Integer(HASH), new char[] {});
                keyMap.put(new Integer(DOT), new char[] {});
                keyMap.put(new Integer(COMMA), new char[] {});

                initNumberKeys();


                // Numeric mode on this layout: these nine letters give 1 to 9, three per row as
                // listed, and SPACE gives 0. Lower case repeats the mapping.
                numericKeyMap.put(new Integer(E), new char[] {'1'});
                numericKeyMap.put(new Integer(T), new char[] {'2'});
                numericKeyMap.put(new Integer(U), new char[] {'3'});
                numericKeyMap.put(new Integer(D), new char[] {'4'});
                numericKeyMap.put(new Integer(G), new char[] {'5'});
                numericKeyMap.put(new Integer(J), new char[] {'6'});
                numericKeyMap.put(new Integer(C), new char[] {'7'});
                numericKeyMap.put(new Integer(B), new char[] {'8'});
                numericKeyMap.put(new Integer(M), new char[] {'9'});
                numericKeyMap.put(new Integer(SPACE), new char[] {'0'});

                numericKeyMap.put(new Integer(e_lower), new char[] {'1'});
                numericKeyMap.put(new Integer(t_lower), new char[] {'2'});
                numericKeyMap.put(new Integer(u_lower), new char[] {'3'});
                numericKeyMap.put(new Integer(d_lower), new char[] {'4'});
                numericKeyMap.put(new Integer(g_lower), new char[] {'5'});
                numericKeyMap.put(new Integer(j_lower), new char[] {'6'});
                numericKeyMap.put(new Integer(c_lower), new char[] {'7'});
                numericKeyMap.put(new Integer(b_lower), new char[] {'8'});
                numericKeyMap.put(new Integer(m_lower), new char[] {'9'});
            } else if (iscurve) {

                initDigitKeys();
                // Codes 16 and 17 are below 32, so their empty arrays do not type the key code as
                // a character.
                keyMap.put(new Integer(16), new char[] {});
                keyMap.put(new Integer(17), new char[] {});

                // Every upper and lower case letter types itself on this layout.
                initLetterKeys();

                keyMap.put(new Integer(SPACE), new char[] {});
                keyMap.put(new Integer(BRA_OPEN), new char[] {});
                keyMap.put(new Integer(BRA_CLOSE), new char[] {});
                keyMap.put(new Integer(UNDERSCORE), new char[] {});
                keyMap.put(new Integer(MINUS), new char[] {});
                keyMap.put(new Integer(PLUS), new char[] {});
                keyMap.put(new Integer(AT), new char[] {});
                keyMap.put(new Integer(SLASH), new char[] {});
                keyMap.put(new Integer(COLON), new char[] {});
                keyMap.put(new Integer(SEMI_COLON), new char[] {});
                keyMap.put(new Integer(APOST), new char[] {});
                keyMap.put(new Integer(QUOTE), new char[] {});
                keyMap.put(new Integer(QUESM), new char[] {});
                keyMap.put(new Integer(BANG), new char[] {});
                keyMap.put(new Integer(COMMA), new char[] {});
                keyMap.put(new Integer(DOT), new char[] {});
                keyMap.put(new Integer(DOLLAR), new char[] {});

                initNumberKeys();

                // Numeric mode here uses W E R, S D F and Z X C for 1 to 9, again in both cases;
                // this layout has no letter for 0.
                numericKeyMap.put(new Integer(W), new char[] {'1'});
                numericKeyMap.put(new Integer(E), new char[] {'2'});
                numericKeyMap.put(new Integer(R), new char[] {'3'});
                numericKeyMap.put(new Integer(S), new char[] {'4'});
                numericKeyMap.put(new Integer(D), new char[] {'5'});
                numericKeyMap.put(new Integer(F), new char[] {'6'});
                numericKeyMap.put(new Integer(Z), new char[] {'7'});
                numericKeyMap.put(new Integer(X), new char[] {'8'});
                numericKeyMap.put(new Integer(C), new char[] {'9'});

                numericKeyMap.put(new Integer(w_lower), new char[] {'1'});
                numericKeyMap.put(new Integer(e_lower), new char[] {'2'});
                numericKeyMap.put(new Integer(r_lower), new char[] {'3'});
                numericKeyMap.put(new Integer(s_lower), new char[] {'4'});
                numericKeyMap.put(new Integer(d_lower), new char[] {'5'});
                numericKeyMap.put(new Integer(f_lower), new char[] {'6'});
                numericKeyMap.put(new Integer(z_lower), new char[] {'7'});
                numericKeyMap.put(new Integer(x_lower), new char[] {'8'});
                numericKeyMap.put(new Integer(c_lower), new char[] {'9'});

            } else {

                // The phone keypad's letters (ITU E.161), each key's digit last.
                keyMap.put(new Integer(7), new char[] {'.', ',', '?', '!', '1'});
                // Repeated presses step through each array via cycleIndex; a first press inserts
                // the array's first char.
                keyMap.put(new Integer(8), new char[] {'a', 'b', 'c', '2'});
                keyMap.put(new Integer(9), new char[] {'d', 'e', 'f', '3'});
                keyMap.put(new Integer(10), new char[] {'g', 'h', 'i', '4'});
                keyMap.put(new Integer(11), new char[] {'j', 'k', 'l', '5'});
                keyMap.put(new Integer(12), new char[] {'m', 'n', 'o', '6'});
                keyMap.put(new Integer(13), new char[] {'p', 'q', 'r', 's', '7'});
                keyMap.put(new Integer(14), new char[] {'t', 'u', 'v', '8'});
                keyMap.put(new Integer(15), new char[] {'w', 'x', 'y', 'z', '9'});
                keyMap.put(new Integer(6), new char[] {' ', '0'});
                keyMap.put(new Integer(16), new char[] {});
                keyMap.put(new Integer(17), new char[] {});

                // The letter codes (65 and up) do not overlap codes 6 to 17, so this leaves the
                // letter lists above intact.
                initLetterKeys();

                keyMap.put(new Integer(SPACE), new char[] {});
                // Every layout ends with the same digit mapping for codes 6 to 15.
                initNumberKeys();
            }
        }
    }

    /**
     * Gives codes 6 to 15 empty arrays in keyMap. Because these codes are below 32, an empty array
     * here is not turned into the key's own character at the typing step.
     */
    private void initDigitKeys () {

        keyMap.put(new Integer(7), new char[] {});
        keyMap.put(new Integer(8), new char[] {});
        keyMap.put(new Integer(9), new char[] {});
        keyMap.put(new Integer(10), new char[] {});
        keyMap.put(new Integer(11), new char[] {});
        keyMap.put(new Integer(12), new char[] {});
        keyMap.put(new Integer(13), new char[] {});
        keyMap.put(new Integer(14), new char[] {});
        keyMap.put(new Integer(15), new char[] {});
        keyMap.put(new Integer(6), new char[] {});
    }

    /**
     * Numeric-mode digits for codes 6 to 15: 7 to 15 give '1' to '9' in order, and 6 gives '0'.
     */
    private void initNumberKeys () {
        numericKeyMap.put(new Integer(7), new char[] {'1'});
        numericKeyMap.put(new Integer(8), new char[] {'2'});
        numericKeyMap.put(new Integer(9), new char[] {'3'});
        numericKeyMap.put(new Integer(10), new char[] {'4'});
        numericKeyMap.put(new Integer(11), new char[] {'5'});
        numericKeyMap.put(new Integer(12), new char[] {'6'});
        numericKeyMap.put(new Integer(13), new char[] {'7'});
        numericKeyMap.put(new Integer(14), new char[] {'8'});
        numericKeyMap.put(new Integer(15), new char[] {'9'});
        numericKeyMap.put(new Integer(6), new char[] {'0'});
    }

    /**
     * Adds every ASCII letter, both cases, with an empty array, so each types its own character on
     * keyboard layouts.
     */
    private void initLetterKeys () {

        keyMap.put(new Integer(Q), new char[] {});
        keyMap.put(new Integer(W), new char[] {});
        keyMap.put(new Integer(E), new char[] {});
        keyMap.put(new Integer(R), new char[] {});
        keyMap.put(new Integer(T), new char[] {});
        keyMap.put(new Integer(Y), new char[] {});
        keyMap.put(new Integer(U), new char[] {});
        keyMap.put(new Integer(I), new char[] {});
        keyMap.put(new Integer(O), new char[] {});
        keyMap.put(new Integer(P), new char[] {});
        keyMap.put(new Integer(A), new char[] {});
        keyMap.put(new Integer(S), new char[] {});
        keyMap.put(new Integer(D), new char[] {});
        keyMap.put(new Integer(F), new char[] {});
        keyMap.put(new Integer(G), new char[] {});
        keyMap.put(new Integer(H), new char[] {});
        keyMap.put(new Integer(J), new char[] {});
        keyMap.put(new Integer(K), new char[] {});
        keyMap.put(new Integer(L), new char[] {});
        keyMap.put(new Integer(Z), new char[] {});
        keyMap.put(new Integer(X), new char[] {});
        keyMap.put(new Integer(C), new char[] {});
        keyMap.put(new Integer(V), new char[] {});
        keyMap.put(new Integer(B), new char[] {});
        keyMap.put(new Integer(N), new char[] {});
        keyMap.put(new Integer(M), new char[] {});

        keyMap.put(new Integer(q_lower), new char[] {});
        keyMap.put(new Integer(w_lower), new char[] {});
        keyMap.put(new Integer(e_lower), new char[] {});
        keyMap.put(new Integer(r_lower), new char[] {});
        keyMap.put(new Integer(t_lower), new char[] {});
        keyMap.put(new Integer(y_lower), new char[] {});
        keyMap.put(new Integer(u_lower), new char[] {});
        keyMap.put(new Integer(i_lower), new char[] {});
        keyMap.put(new Integer(o_lower), new char[] {});
        keyMap.put(new Integer(p_lower), new char[] {});
        keyMap.put(new Integer(a_lower), new char[] {});
        keyMap.put(new Integer(s_lower), new char[] {});
        keyMap.put(new Integer(d_lower), new char[] {});
        keyMap.put(new Integer(f_lower), new char[] {});
        keyMap.put(new Integer(g_lower), new char[] {});
        keyMap.put(new Integer(h_lower), new char[] {});
        keyMap.put(new Integer(j_lower), new char[] {});
        keyMap.put(new Integer(k_lower), new char[] {});
        keyMap.put(new Integer(l_lower), new char[] {});
        keyMap.put(new Integer(z_lower), new char[] {});
        keyMap.put(new Integer(x_lower), new char[] {});
        keyMap.put(new Integer(c_lower), new char[] {});
        keyMap.put(new Integer(v_lower), new char[] {});
        keyMap.put(new Integer(b_lower), new char[] {});
        keyMap.put(new Integer(n_lower), new char[] {});
        keyMap.put(new Integer(m_lower), new char[] {});
    }

    /**
     * Character codes: handleCommand casts a key code of 32 or more straight to char, so these
     * values are the code points of the characters the keys type.
     */
    private static final int SPACE = 32;
    private static final int BANG = 33;
    private static final int QUOTE = 34;
    private static final int HASH = 35;
    private static final int DOLLAR = 36;
    private static final int APOST = 39;
    private static final int BRA_OPEN = 40;
    private static final int BRA_CLOSE = 41;
    private static final int STAR = 42;
    private static final int PLUS = 43;
    private static final int COMMA = 44;
    private static final int MINUS = 45;
    private static final int DOT = 46;
    private static final int SLASH = 47;
    private static final int COLON = 58;
    private static final int SEMI_COLON = 59;
    private static final int QUESM = 63;
    private static final int AT = 64;
    private static final int A = 65;
    private static final int B = 66;
    private static final int C = 67;
    private static final int D = 68;
    private static final int E = 69;
    private static final int F = 70;
    private static final int G = 71;
    private static final int H = 72;
    private static final int I = 73;
    private static final int J = 74;
    private static final int K = 75;
    private static final int L = 76;
    private static final int M = 77;
    private static final int N = 78;
    private static final int O = 79;
    private static final int P = 80;
    private static final int Q = 81;
    private static final int R = 82;
    private static final int S = 83;
    private static final int T = 84;
    private static final int U = 85;
    private static final int V = 86;
    private static final int W = 87;
    private static final int X = 88;
    private static final int Y = 89;
    private static final int Z = 90;
    private static final int UNDERSCORE = 95;
    private static final int a_lower = 97;
    private static final int b_lower = 98;
    private static final int c_lower = 99;
    private static final int d_lower = 100;
    private static final int e_lower = 101;
    private static final int f_lower = 102;
    private static final int g_lower = 103;
    private static final int h_lower = 104;
    private static final int i_lower = 105;
    private static final int j_lower = 106;
    private static final int k_lower = 107;
    private static final int l_lower = 108;
    private static final int m_lower = 109;
    private static final int n_lower = 110;
    private static final int o_lower = 111;
    private static final int p_lower = 112;
    private static final int q_lower = 113;
    private static final int r_lower = 114;
    private static final int s_lower = 115;
    private static final int t_lower = 116;
    private static final int u_lower = 117;
    private static final int v_lower = 118;
    private static final int w_lower = 119;
    private static final int x_lower = 120;
    private static final int y_lower = 121;
    private static final int z_lower = 122;

}
