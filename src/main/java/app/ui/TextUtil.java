package app.ui;

public final class TextUtil
{
    /**
     * Replaces every occurrence of from in text with to.
     */
    public static String replace(String text, String from, String to)
    {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int found;
        while (from.length() > 0 && (found = text.indexOf(from, start)) >= 0)
        {
            out.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        return out.append(text.substring(start)).toString();
    }
}
