package app.ui;

import app.core.AppState;
import app.core.Layout;

/**
 * A popup's text, laid into its ContentView.
 */
public final class TextNode
{
    public TextNode(int kind, String text, Layout style, TextNode next)
    {
        this.text = text;
    }

    public final int getTextWidth()
    {
        return AppState.font.stringWidth(text);
    }

    /**
     * Wraps the text at spaces to the view's width, unless the view keeps one line.
     */
    public final void layoutInto(ContentView view)
    {
        if (view.mode == 0)
        {
            view.lines.addElement(text);
            return;
        }
        String line = "";
        int start = 0;
        while (start <= text.length())
        {
            int end = text.indexOf(' ', start);
            if (end < 0)
                end = text.length();
            String word = text.substring(start, end);
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && AppState.font.stringWidth(longer) > view.getWidth() - 8)
            {
                view.lines.addElement(line);
                longer = word;
            }
            line = longer;
            start = end + 1;
        }
        view.lines.addElement(line);
    }

    private final String text;
}
