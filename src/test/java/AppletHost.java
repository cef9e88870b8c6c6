/*
 * Runs anpuzzle inside a Frame as an applet viewer would, serving as both its stub and its
 * context, so that parameters, the document base, the code base, pictures and links all come from
 * one folder. The constructor writes three solid-colour PNG files into that folder and fills the
 * parameter map. start() wires the stub, lays out and shows the frame, then calls init before
 * start; close() stops the applet and disposes the frame. Status texts and shown links go into
 * synchronized lists, so adds from any thread are not lost while a test reads them. get() reads
 * anpuzzle's private fields by reflection, and waitFor polls a condition until a 20 second
 * deadline.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

// Test host: runs anpuzzle in a Frame as a browser's applet viewer would, with its page's
// parameters, pictures and files in a folder, and records what the applet asks of the page.
public class AppletHost implements AppletStub, AppletContext
{
    // the one setting: 3 gives 3x3 tiles, zoom 3 and a 3 second time bar
    static final String SETTING = "3";
    /**
     * Colour of the overlay picture; tests compare the low 24 bits of drawn pixels against it.
     */
    static final int OVERLAY_RGB = 0xff00ff;

    /**
     * Backs getParameter; a name with no entry answers null.
     */
    final Map<String, String> params = new HashMap<String, String>();
    /**
     * Each showStatus text, in call order.
     */
    final List<String> status = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each URL passed to either showDocument overload; links are only recorded, never opened.
     */
    final List<URL> shown = Collections.synchronizedList(new ArrayList<URL>());
    /**
     * Serves as the code base and holds the page the document base points to.
     */
    final File folder;
    final anpuzzle applet = new anpuzzle();
    final Frame frame = new Frame();

    AppletHost(File folder) throws Exception
    {
        this.folder = folder;
        // The level pictures are 60 pixels square; the file named SETTING is an 8 pixel square in
        // the overlay colour, and tests use that same file both as the overlay picture and as the
        // scroll text the applet reads.
        picture("level1.png", Color.red, 60);
        picture("level2.png", Color.blue, 60);
        picture(SETTING, new Color(OVERLAY_RGB), 8);
        params.put("", SETTING);
        params.put("1", "level1.png");
        params.put("2", "level2.png");
    }

    private void picture(String name, Color color, int size) throws Exception
    {
        // TYPE_INT_RGB has no alpha, so every pixel is exactly the fill colour.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ImageIO.write(image, "png", new File(folder, name));
    }

    anpuzzle start()
    {
        // Applet.getParameter, getCodeBase and getAppletContext all go through the stub, so it
        // must be set before init.
        applet.setStub(this);
        // With a null layout, setBounds alone fixes the applet at 300x300 in the frame's corner.
        frame.setLayout(null);
        frame.add(applet);
        applet.setBounds(0, 0, 300, 300);
        applet.setVisible(false);
        frame.setSize(320, 340);
        frame.setVisible(true);
        applet.init();
        applet.setVisible(true);
        applet.start();
        return applet;
    }

    void close()
    {
        applet.stop();
        frame.dispose();
    }

    Object get(String name) throws Exception
    {
        Field field = anpuzzle.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(applet);
    }

    int state() throws Exception
    {
        // Field.get boxes an int field as Integer, which this cast unboxes.
        return (Integer)get("state");
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception
    {
        // The condition is tested before any sleep, so one already true returns at once; otherwise
        // it is polled every 10 ms.
        long deadline = System.currentTimeMillis() + 20000;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    void waitForState(int wanted) throws Exception
    {
        waitFor("state " + wanted, () -> {
            // BooleanSupplier cannot throw checked exceptions, so reflection failures are wrapped.
            try { return state() == wanted; } catch(Exception e) { throw new RuntimeException(e); }
        });
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase()
    {
        // A page.html URL inside the folder, so a relative link resolves to a file in the folder.
        try { return new File(folder, "page.html").toURI().toURL(); } catch(Exception e) { throw new RuntimeException(e); }
    }
    public URL getCodeBase()
    {
        try { return folder.toURI().toURL(); } catch(Exception e) { throw new RuntimeException(e); }
    }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Toolkit.getImage shares one Image per URL, which lets anpuzzleTest compare pictures with
     * assertSame.
     */
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.<Applet>emptyList()); }
    /**
     * The target frame name is ignored.
     */
    public void showDocument(URL url) { shown.add(url); }
    public void showDocument(URL url, String target) { shown.add(url); }
    public void showStatus(String text) { status.add(text); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
}
