/*
 * Shows the current poll as question text followed by, for each option, a label row and a vote
 * button. Poll data arrives asynchronously: requestPoll and submitVote open an "animation" panel
 * and call the store with this screen as the callback. onDataReceived then closes that panel,
 * reads the poll and rebuilds the list; onFailure closes it and shows an error panel. Selecting a
 * vote button submits the number parsed from its label.
 */
package unnamed;

import com.veltenia.wks.MIDlet;

public final class VoteScreen extends ComponentContainer implements PanelProvider, Callback {
    private GprsScreen questionText;
    private ItemContainer itemList;
    private ContentManager store;
    private Menu poll;
    private ImageCache loader;

    public VoteScreen(MIDlet midlet, ImageCache imageCache, ContentManager store) {
        super(midlet);
        this.store = store;
        this.loader = imageCache;
        this.questionText = (GprsScreen) findChild(GprsScreen.class, midlet.infoBar);
        this.itemList = (ItemContainer) findChild(ItemContainer.class, midlet.headerBar);
        setNames(new String[] {"vote"}, new String[] {"vote"});
        this.leftLabel = "UPDATE";
        this.rightLabel = Constants.backLabel;
    }

    public void onMessage(String panelName, Object savedState, Object data) {
        super.onMessage(panelName, savedState, data);
    }

    public void onLoad() {
        super.onLoad();
        // A missing or empty poll hides the list and shows a prompt instead.
        if (poll == null || poll.getItemCount() <= 0) {
            questionText.label = "Press \"update\" to get the latest poll!";
            itemList.onHide();
        } else {
            // When the store reports this poll as answered, every vote button is disabled.
            boolean answered = store.hasAnswered(poll);
            questionText.label = this.poll.title;
            for (int i = 0; i < this.poll.getItemCount(); i++) {
                MenuItem item = this.poll.getItem(i);
                PollOption option = new PollOption(item.label);
                LayoutContainer optionContainer = new LayoutContainer(new Element[] {option});
                optionContainer.enabled = false;
                optionContainer.style = ((MIDlet) AppHolder.midlet).hintBar;
                // Items go in pairs: the option row at index 2i and its button at 2i + 1, so three
                // options fill indexes 0 to 5.
                itemList.insertItem(optionContainer, (i * 2));
                LayoutContainer voteButton = new GlowTextItem(new StringBuffer("Vote ").append(item.value).toString(), new StringBuffer("vote:").append(item.value).toString());
                voteButton.style = ((MIDlet) AppHolder.midlet).headerBar;
                itemList.insertItem(voteButton, (i * 2) + 1);
                if (answered)
                    voteButton.enabled = false;
            }
        }
        questionText.focusable = false;
        setCurrent(questionText);
        layout();
    }

    public void onKey(int keyCode, int x) {
        // When the second argument is -6, a poll refresh is requested; any other input goes to the
        // default handling.
        if (x == -6)
            requestPoll();
        else
            super.onKey(keyCode, x);
    }

    public void onResume() {
        // A vote is submitted only when the list is current and its selected item is a vote
        // button; otherwise the default resume handling runs.
        if (current == itemList && itemList.getSelectedItem() instanceof GlowTextItem) {
            String ptr = ((GlowTextItem) itemList.getSelectedItem()).label;
            try {
                // Takes the text after the last ':' and parses it as the option number, so
                // "vote:3" gives 3.
                int id = Integer.parseInt(ptr.substring(ptr.lastIndexOf(':') + 1));
                submitVote(id);
            } catch (NumberFormatException ntfe) {
                System.err.println("this really shouldn't happen");
            }
        } else {
            super.onResume();
        }
    }

    public void onDataReceived() {
        poll = store.getQuestion(this, false);
        System.out.println(poll);
        // onLoad runs after poll is replaced, so the list is built from the new data.
        onLoad();
        AppHolder.midlet.gameEngine.closeIf("animation");
        // A pending vote confirmation is shown once as a message; otherwise the current screen is
        // refreshed.
        if (store.consumeAnswerSubmitted()) {
            showMessage("Thanks for voting!", Constants.okLabel, "");
        } else {
            AppHolder.midlet.updateCurrentScreen();
        }
    }

    private void requestPoll() {
        AppHolder.midlet.gameEngine.replacePanel("animation", null);
        // The store calls back onDataReceived or onFailure, and either one closes the animation
        // panel opened on the line above.
        poll = store.getQuestion(this, true);
    }

    public TiledImage getPanel() {
        return loader.getImage("vote_title");
    }

    private void submitVote(int id) {
        AppHolder.midlet.gameEngine.replacePanel("animation", null);
        // Passes this screen as the callback, so the result comes back through onDataReceived or
        // onFailure.
        store.submitAnswer(this, poll, id);
    }

    public void onFailure() {
        // Closes the animation panel opened by requestPoll or submitVote before showing the error
        // panel.
        AppHolder.midlet.gameEngine.closeIf("animation");
        AppHolder.midlet.gameEngine.show("gprserror");
    }
}
