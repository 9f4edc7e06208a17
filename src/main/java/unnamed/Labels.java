/*
 * Static text tables for menus and profile screens, plus a method that resets the shared dialog
 * and soft-key labels inherited from Constants. The two menu title sets differ only in their
 * second entry. Each titles array pairs by index with its keys array.
 */
package unnamed;

public final class Labels extends Constants {
	public static final String[] menuTitles = {
		"<nobr>Episode Guide</nobr>",
		"<nobr>Submit a photo</nobr>",
		"<nobr>Win an iPod</nobr>",
		"<nobr>The Show</nobr>",
		"<nobr>Gossip</nobr>",
		"<nobr>Production Blog</nobr>",
		"<nobr>Vote</nobr>"
	};

	/**
	 * Must keep the same order and count as menuTitles, since entries pair by index.
	 */
	public static final String[] menuKeys = {
		"episodeguide", "camera", "win", "show", "gossip", "about", "vote"
	};

    public static final String[] menuTitlesAlt = {
        "<nobr>Episode Guide</nobr>",
        "<nobr>Camera</nobr>",
        "<nobr>Win an iPod</nobr>",
        "<nobr>The Show</nobr>",
        "<nobr>Gossip</nobr>",
        "<nobr>Production Blog</nobr>",
        "<nobr>Vote</nobr>"
    };

    /**
     * Pairs by index with menuTitlesAlt, so both arrays must stay the same length.
     */
    public static final String[] menuKeysAlt = {
        "episodeguide", "camera", "win", "show", "gossip", "about", "vote"
    };

    static {
        String[] mimeTypes = {
            "rtsp", "application/sdp"
        };
        int[] blackFace = { 0xb681c0, 0xf8c472 };
        int[] whiteFace = { 0x9e57ad, 0xf5ab34 };
    }

    /**
     * Pairs by index with bios, so both arrays must stay the same length.
     */
    public static final String[] names = {
			"Nadia", "Henrik", "Lotte", "Milo", "Ravi", "Ines"
	};
    public static final String[] bios = {
            "At 18 Nadia is the youngest of the WKS crew and loves her pop music!",
            "At 24 German Henrik has already travelled widely and loves everything from Bjork to the Hoff...",
            "19 year old Lotte is our aspiring model and loves her RnB and club tunes!",
            "iBeatNik frontman Milo is 20 and the indie kid of the group",
            "22 year old Ravi has an eclectic music taste that\u2019s as diverse as his upbringing",
            "At 25, our Spanish stunner Ines is the original rock chick of WKS"
    };

    /**
     * Overwrites the inherited static label fields, which replaces any values set earlier, so it
     * must run before screens read those labels.
     */
    public static void setDefaultLabels() {
            quitLabel = "QUIT";
            confirmText = "Are you sure?";
            backLabel = "BACK";
            yesLabel = "YES";
            noLabel = "NO";
            cancelLabel = "CANCEL";
            sendLabel = "SEND";
    }
}
