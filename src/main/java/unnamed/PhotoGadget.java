/*
 * Drives photo browsing and sharing over a list of community contacts. The constructor orders the
 * contacts and registers for events. handleArgs builds the screen for each step, and handleCommand
 * reacts to screen commands and to album data arriving as 10004 code 6. Album arrays are cached
 * per contact in albumsByContact, filled from AlbumHistory when the cached copy is under an hour
 * old, from the photo store for the own community, or by posting a request. contactIndex,
 * currentAlbum and currentPhoto carry the selection between steps, so step 2 needs currentAlbum
 * set first and step 3 needs currentPhoto. Sharing a photo fills the dialog item and dispatches
 * it, uploading the file first for community 8 contacts, with a confirmation prompt above 256,000
 * bytes.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.system.contacts.IdentityContact;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.communities.CommunityDescriptor;
import com.valrivel.shared.media.Photo;
import com.valrivel.shared.media.PhotoAlbum;
import com.valrivel.shared.media.Video;
import com.valrivel.shared.upload.UploadDestination;
import com.valrivel.shared.upload.UploadSource;

import java.io.IOException;

public final class PhotoGadget extends ChatHandler {
    private final CacheStore context;
    private final EventBus dispatcher;
    private final ResourceProvider strings;

    /**
     * Used here only to post album and photo requests (event 10004, subcodes 4 and 5); the upload
     * calls fetch the controller from App again each time.
     */
    private final UploadController requestQueue;

    // final int
    private final int action;
    /**
     * sourceId and sourceIndex go with the dialog item to the connection's dispatch whenever a
     * share is sent; a sourceId below zero also keeps the prompt answer from returning to the home
     * screen.
     */
    private final int sourceIndex;
    private final int sourceId;

    // final boolean
    private final boolean youTubeEnabled;

    /**
     * Built by handleArgs step 1 and used by storeAlbums to show albums or messages; it stays null
     * until step 1 builds it.
     */
    private AlbumListScreen listScreen;
    private final Contact[] contacts; // contacts that are community contacts
    private PhotoAlbum currentAlbum;  // selected album (if any)
    private Photo currentPhoto;       // selected photo
    private int contactIndex;         // the currently selected contact (for back and forth buttons)
    private PhotoAlbum[][] albumsByContact; // Albums are ordered by the associated contact index.
    private final DialogItem dialog;

    /**
     * Step last passed to handleArgs; storeAlbums refreshes the list screen only while it is 1,
     * updates only the model while it is 2, and ignores album data for any other step.
     */
    private int command;

    /**
     * Menu given to each album screen built in step 2; null for any action other than 1 and 2.
     */
    private final MenuDescriptor[] menuItems;

    /**
     * contacts is filtered and reordered into this.contacts, and action 0 is treated as 1;
     * dialogItem may be null, in which case photo and video selections share nothing.
     */
    public PhotoGadget(Contact[] contacts, int action, int sourceId, int sourceIndex, DialogItem dialogItem) {
        App engine = App.getInstance();

        this.dispatcher = engine.getConnection();
        this.strings = engine.getStyles();
        this.requestQueue = engine.getUploadController();
        this.context = engine.getCacheStore();
        this.dialog = dialogItem; // may be null

        StreamingService streaming = (StreamingService) App.getInstance().getPlatform().getService(StreamingService.class);
        // The video entry is offered when strings.getBoolean(0, 36) is true or the streaming
        // service reports it is available.
        this.youTubeEnabled = strings.getBoolean(0, 36) || streaming.isAvailable();

        // Make sure the supplied action is valid
        if (action == 0) {
            this.action = 1;
        } else {
            this.action = action;
        }

        this.sourceId = sourceId;
        this.sourceIndex = sourceIndex;

        // Define the shared screen depending on action
        switch (this.action) {
            case 1:
                // Action 1 gives album screens an open entry and action 2 a share entry, both
                // sending command (8, 1); handleCommand then decides by action whether to view or
                // share.
                this.menuItems = new MenuDescriptor[] {
                        new MenuDescriptor("open", 8, 1, null) };
                break;
            case 2:
                this.menuItems = new MenuDescriptor[] {
                        new MenuDescriptor("share", 8, 1, null) };
                break;
            default:
                this.menuItems = null;
        }

        CommunityManager communities = (CommunityManager) App.getInstance().lookup("communities");
        // The parameter is replaced by the filtered array, so the ordering and every index below
        // refer to the filtered contacts only.
        contacts = communities.filterContacts(contacts, new int[]{0, 1});

        // type 7 first, type 0 second, type 8 last, the rest in between
        Contact[] temp = new Contact[contacts.length];
        // Example with community ids [3, 8, 0, 7, 5]: the id 7, 0 and 8 contacts sit at 3, 2 and
        // 1, giving ids [7, 0, 3, 5, 8]. When an id repeats, only its last contact is moved, and
        // earlier ones stay in the middle group.
        int indexFirst = -1;
        int indexFacebook = -1;
        int indexYouTube = -1;

        for (int i = 0; i < contacts.length; i++) {
            int id = contacts[i].getCommunityId();
            if (id == 7) {
                indexFirst = i;
            } else if (id == 0) {
                indexFacebook = i;
            } else if (id == 8) {
                indexYouTube = i;
            }
        }
        int index = 0;
        if (indexFirst != -1) {
            temp[index++] = contacts[indexFirst];
        }
        if (indexFacebook != -1) {
            temp[index++] = contacts[indexFacebook];
        }
        if (indexYouTube != -1) {
            // Written straight into the final slot. The middle loop fills from index upward and
            // stops one short of it, because it skips exactly the contacts already placed.
            temp[temp.length - 1] = contacts[indexYouTube];
        }
        for (int i = 0; i < contacts.length; i++) {
            if (i != indexFirst && i != indexFacebook && i != indexYouTube) {
                temp[index++] = contacts[i];
            }
        }

        this.contacts = temp;
        // One cached album array per ordered contact, null until albums are loaded for it; it
        // shares its indexes with this.contacts and contactIndex.
        albumsByContact = new PhotoAlbum[this.contacts.length][];

        // Receives album replies (10004), gadget commands (8) and code 0 of type 7; onClose
        // unregisters, so the gadget must be closed to stop receiving them.
        dispatcher.register(this, 10004);
        dispatcher.register(this, 8);
        dispatcher.register(this, 7, 0);
    }

    /**
     * Sends type 1 and the unhandled type 8 codes to the current screen and handles selection,
     * sharing, uploads and contact switching under type 8. Album data arriving under 10004 code 6
     * is stored, and types other than 1, 5, 7, 8 and 10004 go to the superclass.
     */
    public final void handleCommand(final int type, final int code, final Object payload) {
        switch (type) {
            case 1:
                screen.handleCommand(type, code, payload);
                return;
            case 5:
                if (code == 6) {
                    // Code 6 of type 5 leaves the gadget screen; other type 5 codes take the
                    // superclass path.
                    Component.goBack();
                } else {
                    super.handleCommand(type, code, payload);
                }
                return;
            case 7:
                if (code == 0) {
                    QueuedMessage message;

                    message = (QueuedMessage) payload;
                    // A queued 10004 message with subcode 4 or 5, the subcodes posted by
                    // loadAlbums, step 2 and the refresh under code 15. Its first payload is
                    // matched against contact group types, and only the selected contact's match
                    // shows the message.
                    if (message.code == 10004 && (message.subcode == 4 || message.subcode == 5)) {
                        Object[] payloads = (Object[]) message.payload;
                        final String name = (String)payloads[0];
                        int pos = findProvider(name);
                        if (contactIndex == pos) {
                            screen.onMessage("Unable to retrieve data. Please try again later");
                        }
                    }
                }
                break;
            case 8:
                switch (code) {
                    case 0:
                        if (payload != null) {
                            // A null payload keeps the current album, so posting step 2 again
                            // reopens the album already selected.
                            currentAlbum = (PhotoAlbum) payload;
                        }
                        // Display the album details screen.
                        UiEvents.postScreen("PhotoGadget", new Object[]{new Integer(2)});
                        break;
                    case 1:
                        // A video is shared at once when a dialog exists: its embed URL becomes
                        // the attachment and its title the text.
                        if (payload instanceof Video) {
                            if (dialog != null) {
                                Video video = (Video) payload;
                                dialog.attachment = video.getEmbedUrl();
                                dialog.text = video.getTitle();
                                App.getInstance().getConnection().dispatch(this.sourceId, sourceIndex, dialog);
                                UiEvents.showHome();
                            }
                        } else {
                            // Action 1 opens the photo viewer (step 3) and action 2 shares the
                            // photo through the dialog; other actions do nothing with it.
                            currentPhoto = (Photo) payload;
                            switch (this.action) {
                                case 1:
                                    UiEvents.postScreen("PhotoGadget", new Object[]{new Integer(3)});
                                    break;
                                case 2:
                                    if (dialog != null) {
                                        boolean needsUpload = false;
                                        String url;
                                        String photoId = currentPhoto.id;
                                        Contact crt = contacts[contactIndex];
                                        // Community 8 contacts get an upload link, and the file is
                                        // uploaded before sending; other contacts get a photo URL
                                        // built from their group type, alias and photo id.
                                        if (crt.getCommunityId() == 8) {
                                            url = PhotoLinks.buildUploadLink(photoId, crt.getAlias());
                                            needsUpload = true;
                                        } else {
                                            url = PhotoLinks.buildPhotoUrl(crt.getGroupType(), crt.getAlias(), photoId);
                                        }

                                        dialog.attachment = url;
                                        String caption = "Here's one of my photos";
                                        String tmp = currentPhoto.caption;
                                        // A null or empty caption keeps the default text, a
                                        // caption of only spaces such as "  " gives an empty text,
                                        // and anything else is used as is.
                                        if (tmp != null && tmp.length() > 0) {
                                            if (tmp.trim().length() > 0) {
                                                caption = currentPhoto.caption;
                                            } else {
                                                caption = "";
                                            }
                                        }
                                        dialog.text = caption;

                                        boolean dispatched = true;
                                        // uploadPhoto returns false only while the large-upload
                                        // prompt is open; the home screen then waits for the
                                        // prompt answer handled under code 2.
                                        if (needsUpload) {
                                            UploadSource source = new UploadSource(currentPhoto.caption, currentPhoto.id, "JPG");
                                            UploadDestination destination = new UploadDestination("share", url);
                                            dispatched = uploadPhoto(photoId, source, destination);
                                        } else {
                                            App.getInstance().getConnection().dispatch(this.sourceId, sourceIndex, dialog);
                                        }
                                        if (dispatched) {
                                            UiEvents.showHome();
                                        }

                                    }
                                    break;
                            }
                        }
                        break;
                    case 2:
                        // answer of the large upload prompt
                        if (payload != null) {
                            // The payload is the array uploadPhoto gave the prompt: attachment,
                            // upload source and destination. The upload is started and the dialog
                            // sent, while a null payload drops the attachment instead.
                            Object[] array = (Object[]) payload;
                            String attachment = (String)array[0];
                            UploadSource source1 = (UploadSource)array[1];
                            UploadDestination dest = (UploadDestination)array[2];
                            UploadController mcm = App.getInstance().getUploadController();
                            mcm.upload(attachment, source1, dest);
                            App.getInstance().getConnection().dispatch(this.sourceId, sourceIndex, dialog);
                        } else {
                            dialog.attachment = null;
                        }
                        if (this.sourceId >= 0) {
                            UiEvents.showHome();
                        }
                        break;
                    case 6:
                        UiEvents.postScreen("PhotoGadget", new Object[]{new Integer(4)});
                        break;
                    case 7: {
                        // Uploads a chosen local photo into currentAlbum, using its slug and id as
                        // the destination, so currentAlbum must be non-null here.
                        Photo pic = (Photo) payload;
                        String message = "Photo upload in progress. This photo may take some time to be published for viewing.";
                        UiEvents.showText(message);
                        UploadSource source = new UploadSource("Posted with Pixaro", "Uploaded using Pixaro mobile client", "PNG");
                        UploadDestination destination = new UploadDestination(currentAlbum.slug, currentAlbum.id);
                        uploadPhoto(pic.id, source, destination);
                        UiEvents.popScreen();
                        break;
                    }
                    case 8:
                        // the next button has been clicked
                        contactIndex = ++contactIndex % albumsByContact.length;
                        currentAlbum = null; // ensure a refresh of the view
                        UiEvents.postAlert("PhotoGadget", new Object[]{new Integer(1)});
                        break;
                    case 9:
                        // the previous button has been clicked
                        contactIndex = contactIndex > 0 ? contactIndex - 1 : albumsByContact.length - 1;
                        currentAlbum = null; // ensure a refresh of the view
                        UiEvents.postAlert("PhotoGadget", new Object[]{new Integer(1)});
                        break;
                    case 10:
                    case 11:
                        screen.handleCommand(type, code, payload);
                        break;
                    case 15: {
                        Object[] values = (Object[]) payload;
                        // values (String groupType, String username)
                        String groupType = (String) values[0];
                        String username = (String) values[1];
                        Contact crt;
                        // Refresh an album of a specific contact
                        crt = ((MainApp) App.getInstance()).getContactBook().findIdentity(groupType);
                        if (crt != null) {
                            AlbumHistory.getInstance();
                            AlbumHistory.resetTimestamp(groupType, crt.getAlias());
                            Object[] params = new Object[]{groupType, username, crt.getAlias()};
                            requestQueue.postEvent(10004, 5, params, 0, 15 * 1000l);
                        }
                        screen.handleCommand(type, code, payload);
                        break;
                    }
                    default:
                        screen.handleCommand(type, code, payload);
                        break;
                }
                break;
            case 10004:
                switch (code) {
                    case 6: {
                        Object[] payloads = (Object[]) payload;
                        dispatcher.dispatch(8, 14, null);
                        final String provider = (String)payloads[0];

                        CommunityManager communities = (CommunityManager) App.getInstance().lookup("communities");
                        final CommunityDescriptor descriptor = communities.findByName(provider);

                        // payloads[1] may hold one album or an array of them, and a single one is
                        // wrapped so both go through the same loop.
                        final Object[] rawAlbums = payloads[1] instanceof Object[] ? (Object[]) payloads[1] : new Object[]{payloads[1]};
                        final PhotoAlbum[] list = new PhotoAlbum[rawAlbums.length];

                        String owner = null;
                        // The first element decides the form for the whole list: Dictionary
                        // entries are built into PhotoAlbum objects, otherwise every element is
                        // cast to PhotoAlbum. owner ends up as the last album's owner.
                        if (rawAlbums.length > 0 && rawAlbums[0] instanceof Dictionary) {
                            // supports both styles of construction (Dictionary)
                            for (int i = 0; i < list.length; i++) {
                                PhotoAlbum album = new PhotoAlbum((Dictionary) rawAlbums[i]);
                                owner = album.owner;
                                list[i] = album;
                            }
                        } else {
                            // supports both styles of construction (Bean)
                            for (int i = 0; i < list.length; i++) {
                                PhotoAlbum album = (PhotoAlbum) rawAlbums[i];
                                owner = album.owner;
                                list[i] = album;
                            }
                        }

                        AlbumHistory.getInstance();
                        AlbumHistory.addToHistory(list, owner);
                        // Stored under the descriptor's name, which findProvider matches against
                        // contact group types without regard to case.
                        storeAlbums(descriptor.getName(), list, owner);
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                super.handleCommand(type, code, payload);
                break;
        }
    }

    protected final void onCancel() {
    }

    protected final void onAccept() {
    }

    protected final void onRefresh() {
    }

    public final String getTitle() {
        return "PhotoGadget";
    }

    /**
     * args[0] is the step: 0 resets the cache, 1 builds the album list, 2 the album, 3 the photo
     * viewer and 4 the local photos. An optional args[1] Payload goes to an album whose photos are
     * already loaded. The step is saved in command first, because storeAlbums reads it.
     */
    public final void handleArgs(Object[] args) {
        Integer command = (Integer) args[0];
        Payload p = null;
        if (args.length == 2) {
            p = (Payload) args[1];
        }
        this.command = command.intValue();
        switch (command) {
            case 0:
                this.albumsByContact = new PhotoAlbum[this.contacts.length][];
                break;
            case 1: {
                String[] contactNames;
                // STEP 1. Initiate the list.
                if (youTubeEnabled) {
                    // There is one extra slot when the video entry is enabled, and that entry's
                    // fixed name always fills it last.
                    contactNames = new String[contacts.length + 1];
                } else {
                    contactNames = new String[contacts.length];
                }

                CommunityManager communities = (CommunityManager)App.getInstance().lookup("communities");
                for (int i = 0; i < contacts.length; i++) {
                    // Ids 0 and 7 use the lowercase display name of their community and id 8 the
                    // lowercase string resource 82. Other contacts use their community's display
                    // name found by group type, which stays null when no community matches.
                    if (contacts[i].getCommunityId() == 0) {
                        CommunityDescriptor info = communities.findById(contacts[i].getCommunityId());
                        contactNames[i] = info.getDisplayName().toLowerCase();
                    } else if (contacts[i].getCommunityId() == 7) {
                        CommunityDescriptor info = communities.findById(contacts[i].getCommunityId());
                        contactNames[i] = info.getDisplayName().toLowerCase();
                    } else if (contacts[i].getCommunityId() == 8) {
                        contactNames[i] = strings.getStringAt(82).toLowerCase();
                    } else {
                        CommunityDescriptor info = communities.findByName(contacts[i].getGroupType());
                        if (info != null) {
                            contactNames[i] = info.getDisplayName();
                        }
                    }
                }

                if (youTubeEnabled) {
                    // always the last item
                    contactNames[contactNames.length - 1] = "youtube";
                    // With no contacts but the video entry, the video module is opened with the
                    // names and action, and no list screen is built.
                    if (contacts.length == 0) {
                        // no other contact. Launch video screens directly.
                        UiEvents.postAlert("VideoModule",
                                new Object[]{"VideoChannelListScreen", contactNames, new Integer(action)});
                        break;
                    }
                }
                // Without contacts or the video entry there is nothing to list.
                if (contacts.length == 0) {
                    break;
                }

                // Albums already cached for the selected contact are loaded again: loadAlbums
                // feeds them from history when under an hour old, and requests them remotely
                // otherwise.
                if (contacts.length > 0 && albumsByContact[contactIndex] != null) {
                    // STEP 2. Load album list data or albums into screen.
                    loadAlbums(contacts[contactIndex]);
                }
                // listScreen is built before any request, so storeAlbums has a screen to update
                // when data arrives.
                listScreen = new AlbumListScreen(contacts[contactIndex].getDisplayName(), albumsByContact[contactIndex],
                        dispatcher, contactNames, contactIndex, contacts[contactIndex] instanceof IdentityContact, action);
                screen = listScreen;

                if (albumsByContact[contactIndex] == null) {
                    CommunityDescriptor info = communities.findByName(contacts[contactIndex].getGroupType());
                    // STEP 3. Request
                    if (communities.findOwnCommunity().equals(info)) {
                        PhotoAlbum album = loadLocalPhotos();
                        if (album == null) {
                            if (contacts.length > 1) {
                                dispatcher.dispatch(8, 13, "NoLocalPhotos");
                            } else {
                                dispatcher.dispatch(8, 13, null);
                            }
                        } else {
                            albumsByContact[contactIndex] = new PhotoAlbum[]{album};
                            listScreen.setAlbums(albumsByContact[contactIndex]);
                        }
                    } else { // Pull remotely
                        // Without feature 0 or 1, the screen gets command (8, 4) and nothing is
                        // requested; otherwise a loading message is shown while loadAlbums runs.
                        if (!info.hasFeature(0) && !info.hasFeature(1)) {
                            screen.handleCommand(8, 4, null);
                        } else {
                            listScreen.onMessage("Retrieving albums...");
                            loadAlbums(contacts[contactIndex]);
                        }
                    }
                }
                break;
            }
            case 2: {
                PhotoAlbumScreen iScreen = new PhotoAlbumScreen(currentAlbum, context, menuItems);
                this.screen = iScreen;
                // Photos are not loaded yet, so they are requested (10004, subcode 5) with the
                // album's slug, id and the contact alias. The reply comes back as 10004 code 6,
                // and storeAlbums merges the photos under step 2.
                if (currentAlbum.photos == null) {
                    Contact crt = contacts[contactIndex];
                    String contactId = null;
                    if (crt != null) {
                        contactId = crt.getAlias();
                    }
                    final Object[] params = new Object[]{currentAlbum.slug, currentAlbum.id, contactId};
                    requestQueue.postEvent(10004, 5, params, 0, 15 * 1000l);
                    break;
                } else {
                    // Photos are present: the optional payload data is passed as command (8, 12)
                    // before focus moves on.
                    if (p != null && this.screen instanceof PhotoAlbumScreen) {
                        iScreen.handleCommand(8, 12, p.data);
                    }
                    iScreen.selectNextFocusable();
                }
                break;
            }
            case 3:
                // Show the photo viewer screen
                this.screen = new ImageViewerScreen(currentPhoto, context);
                break;
            // select local photo screen
            case 4: {
                PhotoAlbum album;
                // The local photos screen offers upload (command 8, 7) and a disabled share entry;
                // the screen stays unchanged when no album could be read.
                if ((album = loadLocalPhotos()) != null) {
                    MenuDescriptor[] menuItems2 = new MenuDescriptor[]{
                            new MenuDescriptor("upload", 8, 7, null),
                            MenuHelper.createDisabledMenu("share")
                    };
                    screen = new PhotoAlbumScreen(album, context, menuItems2);
                }
                break;
            }
        }
    }

    /**
     * Builds one album named Local photos from the photo store listing, owned by the current
     * contact's display name under community 8's name. It returns null if listing fails with
     * SecurityException or IOException, while an empty listing still returns an album without
     * photos set.
     */
    private PhotoAlbum loadLocalPhotos() {
        PhotoAlbum album = null;
        final String NAME = "Local photos";

        try {
            final FileService mediaStore = getPhotoStore();
            final String[] photos = mediaStore.listFiles(FileType.PHOTO);

            // Convert String[] to Photo collection
            Photo[] gallery = new Photo[photos.length];
            for (int i = 0; i < gallery.length; i++) {
                final String url = photos[i];
                String caption;
                int index = url.lastIndexOf('/');
                if (index != -1) {
                    caption = url.substring(index + 1);
                } else {
                    caption = url;
                }
                gallery[i] = new Photo(NAME, url, photos[i], caption);
            }
            final int count = gallery.length;
            CommunityDescriptor descriptor = ((CommunityManager) App.getInstance().lookup("communities")).findById(8);
            album = new PhotoAlbum(NAME, contacts[contactIndex].getDisplayName(), descriptor.getName(), NAME, count);
            if (gallery.length > 0) {
                album.setPhotos(gallery);
            } else {
                UiEvents.showText("Sorry, Pixaro was unable to retrieve any photos.");
            }
        } catch (SecurityException | IOException e) {
            UiEvents.showText("Cannot upload without access to photos");
        }
        return album;
    }

    // attachment is the filename; returns false while the user is asked to confirm a large upload
    private boolean uploadPhoto(String attachment, UploadSource source, UploadDestination destination) {
        // Returns true after starting the upload and sending the dialog, and also when the file is
        // missing or cannot be opened, after dropping the dialog attachment; it returns false only
        // when the user was prompted.
        FileService files = getPhotoStore();
        try {
            FileResource file = files.openFile(attachment);
            if (file.exists()) {
                final long size = file.getSize();
                file.close();
                // Above 256,000 bytes the user confirms first; the prompt hands the attachment,
                // source and destination back as the payload of command (8, 2).
                if (size > 256000L) {
                    UiEvents.showPrompt("As this is a large photo upload it may take a few minutes.",
                            "Cancel", "Ok",
                            8, 2, 8, 2,
                            new Object[]{attachment, source, destination});
                    return false;
                }
                UploadController mcm = App.getInstance().getUploadController();
                mcm.upload(attachment, source, destination);
                App.getInstance().getConnection().dispatch(sourceId, sourceIndex, dialog);
            } else {
                if (dialog != null) {
                    dialog.attachment = null;
                }
            }
        } catch (IOException ioe) {
                if (dialog != null) {
                    dialog.attachment = null;
                }
        }
        return true;
    }

    /**
     * Merges album data for a provider into albumsByContact, matching by album id and copying only
     * photo collections. Step 1 also updates the list screen for the selected contact, step 2 only
     * updates the model, and other steps ignore the data.
     */
    private void storeAlbums(String provider, PhotoAlbum[] list, String owner) {
        // updates the loaded images.
        int nrUpdated;
        switch (command) {
            case 1:
                int index;
                if ((index = findProvider(provider)) != -1) {
                    if (list != null && list.length > 0) {
                        // Copy the photo data of the newly arrived list into the stored albums
                        nrUpdated = 0;
                        int modIndex = findProvider(provider);
                        if (modIndex != -1 && albumsByContact[modIndex] != null) {
                            for (int j = 0; j < albumsByContact[modIndex].length; j++) {
                                PhotoAlbum mod = albumsByContact[modIndex][j];
                                for (int k = 0; k < list.length; k++) {
                                    if (mod.id.equals(list[k].id)) {
                                        PhotoAlbum src = list[k];
                                        // Updates only the photo collection of the album
                                        mod.copyPhotosFrom(src);
                                        nrUpdated++;
                                        if (nrUpdated == list.length) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // When nothing matched, the arrived list replaces the stored one: stored
                        // [A, B] with arrived [C] becomes [C], while arrived [B] only refreshes
                        // B's photos and keeps [A, B].
                        if (nrUpdated == 0) {
                            albumsByContact[index] = list;
                        }
                        // Only the selected contact's screen is touched; data for other contacts
                        // is just stored for when the user switches to them.
                        if (contactIndex == index) {
                            listScreen.setAlbums(albumsByContact[index]);
                            dispatcher.dispatch(8, 5, null);
                        }
                    } else {
                        if (contactIndex == index) {
                            listScreen.onMessage("No albums found");
                        }
                    }
                }
                break;
            case 2:
                // just update the underlying data model
                nrUpdated = 0;
                int pos = findProvider(provider);
                if (pos != -1) {
                    // The first arrival is stored as is. Later arrivals only merge photos into
                    // albums with the same id, and arrived albums without a match are not added.
                    if (albumsByContact[pos] == null) {
                        albumsByContact[pos] = list;
                    } else {
                        search:
                        for (int j = 0; j < albumsByContact[pos].length; j++) {
                            PhotoAlbum mod = albumsByContact[pos][j];
                            for (int k = 0; k < list.length; k++) {
                                if (mod.id.equals(list[k].id)) {
                                    PhotoAlbum src = list[k];
                                    // Updates only the photo collection of the album
                                    mod.copyPhotosFrom(src);
                                    nrUpdated++;
                                    if (nrUpdated == list.length) {
                                        // The labelled break ends both loops once every arrived
                                        // album has been matched.
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                }
                dispatcher.dispatch(8, 5, null);
                break;
        }
    }

    /**
     * Returns the index of the first contact whose group type equals group ignoring case, or -1;
     * this index also addresses albumsByContact.
     */
    private int findProvider(String group) {
        for (int i = 0; i < contacts.length; i++) {
            if (contacts[i].getGroupType().equalsIgnoreCase(group)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Serves a contact's albums from AlbumHistory when the cached copy is under an hour old.
     * Otherwise it posts a remote request (10004, subcode 4) if the contact has permission 0, and
     * the reply comes back through handleCommand.
     */
    private void loadAlbums(Contact crt) {
        // If the cache has recent data, then reuse that.
        String groupType = crt.getGroupType();
        AlbumHistory.getInstance();
        long ts = AlbumHistory.getTimestamp(groupType, crt.getAlias());
        long now = App.getInstance().getPlatform().currentTimeMillis();
        long minDelta = 60 * 60 * 1000; // 60 minutes in MS, the max age of cached data.
        // Example: now - ts = 2,700,000 ms is under 3,600,000, so the cache is used, while
        // 3,600,000 or more forces a request.
        boolean forceRefresh = now - ts >= minDelta;
        App.getInstance().lookup("communities");

        // ts must also be above zero, so a contact with no recorded timestamp always goes to the
        // remote path.
        if (ts > 0 && !forceRefresh) {
            // feed album list into screen
            AlbumHistory.getInstance();
            storeAlbums(groupType, AlbumHistory.loadAlbums(groupType, crt.getAlias()), crt.getAlias());
            return;
        }

        // no data in cache, pull data from remote provider
        if (CommunityManager.hasPermission(crt, 0)) {
            Object[] params = new Object[]{crt.getGroupType(), crt.getAlias()};
            if (crt != null) {
                requestQueue.postEvent(10004, 4, params, 0, 15 * 1000l);
            }
        }
    }

    public final void onClose() {
        dispatcher.unregister(this);
    }

    /*
     * Creates a share MenuDescriptor for the specified photo.
     * @param photo the current selected photo, may be null.
     * @return the MenuDescriptor
     */
    public static MenuDescriptor createShareDescriptor(Photo photo) {
        boolean configure = false;
        String id = "";
        String caption = null;
        if (photo != null) {
            id = photo.id;
            caption = photo.caption; // image description
            configure = true;
        }

        if (caption == null || caption.length() <= 0) {
            caption = "Here's one of my photos";
        }
        // The share item is addressed to the contact book's identity for community 8, with the
        // photo's id and caption filling it.
        Contact crt = ((MainApp) App.getInstance()).getContactBook().findIdentity(8);
        DialogItem item = new DialogItem(crt.getGroupType(), crt.getAlias(),
                "What's the photo gadget context Mr Q?",
                "wall",
                caption,
                id);

        MenuDescriptor share = new MenuDescriptor("Share", 16, 2, item);
        if (!configure) {
            // Without a photo the descriptor is still returned, but disabled and with an empty id
            // and the default caption.
            share.disable();
        }
        return share;
    }

    protected final boolean canSend(DialogItem item) {
        String path = item.attachment;
        // Format: file://var/file
        if (path.startsWith("file://")) {
            final String uri = item.attachment;
            path = PhotoLinks.buildUploadLink(uri, item.contextId);
            item.attachment = path;
            UploadSource source = new UploadSource(item.text, uri, "JPG");
            UploadDestination destination = new UploadDestination("share", path);
            UploadController mcm = App.getInstance().getUploadController();
            boolean dispatched = mcm.upload(uri, source, destination);
            if (!dispatched) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the photo store from the platform's FileService, looked up again at each call.
     */
    private static FileService getPhotoStore() {
        return (FileService) App.getInstance().getPlatform().getService(FileService.class);
    }
}
