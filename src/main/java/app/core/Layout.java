package app.core;

/**
 * A widget style: two optional backgrounds and a palette. Colours 1 to 4 are a widget's outlines
 * and fill, 5 to 8 the same while focused, 9 the command bar and 10 the text.
 */
public final class Layout {

    public static final Layout defaultInstance = new Layout();
    public Drawable normalBackground;
    public Drawable focusedBackground;
    private final int[] colors = {0xFFFFFF, 0x808080, 0xA0A0A0, 0xD0D0D0, 0xFFFFFF,
        0x0030A0, 0x3060D0, 0x90B0F0, 0xE8F0FF, 0x303030, 0x000000};

    public final int color(final int index) {
        return this.colors[index];
    }

    /** The room that the backgrounds, or the three outlines drawn without them, take. */
    public static int horizontalPadding(final Drawable normal, final Drawable focused) {
        return normal == null || focused == null ? 6 : 2 * Math.max(normal.getInset(), focused.getInset());
    }

    public static int verticalPadding(final Drawable normal, final Drawable focused) {
        return horizontalPadding(normal, focused);
    }
}
