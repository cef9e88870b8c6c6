/*
 * A tile holds an image, a current position and a home position, and animates between positions.
 * moveTo records start and end and resets progress, then each move call adds 5 percent, so a move
 * finishes after 20 calls; drawTile paints at the rounded x and y, and correct compares rounded
 * coordinates with home.
 */
import java.awt.Graphics;
import java.awt.Image;

public class tile {
	public Image img;
	public static int checkCount;
	
	public double x, y, z;
	public double dx, dy, dz;
	public double startX, startY, startZ;
	public double endX, endY, endZ;
	public double percent;
	public double correctX, correctY, correctZ;
	public tile(double correctX, double correctY, Image img){
		this.img = img;
		this.correctX = correctX; this.correctY = correctY; correctZ = 0;
		setPosition(correctX, correctY, 0);
	}
	public void drawTile(Graphics g){
		g.drawImage(img, toPixel(x), toPixel(y), null);
	}
	// rounds half away from zero
	private int toPixel(double loc){
		if(loc < 0){
			return (int) (loc-0.5);
		}else{
			return (int) (loc+0.5);
		}
	}
	public void setPosition(double x, double y, double z){
		this.x = x; this.y = y; this.z = z;
		this.startX = x; this.startY = y; this.startZ = z;
		this.endX = x; this.endY = y; this.endZ = z;
		// Progress at 100 means no move is in flight, so move keeps the tile here.
		percent = 100.0;
	}
	public void moveTo(double x, double y, double z) {
		percent = 0.0;
		// Starting from the current, possibly mid-move, position lets a new target take over
		// without a jump.
		this.startX = this.x; this.startY = this.y; this.startZ = this.z;
		this.endX = x; this.endY = y; this.endZ = z;
	}
	public void move() {
		percent +=5.0;
		if(this.percent >= 100.0){
			this.percent = 100.0;
			// On reaching 100, start snaps to end so eased=1 lands exactly on end and later calls
			// hold there.
			this.startX = this.endX; this.startY = this.endY; this.startZ = this.endZ;
		}
		// cosine ease-in-out; z follows a sine arc peaking at endZ mid-move
		double eased = -(Math.cos(Math.PI*this.percent/100.0) -1)/2.0;
		this.x = startX + (endX-startX)*eased;
		this.y = startY + (endY-startY)*eased;
		this.z = Math.sin(Math.PI*this.percent/100.0)*endZ;
	}
	public boolean correct() {
		// The coordinates are rounded first: an x of 99.6 rounds to 100 and matches a correctX of
		// 100, and a finished z of sin(pi) times endZ is tiny and rounds to 0.
		if(toPixel(this.x) == this.correctX && toPixel(this.y) == this.correctY && toPixel(this.z) == this.correctZ){
			return true;
		}
		return false;
	}
}
