/*
 * A text item made of a coloured headline, a line break, the description and an underlined "Read
 * more..." tail, with the url held in a public field.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

public final class ReadMoreItem extends LayoutContainer {
	public String url;
	
	public ReadMoreItem(String headline, String description, String url) {
		super("<c 0xf9a11b>" + headline + "</c><br>" +
				description + " <c 0xffffff,0xf9a11b><u>" + 
				"Read more..." + "</u></c>", true, 0);
		
		this.url = url;
		
		this.setInsets(0, 0, 2, 2);
		this.setMargins(4, 4, 
				GekkoMIDlet.getBarHeight(), 
				GekkoMIDlet.getSideMargin()
		);
	}
}
