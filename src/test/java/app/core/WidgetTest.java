package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.uclient.Main.Phone;
import app.uclient.Main.UMidlet;
import app.ui.Form;
import app.ui.Parser;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.StandIn;

public class WidgetTest
{
    @Test
    public void textFieldsEditMaskAndRunTheirCommand() throws Exception
    {
        Form page = Phone.load(20);
        TextInputField field = (TextInputField) page.findWidget(21, true);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.waitFor(() -> UMidlet.display.getCurrent() == field.textBox);

        field.textBox.setString("new");
        field.commandAction(TextInputField.okCommand, field.textBox);
        Phone.waitFor(() -> UMidlet.display.getCurrent() == AppState.app);
        assertEquals("new", field.getText());
        Phone.waitFor(() -> StandIn.received.contains("event 21 new"));

        field.activate();
        field.textBox.setString("other");
        field.commandAction(TextInputField.cancelCommand, field.textBox);
        assertEquals("new", field.getText());

        assertArrayEquals(Phone.paint(page.findWidget(23, true)), Phone.paint(page.findWidget(22, true)));

        TextInputField keyed = (TextInputField) page.findWidget(24, true);
        int cells = page.getCells().size();
        keyed.activate();
        keyed.commandAction(Dispatcher.getInstance().findHandler("k", keyed).getCommand(), keyed.textBox);
        assertEquals(cells + 1, page.getCells().size());
        assertFalse(StandIn.received.contains("event 21 other"));
    }

    @Test
    public void tileGridPaintsTheSlicesThatAreSet() throws Exception
    {
        Form page = Phone.load(30);
        AppState grid = page.findWidget(30, true);
        int[] pixels = Phone.paint(grid);
        assertEquals(0xFF0000, pixels[5 * 48 + 5]);
        assertEquals(0x00FF00, pixels[5 * 48 + 20]);
        assertEquals(0xFFFFFF, pixels[20 * 48 + 5]);
        assertEquals(0xFFFFFF, pixels[20 * 48 + 40]);

        page.getContext().run(new Parser().parse("getChild(30).clean();"));
        pixels = Phone.paint(grid);
        assertEquals(0xFFFFFF, pixels[5 * 48 + 5]);
    }
}
