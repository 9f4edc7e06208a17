/*
 * Adjusts drawing and lifecycle at startup based on the platform name and system properties.
 * Unless the platform name contains either of the two listed vendor strings (upper-cased first, so
 * case does not matter), the canvas is told to repaint fully.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

public final class PlatformWorkarounds
{

    public static void applyPlatformWorkarounds(GekkoMIDlet midlet, DialogCanvas dialogcanvas)
    {
        checkPlatform(midlet, dialogcanvas);
        if(GekkoMIDlet.getPlatformName().toUpperCase().indexOf("SONYERICSSON") < 0 && GekkoMIDlet.getPlatformName().toUpperCase().indexOf("NOKIA") < 0)
            dialogcanvas.requireFullRepaint();
    }

    private static void checkPlatform(GekkoMIDlet midlet, DialogCanvas dialogcanvas)
    {
        // Only when the platform property is exactly "j2me" and the vendor vibration class loads
        // is the 3D loader class checked. Class.forName throws when a class is missing, so the
        // catch branch turns on full repaint.
        if("j2me".equals(System.getProperty("microedition.platform")))
            try
            {
                if(Class.forName("com.samsung.util.Vibration") != null)
                    try
                    {
                        if(Class.forName("javax.microedition.m3g.Loader") == null)
                            dialogcanvas.requireFullRepaint();
                    }
                    catch(Throwable e)
                    {
                        dialogcanvas.requireFullRepaint();
                    }
            }
            catch(ClassNotFoundException e) { }
        // On that exact platform version, exit is requested at startup.
        if("JP-8.3.2".equals(System.getProperty("com.sonyericsson.java.platform")))
            GekkoMIDlet.requestExit();
    }
}
