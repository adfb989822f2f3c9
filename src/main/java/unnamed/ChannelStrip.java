package unnamed;

/**
 * The view strip a screen adds with BaseScreen.addList: one row showing the selected title, with
 * arrows while there are other titles to move to. Without titles it takes no height.
 */
public final class ChannelStrip extends Component {
    private String[] titles;
    private int selected;
    private final TextMeasurer font;

    public ChannelStrip(String[] titles, int selected) {
        this.font = resources.getFontById(3);
        setTitles(titles, selected);
    }

    public final void setTitles(String[] titles, int selected) {
        this.titles = titles;
        this.selected = selected;
        setPosition(new SizedLayout(-100, titles == null ? 0 : 2 + font.font.getHeight() + 2));
    }

    public final void select(int index) {
        this.selected = index;
    }

    public final void paint(GraphicsContext g, int width, int height) {
        if (titles == null || selected < 0 || selected >= titles.length || height <= 0) {
            return;
        }
        NativeImage background = resources.loadImage(22, 16, height, false, true);
        for (int x = 0; x < width; x += 16) {
            g.drawImage(background, x, 0, 0);
        }
        g.setColor(resources.getIntById(51));
        g.setFont(font);
        String title = TextUtils.truncate(titles[selected], width - 2 * font.stringWidth("< "), font, true);
        g.drawLabel(title, (width - font.stringWidth(title)) / 2, height, false);
        if (selected > 0) {
            g.drawLabel("<", 2, height, false);
        }
        if (selected < titles.length - 1) {
            g.drawLabel(">", width - 2 - font.stringWidth(">"), height, false);
        }
    }
}
