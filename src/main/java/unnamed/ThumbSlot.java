/*
 * Groups the three cache keys of one image set and looks each one up in the ImageCache on every
 * call, so the names must be set first.
 */
package unnamed;

public final class ThumbSlot {
	public String largeName;
	public String mediumName;
	public String smallName;

	private ImageCache source;

	public ThumbSlot(ImageCache source) {
		this.source = source;
	}

	public final TiledImage getSmall() {
		return source.getImage(smallName);
	}

	public final TiledImage getMedium() {
		return source.getImage(mediumName);
	}

	public final TiledImage getLarge() {
		return source.getImage(largeName);
	}
}
