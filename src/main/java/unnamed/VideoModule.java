package unnamed;

import com.valrivel.shared.media.Source;
import com.valrivel.shared.media.Video;

/**
 * The video gadget. It asks the server for the video channels (10007/0, answered by 10007/1 with
 * a Source) and shows them in a VideoChannelListScreen; a chosen channel comes back as a list
 * screen of VideoItem rows whose commands play or share the focused video.
 */
public final class VideoModule extends ChatHandler {
    private Source source;

    public VideoModule() {
        App.getInstance().getConnection().register(this, 10007);
    }

    public final void refreshAll() {
        App.getInstance().getUploadController().postEvent(10007, 0, null, 1, 600000);
    }

    /**
     * Args are {"VideoChannelListScreen", String[] channels, Integer mode} or {"ListScreen",
     * String title, ComponentList rows, String commands}.
     */
    public final void handleArgs(Object[] args) {
        if ("VideoChannelListScreen".equals(args[0])) {
            screen = new VideoChannelListScreen((String[]) args[1], source, ((Integer) args[2]).intValue());
            if (source == null) {
                refreshAll();
            }
        } else if ("ListScreen".equals(args[0])) {
            screen = new VideoListScreen((String) args[1], (ComponentList) args[2], (String) args[3]);
        }
    }

    public final void handleCommand(int type, int code, Object data) {
        if (type == 10007) {
            if (code == 1) {
                source = (Source) data;
                if (screen instanceof VideoChannelListScreen) {
                    ((VideoChannelListScreen) screen).setSource(source);
                    Component.goBack();
                }
            }
            return;
        }
        super.handleCommand(type, code, data);
    }

    protected final void onAccept() {
    }

    protected final void onCancel() {
    }

    protected final void onRefresh() {
        refreshAll();
    }

    public final String getTitle() {
        return "VideoModule";
    }

    /**
     * The videos of one channel. GetFocusedVideo gives the focused row's video (the share entry's
     * payload) and PlayVideo opens the video given as its argument in the platform's player.
     */
    static final class VideoListScreen extends BaseScreen {
        private final ComponentList rows;
        private final String commandsName;

        VideoListScreen(String title, ComponentList rows, String commandsName) {
            super("VideoListScreen", title);
            this.rows = rows;
            this.commandsName = commandsName;
        }

        public final void onLoad() {
            addHeader();
            addChild(new ScrollableChatList(rows));
            setCommands(commandsName);
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).setScreenCommands(commands);
            }
            selectFirstFocusable();
        }

        public final Object invokeAction(String action, Object[] args) {
            if (action.equals("GetFocusedVideo")) {
                Component row = getDeepSelectedChildInner();
                return row instanceof VideoItem ? ((VideoItem) row).video : null;
            }
            if (action.equals("PlayVideo")) {
                Video video = (Video) args[0];
                if (video != null) {
                    try {
                        App.getInstance().getPlatform().platformRequest(video.getEmbedUrl(), false);
                    } catch (java.io.IOException e) {
                        UiEvents.showText("Unable to play this video.");
                    }
                }
                return null;
            }
            return super.invokeAction(action, args);
        }
    }
}
