package app.core;

import app.ui.Context;

import javax.microedition.lcdui.Command;

/** A script command: shown in a text box, it runs its script function with the field. */
public final class CommandHandler {

    private final Command command;
    private final Context context;
    private final String function;

    public CommandHandler(final String label, final Context context, final String function) {
        this.command = new Command(label, Command.SCREEN, 1);
        this.context = context;
        this.function = function;
    }

    public final Command getCommand() {
        return this.command;
    }

    public final void execute(final AppState source) {
        this.context.callFunction(this.function, new Object[]{source});
    }
}
