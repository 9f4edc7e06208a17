package unnamed;

import com.veltenia.wks.MIDlet;

public final class GprsErrorScreen extends ComponentContainer {
  private GprsScreen form;
  public static Class formClass;
  
	public GprsErrorScreen(MIDlet midlet) {
		super(midlet);
		setNames(new String[] {"gprserror"}, new String[] {"ge"});
		Class aclass = formClass;
		if (aclass == null) {
			try {
				aclass = Class.forName("unnamed.GprsScreen");
			}
			catch(ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
			formClass = aclass;
		}
		form = (GprsScreen)findChild(aclass);
		hasHeader = false;
		leftLabel = "";
		rightLabel = Constants.backLabel;
	}
	
	public final void onLoad() {
		super.onLoad();
		((Widget) form).label = "It seems like your current GPRS service is not working. You might want to check your settings...";
	}
}
