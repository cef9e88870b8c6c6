/*
 * A tile-swap picture puzzle runs as an applet, with one background thread whose run loop calls a
 * per-frame method chosen by the state field: 0 loading, then intro, play, solved and game over.
 * Every frame draws into one offscreen image: the upper canvasHeight rows are what gets shown, and
 * the rows below hold a prepared background that shiftBufferUp copies up before tiles are drawn.
 * init reads all applet parameters, builds that buffer and the level list, and sets up the
 * optional scrolling text and animated overlay. showLevel cuts each level picture into tiles and
 * runScrambleFrame shuffles them and times the player. The mouse handlers then let the player drag
 * one tile onto another to swap them.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class anpuzzle extends Applet implements Runnable 
{
	/**
	 * Set true only as the last step of init; destroy releases buffers and images only when it is
	 * set, so a partly initialised applet is not touched.
	 */
	boolean loaded = false;

    private final double unitScale = 1.0;
    private Thread thread;
    private int canvasWidth;
    private int canvasHeight;
    private MediaTracker imageTracker;
    private boolean imagesLoaded;
    /**
     * Frames since the last setState; several frame methods use the value 1 to do one-time setup
     * on entering a state.
     */
    private int frameCount;
    private int levelIndex;
    private int mouseX;
    private int mouseY;
    private int tileWidth;
    private int tileHeight;
    private int boardX;
    private int boardY;
    /**
     * 0 is the loading state, which has no named constant; the four constants below name the other
     * states run() dispatches on.
     */
    private int state;
    private int swapCount;
    private final int stateIntro = 1;
    private final int statePlay = 2;
    private final int stateSolved = 3;
    private final int stateGameOver = 4;
    /**
     * Width canvasWidth and height canvasHeight times 2, or times zoom when zoom is above 1; the
     * top region is presented and the region below it is the background source.
     */
    private Image offscreenImage;
    private Graphics topGraphics;
    private Graphics bottomGraphics;
    private Graphics fullGraphics;
    /**
     * Row-major grid built by showLevel, so the tile at column c and row r sits at index r *
     * columns + c.
     */
    private tile[] tiles;
    /**
     * Index of the tile being dragged, or -1 when none; tileIndexAt skips it so a drop finds the
     * tile underneath.
     */
    private int draggedTile;
    /**
     * Tile corner minus pointer position at the press, so moveTiles keeps the tile at the same
     * offset from the pointer while dragging.
     */
    private double grabOffsetX;
    private double grabOffsetY;
    /**
     * Target position of the dragged tile at the moment it was grabbed; a drop on empty space
     * sends it back here, and a drop on another tile sends that tile here.
     */
    private double homeX;
    private double homeY;
    private double homeZ;
    private boolean soundEnabled;
    private int columns = 5;
    private int rows = 5;
    /**
     * Negative means the board is centred; a value of 0 or more from the parameters pins the
     * board's left edge (and below, its top edge).
     */
    private int fixedBoardX = -1;
    private int fixedBoardY = -1;
    private Color backColor = Color.black;
    private Color foreColor = Color.white;
    private Image introImage;
    private Image pictureImage;
    private Image logoImage;
    private Image shadowImage;
    private Image nextLevelImage;
    private Vector levelNames;
    boolean shadowsOn = true;
    boolean shuffleEnabled = false;
    URL linkUrl;
    boolean linkNewWindow = false;
    boolean pendingFlag = false;
    String infoText = decodeString("");
    String statusText;
    Frame parentFrame;
    boolean busyFlag;
    /**
     * Applet size multiplied by zoom, the size the offscreen image is stretched to when zoom is
     * above 1.
     */
    int scaledWidth;
    int scaledHeight;
    Lware helperWindow;
    /**
     * Decides what mouseDown does: when false a press shows helperWindow, when true it follows
     * linkUrl if one was set.
     */
    boolean hostAllowed = false;
    boolean animatedGif = false;
    private Image animImage;
    int animX;
    int animY;
    /**
     * Set by imageUpdate when a whole frame of animImage has arrived and cleared by prepaniframe
     * once that frame is used.
     */
    boolean animFrameReady = false;
    /**
     * Extra milliseconds waitsync sleeps on every frame, after its own 10 ms pacing.
     */
    int frameDelay;
    long lastFrameTime;
    /**
     * Frames between System.gc calls; gcCounter is incremented before the test, so with 0 it never
     * matches.
     */
    int gcInterval;
    int threadPriority;
    Toolkit toolkit;
    int gcCounter;
    int appWidth;
    int appHeight;
    /**
     * Clamped to 1..8 in init; mouse coordinates are divided by it to get canvas coordinates.
     */
    int zoom = 1;
    int textAreaWidth;
    int textAreaHeight;
    int textX;
    int textY;
    int textWidth;
    int lineHeight;
    int descent;
    String text;
    int scrollStep;
    boolean scrolling;
    boolean textShadow;
    Color textForeground;
    Color textShadowColor;
    Font textFont;
    int waveAmplitude;
    int waveSpeed;
    int waveFrequency;
    int waveIndex;
    /**
     * Per-column vertical positions for the wavy text, indexed by waveIndex plus the column.
     */
    int waveTops[];
    int waveBottoms[];
    String lines[];
    /**
     * 0 scrolls one line sideways, 1 scrolls many lines upward, 2 zooms each line from small to
     * large and 3 from large to small.
     */
    int scrollMode;
    int zoomFontCount;
    Font zoomFonts[];
    int minFontSize;
    int maxFontSize;
    private int swayAmplitude;
    int swayY;
    int swayPhase;
    int swaySpeed;
    int lineY;
    int lineSpacing;
    int lineX[];
    int zoomFontIndex;
    int lineIndex;
    float centerX;
    float centerY;
    int waveTopHeight;
    int waveBottomHeight;
    boolean aniGifStarted = false;
    Font hudFont;
    long levelStartTime;
    /**
     * Milliseconds left for the whole game; a solved level subtracts only the time it took, so
     * unused time carries into the next level.
     */
    long timeRemaining;
    long timeLimit;
    /**
     * Frame counter for the timer bar's fade-in at the start of a level; once it reaches 19
     * flashDone lets tiles be grabbed.
     */
    int flashStep;
    boolean flashDone = false;
    /**
     * Two sort keys per tile, one for the tile and one for its shadow, allocated on first use at
     * columns * rows * 2.
     */
    private long[] sortKeys;
    int spareCounter;
    int moveCount;
    boolean mouseInside = false;
    
	final String label = decodeString("");
	
	public static boolean flipped = false;


    /**
     * Configures the optional text overlay from the parameters: the text is fetched from a URL
     * relative to the document base, then font, colours and per-mode geometry are worked out.
     * scrolling stays false when the parameter is missing or the text could not be read, and then
     * no scroll drawing ever happens. init calls this after scaledHeight is set, which the wave
     * tables use.
     */
    public void scrollinitial()
    {
        scrolling = false;
        String s = getParameter(decodeString(""));
        if(s != null && !s.equalsIgnoreCase(decodeString("")))
        {
            String s1 = getParameter(decodeString(""));
            if(s1 == null)
                s1 = decodeString("");
            // If no mode name matches, scrollMode keeps its earlier value, which is 0 at startup.
            if(s1.equals(decodeString("")))
                scrollMode = 0;
            else
            if(s1.equals(decodeString("")))
                scrollMode = 1;
            else
            if(s1.equals(decodeString("")))
                scrollMode = 2;
            else
            if(s1.equals(decodeString("")))
                scrollMode = 3;
            // Mode 0 collapses the file into one string; the other modes need it split into lines.
            if(scrollMode == 0)
            {
                GetTheString(s, 0);
                if(text != null)
                    scrolling = true;
            } else
            {
                GetTheString(s, 1);
                if(lines != null)
                    scrolling = true;
            }
        }
        if(scrolling)
        {
            String s2 = getParameter(decodeString(""));
            if(s2 == null)
                s2 = "1";
            // Pixels moved per frame in modes 0 and 1, and font sizes stepped per frame in the
            // zoom modes.
            scrollStep = Integer.valueOf(s2).intValue();
            String s3 = getParameter(decodeString(""));
            if(s3 == null)
                s3 = decodeString("");
            // Style bits add up: a bold flag adds 1 (Font.BOLD) and an italic flag adds
            // Font.ITALIC (2), so both together give 3.
            int i = 0;
            if(getParameter(decodeString("")).equalsIgnoreCase(decodeString("")))
                i++;
            String s4 = getParameter(decodeString(""));
            if(s4 == null)
                s4 = decodeString("");
            if(s4.equalsIgnoreCase(decodeString("")))
                i += Font.ITALIC;
            String s5 = getParameter(decodeString(""));
            if(s5 == null)
                s5 = decodeString("");
            int j = Integer.valueOf(s5).intValue();
            textFont = new Font(s3, i, j);
            if(getParameter(decodeString("")).equalsIgnoreCase(decodeString("")))
                textShadow = true;
            else
                textShadow = false;
            // Each colour comes from three integer parameters; Color rejects values outside 0..255
            // with an IllegalArgumentException.
            textForeground = new Color(Integer.valueOf(getParameter(decodeString(""))).intValue(), Integer.valueOf(getParameter(decodeString(""))).intValue(), Integer.valueOf(getParameter(decodeString(""))).intValue());
            textShadowColor = new Color(Integer.valueOf(getParameter(decodeString(""))).intValue(), Integer.valueOf(getParameter(decodeString(""))).intValue(), Integer.valueOf(getParameter(decodeString(""))).intValue());
            textAreaWidth = size().width;
            textAreaHeight = size().height;
            if(scrollMode == 0)
            {
                String s6 = getParameter(decodeString(""));
                if(s6 == null)
                    s6 = "0";
                textY = Integer.valueOf(s6).intValue();
                if(textY < 0)
                    textY = 0;
                String s7 = getParameter(decodeString(""));
                if(s7 == null)
                    s7 = "0";
                swayAmplitude = Integer.valueOf(s7).intValue();
                String s8 = getParameter(decodeString(""));
                if(s8 == null)
                    s8 = "0";
                swaySpeed = Integer.valueOf(s8).intValue();
                String s9 = getParameter(decodeString(""));
                if(s9 == null)
                    s9 = "0";
                waveAmplitude = Integer.valueOf(s9).intValue();
                String s10 = getParameter(decodeString(""));
                if(s10 == null)
                    s10 = "0";
                waveSpeed = Integer.valueOf(s10).intValue();
                String s11 = getParameter(decodeString(""));
                if(s11 == null)
                    s11 = "0";
                waveFrequency = Integer.valueOf(s11).intValue();
                // The width of the full text is needed so horizscroll knows when the text has
                // fully left the left edge.
                FontMetrics fontmetrics = getGraphics().getFontMetrics(textFont);
                textWidth = fontmetrics.stringWidth(text);
                lineHeight = fontmetrics.getHeight();
                descent = fontmetrics.getMaxDescent();
                // Starting at the right edge makes the text enter from the right.
                textX = textAreaWidth;
                // Keeps the baseline low enough that the top of the glyphs shows, and high enough
                // that the descenders stay inside the area.
                if(textY < lineHeight - descent)
                    textY = lineHeight - descent;
                else
                if(textY > textAreaHeight - descent)
                    textY = textAreaHeight - descent;
                // The tables are sized width + 360 because waveIndex stays within 0..360 and is
                // added to each column index up to width - 1.
                if(waveAmplitude != 0)
                {
                    waveTops = new int[textAreaWidth + 360];
                    waveBottoms = new int[textAreaWidth + 360];
                    for(int k = 0; k < textAreaWidth + 360; k++)
                    {
                        // Each entry is a sine offset added to the top of the text band; with
                        // amplitude 10 and frequency 2, column 45 gives sin(90 degrees) = 1 and so
                        // an offset of 10.
                        waveTops[k] = (int)(waveAmplitude * Math.sin(((double)waveFrequency * k * Math.PI) / 180D)) - lineHeight - descent + textY;
                        waveBottoms[k] = waveTops[k] - scaledHeight;
                    }

                    // Starting at 360 leaves room for waveIndex to count down by waveSpeed before
                    // wrapping.
                    waveIndex = 360;
                    waveTopHeight = lineHeight + descent + 1;
                    waveBottomHeight = waveTopHeight - 1;
                }
            } else
            if(scrollMode == 1)
            {
                String s12 = getParameter(decodeString(""));
                if(s12 == null)
                    s12 = decodeString("");
                int l = Integer.valueOf(s12).intValue();
                FontMetrics fontmetrics1 = getGraphics().getFontMetrics(textFont);
                // Line pitch is the font height plus an extra spacing parameter.
                lineSpacing = fontmetrics1.getHeight() + l;
                lineX = new int[lines.length];
                for(int i1 = 0; i1 < lines.length; i1++)
                    lineX[i1] = (textAreaWidth - fontmetrics1.stringWidth(lines[i1])) / 2;

                // A negative start puts the first baseline below the bottom edge, so lines scroll
                // in from below.
                lineY = -lineSpacing;
            } else
            if(scrollMode >= 2)
            {
                String s13 = getParameter(decodeString(""));
                if(s13 == null)
                    s13 = "0";
                minFontSize = Integer.valueOf(s13).intValue();
                String s14 = getParameter(decodeString(""));
                if(s14 == null)
                    s14 = decodeString("");
                maxFontSize = Integer.valueOf(s14).intValue();
                // One font per size from min up to max - 1; for sizes 10 and 30 that is 20 fonts,
                // sized 10 to 29.
                zoomFontCount = maxFontSize - minFontSize;
                textFont = null;
                zoomFonts = new Font[zoomFontCount];
                int i2 = minFontSize;
                for(int j1 = 0; j1 < zoomFontCount; j1++)
                    zoomFonts[j1] = new Font(s3, i, i2++);

                centerX = textAreaWidth / 2.0F;
                centerY = textAreaHeight / 2.0F;
                // Shrinking mode starts from the largest font and growing mode from the smallest.
                if(scrollMode == 3)
                    zoomFontIndex = zoomFontCount - 1;
                else
                    zoomFontIndex = 0;
            }
        }
    }

    /**
     * Draws one step of the text overlay in the current mode and advances its animation; every
     * present path calls it once per frame.
     */
    public void scrolltext(Graphics g)
    {
        switch(scrollMode)
        {
        case 0:
            horizscroll(g);
            break;

        case 1:
            vertscroll(g);
            break;

        default:
            zoomscroll(g);
            break;
        }
    }

    /**
     * Line i is drawn at y = height - lineY + i * spacing, so the block rises as lineY grows.
     */
    public void vertscroll(Graphics g)
    {
        g.setFont(textFont);
        // The block restarts once the last line has passed the top; with height 200, 3 lines and
        // spacing 20 that happens when lineY passes 260 and the last line is at y = -20.
        lineY += scrollStep;
        if(lineY > textAreaHeight + lines.length * lineSpacing)
            lineY = -lineSpacing;
        if(textShadow)
        {
            for(int i = 0; i < lines.length; i++)
            {
                String s = lines[i];
                int l = lineX[i];
                int k = textAreaHeight - lineY + i * lineSpacing;
                g.setColor(textShadowColor);
                g.drawString(s, l + 1, k + 1);
                g.setColor(textForeground);
                g.drawString(s, l, k);
            }

            return;
        } else
        {
            g.setColor(textForeground);
            for(int j = 0; j < lines.length; j++)
                g.drawString(lines[j], lineX[j], textAreaHeight - lineY + j * lineSpacing);

            return;
        }
    }

    /**
     * Draws the current line centred at the current zoom size, then steps the size; when the size
     * runs out it moves on to the next line, wrapping to the first.
     */
    public void zoomscroll(Graphics g)
    {
        String s = lines[lineIndex];
        g.setFont(zoomFonts[zoomFontIndex]);
        FontMetrics fontmetrics = g.getFontMetrics(zoomFonts[zoomFontIndex]);
        int i = (int)(centerX - fontmetrics.stringWidth(s) / 2.0F);
        // Adding a quarter of the font height below the centre puts the baseline so the text sits
        // roughly in the middle.
        int j = (int)(centerY + fontmetrics.getHeight() / 4F);
        if(textShadow)
        {
            g.setColor(textShadowColor);
            g.drawString(s, i + 1, j + 1);
        }
        g.setColor(textForeground);
        g.drawString(s, i, j);
        if(scrollMode == 3)
        {
            zoomFontIndex -= scrollStep;
            // Shrinking wraps back to the largest size at index 1 or below, so the smallest fonts
            // are not shown in this mode.
            if(zoomFontIndex <= 1)
            {
                zoomFontIndex = zoomFontCount - 1;
                lineIndex++;
                if(lineIndex >= lines.length)
                    lineIndex = 0;
            }
        } else
        {
            zoomFontIndex += scrollStep;
            if(zoomFontIndex >= zoomFontCount)
            {
                zoomFontIndex = 0;
                lineIndex++;
                if(lineIndex >= lines.length)
                    lineIndex = 0;
            }
        }
    }

    /**
     * Moves the single-line text left by scrollStep each frame, with an optional up-and-down sway
     * or a per-column sine wave.
     */
    public void horizscroll(Graphics g)
    {
        g.setFont(textFont);
        if(swayAmplitude == 0)
        {
            swayY = textY;
        } else
        {
            // The sway lifts the baseline by abs(amplitude * sin(phase / 90 * pi)), so it repeats
            // every 180 phase units and never drops below textY.
            swayPhase += swaySpeed;
            swayY = textY - (int)Math.abs(swayAmplitude * Math.sin((swayPhase / 90D) * Math.PI));
        }
        if(waveAmplitude != 0)
        {
            // The wave is made in three passes using a band at y = scaledHeight: first each
            // column's background at its wave height is copied down into the band.
            for(int k = 0; k < textAreaWidth; k++)
            {
                int i = waveTops[waveIndex + k];
                g.copyArea(k, i, 1, waveTopHeight, 0, scaledHeight - i);
            }

            // The text is drawn into that band at a flat baseline.
            if(textShadow)
            {
                g.setColor(textShadowColor);
                g.drawString(text, textX + 1, scaledHeight + lineHeight + 1);
            }
            g.setColor(textForeground);
            g.drawString(text, textX, scaledHeight + lineHeight);
            // Each column of the band is copied back up to its own wave height, which bends the
            // text into a sine shape.
            for(int j = 0; j < textAreaWidth; j++)
                g.copyArea(j, scaledHeight, 1, waveBottomHeight, 0, waveBottoms[waveIndex + j]);

            // Counting waveIndex down shifts the table window, so the wave appears to travel; it
            // wraps to stay in 0..359.
            waveIndex -= waveSpeed;
            if(waveIndex < 0)
                waveIndex += 360;
        } else
        {
            if(textShadow)
            {
                g.setColor(textShadowColor);
                g.drawString(text, textX + 1, swayY + 1);
            }
            g.setColor(textForeground);
            g.drawString(text, textX, swayY);
        }
        // Once the text has fully left the left edge it starts again from the right edge.
        textX -= scrollStep;
        if(textX < -textWidth)
            textX = textAreaWidth;
    }

    /**
     * Loads the text file named by s; i = 0 fills text with a single line and any other value
     * fills lines.
     */
    public void GetTheString(String s, int i)
    {
        try
        {
            GetTheString1(s, i);
        }
        catch(NoSuchMethodError nosuchmethoderror)
        {
            GetTheString1(s, i);
        }
    }

    /**
     * Reads the whole resource in 512-byte chunks into a growing buffer, counting bytes in k. It
     * then fills either text or lines. Any failure to form the URL or read the stream returns with
     * those fields unchanged, which leaves scrollinitial's scrolling flag false.
     */
    public void GetTheString1(String s, int i)
    {
        try
        {
            URL url = new URL(getDocumentBase(), s);
            try
            {
                DataInputStream datainputstream = new DataInputStream(url.openStream());
                if(datainputstream != null)
                {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(1024);
                    byte abyte0[] = new byte[512];
                    int k = 0;
                    boolean flag = false;
                    try
                    {
                        while(!flag) 
                        {
                            // read returns -1 only at end of stream; a short read just adds fewer
                            // bytes.
                            int l = datainputstream.read(abyte0, 0, abyte0.length);
                            if(l != -1)
                            {
                                bytearrayoutputstream.write(abyte0, 0, l);
                                bytearrayoutputstream.flush();
                                k += l;
                            } else
                            {
                                flag = true;
                            }
                        }
                        byte abyte1[] = bytearrayoutputstream.toByteArray();
                        bytearrayoutputstream.close();
                        datainputstream.close();
                        System.gc();
                        if(i == 0)
                        {
                            // single-line mode: line breaks become spaces
                            for(int i1 = 0; i1 < k; i1++)
                                if(abyte1[i1] == 13 || abyte1[i1] == 10)
                                    abyte1[i1] = 32;

                            try
                            {
                                text = new String(abyte1);
                            }
                            catch(NoSuchMethodError nosuchmethoderror)
                            {
                                text = new String(abyte1, 0);
                            }
                            return;
                        }
                        // Counts LF bytes, and the lines array gets one entry per LF, so only
                        // LF-terminated lines are kept.
                        int j1 = 1;
                        for(int k1 = 0; k1 < k; k1++)
                            if(abyte1[k1] == 10)
                                j1++;

                        // l1 holds each line's start offset and i2 its length.
                        lines = new String[j1 - 1];
                        int l1[] = new int[j1 + 1];
                        int i2[] = new int[j1 + 1];
                        l1[0] = 0;
                        int j2 = 0;
                        byte byte0 = 0;
                        // For "ab\r\ncd\n" (k = 7) the LF at 3 gives start 4 for the next line and
                        // length 3 - 0 - 1 = 2, dropping the CR; the LF at 6 gives length 6 - 4 =
                        // 2.
                        for(int k2 = 0; k2 < k; k2++)
                            if(abyte1[k2] == 10)
                            {
                                l1[j2 + 1] = k2 + 1;
                                // byte0 holds the previous byte, so a CR right before the LF is
                                // left out of the line.
                                if(byte0 == 13)
                                    i2[j2] = (k2 - l1[j2]) - 1;
                                else
                                    i2[j2] = k2 - l1[j2];
                                j2++;
                                byte0 = abyte1[k2];
                            } else
                            {
                                byte0 = abyte1[k2];
                            }

                        i2[j2] = k - l1[j2 + 1] - 1;
                        int l2;
                        try
                        {
                            // A bad offset or length throws StringIndexOutOfBoundsException, which
                            // sets lines to null so the scroller stays off.
                            for(l2 = 0; l2 < j1 - 1; l2++)
                                try
                                {
                                    lines[l2] = new String(abyte1, l1[l2], i2[l2]);
                                }
                                catch(NoSuchMethodError nosuchmethoderror1)
                                {
                                    lines[l2] = new String(abyte1, 0, l1[l2], i2[l2]);
                                }

                        }
                        catch(StringIndexOutOfBoundsException stringindexoutofboundsexception)
                        {
                            lines = null;
                            return;
                        }
                        return;
                    }
                    catch(IOException _ex)
                    {
                        datainputstream.close();
                        return;
                    }
                }
            }
            catch(IOException _ex)
            {
                return;
            }
        }
        catch(MalformedURLException _exA)
        {
            return;
        }
    }

    /**
     * Watches loading progress of animImage: FRAMEBITS means a complete animation frame is ready.
     * Returning true for every image keeps notifications coming.
     */
    public boolean imageUpdate(Image image, int i, int j, int k, int l, int i1)
    {
        if(image == animImage)
        {
            if(i == FRAMEBITS)
                animFrameReady = true;
            return true;
        }
        return true;
    }

    /**
     * When the animation is running, polls every 8 ms until imageUpdate reports a new frame,
     * clears the flag and then draws the image into the full buffer. When it is not running the
     * current image is drawn without waiting.
     */
    public synchronized void prepaniframe()
    {
        if(aniGifStarted)
        {
            notifyAll();
            while(!animFrameReady)
            {
                Thread.yield();
                try
                {
                    Thread.sleep(8L);
                }
                catch(InterruptedException _ex) { }
            }

            animFrameReady = false;
        }
        fullGraphics.drawImage(animImage, animX, animY, this);
    }

    /**
     * Starts loading animImage and, when animatedGif is set, waits three times 100 ms and reports
     * whether a full frame arrived in that time; otherwise it returns false.
     */
    public synchronized boolean CheckAniGIF()
    {
        prepareImage(animImage, this);
        if(animatedGif)
        {
            for(int i = 0; i < 3; i++)
            {
                notifyAll();
                Thread.yield();
                try
                {
                    Thread.sleep(100L);
                }
                catch(InterruptedException _ex) { }
            }

            return animFrameReady;
        } else
        {
            return false;
        }
    }

    Image loadImage(String s)
    {
        try
        {
            return loadImageBlocking(s);
        }
        catch(NoSuchMethodError nosuchmethoderror)
        {
            return loadImageBlocking(s);
        }
    }

    /**
     * First tries the URL string as a class resource and builds the image from its bytes. If that
     * gives nothing, it makes up to five tracked attempts with getImage. It returns null after
     * showing a status message repeatedly, or else returns once the image's width is known.
     */
    synchronized Image loadImageBlocking(String s)
    {
        URL url = null;
        Image image = null;
        try
        {
            url = new URL(getDocumentBase(), s);
        }
        catch(MalformedURLException _ex) { }
        try
        {
            
            // A null stream or a SecurityException leaves image null and falls through to the
            // getImage attempts.
            InputStream inputstream = getClass().getResourceAsStream(url.toString());
            if(inputstream != null)
            {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(1024);
                byte abyte0[] = new byte[512];
                boolean flag = false;
                try
                {
                    while(!flag) 
                    {
                        int i = inputstream.read(abyte0, 0, abyte0.length);
                        if(i != -1)
                        {
                            bytearrayoutputstream.write(abyte0, 0, i);
                            bytearrayoutputstream.flush();
                        } else
                        {
                            flag = true;
                        }
                    }
                    abyte0 = bytearrayoutputstream.toByteArray();
                    bytearrayoutputstream.close();
                    inputstream.close();
                }
                catch(IOException _ex)
                {
                    abyte0 = null;
                }
                System.gc();
                if(abyte0 != null)
                {
                    image = getToolkit().createImage(abyte0);
                    prepareImage(image, this);
                }
            }
        }
        catch(NoSuchMethodError _ex)
        {
        }
        catch(SecurityException _ex) { }
        if(image == null)
        {
            int j = 0;
            while (j < 5)
            {
                try
                {
                    // Even attempts use the default Toolkit and odd attempts use the applet's own
                    // getImage.
                    if(j % 2 == 0)
                        image = Toolkit.getDefaultToolkit().getImage(url);
                    else
                        image = getImage(url);
                    j++;
                    MediaTracker mediatracker = new MediaTracker(this);
                    notifyAll();
                    Thread.yield();
                    try
                    {
                        mediatracker.addImage(image, 0);
                        mediatracker.waitForID(0);
                    }
                    catch(InterruptedException _ex)
                    {
                        image = null;
                    }
                    // Setting j to 6 ends the retry loop on the first load without an error.
                    if(!mediatracker.isErrorID(0))
                        j = 6;
                    else
                        image = null;
                }
                catch(NullPointerException _ex)
                {
                    System.gc();
                }
            }
            // On failure the message is shown 25 times at 250 ms, about 6 seconds, before null is
            // returned.
            if(image == null)
            {
                for(int k = 0; k < 25; k++)
                {
                    showStatus(new StringBuffer(decodeString("")).append(s).append(decodeString("")).toString());
                    try
                    {
                        Thread.sleep(250L);
                    }
                    catch(InterruptedException _ex) { }
                }

                return image;
            }
        }
        // Width is negative until the size is known, so this loop blocks until the image has
        // dimensions.
        while(image.getWidth(this) < 0)
        {
            notifyAll();
            Thread.yield();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException _ex) { }
        }
        return image;
    }

    /**
     * Subtracts j from i; results at or above k are returned as they are, and lower ones are moved
     * down from the top value i1. For i = 5, j = 3, k = 4 and i1 = 255, the result 2 is below 4,
     * so it becomes 255 - (4 - 2 - 1) = 254.
     */
    byte wrapByte(int i, int j, int k, int i1)
    {
        i -= j;
        if(i >= k)
            return (byte)i;
        else
            return (byte)(i1 - (k - i - 1));
    }

    /**
     * Starts scaling the image to the zoomed size and spins until checkImage reports FRAMEBITS,
     * ALLBITS, ERROR or ABORT (the bits in 0xf0), so the stretched drawImage that follows has
     * data.
     */
    public synchronized void prepscaled(Image image)
    {
        int i = 0;
        prepareImage(image, scaledWidth, scaledHeight, this);
        for(notifyAll(); (i & 0xf0) == 0; i = checkImage(image, scaledWidth, scaledHeight, this))
            Thread.yield();

    }

    /**
     * Same wait as prepscaled but for an explicit width and height.
     */
    public synchronized void overPrepscaled(Image image, int i, int j)
    {
        int k = 0;
        prepareImage(image, i, j, this);
        for(notifyAll(); (k & 0xf0) == 0; k = checkImage(image, i, j, this))
            Thread.yield();

    }

    /**
     * Creates the game thread only when none is running; stop nulls it so a later start creates a
     * fresh one.
     */
    public void start()
    {
        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    
    /**
     * Reads every parameter, sets up the overlays, the host check, the level list and the
     * offscreen buffers. It ends in loading state 0 with loaded = true.
     */
    public void init()
    {
    	// A copy of the static flag taken before any checks; it is used again if the prefix check
    	// below fails.
    	boolean b = flipped;
        toolkit = getToolkit();
        Object obj = null;
        // A required parameter must be present and start with a fixed prefix; otherwise
        // haltWithStatus loops forever and init does not finish.
        String s = getParameter(decodeString(""));
        if(s == null)
            haltWithStatus();
        else
        if(!s.startsWith(decodeString("")))
        {
            haltWithStatus();
            if(b)
            {
                tile.checkCount++;
                haltWithStatus();
            }
        }
        
        // Optional animated overlay image, drawn at the animX and animY parameters, which default
        // to 0.
        s = getParameter(decodeString(""));
        if(s != null && !s.equalsIgnoreCase(decodeString("")))
        {
        	animImage = loadImage(s);
            
            if(animImage != null)
            {
                String s1 = getParameter(decodeString(""));
                if(s1 == null)
                    s1 = "0";
                animX = Integer.valueOf(s1).intValue();
                String s2 = getParameter(decodeString(""));
                if(s2 == null)
                    s2 = "0";
                animY = Integer.valueOf(s2).intValue();
            }
        }
        imagesLoaded = false;
        imageTracker = new MediaTracker(this);
        // walk up the container hierarchy to the enclosing frame
        Container container = getParent();
        // Assumes the applet sits inside a Frame; a hierarchy without one reaches a null parent
        // and throws.
        while(!(container instanceof Frame))
            container = container.getParent();
        parentFrame = (Frame)container;
        parentFrame.setCursor(Frame.WAIT_CURSOR);
        // Created here but kept hidden; mouseDown shows it when hostAllowed is false.
        helperWindow = new Lware(this, decodeString(""));
        helperWindow.hide();
        String s3;
        // Both lookups fall back to defaults when the security manager refuses them.
        try
        {
            s3 = getDocumentBase().getProtocol();
        }
        catch(SecurityException _ex)
        {
            s3 = decodeString("");
        }
        String s4;
        try
        {
            s4 = getDocumentBase().getHost();
        }
        catch(SecurityException _ex)
        {
            s4 = "";
        }
        s4.toLowerCase();
        s3.toLowerCase();
        // Some protocols, an empty host and some host prefixes or names are allowed straight away,
        // without the list check.
        if(s3.equals(decodeString("")) || s4.length() < 1 || s4.startsWith(decodeString("")) || s4.equals(decodeString("")))
        {
            hostAllowed = true;
        } else
        {
            // Drops the first four characters when the host starts with the checked prefix.
            if(s4.startsWith(decodeString("")))
                s4 = s4.substring(4);
            int i = s4.length();
            if(i > 0)
            {
                char ac[] = new char[i];
                s4.getChars(0, i, ac, 0);
                // Rewrites a '0' into a '1' at positions 0, 5, 10 and so on, before the host is
                // compared with each entry.
                for(int k = 0; k < i; k += 5)
                    if(ac[k] == '0')
                        ac[k] = '1';

                s4 = new String(ac);
            }
            Object obj4 = null;
            String s5 = getParameter(decodeString(""));
            // The list is only parsed when the value is longer than 5 characters.
            if(s5 != null && s5.length() > 5)
            {
                // the parameter holds '+'-separated entries, each checked against the host
                int l = 1;
                // For "abc+defg" the count becomes 2, the end offsets are {3, 8} and the entries
                // are "abc" and "defg".
                s5.toLowerCase();
                try
                {
                    for(int i2 = 0; i2 < s5.length(); i2++)
                        if(s5.charAt(i2) == '+')
                            l++;

                }
                catch(StringIndexOutOfBoundsException _ex) { }
                int j2[] = new int[l];
                if(l == 1)
                {
                    j2[0] = s5.length();
                } else
                {
                    int k2 = 0;
                    try
                    {
                        for(int l2 = 0; l2 < s5.length(); l2++)
                            if(s5.charAt(l2) == '+')
                            {
                                j2[k2] = l2;
                                k2++;
                            }

                    }
                    catch(StringIndexOutOfBoundsException _ex) { }
                    j2[k2] = s5.length();
                }
                String as[] = new String[l];
                int i1 = 0;
                for(int i3 = 0; i3 < l; i3++)
                {
                    try
                    {
                        as[i3] = s5.substring(i1, j2[i3]);
                    }
                    catch(StringIndexOutOfBoundsException _ex) { }
                    i1 = j2[i3] + 1;
                }

                // hostAllowed becomes true when the host equals the dr result for any entry.
                for(int j3 = 0; j3 < l; j3++)
                    if(s4.equals(helperWindow.dr(as[j3], 0, hostAllowed)))
                        hostAllowed = true;

            }
        }
        // A malformed link leaves linkUrl null, so presses do not navigate.
        s = getParameter(decodeString(""));
        if(s != null && !s.equalsIgnoreCase(decodeString("")))
        {
            try
            {
                linkUrl = new URL(getDocumentBase(), s);
            }
            catch(MalformedURLException _ex)
            {
                linkUrl = null;
            }
        }
        // Only a matching value makes presses open the link through the window-name parameter.
        s = getParameter(decodeString(""));
        if(s != null && s.equalsIgnoreCase(decodeString("")))
            linkNewWindow = true;
        infoText = getParameter(decodeString(""));
        statusText = getParameter(decodeString(""));
        String s9 = getParameter(decodeString(""));
        if(s9 == null)
            s9 = "1";
        infoText = getParameter(decodeString(""));
        statusText = getParameter(decodeString(""));
        s = getParameter(decodeString(""));
        if(s == null)
            s = decodeString("");
        frameDelay = Integer.valueOf(s).intValue();
        s = getParameter(decodeString(""));
        if(s == null)
            s = "0";
        String s6 = getParameter(decodeString(""));
        if(s6 == null)
            s6 = "5";
        // A negative GC interval is treated as 0, and the priority is clamped to the platform
        // range, 1 to 10.
        gcInterval = Integer.valueOf(s).intValue();
        threadPriority = Integer.valueOf(s6).intValue();
        if(gcInterval < 0)
            gcInterval = 0;
        if(threadPriority > Thread.MAX_PRIORITY)
            threadPriority = Thread.MAX_PRIORITY;
        if(threadPriority < Thread.MIN_PRIORITY)
            threadPriority = Thread.MIN_PRIORITY;
        appWidth = size().width;
        appHeight = size().height;
        // Zoom is clamped to 1..8 before the scaled size is derived from it.
        zoom = Integer.valueOf(s9).intValue();
        if(zoom > 8)
            zoom = 8;
        if(zoom < 1)
            zoom = 1;
        scaledWidth = appWidth * zoom;
        scaledHeight = appHeight * zoom;
        // Must follow the scaledHeight calculation, since the wave tables use it.
        scrollinitial();
        // Each of these flags turns on when its parameter contains a token, ignoring case.
        s = getParameter(decodeString(""));
        if(s != null)
        {
            int j1 = s.toLowerCase().indexOf(decodeString(""));
            soundEnabled = j1 >= 0;
        }
        s = getParameter(decodeString(""));
        if(s != null)
        {
            int k1 = s.toLowerCase().indexOf(decodeString(""));
            shadowsOn = k1 >= 0;
        }
        s = getParameter(decodeString(""));
        if(s != null)
        {
            int l1 = s.toLowerCase().indexOf(decodeString(""));
            shuffleEnabled = l1 >= 0;
        }
        // A missing parameter keeps the default 5; a non-numeric one throws NumberFormatException.
        columns = getIntParam(decodeString(""), columns);
        rows = getIntParam(decodeString(""), rows);
        s = getParameter(decodeString(""));
        if(s != null && !s.equalsIgnoreCase(decodeString("")))
            fixedBoardX = getIntParam(decodeString(""), fixedBoardX);
        String s7 = getParameter(decodeString(""));
        if(s7 != null && !s7.equalsIgnoreCase(decodeString("")))
            fixedBoardY = getIntParam(decodeString(""), fixedBoardY);
        // Both images are registered with imageTracker so runLoadingFrame waits for them.
        introImage = loadLevelImage(getStringParam(decodeString(""), null));
        logoImage = loadLevelImage(getStringParam(decodeString(""), null));
        canvasWidth = appWidth;
        // Only the height is divided by zoom; horizontal centring elsewhere divides canvasWidth by
        // zoom instead.
        canvasHeight = appHeight / zoom;
        backColor = getColorParam(decodeString(""), backColor);
        foreColor = getColorParam(decodeString(""), foreColor);
        levelNames = new Vector();
        // Level images come from numbered parameters starting at 1 and stop at the first gap; if
        // there are none a message is logged and later elementAt(0) calls throw.
        int i2 = 1;
        String s8 = getParameter(new StringBuffer(decodeString("")).append(i2).toString());
        if(s8 == null)
            logMessage(decodeString(""));
        while(s8 != null)
        {
            levelNames.addElement(s8);
            i2++;
            s8 = getParameter(new StringBuffer(decodeString("")).append(i2).toString());
        }
        // Reshuffles the level order once at startup; drawGameOverFrame does it again for each new
        // game.
        if(shuffleEnabled)
            shuffleLevels();
        hudFont = new Font(getParameter(decodeString("")), Font.BOLD, getIntParam(decodeString(""), 14));
        // With zoom 1 the buffer is two canvases tall; with zoom 3 it is 3 * (appHeight / 3) rows,
        // which is at most the applet height.
        int j2 = 2;
        if(zoom != 1)
            j2 = zoom;
        offscreenImage = createImage(canvasWidth, canvasHeight * j2);
        fullGraphics = offscreenImage.getGraphics();
        // Top is the presented canvas and bottom is the background that shiftBufferUp copies over
        // it.
        topGraphics = fullGraphics.create(0, 0, canvasWidth, canvasHeight);
        bottomGraphics = fullGraphics.create(0, canvasHeight, canvasWidth, canvasHeight);
        // Starts in loading state 0 with frameCount reset.
        setState(0);
        loaded = true;
    }

    /**
     * Paces frames: it flushes the toolkit and then sleeps whatever is left of 10 ms since the
     * last frame, or 1 ms if that has passed. After stamping the time it also sleeps frameDelay. A
     * frame that took 4 ms therefore sleeps 6 ms, plus frameDelay.
     */
    public synchronized void waitsync()
    {
        Thread.yield();
        toolkit.sync();
        // lastFrameTime starts from run(), so the first frame measures from thread start.
        long l = 10L - (System.currentTimeMillis() - lastFrameTime);
        if(l > 0L)
            try
            {
                Thread.sleep(l);
            }
            catch(InterruptedException _ex) { }
        else
            try
            {
                Thread.sleep(1L);
            }
            catch(InterruptedException _ex) { }
        lastFrameTime = System.currentTimeMillis();
        try
        {
            Thread.sleep(frameDelay);
        }
        catch(InterruptedException _ex) { }
    }

    /**
     * Swaps each position with a random one, then rebuilds levelNames from the array.
     */
    private void shuffleLevels()
    {
        String as[] = new String[levelNames.size()];
        for(int i = 0; i < levelNames.size(); i++)
            as[i] = (String)levelNames.elementAt(i);

        for(int j = 0; j < levelNames.size(); j++)
        {
            int k = (int)(Math.random() * levelNames.size());
            String s = as[j];
            as[j] = as[k];
            as[k] = s;
        }

        levelNames = new Vector();
        for(int l = 0; l < as.length; l++)
            levelNames.addElement(as[l]);

    }

    /**
     * Returns null for a missing name or one that equals the skip value. Otherwise it starts
     * loading from the code base under tracker id 0 without waiting; callers that need the pixels
     * wait later through a MediaTracker.
     */
    private Image loadLevelImage(String s)
    {
        if(s == null || s.equalsIgnoreCase(decodeString("")))
        {
            return null;
        } else
        {
            // Relative to the code base, unlike loadImage, which resolves against the document
            // base.
            Image image = getImage(getCodeBase(), s);
            imageTracker.addImage(image, 0);
            imageTracker.checkAll(true);
            return image;
        }
    }

    /**
     * Stopping the thread and nulling it ends run's loop and lets start create a new thread.
     */
    public void stop()
    {
        if(thread != null)
        {
            thread.stop();
            thread = null;
        }
    }

    /**
     * Sets the thread priority and the cursor and checks whether the overlay is animated. It then
     * loops until stop nulls the thread, calling one frame method per pass chosen by state.
     */
    public void run()
    {
        thread.setPriority(threadPriority);
        showStatus("");
        lastFrameTime = System.currentTimeMillis();
        if(linkUrl != null)
            parentFrame.setCursor(Frame.HAND_CURSOR);
        else
            parentFrame.setCursor(Frame.DEFAULT_CURSOR);
        if(animImage != null && !aniGifStarted)
            aniGifStarted = CheckAniGIF();
        helperWindow.dr(decodeString(""), 1, hostAllowed);
        // None of the frame methods blocks on input; they return after one frame, and the mouse
        // handlers change state between passes.
        while(thread != null)
            switch(state)
            {
            case 0:
                runLoadingFrame();
                break;

            case stateIntro:
                drawIntroFrame();
                break;

            case statePlay:
                runScrambleFrame();
                break;

            case stateSolved:
                drawSolvedFrame();
                break;

            case stateGameOver:
                drawGameOverFrame();
                break;

            default:
                break;
            }
    }

    /**
     * Shows the solved picture with the area around it rippling. The board is cleared to the
     * background colour, random squares are shifted by about one pixel, and the picture is redrawn
     * on top so it stays sharp.
     */
    private void drawSolvedFrame()
    {
        frameCount++;
        if(frameCount == 1 && logoImage != null)
            topGraphics.drawImage(logoImage, (canvasWidth / zoom - logoImage.getWidth(null)) / 2, (canvasHeight - logoImage.getHeight(null)) / 2, null);
        int i = pictureImage.getWidth(null);
        int j = pictureImage.getHeight(null);
        // f1 compares the canvas area with 240000 and doubles it, falling to 1 for large canvases.
        // A 400x300 canvas (120000) gives f1 = 4: 800 squares per frame, each 8 pixels wide,
        // offset 4, with a phase divisor of 24.75.
        float f = canvasWidth * canvasHeight;
        float f1 = 240000F / f;
        f1 *= 2.0F;
        if(f >= 240000F)
            f1 = 1.0F;
        // The board is filled every frame, so the ripple moves only the background around it.
        topGraphics.setColor(backColor);
        topGraphics.fillRect(boardX, boardY, i, j);
        topGraphics.drawRect(0, 0, canvasWidth - 1, canvasHeight - 1);
        double d = frameCount * (10D / f1);
        int k = (int)(200F * f1);
        int l = (int)(16F / f1);
        int i1 = (int)(32F / f1);
        double d1 = 99D / f1;
        // Each square moves by round(sin) and round(cos) of a phase from its position and the
        // frame number, so each shift is -1, 0 or 1 pixel per axis and the pattern drifts over
        // time.
        for(int j1 = 0; j1 < k; j1++)
        {
            int k1 = (int)(Math.random() * canvasWidth) - l;
            int l1 = (int)(Math.random() * canvasHeight) - l;
            double d2 = (k1 + l1 + d) / d1;
            topGraphics.copyArea(k1, l1, i1, i1, roundToInt(Math.sin(d2)), roundToInt(Math.cos(d2)));
        }

        topGraphics.drawImage(pictureImage, boardX, boardY, null);
        if(animImage != null)
            prepaniframe();
        if(scrolling)
            scrolltext(topGraphics);
        gcCounter++;
        if(gcCounter == gcInterval)
        {
            System.gc();
            gcCounter = 0;
        }
        // Presents the frame inline; unlike the other states it does not restore the background
        // afterwards, so the ripple builds up frame by frame.
        waitsync();
        Graphics g = getGraphics();
        if(zoom == 1)
        {
            g.drawImage(offscreenImage, 0, 0, this);
        } else
        {
            prepscaled(offscreenImage);
            g.drawImage(offscreenImage, 0, 0, scaledWidth, scaledHeight, this);
        }
        g.dispose();
    }

    /**
     * Shows the final level and move count in a panel over the board that grows from its middle
     * line. On the first frame it reshuffles the levels and starts loading the first level image
     * for the next game.
     */
    private void drawGameOverFrame()
    {
        frameCount++;
        if(frameCount == 1)
        {
            if(shuffleEnabled)
                shuffleLevels();
            nextLevelImage = loadLevelImage((String)levelNames.elementAt(0));
        }
        // The lines come from fixed strings together with the 1-based level number and moveCount,
        // and they are centred as one block.
        String as[] = {
            decodeString(""), "", new StringBuffer(decodeString("")).append(levelIndex + 1).toString(), new StringBuffer(decodeString("")).append(moveCount).append(decodeString("")).toString(), "", decodeString("")
        };
        int i = pictureImage.getWidth(null);
        int j = pictureImage.getHeight(null);
        // Clip height is min(4 * frame, picture height), centred: with a 200-pixel picture, frame
        // 10 clips to 40 rows starting 80 below boardY, and from frame 50 the whole board is
        // covered.
        int k = frameCount * 2;
        Graphics g = topGraphics.create(boardX, Math.max(boardY, boardY + (j / 2 - k)), i, Math.min(k * 2, j));
        g.setColor(backColor);
        g.fillRect(0, 0, i, j);
        g.setColor(foreColor);
        g.setFont(hudFont);
        FontMetrics fontmetrics = g.getFontMetrics();
        int l = fontmetrics.getHeight() * as.length;
        for(int i1 = 0; i1 < as.length; i1++)
        {
            String s = as[i1];
            int i2 = (i - fontmetrics.stringWidth(s)) / 2;
            int j2 = (j - l) / 2 + fontmetrics.getAscent() + i1 * fontmetrics.getHeight();
            g.drawString(s, i2, j2);
        }

        if(animImage != null)
            prepaniframe();
        if(scrolling)
            scrolltext(fullGraphics);
        gcCounter++;
        if(gcCounter == gcInterval)
        {
            System.gc();
            gcCounter = 0;
        }
        waitsync();
        g.dispose();
        Graphics g1 = getGraphics();
        if(zoom == 1)
        {
            g1.drawImage(offscreenImage, 0, 0, this);
        } else
        {
            prepscaled(offscreenImage);
            g1.drawImage(offscreenImage, 0, 0, scaledWidth, scaledHeight, this);
        }
        g1.dispose();
        // Restores the background after presenting, so each frame redraws the panel at its new
        // size over a fresh background.
        shiftBufferUp();
    }

    /**
     * One frame of play. For 20 frames nothing moves, then for columns * rows * 4 frames tiles are
     * swapped at random, and after that the timer and progress bars run. Each frame then moves
     * tiles, copies the background up, draws tiles and presents.
     */
    private void runScrambleFrame()
    {
        frameCount++;
        int i = 20;
        // For 5x5 the shuffle ends at frame 120; frame counts grow in the same state until
        // setState resets them.
        int j = i + columns * rows * 4;
        if(frameCount > i)
        {
            if(frameCount < j)
            {
                int k = frameCount - i;
                // The gap between swap attempts shrinks from every 10 frames to every frame: k = 8
                // gives 9 and k from 72 on gives 1. Attempts on a moving tile do nothing.
                if(k % Math.max(10 - k / 8, 1) == 0)
                {
                    int i1 = (int)(Math.random() * tiles.length);
                    swapTileTargets(i1);
                }
            }
            // The clock starts only when shuffling ends, and the timer bar's fade-in restarts.
            if(frameCount == j)
            {
                flashStep = 0;
                levelStartTime = System.currentTimeMillis();
            }
        }
        // Both bars draw into the bottom buffer before shiftBufferUp, which is why they show up in
        // the presented frame.
        if(frameCount > j)
        {
            double d = drawTimeBar();
            if(d >= 100D)
                setState(stateGameOver);
            if(drawProgressBar())
            {
                setState(stateSolved);
                // Only the time this level took is subtracted, so what is left carries over to the
                // next level.
                timeRemaining -= System.currentTimeMillis() - levelStartTime;
            }
        }
        // Order matters: positions are advanced, the background with its bars replaces the old
        // frame, and then tiles and shadows are drawn over it.
        moveTiles();
        shiftBufferUp();
        drawTiles();
        presentFrame();
    }

    /**
     * Draws a vertical bar in the background buffer near the right edge and returns the elapsed
     * percentage of timeLimit, capped at 100; a value of 100 or more ends the game.
     */
    private double drawTimeBar()
    {
        int i = 8;
        int j = 10;
        int k = canvasHeight - j * 2;
        int l = canvasWidth / zoom - i * 2;
        // With a limit of 300000 ms, 300000 ms left and 60000 ms elapsed, 80 percent remains, so d
        // = 20.
        double d = timeRemaining - (System.currentTimeMillis() - levelStartTime);
        d = (d * 100D) / timeLimit;
        d = 100D - Math.min(d, 100D);
        bottomGraphics.setColor(Color.black);
        bottomGraphics.fillRect(l, j, i, k);
        // The first 20 frames fade from the background colour to green; after that the colour goes
        // from green to yellow up to 50 percent and from yellow to red above it.
        if(flashStep < 20)
        {
            bottomGraphics.setColor(blendColor(backColor, Color.green, flashStep++ * 5));
            if(flashStep == 19)
                flashDone = true;
        } else
        if(d > 50D)
            bottomGraphics.setColor(blendColor(Color.yellow, Color.red, (int)(d - 50D) * 2));
        else
            bottomGraphics.setColor(blendColor(Color.green, Color.yellow, (int)d * 2));
        // Above 80 percent the bar blinks, drawn only on frames where frameCount % 10 is at most
        // 5; the filled part shrinks from the top as time passes.
        if(d < 80D || frameCount % 10 <= 5)
        {
            int i1 = roundToInt((d * k) / 100D);
            bottomGraphics.fillRect(l, j + i1, i, k - i1);
        }
        bottomGraphics.setColor(Color.black);
        bottomGraphics.drawRect(l, j, i, k);
        return d;
    }

    /**
     * Clears the canvas, centres the intro image and presents; mouseUp and keyDown start the game
     * from this state.
     */
    private void drawIntroFrame()
    {
        frameCount++;
        topGraphics.setColor(backColor);
        topGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        if(introImage != null)
            topGraphics.drawImage(introImage, (canvasWidth / zoom - introImage.getWidth(null)) / 2, (canvasHeight - introImage.getHeight(null)) / 2, null);
        presentFrame();
        frameCount++;
    }

    /**
     * On the first frame shows a loading message, then polls imageTracker on every pass. When
     * every tracked image is done it starts loading the first level image, enables input through
     * imagesLoaded and switches to the intro.
     */
    private synchronized void runLoadingFrame()
    {
        frameCount++;
        if(frameCount == 1)
        {
            topGraphics.setColor(backColor);
            topGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
            topGraphics.setColor(foreColor);
            String s = getStringParam(decodeString(""), decodeString(""));
            FontMetrics fontmetrics = topGraphics.getFontMetrics();
            topGraphics.drawString(s, (canvasWidth / zoom - fontmetrics.stringWidth(s)) / 2, canvasHeight / 2);
            presentFrame();
        }
        // checkAll(true) also starts any images not yet loading, and it returns true only when
        // none are still pending.
        if(imageTracker.checkAll(true))
        {
            nextLevelImage = loadLevelImage((String)levelNames.elementAt(0));
            imagesLoaded = true;
            setState(stateIntro);
        }
    }

    /**
     * Adds the overlays to the offscreen image, counts toward the next GC, paces with waitsync,
     * and copies the buffer to the screen. When zoom is above 1 the buffer is stretched, and
     * scaling is awaited first. It returns at once if the applet has no graphics yet.
     */
    private void presentFrame()
    {
        Graphics g = getGraphics();
        if(g == null)
            return;
        if(animImage != null)
            prepaniframe();
        if(scrolling)
            scrolltext(fullGraphics);
        gcCounter++;
        if(gcCounter == gcInterval)
        {
            System.gc();
            gcCounter = 0;
        }
        waitsync();
        if(zoom == 1)
        {
            g.drawImage(offscreenImage, 0, 0, this);
            g.dispose();
            return;
        } else
        {
            prepscaled(offscreenImage);
            g.drawImage(offscreenImage, 0, 0, scaledWidth, scaledHeight, this);
            g.dispose();
            return;
        }
    }

    /**
     * Hides and drops the helper window; buffers, graphics and images are released only when init
     * completed.
     */
    public void destroy()
    {
        if(helperWindow != null)
            helperWindow.hide();
        helperWindow = null;
        if(loaded) {
	        imagesLoaded = false;
	        if(animImage != null)
	            animImage.flush();
	        animImage = null;
	        imageTracker = null;
	        offscreenImage.flush();
	        topGraphics.dispose();
	        bottomGraphics.dispose();
	        fullGraphics.dispose();
	        tiles = null;
	        if(introImage != null)
	            introImage.flush();
	        if(pictureImage != null)
	            pictureImage.flush();
	        if(logoImage != null)
	            logoImage.flush();
	        if(shadowImage != null)
	            shadowImage.flush();
	        if(nextLevelImage != null)
	            nextLevelImage.flush();
	        levelNames = null;
        }
        else
        {
        	System.out.println(decodeString(""));
        }
    }

    /**
     * Uses the same steps as presentFrame with the graphics AWT passes in, so a repaint shows the
     * last frame together with the overlays.
     */
    public void paint(Graphics g)
    {
        if(animImage != null)
            prepaniframe();
        if(scrolling)
            scrolltext(fullGraphics);
        gcCounter++;
        if(gcCounter == gcInterval)
        {
            System.gc();
            gcCounter = 0;
        }
        waitsync();
        if(g == null)
            return;
        if(zoom == 1)
        {
            g.drawImage(offscreenImage, 0, 0, this);
            return;
        } else
        {
            prepscaled(offscreenImage);
            g.drawImage(offscreenImage, 0, 0, scaledWidth, scaledHeight, this);
            return;
        }
    }

    /**
     * Calls paint directly instead of clearing the background first, which avoids a blank flash on
     * each repaint.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * The non-short-circuit | evaluates both tests; sound plays only when enabled and a clip
     * exists.
     */
    private void playClip(AudioClip audioclip)
    {
        if(!soundEnabled | audioclip == null)
            return;
        else
            audioclip.play();
    }

    private void stopClip(AudioClip audioclip)
    {
        if(!soundEnabled | audioclip == null)
            return;
        else
            audioclip.stop();
    }

    private void loopClip(AudioClip audioclip)
    {
        if(!soundEnabled | audioclip == null)
        {
            return;
        } else
        {
            audioclip.loop();
            return;
        }
    }

    /**
     * Prepares level i from image: it waits for the pixels, cuts one tile image per grid cell at
     * its home position, and draws the background buffer with the logo and level number. It also
     * creates the shadow image and starts loading the next level picture. An error in loading logs
     * a message and returns, leaving the earlier tiles in place.
     */
    private synchronized void showLevel(int i, Image image)
    {
        try
        {
            flashDone = false;
            pictureImage = image;
            draggedTile = -1;
            // Waits here because tile sizes need the real image dimensions.
            MediaTracker mediatracker = new MediaTracker(this);
            mediatracker.addImage(image, 0);
            mediatracker.waitForAll();
            if(mediatracker.isErrorAny())
            {
                logMessage(new StringBuffer(decodeString("")).append(i).toString());
                return;
            }
            int j = image.getWidth(null);
            int k = image.getHeight(null);
            // Integer division drops the remainder: a 403x300 picture on 5 columns gives tiles 80
            // wide, and the last 3 columns of pixels are not used.
            tileWidth = j / columns;
            tileHeight = k / rows;
            tiles = new tile[columns * rows];
            // Without a fixed position the grid is centred in the canvas.
            if(fixedBoardX >= 0)
                boardX = fixedBoardX;
            else
                boardX = (canvasWidth / zoom - tileWidth * columns) / 2;
            if(fixedBoardY >= 0)
                boardY = fixedBoardY;
            else
                boardY = (canvasHeight - tileHeight * rows) / 2;
            int i1 = 0;
            for(int j1 = 0; j1 < rows; j1++)
            {
                for(int k1 = 0; k1 < columns; k1++)
                {
                    // Each tile gets its own image with a raised 3D border in the background
                    // colour, so tiles can be drawn at any position.
                    Image image1 = createImage(tileWidth, tileHeight);
                    Graphics g = image1.getGraphics();
                    g.drawImage(image, -k1 * tileWidth, -j1 * tileHeight, null);
                    g.setColor(backColor);
                    g.draw3DRect(0, 0, tileWidth, tileHeight, true);
                    g.dispose();
                    // Tiles start at their home spots, so the puzzle is solved until
                    // runScrambleFrame swaps targets.
                    tiles[i1++] = new tile(k1 * tileWidth + boardX, j1 * tileHeight + boardY, image1);
                }

            }

            // The background buffer is rebuilt and copied up at once, so the first play frame
            // already shows it.
            bottomGraphics.setColor(backColor);
            bottomGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
            if(logoImage != null)
                bottomGraphics.drawImage(logoImage, (canvasWidth / zoom - logoImage.getWidth(null)) / 2, (canvasHeight - logoImage.getHeight(null)) / 2, null);
            shiftBufferUp();
            // Every pixel is black with alpha 0x80, giving a half-transparent tile-sized shadow.
            if(shadowsOn)
            {
                int ai[] = new int[tileWidth * tileHeight];
                for(int l1 = 0; l1 < ai.length; l1++)
                    ai[l1] = 0x80000000;

                shadowImage = createShadowImage(ai, tileWidth, tileHeight);
            }
            bottomGraphics.setFont(hudFont);
            FontMetrics fontmetrics = bottomGraphics.getFontMetrics();
            // The level number is drawn into the background buffer with a black drop shadow offset
            // by 2, so it appears under the tiles on every frame.
            String s = new StringBuffer(" ").append(i + 1).toString();
            int i2 = 0;
            int l = fontmetrics.getAscent();
            bottomGraphics.setColor(Color.black);
            bottomGraphics.drawString(s, i2 + 2, l + 2);
            bottomGraphics.setColor(foreColor);
            bottomGraphics.drawString(s, i2, l);
            // The next level wraps with modulo, so after the last level the first is loaded again.
            nextLevelImage = loadLevelImage((String)levelNames.elementAt((i + 1) % levelNames.size()));
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /**
     * Builds an image from the ARGB array with row stride i.
     */
    private Image createShadowImage(int ai[], int i, int j)
    {
        Image image = createImage(new MemoryImageSource(i, j, ai, 0, i));
        prepareImage(image, null);
        return image;
    }

    /**
     * Advances every tile toward its target, then pins the dragged tile under the pointer at
     * height 10 so it draws above tiles at rest.
     */
    private void moveTiles()
    {
        for(int i = 0; i < tiles.length; i++)
            tiles[i].move();

        if(draggedTile >= 0)
            tiles[draggedTile].setPosition(mouseX + grabOffsetX, mouseY + grabOffsetY, 10D);
    }

    /**
     * Swaps the target positions of tile i and a random other tile, but only if both are at rest
     * (percent 100), and starts both moving.
     */
    private void swapTileTargets(int i)
    {
        if(tiles[i].percent != 100D)
            return;
        // This check guarantees that the random search below ends; without another tile at rest it
        // would loop forever.
        boolean flag = false;
        for(int j = 0; j < tiles.length; j++)
            if(j != i && tiles[j].percent == 100D)
                flag = true;

        if(!flag)
            return;
        boolean flag1 = false;
        int k;
        for(k = 0; !flag1;)
        {
            k = (int)(Math.random() * tiles.length);
            if(k != i && tiles[k].percent == 100D)
                flag1 = true;
        }

        // Only the end positions are exchanged; the tiles keep their current positions and move
        // there over the following frames.
        double d = tiles[i].endX;
        tiles[i].endX = tiles[k].endX;
        tiles[k].endX = d;
        d = tiles[i].endY;
        tiles[i].endY = tiles[k].endY;
        tiles[k].endY = d;
        d = tiles[i].endZ;
        tiles[i].endZ = tiles[k].endZ;
        tiles[k].endZ = d;
        // New random heights of 40 to 80 lift both tiles while they travel.
        tiles[i].endZ = Math.random() * 40D + 40D;
        tiles[k].endZ = Math.random() * 40D + 40D;
        tiles[i].percent = 0.0D;
        tiles[k].percent = 0.0D;
    }

    /**
     * Draws all tiles and shadows in depth order, projecting each tile by its height around the
     * canvas centre with a viewer distance of 256.
     */
    private void drawTiles()
    {
        // Allocated once, since columns and rows do not change after init.
        if(sortKeys == null)
            sortKeys = new long[columns * rows * 2];
        int i = 0;
        // depth in the upper bits, tile index (plus 1024 for its shadow) in the low 16 bits
        for(int j = 0; j < tiles.length; j++)
        {
            tile piece = tiles[j];
            sortKeys[i++] = (roundToInt(piece.z + piece.dz) << 16) + j;
            sortKeys[i++] = (roundToInt((piece.z + piece.dz) - 1.0D) << 16) + j + 1024;
        }

        // Sorting ascending draws low tiles first, so higher ones cover them, and each shadow's
        // key is one height step lower so it lands under its tile. Tile indexes must stay below
        // 1024 for the shadow offset to be told apart.
        sort(sortKeys);
        double d = canvasWidth / 2;
        double d1 = canvasHeight / 2;
        double d2 = tileHeight / 2;
        double d3 = tileWidth / 2;
        double d4 = 256D;
        for(int k = 0; k < sortKeys.length; k++)
        {
            // The low 16 bits give back the tile index, and indexes of 1024 or more mark a shadow
            // entry.
            int l = (int)(sortKeys[k] & 65535L);
            boolean flag = false;
            if(l >= 1024)
            {
                l -= 1024;
                flag = true;
            }
            tile piece = tiles[l];
            // Shadows are drawn at the unprojected position, so they stay flat on the board while
            // the tile above them is enlarged.
            if(flag && shadowsOn)
            {
                topGraphics.drawImage(shadowImage, roundToInt(piece.x + piece.dx), roundToInt(piece.y + piece.dy), null);
                continue;
            }
            // Scale is 256 / (256 - height): at height 10 that is about 1.04, so a raised tile
            // shifts away from the centre and looks closer.
            double d5 = (d4 - piece.z) - piece.dz;
            double d6 = ((((piece.x + piece.dx) + d3) - d) * d4) / d5 + d - d3;
            double d7 = ((((piece.y + piece.dy) + d2) - d1) * d4) / d5 + d1 - d2;
            topGraphics.drawImage(piece.img, roundToInt(d6), roundToInt(d7), null);
        }

    }

    /**
     * Draws one 4x4 square per tile in a row under the board, green for as many tiles as are in
     * place and red for the rest. It returns true when every tile is correct.
     */
    private boolean drawProgressBar()
    {
        int i = 4;
        int j = 4;
        int k = 2;
        int correctCount = 0;
        // Each square takes 6 pixels including the gap, so 25 tiles make a row 150 pixels wide,
        // centred.
        int l = tiles.length * (i + k);
        int i1 = (canvasWidth / zoom - l) / 2;
        for(int j1 = 0; j1 < tiles.length; j1++)
            if(tiles[j1].correct())
                correctCount++;

        int k1 = boardY + rows * tileHeight + k + j;
        for(int l1 = 0; l1 < tiles.length; l1++)
        {
            if(l1 < correctCount)
                bottomGraphics.setColor(Color.green);
            else
                bottomGraphics.setColor(Color.red);
            bottomGraphics.fillRect(i1 + l1 * (i + k), k1, i, j);
            bottomGraphics.setColor(Color.black);
            bottomGraphics.drawRect(i1 + l1 * (i + k), k1, i, j);
        }

        // Reaching the full count is what moves runScrambleFrame to the solved state.
        if(correctCount == tiles.length)
            return true;
        else
            return false;
    }

    /**
     * Copies the background rows over the presented rows, wiping the last frame's tiles before new
     * ones are drawn.
     */
    private void shiftBufferUp()
    {
        fullGraphics.copyArea(0, canvasHeight, canvasWidth, canvasHeight, 0, -canvasHeight);
    }

    
    /**
     * Handles a press: depending on hostAllowed it either shows the helper window or follows the
     * link. In the solved state it starts the next level. During play, once the fade-in is done,
     * it grabs the tile under the pointer if that tile is at rest.
     */
    public synchronized boolean mouseDown(Event event, int i, int j)
    {
    	boolean b = flipped;
        // Screen pixels are divided by zoom to get canvas coordinates.
        int k = i / zoom;
        int l = j / zoom;
        if(!hostAllowed)
        {
            helperWindow.show();
            try
            {
                helperWindow.move(100, 100);
            }
            catch(Exception _ex) { }
            helperWindow.toFront();
            helperWindow.requestFocus();
        } else
        if(linkUrl != null)
        {
            try
            {
                helperWindow.dck();
                if(linkNewWindow)
                    getAppletContext().showDocument(linkUrl, getParameter(decodeString("")));
                else
                    getAppletContext().showDocument(linkUrl);
            }
            catch(Exception _ex) { }
        }
        // The next level uses the image preloaded by showLevel; levelIndex only increases, and the
        // modulo in showLevel wraps the preloads.
        if(state == stateSolved)
        {
            showLevel(++levelIndex, nextLevelImage);
            setState(statePlay);
            return true;
        }
        if(state != statePlay)
            return true;
        // Tiles can be grabbed only after the timer's fade-in, which happens after shuffling is
        // over.
        if(flashDone)
        {
            draggedTile = tileIndexAt(k, l);
            if(draggedTile >= 0)
            {
                // A tile still moving cannot be grabbed, which keeps homeX to homeZ pointing at a
                // settled target.
                if(tiles[draggedTile].percent == 100D)
                {
                    tile piece = tiles[draggedTile];
                    homeX = piece.endX;
                    homeY = piece.endY;
                    homeZ = piece.endZ;
                    grabOffsetX = piece.x - k;
                    grabOffsetY = piece.y - l;
                } else
                    draggedTile = -1;
            }
        }
        // While the tile class's counter is nonzero, every press toggles the static flag.
        if(tile.checkCount != 0)
            flipped = !b;
        return true;
    }

    /**
     * Returns the first tile in array order whose current, unprojected rectangle contains the
     * point, skipping the dragged tile; -1 if none does.
     */
    private int tileIndexAt(int i, int j)
    {
        for(int k = 0; k < tiles.length; k++)
        {
            tile piece = tiles[k];
            if(i >= piece.x && i < piece.x + tileWidth && j >= piece.y && j < piece.y + tileHeight && k != draggedTile)
                return k;
        }

        return -1;
    }

    /**
     * Releases start the game from the intro, return from game over to the intro, and drop a
     * dragged tile. A drop on empty space sends the tile home. A drop on a tile swaps it: the
     * dragged tile goes to the other tile's current spot and the other tile to the dragged tile's
     * home.
     */
    public synchronized boolean mouseUp(Event event, int i, int j)
    {
        int k = i / zoom;
        int l = j / zoom;
        if(!imagesLoaded)
            return true;
        if(state == stateIntro)
            startGame();
        if(state == stateGameOver)
        {
            setState(stateIntro);
            return true;
        }
        // All of this is ignored until the loading state has finished.
        if(draggedTile >= 0)
        {
            tile piece = tiles[draggedTile];
            int i1 = tileIndexAt(k, l);
            if(i1 < 0)
            {
                piece.setPosition(homeX, homeY, homeZ);
            } else
            {
                // The other tile's current position is taken before that tile is sent to the
                // stored home, so the order of these two calls matters.
                piece.setPosition(tiles[i1].x, tiles[i1].y, tiles[i1].z);
                tiles[i1].setPosition(homeX, homeY, homeZ);
                moveCount++;
            }
            draggedTile = -1;
        }
        return true;
    }

    /**
     * Resets the level and moves, starts the clock from a parameter in seconds (default 300, so
     * 300000 ms) and shows the preloaded first image.
     */
    private void startGame() {
    	levelIndex = 0;
        moveCount = 0;
        timeRemaining = 1000 * getIntParam(decodeString(""), 300);
        timeLimit = timeRemaining;
        showLevel(levelIndex, nextLevelImage);
        setState(statePlay);
    }

    
    /**
     * Never returns; it repeats a status message every 500 ms, which blocks the thread that called
     * it.
     */
    private final void haltWithStatus() {
    	while(true)
    	{
    		showStatus(decodeString(""));
    		try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException _ex) { }
    	}
    }
    
    /**
     * The pointer position, in canvas coordinates, is what moveTiles uses to place the dragged
     * tile.
     */
    public boolean mouseMove(Event event, int i, int j)
    {
        mouseX = i / zoom;
        mouseY = j / zoom;
        showStatus(statusText);
        return true;
    }

    public boolean mouseDrag(Event event, int i, int j)
    {
        mouseX = i / zoom;
        mouseY = j / zoom;
        return true;
    }

    public boolean mouseExit(Event event, int i, int j)
    {
        mouseInside = false;
        showStatus("");
        return true;
    }

    public boolean mouseEnter(Event event, int i, int j)
    {
        if(linkUrl != null)
            parentFrame.setCursor(Frame.HAND_CURSOR);
        else
            parentFrame.setCursor(Frame.DEFAULT_CURSOR);
        mouseInside = true;
        showStatus(statusText);
        return true;
    }

    /**
     * Any key starts the game from the intro once loading is done.
     */
    public boolean keyDown(Event event, int i)
    {
        if(!imagesLoaded)
            return true;
        if(state == stateIntro)
            startGame();
        return true;
    }

    public boolean keyUp(Event event, int i)
    {
        switch(i)
        {
        }
        return true;
    }

    private void logMessage(String s)
    {
        System.out.println(s);
    }

    /**
     * Resetting frameCount makes each frame method's first-frame setup run again on every state
     * change.
     */
    private void setState(int i)
    {
        state = i;
        frameCount = 0;
    }

    private void checkSoundEnabled()
    {
        if(!soundEnabled);
    }

    private AudioClip loadAudioClip(String s)
    {
        return getAudioClip(getCodeBase(), s);
    }

    /**
     * Parses the value as hexadecimal RGB, so "ff8000" gives (255, 128, 0); bad text throws
     * NumberFormatException.
     */
    private Color getColorParam(String s, Color color)
    {
        String s1 = getParameter(s);
        if(s1 == null)
            return color;
        else
            return new Color(Integer.parseInt(s1, 16));
    }

    private String getStringParam(String s, String s1)
    {
        String s2 = getParameter(s);
        if(s2 == null)
            return s1;
        else
            return s2;
    }

    /**
     * Returns the default only when the parameter is missing; a present but non-numeric value
     * throws NumberFormatException.
     */
    private int getIntParam(String s, int i)
    {
        String s1 = getParameter(s);
        if(s1 == null)
            return i;
        else
            return Integer.parseInt(s1);
    }

    /**
     * Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
     */
    private int roundToInt(double d)
    {
        if(d < 0.0D)
            return (int)(d - 0.5D);
        else
            return (int)(d + 0.5D);
    }

    // partitions ranges longer than a few elements; insertionSort finishes the rest
    private void quickSort(long al[], int i, int j)
    {
        // Uses median-of-three: after these swaps al[i] <= al[k] <= al[j], the pivot is put at j -
        // 1, and the ends act as sentinels so the inner scans stay inside the range.
        if(j - i > 4)
        {
            int k = (j + i) / 2;
            if(al[i] > al[k])
                swapLongs(al, i, k);
            if(al[i] > al[j])
                swapLongs(al, i, j);
            if(al[k] > al[j])
                swapLongs(al, k, j);
            int l = j - 1;
            swapLongs(al, k, l);
            int i1 = i;
            long l1 = al[l];
            while(true)
            {
                while(al[++i1] < l1)
                    ;
                while(al[--l] > l1)
                    ;
                // The scans have crossed, so everything left of i1 is at most the pivot and
                // everything right of l is at least it.
                if(l < i1)
                    break;
                swapLongs(al, i1, l);
            }
            // Puts the pivot back at its final position i1 before sorting each side.
            swapLongs(al, i1, j - 1);
            quickSort(al, i, l);
            quickSort(al, i1 + 1, j);
        }
    }

    private void swapLongs(long al[], int i, int j)
    {
        long l = al[i];
        al[i] = al[j];
        al[j] = l;
    }

    /**
     * Sorts al[i..j] with both ends included; it is fast here because quickSort leaves only short
     * unsorted runs.
     */
    private void insertionSort(long al[], int i, int j)
    {
        for(int k = i + 1; k <= j; k++)
        {
            long l = al[k];
            int i1;
            for(i1 = k; i1 > i && al[i1 - 1] > l; i1--)
                al[i1] = al[i1 - 1];

            al[i1] = l;
        }

    }

    /**
     * Quicksort brings the array close to order and one insertion pass finishes it; for an empty
     * array both steps do nothing.
     */
    public void sort(long al[])
    {
        quickSort(al, 0, al.length - 1);
        insertionSort(al, 0, al.length - 1);
    }

    /**
     * Sorts only the first i elements, leaving the rest untouched.
     */
    public void sort(long al[], int i)
    {
        quickSort(al, 0, i - 1);
        insertionSort(al, 0, i - 1);
    }

    /**
     * Mixes two colours with integer percentages, i clamped to 0..100 toward color1. Yellow to red
     * at 50 gives (254, 127, 0), because each half is rounded down before adding.
     */
    private Color blendColor(Color color, Color color1, int i)
    {
        i = Math.min(Math.max(0, i), 100);
        int j = color.getRed();
        int k = color.getGreen();
        int l = color.getBlue();
        int i1 = color1.getRed();
        int j1 = color1.getGreen();
        int k1 = color1.getBlue();
        int l1 = 100 - i;
        return new Color((j * l1) / 100 + (i1 * i) / 100, (k * l1) / 100 + (j1 * i) / 100, (l * l1) / 100 + (k1 * i) / 100);
    }

	/**
	 * XORs each character with a key from a cycle of five, chosen by the character's position mod
	 * 5; the length is kept, and applying it twice gives back the input.
	 */
	private static String decodeString(String s)
	{
	    char ac[];
	    int i = (ac = s.toCharArray()).length;
	    for(int j = 0; j < i; j++)
	        ac[j] ^= j % 5 != 0 ? ((j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 31 : 74 : 54 : 91) ) : 's';
	
	    return new String(ac);
	}
}
