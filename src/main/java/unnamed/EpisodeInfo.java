/*
 * Reads an episode's name, video URL and image URL from a DataNode; missing keys leave null.
 */
package unnamed;

public final class EpisodeInfo {
	public String name;
	public String videoUrl;
	public String imageUrl;
	
	public EpisodeInfo(DataNode info) {
		this.name =		(String) info.get("epname");
		this.videoUrl = (String) info.get("epvurl");
		this.imageUrl = (String) info.get("epiurl");
	}
}
