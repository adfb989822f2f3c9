package unnamed;

import com.valrivel.shared.media.Video;

/**
 * One row of a video list: the video's title over its author and length. Its screen commands open
 * the play or share menu.
 */
public final class VideoItem extends SelectionScreen {
    public final Video video;
    private final TextMeasurer font;

    public VideoItem(Video video) {
        this.video = video;
        this.font = resources.getFontById(18);
        setPosition(new SizedLayout(-100, 2 + 2 * font.font.getHeight() + 2));
    }

    protected final void onSelect(int option) {
        switch (option) {
        case 1:
            Component.sendEventWithArg(5, 1, null, 10);
            break;
        case 2:
            Component.sendEventWithArg(5, 0, null, 10);
            break;
        case 5:
            openOptionsMenu();
            break;
        }
    }

    public final void paint(GraphicsContext g, int width, int height) {
        if (repaintRequested) {
            g.setColor(resources.getIntById(52));
            g.fillRoundRect(1, 1, width - 2, height - 3, 10, 10);
        }
        g.setColor(resources.getIntById(49));
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.setColor(resources.getIntById(repaintRequested ? 80 : 48));
        g.setFont(font);
        int seconds = video.getDuration();
        String info = video.getAuthor() + "  " + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
        g.drawString(TextUtils.truncate(video.getTitle(), width - 8, font, true), 4, 2, 0);
        g.drawString(TextUtils.truncate(info, width - 8, font, true), 4, 2 + font.font.getHeight(), 0);
    }
}
