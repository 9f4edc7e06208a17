/*
 * Screen holding a SpinnerScreen child: the constructor finds that child and sets the names and
 * right label, onLoad centres the child vertically before layout, and paint draws a full-screen,
 * unrounded panel in translucent mode through ScreenPainter.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.wks.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class AnimationScreen extends ComponentContainer {

    private SpinnerScreen spinner;
	public static Class spinnerClass;

    public AnimationScreen(MIDlet midlet) {
        super(midlet);
        // The SpinnerScreen class object is resolved by name once and kept in the static field, so
        // later instances skip Class.forName; a missing class is rethrown as NoClassDefFoundError.
        Class childClass = spinnerClass;
        if (childClass == null)
            try {
            	childClass = Class.forName("unnamed.SpinnerScreen");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        spinnerClass = childClass;
        spinner = (SpinnerScreen)findChild(childClass);
        setNames(new String[] {
            "animation"
        }, new String[] {
            "anim"
        });
        rightLabel = Constants.backLabel;
    }

    public final void onLoad() {
        super.onLoad();
        // Centres the spinner vertically, e.g. screen height 320 and spinner height 40 give y =
        // 160 - 20 = 140; layout() then runs with that position.
        spinner.y = (GekkoMIDlet.getScreenHeight() / 2) - (spinner.computeHeight() / 2);
        layout();
    }

    @Override
    public final void paint(Graphics g, int offsetx, int offsety) {
        // Devices with fewer than four alpha levels get no panel from this method.
        if (ScreenPainter.getAlphaLevels() >= 4)
        	ScreenPainter.drawPanel(g, 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight(), -1442840576, 0, false, true);
    }
}
