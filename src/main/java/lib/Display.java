package lib;

import javax.microedition.lcdui.Displayable;

public final class Display {

    private final javax.microedition.lcdui.Display display;

    private Display(javax.microedition.lcdui.Display display) {
        this.display = display;
    }

    public static Display getDisplay(MIDlet midlet) {
        return new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
    }

    public void setCurrent(Displayable next) {
        display.setCurrent(next);
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }

    public boolean vibrate(int duration) {
        return display.vibrate(duration);
    }
}
