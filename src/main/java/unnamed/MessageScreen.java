/*
 * A modal message panel that shows a title and up to two choices. onMessage receives the arguments
 * as {title, left, right, handler, data} and puts the text into static fields, so only one
 * message's choices exist at a time. In compact mode the choices also appear as focusable boxes;
 * otherwise they exist only as soft-key labels. Choosing pops the panel, and onDestroy reports
 * code 1 (key -6), 2 (key -7) or 0 (closed without a choice) to the handler along with the data.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends ComponentContainer
{
	public static String title, choiceOne, choiceTwo;
	public GprsScreen headerPanel;
	public BoxWidget firstChoicePanel, secondChoicePanel;
	private int resultCode;
	private EpisodeGuideScreen resultHandler;
	private Object resultData;
	public Metrics theme;
	public int panelSpacing;

	public MessageScreen(GekkoMIDlet midlet, Metrics st)
	{
		super(midlet);
		theme = st;
		setNames(new String[]{"gekkoMessagePanel"}, new String[]{"gmp"});
		headerPanel = (GprsScreen)addChild(new GprsScreen(), theme);
		firstChoicePanel = (BoxWidget)addChild(new BoxWidget(), theme);
		secondChoicePanel = (BoxWidget)addChild(new BoxWidget(), theme);
		setCommands((SoftCommand[]) null);
		emptyText = "";
		hasHeader = false;
	}
	
	
	public final void onLoad()
	{
		super.onLoad();
		// Spacing is half the default layout height and must be set before applyChoices, which
		// derives the header margins from it.
		panelSpacing = ComponentContainer.defaultLayout.getHeight()/2;
		applyChoices();
		// The first layout gives the totals that centreHeader measures, and the second applies the
		// padding it chose.
		layout();
		centreHeader();
		layout();
		//set initial focus
		if(GekkoMIDlet.isCompactActive() && choiceTwo != "")
			setCurrent(secondChoicePanel);
		else if(!GekkoMIDlet.isCompactActive())
			setCurrent(firstChoicePanel);
		else
			setCurrent(firstChoicePanel);
		//scroll offset fix 
		if((DialogCanvas.footerY - DialogCanvas.headerHeight) < totalHeight)
			scrollOffset = 0;
	}
	
	/**
	 * Resuming acts as though the focused choice had been pressed: the first box sends -6 and
	 * anything else sends -7.
	 */
	public final void onResume()
	{	
		if(current == firstChoicePanel)
		{
			this.onKey(-6, -6);
		}
		else
			this.onKey(-7, -7);
	}
	
	
	
	private void centreHeader()
	{
		headerPanel.padding = 0;
		
		if(GekkoMIDlet.isCompactActive())
		{
			// In compact mode the whole content is centred vertically. For example, a 320-pixel
			// screen with 200 pixels of content gives a padding of 60. Content taller than the
			// screen falls back to panelSpacing.
			if(GekkoMIDlet.getScreenHeight()<totalHeight)
			{
				headerPanel.padding = panelSpacing;
				return;
			}
			else
			{
				headerPanel.padding = (GekkoMIDlet.getScreenHeight()/2)-(totalHeight/2);
				return;
			}
		}
		else
		{
			// Outside compact mode only the header's own content height is centred, because the
			// choice boxes stay hidden.
			if(GekkoMIDlet.getScreenHeight()<headerPanel.getContentHeight())
			{
				headerPanel.padding = panelSpacing;
				return;
			}
			else
			{
				headerPanel.padding = (GekkoMIDlet.getScreenHeight()/2)-(headerPanel.getContentHeight()/2);
				return;
			}
		}	
	}
	
	private void applyChoices()
	{
		//Set choice labels
		leftLabel = choiceOne;
		menuLeftLabel = choiceOne;
		rightLabel = choiceTwo;
		menuRightLabel = choiceTwo;
		
		
		//Header panel layout and style
		headerPanel.style = theme;
		firstChoicePanel.style = theme;
		secondChoicePanel.style = theme;
		headerPanel.preferredWidth = GekkoMIDlet.getScreenWidth();
		
		//Margins 
		headerPanel.marginTop = panelSpacing*3/2;
		headerPanel.marginRight = panelSpacing*3/2;
		// The title is wrapped in the paragraph markup the header label understands, so it renders
		// centred.
		headerPanel.label = "<p center>" + title + "</p>";
		headerPanel.padding = ComponentContainer.defaultLayout.getHeight()/3;
		headerPanel.marginLeft = ComponentContainer.defaultLayout.getHeight()/3;
		headerPanel.focusable = false;
		// Both boxes start hidden and are shown below only in compact mode and only for a
		// non-empty choice.
		firstChoicePanel.visible = false;
		secondChoicePanel.visible = false;
		firstChoicePanel.marginTop = ComponentContainer.defaultLayout.getHeight();
		firstChoicePanel.marginRight = ComponentContainer.defaultLayout.getHeight();
		secondChoicePanel.marginTop = ComponentContainer.defaultLayout.getHeight();
		secondChoicePanel.marginRight = ComponentContainer.defaultLayout.getHeight();
		secondChoicePanel.borderSize = ComponentContainer.defaultLayout.getHeight()/2;
		if(GekkoMIDlet.isCompactActive())
		{	
			if(choiceOne != "")
			{
				firstChoicePanel.visible = true;
				firstChoicePanel.boxAlign = 1;
				firstChoicePanel.text = choiceOne;
				firstChoicePanel.focusable = true;
			}
			if(choiceTwo != "")
			{
				secondChoicePanel.visible = true;
				secondChoicePanel.boxAlign = 1;
				secondChoicePanel.text = choiceTwo;
				secondChoicePanel.focusable = true;
			}
		}
	}
	
	public final void onKey(int modifier, int key)
	{
		// Keys that are not valid for the current choices are ignored completely, so an empty
		// choice cannot be selected.
		if(isValidCommand(key))
		{
			// With an exit pending, the left choice also quits the MIDlet.
			if(GekkoMIDlet.isExitPending() && key == -6)
				midlet.quit();
			// Navigation keys go to the container to move focus between boxes. Any other valid key
			// closes the panel with a result.
			if(key==Canvas.UP || key==Canvas.DOWN || key==Canvas.FIRE || key==Canvas.KEY_NUM5)
				super.onKey(modifier, key);
			else
			{
				GekkoMIDlet.setExitPending(false);
				if(key==-6)
					resultCode = 1;
				else
					resultCode = 2;
				PanelNavigator.popPanel();
			}
		}
	}

	private static boolean isValidCommand(int key)
	{
		if(key == -6 && !choiceOne.equals(""))
			return true;
		if(key == -7 && !choiceTwo.equals(""))
			return true;
		// In compact mode the choices are panels: up, down and select move between them.
		return GekkoMIDlet.isCompactActive() && (key==Canvas.UP || key==Canvas.DOWN || key==Canvas.FIRE || key==Canvas.KEY_NUM5);
	}

	private static void setChoices(String text, String left, String right)
	{
		title = text;
		choiceOne = left;
		choiceTwo = right;
	}

	public final void onDestroy()
	{
		super.onDestroy();
		if(resultHandler != null)
			resultHandler.onAlertResult(resultData, resultCode);
	}
	
	public final void paintContent(Graphics g, int x, int y)
	{
		int panelX = 0+panelSpacing;
		// A rounded frame is drawn inset by panelSpacing on both sides. On a 240-pixel screen with
		// a spacing of 8, it is 224 wide. Nothing is painted in debug mode.
		int panelY = x+headerPanel.padding-panelSpacing;
		int panelWidth = GekkoMIDlet.getScreenWidth()-(panelSpacing*2);
		int panelHeight = y+(panelSpacing*3/2)-headerPanel.padding;
		if(!GekkoMIDlet.isDebugMode())
		{	
			midlet.paintHeader(g,parent);
			ScreenPainter.drawPanel(g, panelX, panelY, panelWidth, panelHeight, theme.getFillColor(true), theme.getBorderColor(true), false, false);
		}
		
	}

	public final void onMessage(String panelName, Object savedState, Object data)
	{
		super.onMessage(panelName, savedState, data);
		Object args[] = (Object[])data;
		setChoices((String)args[0], (String)args[1], (String)args[2]);
		// The fourth argument must be an EpisodeGuideScreen or null, and it receives onAlertResult
		// when the panel is destroyed.
		resultHandler = (EpisodeGuideScreen)args[3];
		resultData = args[4];
		// The result is reset for each message, so closing without a choice reports 0.
		resultCode = 0;
	}
}
