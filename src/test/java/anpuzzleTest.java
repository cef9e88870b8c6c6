/*
 * Each test starts a fresh AppletHost in a new temporary folder and closes it afterwards, drives
 * the applet by calling its mouse and key handlers directly, and reads its fields, private ones by
 * reflection. Loading, tile animation and the time bar run without the test, so checks on them
 * poll with waitFor or waitForState. With SETTING at 3, a level has 9 tiles, the zoom is 3 and the
 * time bar lasts 3000 ms.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The applet's jobs, run in AppletHost as its page runs it; every setting is AppletHost.SETTING.
public class anpuzzleTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppletHost host;
    private anpuzzle applet;

    @Before
    public void startApplet() throws Exception
    {
        host = new AppletHost(folder.getRoot());
        applet = host.start();
    }

    @After
    public void stopApplet()
    {
        host.close();
    }

    // screen coordinate of a point a few pixels inside a tile at board coordinate d, at zoom 3
    private static int screen(double d)
    {
        // The cast applies before the zoom: d = 10.7 gives (int)15.7 = 15, then 45.
        return (int)(d + 5) * 3;
    }

    // clicks the intro and waits until the scrambled tiles rest and the flash is over
    private tile[] startLevel() throws Exception
    {
        host.waitForState(1);
        // A release anywhere on the intro (state 1) starts level one.
        applet.mouseUp(null, 150, 150);
        AppletHost.waitFor("the tiles to rest", () -> {
            try
            {
                tile[] tiles = (tile[])host.get("tiles");
                // Rest means the flash is done and every tile has reached 100 percent of its move.
                boolean resting = applet.flashDone;
                for(int i = 0; i < tiles.length; i++)
                    resting &= tiles[i].percent == 100D;
                return resting;
            }
            catch(Exception e) { throw new RuntimeException(e); }
        });
        return (tile[])host.get("tiles");
    }

    private Image picture(Object name) throws Exception
    {
        // Resolved against the code base as the applet resolves a picture name, so Toolkit answers
        // the same Image.
        return Toolkit.getDefaultToolkit().getImage(new URL(host.getCodeBase(), (String)name));
    }

    @Test
    public void loadsTheLevelPicturesThenShowsTheIntro() throws Exception
    {
        host.waitForState(1);
        Vector names = (Vector)host.get("levelNames");
        assertEquals(2, names.size());
        assertTrue(names.contains("level1.png") && names.contains("level2.png"));
    }

    @Test
    public void aClickOnTheIntroStartsLevelOneScrambled() throws Exception
    {
        tile[] tiles = startLevel();
        assertEquals(0, host.get("levelIndex"));
        assertEquals(9, tiles.length);
        // A 60 pixel picture cut 3 by 3 gives 20 pixel tiles.
        assertEquals(20, tiles[8].img.getWidth(null));
        int misplaced = 0;
        for(int i = 0; i < tiles.length; i++)
            if(!tiles[i].correct())
                misplaced++;
        assertTrue(misplaced > 0);
        // The 3 second time bar, in milliseconds.
        assertEquals(3000L, applet.timeRemaining);
        assertTrue(applet.levelStartTime > 0L);
        assertEquals(2, host.state());
    }

    @Test
    public void aTileDroppedOnAnotherSwapsAndOffTheTilesGoesHome() throws Exception
    {
        tile[] tiles = startLevel();
        tile a = tiles[0];
        tile b = tiles[1];
        double ax = a.x, ay = a.y, bx = b.x, by = b.y;
        // Released at (0, 0), off every tile: the tile stays put and no move is counted.
        applet.mouseDown(null, screen(ax), screen(ay));
        applet.mouseUp(null, 0, 0);
        assertEquals(ax, a.x, 0D);
        assertEquals(ay, a.y, 0D);
        assertEquals(0, applet.moveCount);
        applet.mouseDown(null, screen(ax), screen(ay));
        applet.mouseUp(null, screen(bx), screen(by));
        assertEquals(bx, a.x, 0D);
        assertEquals(by, a.y, 0D);
        assertEquals(ax, b.x, 0D);
        assertEquals(ay, b.y, 0D);
        assertEquals(1, applet.moveCount);
        tile c = tiles[2];
        double cx = c.x;
        // Sending c to its own place with height 40 lifts it; a drop onto b then keeps its end at
        // its own x and counts no move.
        c.moveTo(cx, c.y, 40D);
        applet.mouseDown(null, screen(cx), screen(c.y));
        applet.mouseUp(null, screen(b.x), screen(b.y));
        assertEquals(cx, c.endX, 0D);
        assertEquals(1, applet.moveCount);
    }

    @Test
    public void aSolvedLevelIsCompleteAndAClickOpensTheNextPicture() throws Exception
    {
        tile[] tiles = startLevel();
        // Each misplaced tile is dropped on its correct place; a swap can also fix the tile it
        // displaces.
        for(int i = 0; i < tiles.length; i++)
            if(!tiles[i].correct())
            {
                applet.mouseDown(null, screen(tiles[i].x), screen(tiles[i].y));
                applet.mouseUp(null, screen(tiles[i].correctX), screen(tiles[i].correctY));
            }
        host.waitForState(3);
        Vector names = (Vector)host.get("levelNames");
        // A press on the complete screen (state 3) opens the next level.
        applet.mouseDown(null, 0, 0);
        assertEquals(2, host.state());
        assertEquals(1, host.get("levelIndex"));
        assertSame(picture(names.elementAt(1)), host.get("pictureImage"));
        // With two levels, the next picture after index 1 wraps to index 0.
        assertSame(picture(names.elementAt(0)), host.get("nextLevelImage"));
    }

    @Test
    public void aKeyStartsAGameThatEndsWhenTheTimeBarRunsOut() throws Exception
    {
        host.waitForState(1);
        // A key on the intro starts play at once, with no click needed.
        applet.keyDown(null, ' ');
        assertEquals(2, host.state());
        host.waitForState(4);
        assertTrue(System.currentTimeMillis() - applet.levelStartTime >= 3000L);
        // A release on the game-over screen (state 4) returns to the intro.
        applet.mouseUp(null, 0, 0);
        assertEquals(1, host.state());
    }

    @Test
    public void aClickFollowsTheLinkAndThePointerShowsTheStatus() throws Exception
    {
        host.waitForState(1);
        applet.mouseDown(null, 0, 0);
        assertEquals("[" + new URL(host.getDocumentBase(), AppletHost.SETTING) + "]", host.shown.toString());
        host.status.clear();
        // Entering and moving each report SETTING as status; leaving clears it with an empty text.
        applet.mouseEnter(null, 1, 1);
        applet.mouseMove(null, 2, 2);
        applet.mouseExit(null, 3, 3);
        assertEquals(Arrays.asList(AppletHost.SETTING, AppletHost.SETTING, ""), host.status);
    }

    @Test
    public void theScrollTextIsReadAsOneLineOrAsLines() throws Exception
    {
        // Read as one line, the scroll text is the file's raw bytes with each CR and LF turned
        // into a space.
        byte[] bytes = Files.readAllBytes(new File(folder.getRoot(), AppletHost.SETTING).toPath());
        for(int i = 0; i < bytes.length; i++)
            if(bytes[i] == 10 || bytes[i] == 13)
                bytes[i] = 32;
        assertEquals(new String(bytes), applet.text);
        assertEquals(applet.waveTops[0] - applet.scaledHeight, applet.waveBottoms[0]);
        Files.write(folder.newFile("lines.txt").toPath(), "first\r\nsecond\n".getBytes());
        // Mode 1 splits on CRLF or LF and leaves no empty last line.
        applet.GetTheString("lines.txt", 1);
        assertArrayEquals(new String[] {"first", "second"}, applet.lines);
    }

    @Test
    public void theOverlayPictureIsDrawnAtItsPosition() throws Exception
    {
        host.waitForState(1);
        assertEquals(3, applet.animX);
        assertEquals(3, applet.animY);
        BufferedImage drawn = (BufferedImage)host.get("offscreenImage");
        // The 8 pixel overlay placed at (3, 3) covers pixel (7, 7); (2, 7) lies one column left of
        // it.
        AppletHost.waitFor("the overlay", () -> (drawn.getRGB(7, 7) & 0xffffff) == AppletHost.OVERLAY_RGB);
        assertNotEquals(AppletHost.OVERLAY_RGB, drawn.getRGB(2, 7) & 0xffffff);
    }

    @Test
    public void aDraggedTileFollowsThePointerAtTheZoom() throws Exception
    {
        tile a = startLevel()[4];
        applet.mouseDown(null, screen(a.x), screen(a.y));
        // Screen (150, 90) is board (50, 30) at zoom 3; the tile settles 5 left and 5 up of that,
        // at (45, 25), lifted to height 10.
        applet.mouseDrag(null, 150, 90);
        AppletHost.waitFor("the tile at the pointer", () -> a.x == 45D && a.y == 25D && a.z == 10D);
    }
}
