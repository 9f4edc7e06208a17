package unnamed;

/**
 * One item of a news feed: its text, its timestamp line and the URL it links to.
 */
public final class AnimationFrame {
	public String text;
	public String timestamp;
	public String url;

	public AnimationFrame(String text, String timestamp, String url) {
		this.text = text;
		this.timestamp = timestamp;
		this.url = url;
	}
}
