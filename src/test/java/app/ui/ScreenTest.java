package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.AppState;
import app.uclient.Main.Phone;
import app.uclient.Main.UMidlet;

import org.junit.Test;

public class ScreenTest
{
    private static final int POPUP = 0x90B0F0;

    private static boolean rowHas(int y, int color)
    {
        int[] screen = Phone.screen();
        int width = AppState.app.getWidth();
        for (int x = 0; x < width; x++)
        {
            if (screen[y * width + x] == color)
                return true;
        }
        return false;
    }

    @Test
    public void pageDrawsWidgetsPopupsAndADialog() throws Exception
    {
        Phone.start();
        long start = System.currentTimeMillis();
        Form page = Phone.load(10);
        int width = AppState.app.getWidth();
        int[] screen = Phone.screen();
        int middle = (AppState.app.getHeight() - CommandBar.getHeight()) / 2;

        // The confirm dialog is on top; the alert in the middle of the screen.
        assertEquals(POPUP, screen[middle * width + width / 2]);
        assertTrue(rowHas(AppState.app.getHeight() - 2, 0x303030));

        Button button = (Button) page.findWidget(11, true);
        assertTrue(button.getWidth() >= AppState.font.stringWidth("A much longer label"));
        assertSame(button, page.getFocused());
        assertFalse(((Cell) page.getCells().elementAt(2)).shown);

        // Yes closes the dialog and runs the page's function; the soft key does nothing after.
        int cells = page.getCells().size();
        Phone.press(UMidlet.softKeyRight);
        Phone.press(UMidlet.softKeyRight);
        assertEquals(cells + 1, page.getCells().size());
        screen = Phone.screen();
        assertEquals(0xFF0000, screen[130 * width + 110]);
        assertEquals(0x0000FF, screen[160 * width + 50]);

        Phone.waitFor(() -> !rowHas(middle, POPUP));
        long shown = System.currentTimeMillis() - start;
        assertTrue(shown + " ms", shown >= 1900 && shown < 4000);

        // The ticker comes in from the right, and leaves on the left.
        int ticker = (AppState.app.getHeight() - CommandBar.getHeight()) / 10;
        Phone.waitFor(() -> rowHas(ticker, POPUP));
        Phone.waitFor(() -> !rowHas(ticker, POPUP));
    }
}
