package app.ui;

import app.core.Expression;

import app.core.AppState;
import app.core.Layout;
import app.uclient.Main.UMidlet;

/**
 * Script bindings for a Form. methodId selects the operation, and an unknown id throws
 * IllegalArgumentException.
 */
public final class UiBindings implements Dispatchable
{
    private Form host;
    
    public UiBindings(Form owner)
    {
        host = owner;
    }
    
    public final Form getHost()
    {
        return host;
    }
    
    public final Object invoke(Context ctx, String name, int methodId, Expression[] args)
    {
        switch (methodId)
        {
        case -1888735685:
            AppState.app.request(ctx.eval(args[0]).toString());
            return null;
            
        // Creates a label in the current style and appends it to the host as a new cell.
        case 854034:
            {
                String text = ctx.eval(args[0]).toString();
                Label label = Label.create(null, currentStyle(), text, 0, AppState.defaultMode);
                this.addWidget(label);
                return null;
            }
            
        case 1875222623:
            ctx.terminate();
            return null;
            
        case -1537808036:
            {
                AppState target = (AppState) ctx.eval(args[0]);
                this.addWidget(target);
                return null;
            }
            
        case 1950456678:
            {
                // The id argument must evaluate to an Integer, or a ClassCastException is thrown.
                Integer id = (Integer) ctx.eval(args[0]);
                AppState widget = host.findWidget(id.intValue(), true);
                
                // A missing widget yields NullValue.instance instead of null.
                if (widget != null)
                    return widget;
                return NullValue.instance;
            }
            
        case 1392317846:
            {
                Integer id = (Integer) ctx.eval(args[0]);
                host.focusWidget(id);
                return null;
            }
            
        case -1640390027:
            {
                Integer id = (Integer) ctx.eval(args[0]);
                Object val = ctx.eval(args[1]);
                // The state is true only when the value equals UMidlet.trueValue. Any other value
                // gives false.
                boolean status = UMidlet.trueValue.equals(val);
                host.setWidgetState(id, status);
                return null;
            }
            
        case -514107969:
            {
                Integer id = (Integer) ctx.eval(args[0]);
                String label1 = ctx.eval(args[1]).toString();
                String label2 = ctx.eval(args[2]).toString();
                
                // The button is returned to the script but is not added to the host here.
                Button button = new Button(null, currentStyle(), label1, label2, 0, 0, 23, 23, 23, 23);
                button.setId(id.intValue());
                return button;
            }
            
        case -1675005045:
            {
                Integer id = (Integer) ctx.eval(args[0]);
                String text = ctx.eval(args[1]).toString();
                AppState widget = host.findWidget(id.intValue(), true);
                
                // Widgets that are not buttons are silently ignored.
                if (widget instanceof Button)
                    ((Button) widget).setText(text);
                return null;
            }
            
        case -1326942519:
            {
                AppState.app.repaint();
                return null;
            }
        
        case 1473578506:
            return UMidlet.getInteger(CommandBar.getHeight());

        case 451310959:
            {
                Integer duration = (Integer) ctx.eval(args[0]);
                UMidlet.display.vibrate(duration.intValue());
                return null;
            }
            
        case -827125928:
            // All arguments are evaluated in order before the event is posted. The byte gives the
            // event kind.
            ctx.post(new ScriptEvent((byte) 1, evaluateArgs(ctx, args)));
            return null;
            
        case -826951352:
            ctx.post(new ScriptEvent((byte) 3, evaluateArgs(ctx, args)));
            return null;
            
        case 1912970862:
            ctx.post(new ScriptEvent((byte) 5, evaluateArgs(ctx, args)));
            return null;
            
        case -729134585:
            ctx.post(new ScriptEvent((byte) 4, evaluateArgs(ctx, args)));
            return null;
            
        case -854820401:
            ctx.post(new ScriptEvent((byte) 6, evaluateArgs(ctx, args)));
            return null;
            
        case 1389555745:
            ctx.post(new ScriptEvent((byte) 2, evaluateArgs(ctx, args)));
            return null;

        case 92899676:
            {
                // With one argument, 0 is passed as the second showMessage parameter.
                if (args.length == 1)
                {
                    AppState.app.showMessage(ctx.eval(args[0]).toString(), 0, null, null);
                }
                else
                {
                    AppState.app.showMessage(ctx.eval(args[0]).toString(), ((Integer) ctx.eval(args[1])).intValue(), null, null);
                }
                return null;
            }

        // args[0] is the dialog text. args[1] and args[2] become the actions of the first and
        // second button, each prefixed with "confirm:".
        case 951117504:
            {
                SoftButton no = new SoftButton(host.getStyle(), UMidlet.langStrings[8],
                                                       0, 100);
                no.setAction(
                    new StringBuffer()
                    .append("confirm:")
                    .append(ctx.eval(args[1]).toString())
                    .toString());
                    
                SoftButton yes = new SoftButton(host.getStyle(), UMidlet.langStrings[2],
                                                   0, 100);
                yes.setAction(
                    new StringBuffer()
                    .append("confirm:")
                    .append(ctx.eval(args[2]).toString())
                    .toString());
                    
                SoftButton[] buttons = new SoftButton[] { no, yes };
                Form window =
                    AppState.app.createDialog(
                        ctx.eval(args[0]).toString(),
                        0, buttons, null);
                        
                // The dialog keeps this script context.
                window.setContext(ctx);
                AppState.app.show(window);
                return null;
            }

        default:
            throw new IllegalArgumentException();
        }
    }

    private static Object[] evaluateArgs(Context ctx, Expression[] args)
    {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = ctx.eval(args[i]);
        return values;
    }

    /**
     * Falls back to Layout.defaultInstance when the host has no style.
     */
    private Layout currentStyle()
    {
        if (host.getStyle() != null)
            return host.getStyle();
        return Layout.defaultInstance;
    }

    /**
     * Helper that wraps an AppState in a Cell and registers it
     * as a child of host.
     */
    private void addWidget(AppState widget)
    {
        // The cell is appended after the host's existing cells. No layout or repaint is done here.
        Cell cell = new Cell((byte) 0, true);
        cell.setContent(widget);
        widget.setParent(host);
        host.getCells().addElement(cell);
    }
}
