/*
 * A focusable form field that shows a one-line, possibly masked and cut rendering of its text and,
 * when activated, hands editing to a full-screen TextBox. activate copies the text into the
 * TextBox and remembers the current screen; commandAction copies the text back on OK or confirm,
 * restores that screen, and then either runs the keyed handler or sends a change notification. A
 * listener key links the field to a Dispatcher handler whose Command is added to the TextBox, and
 * onEvent swaps that Command when the handler changes.
 */
package app.core;

import app.uclient.Main.UMidlet;
import app.ui.Owner;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInputField extends AppState implements CommandListener {

    /**
     * Baseline text from construction or setOriginalText; edits through the TextBox or appendText
     * change only text.
     */
    private String originalText;
    private String text;
    /**
     * TextField constraint bits; only PASSWORD is tested here, to mask the display.
     */
    private int flags;
    /**
     * The handler Command now added to the TextBox, or null; kept so it can be removed before
     * another is added.
     */
    private Command currentCommand;
    /**
     * Bit 0x1 enables change notification, 0x2 marks single-line, 0x4 read-only.
     */
    private int options;
    /**
     * Masked and fitted form of text, rebuilt by updateDisplayText after any change to text or
     * textOffset.
     */
    private String displayText;
    /**
     * setWidth keeps width - textOffset fixed, so padding stays the same as the width changes.
     */
    private int textOffset;
    private int maxLength;
    private String listenerKey;
    private boolean hasBorder;
    protected TextBox textBox;
    /**
     * Shared by all fields; activate overwrites it, so it holds the screen shown before the latest
     * activation.
     */
    public static Displayable previousDisplay;
    public static Command okCommand;
    public static Command cancelCommand;
    public static Command confirmCommand;

    static {
        Static.regClass(8);
        initStatics();
    }

    public TextInputField(final Layout layout, String text, final int maxLength, final int constraints, int width, final int options) {
        this(layout, text, maxLength, constraints, width, options, true, false);
    }

    /**
     * The initial text is cut to maxLength. The width is raised to at least the padding plus 14.
     * textOffset is the pixel width left for text after the padding and 4 more pixels.
     */
    public TextInputField(final Layout layout, String text, final int maxLength, final int constraints, int fieldWidth, final int options, final boolean border, final boolean confirmOnly) {
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        this.hasBorder = border;
        // A border adds one pixel per side, so 2 in total, on top of the padding of the two
        // backgrounds.
        final int padWidth = (this.hasBorder ? 2 : 0) + Layout.horizontalPadding(layout.normalBackground, layout.focusedBackground);
        final int padHeight = (this.hasBorder ? 2 : 0) + Layout.verticalPadding(layout.normalBackground, layout.focusedBackground);
        // Example: border on and padding 6 give padWidth 8, so any width under 22 becomes 22 and
        // textOffset is 22 - 8 - 4 = 10.
        if (fieldWidth < padWidth + 4 + 10) {
            fieldWidth = padWidth + 4 + 10;
        }
        this.width = fieldWidth;
        this.height = AppState.font.getHeight() + padHeight;
        this.textOffset = this.width - padWidth - 4;
        this.text = text;
        this.originalText = text;
        this.maxLength = maxLength;
        this.flags = constraints;
        this.layout = layout;
        this.options = options;
        // Must follow the assignments of text, maxLength, flags and textOffset, all of which
        // updateDisplayText reads.
        this.updateDisplayText();
        this.textBox = new TextBox(UMidlet.langStrings[5], text, maxLength, constraints);
        // A confirm-only box gets one OK-type command; otherwise OK and Cancel.
        if (confirmOnly) {
            this.textBox.addCommand(TextInputField.confirmCommand);
        } else {
            this.textBox.addCommand(TextInputField.okCommand);
            this.textBox.addCommand(TextInputField.cancelCommand);
        }
        this.textBox.setCommandListener(this);
    }

    /**
     * Removing the old Command first keeps at most one handler Command on the TextBox; a null
     * handler leaves none.
     */
    private void updateCommand(final CommandHandler commandHandler) {
        if (this.currentCommand != null) {
            this.textBox.removeCommand(this.currentCommand);
            this.currentCommand = null;
        }
        if (commandHandler != null) {
            this.currentCommand = commandHandler.getCommand();
            this.textBox.addCommand(this.currentCommand);
        }
    }

    /**
     * The handler is looked up at once so its Command is on the TextBox before editing starts.
     */
    public final void setKey(final String listenerKey) {
        this.listenerKey = listenerKey;
        this.updateCommand(Dispatcher.getInstance().findHandler(listenerKey, this));
    }

    private void updateDisplayText() {
        // This trim also covers appendText and setOriginalText, which can push text past
        // maxLength.
        if (this.text.length() > this.maxLength) {
            this.text = this.text.substring(0, this.maxLength);
        }
        // Password fields show one asterisk per character, e.g. "abc" becomes "***", before
        // fitting to textOffset pixels.
        if ((this.flags & TextField.PASSWORD) != 0x0) {
            final StringBuffer sb = new StringBuffer(this.text.length());
            for (int i = this.text.length(); i > 0; --i) {
                sb.append('*');
            }
            this.displayText = sb.toString();
        } else {
            this.displayText = this.text;
        }
        this.displayText = AppState.fitText(this.displayText, AppState.font, this.textOffset, false);
    }

    @Override
    public void commandAction(final Command command, final Displayable displayable) {
        boolean changed = false;
        // Commands from any other Displayable do nothing, since changed stays false.
        if (displayable == this.textBox) {
            // Cancel fails this test, so the TextBox string is discarded and text keeps its
            // earlier value.
            if (command == TextInputField.okCommand || command == this.currentCommand || command == TextInputField.confirmCommand) {
                this.text = this.textBox.getString();
                this.updateDisplayText();
                changed = true;
            }
            // The previous screen is restored for every command, Cancel included, and full-screen
            // mode turned back on.
            UMidlet.display.setCurrent(TextInputField.previousDisplay);
            AppState.app.setFullScreenMode(true);
            // The handler command runs the listener instead of the change notification, so changed
            // is cleared.
            if (command == this.currentCommand) {
                changed = false;
                this.notifyListener();
            }
        }
        // Example: OK with options 0x1 notifies; OK with options 0x2 only updates text; the
        // handler command never notifies here.
        if (changed && (this.options & 0x1) != 0x0) {
            this.notifyChange(this);
        }
    }

    public final boolean isSingleLine() {
        return (this.options & 0x2) != 0x0;
    }

    public final boolean isReadOnly() {
        return (this.options & 0x4) != 0x0;
    }

    /**
     * The handler is found again at call time, so whichever handler is registered for listenerKey
     * now runs; nothing happens if none is found.
     */
    public final void notifyListener() {
        final CommandHandler handler;
        if ((handler = Dispatcher.getInstance().findHandler(this.listenerKey, this)) != null) {
            handler.execute(this);
        }
    }

    public final String getText() {
        return this.text;
    }

    public final String getOriginalText() {
        return this.originalText;
    }

    /**
     * Concatenation ignores maxLength and updateDisplayText trims it: maxLength 5, text "abcd",
     * append "xy" gives "abcde".
     */
    public final void appendText(final String str) {
        this.text = this.text + str;
        this.updateDisplayText();
    }

    /**
     * Sets both baseline and current text, so getText and getOriginalText agree until the next
     * edit.
     */
    public final void setOriginalText(final String originalText) {
        this.originalText = originalText;
        this.text = originalText;
        this.updateDisplayText();
    }

    @Override
    public final void paint(final Graphics graphics, final int x, final int y, final byte focused, Owner owner) {
        // A border leaves one pixel on each side, so the box is inset by 1 and 2 pixels smaller.
        final int borderSize = this.hasBorder ? 1 : 0;
        int boxX = x + borderSize;
        int boxY = y + borderSize;
        final int boxWidth = this.width - borderSize * 2;
        final int boxHeight = this.height - borderSize * 2;
        final boolean isFocused = focused != 0;
        // Drawables are used only when both backgrounds exist; otherwise the bevel below is drawn.
        if (this.layout.normalBackground != null && this.layout.focusedBackground != null) {
            final Drawable drawable = isFocused ? this.layout.focusedBackground : this.layout.normalBackground;
            drawable.draw(graphics, boxX, boxY, boxWidth, boxHeight);
            // Text is indented by the larger inset of the two backgrounds so it does not shift
            // when focus changes, and is centred vertically.
            final int drawableWidth = Math.max(this.layout.normalBackground.getInset(), this.layout.focusedBackground.getInset());
            boxY += (boxHeight - AppState.font.getHeight()) / 2;
            boxX += drawableWidth;
        } else {
            // Colors 1-4 are the unfocused outer, middle, inner and fill colors, 5-8 the focused
            // ones, and 10 the text.
            final int outerColor = isFocused ? this.layout.color(5) : this.layout.color(1);
            final int middleColor = isFocused ? this.layout.color(6) : this.layout.color(2);
            final int innerColor = isFocused ? this.layout.color(7) : this.layout.color(3);
            graphics.setColor(isFocused ? this.layout.color(8) : this.layout.color(4));
            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            graphics.setColor(outerColor);
            graphics.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
            graphics.setColor(middleColor);
            graphics.drawRect(boxX + 1, boxY + 1, boxWidth - 2 - 1, boxHeight - 2 - 1);
            graphics.setColor(innerColor);
            graphics.drawRect(boxX + 2, boxY + 2, boxWidth - 4 - 1, boxHeight - 4 - 1);
            // The three nested one-pixel rectangles take 3 pixels, so text starts inside them.
            boxX += 3;
            boxY += 3;
        }
        graphics.setFont(AppState.font);
        graphics.setColor(this.layout.color(10));
        // Text sits 2 further pixels right of the content edge.
        graphics.drawString(this.displayText, boxX + 2, boxY, Graphics.TOP | Graphics.LEFT);
    }

    @Override
    public final boolean isFocusable() {
        return true;
    }

    public final int clampHeight(final int height) {
        return height;
    }

    public final int getType() {
        return 8;
    }

    @Override
    public final boolean activate() {
        // Refreshes the TextBox from text so a string left there by an earlier Cancel does not
        // reappear.
        this.textBox.setString(this.text);
        // Saved before switching so commandAction can return to it.
        TextInputField.previousDisplay = UMidlet.display.getCurrent();
        UMidlet.display.setCurrent(this.textBox);
        return false;
    }

    @Override
    public final int getScrollPosition() {
        return 0;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    /**
     * The change goes wholly to the text area; a width leaving no text room is ignored. Example:
     * width 100, textOffset 86 (padding 14); setWidth(60) gives textOffset 46, setWidth(14) is
     * ignored since 14 - 14 = 0.
     */
    public final void setWidth(final int width) {
        if (this.width == width) {
            return;
        }
        if (width - (this.width - this.textOffset) <= 0) {
            return;
        }
        this.textOffset = width - (this.width - this.textOffset);
        this.width = width;
        this.updateDisplayText();
    }

    /**
     * Padding width plus the pixel width of "...".
     */
    public final int getContentWidth() {
        return AppState.font.stringWidth("...") + (this.width - this.textOffset);
    }

    @Override
    public final boolean handleClick(final int x, final int y) {
        return this.hitTest(x, y);
    }

    @Override
    public final void onEvent(final int kind, final String key, final Object value) {
        // Only kind 5 events for this field's key are handled; value is cast to CommandHandler and
        // replaces the TextBox command, a null value just removing it.
        if (kind == 5 && key.equals(this.listenerKey)) {
            this.updateCommand((CommandHandler) value);
        }
    }

    public static void initStatics() {
        // Labels come from UMidlet.langStrings, so that array must be filled before this class
        // loads and its static block runs.
        TextInputField.okCommand = new Command(UMidlet.langStrings[3], Command.OK, 1);
        TextInputField.cancelCommand = new Command(UMidlet.langStrings[4], Command.CANCEL, 2);
        TextInputField.confirmCommand = new Command(UMidlet.langStrings[25], Command.OK, 1);
    }
}
