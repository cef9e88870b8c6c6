import java.applet.Applet;
import java.awt.Frame;
import java.awt.Label;

// The notice window that anpuzzle shows where the page's host is not registered.
public class Lware extends Frame
{
    /**
     * Set only by dr in mode 1, and only where the host is not registered.
     */
    private Label notice;

    public Lware(Applet applet, String title)
    {
        super(title);
        notice = new Label();
        add(notice);
        resize(320, 100);
    }

    // Mode 1 puts s into the notice where the host is not registered, and answers s.
    // Mode 0 answers the host that a key entry registers: no key's encoding is known
    // here, so it answers none and no key registers a host.
    public String dr(String s, int mode, boolean registered)
    {
        // Any mode but 1 answers null. RulesTest relies on mode 0 doing so.
        if(mode != 1)
            return null;
        // A registered host leaves the notice text as it was, but s is still answered.
        if(!registered)
            notice.setText(s);
        return s;
    }

    public void dck()
    {
        hide();
    }
}
