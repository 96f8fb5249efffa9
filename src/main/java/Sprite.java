/*
 * Base sprite holding position, size, velocity, a bounding area and a dead flag. update checks the
 * current position against the area from 0 to bound minus size. When the sprite is outside, it
 * zeroes the velocity and sets dead, then moves by the velocity. draw and isAlive return true
 * here; Bullet overrides draw and update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite 
{
	private Image[] images;
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	public byte kind;
	public int phase;
	public int direction;
	protected int velocityX;
	protected int velocityY;
	private int frameCount;
	private int frameTick;
	private int boundWidth;
	private int boundHeight;
	protected boolean dead = false;
		
	public Sprite(){}
	/**
	 * Keeps the single image in a one-slot array and starts at rest, whatever vx and vy are given.
	 */
	public Sprite(Image image, int x, int y, int width, int height, int direction, boolean dead, int vx, int vy, int boundWidth, int boundHeight) 
	{
		this.images = new Image[1];
		this.images[0] = image;
		this.width = width;
		this.height = height;
		this.direction = direction;
		this.dead = dead;
		this.frameCount = 0;
		this.frameTick = 0;
		this.boundWidth = boundWidth;
		this.boundHeight = boundHeight;
		setVelocity(0, 0);
		setPosition(x, y);  // Call AFTER initializing boundary
    }
	
	public Sprite(Image[] images, int x, int y, int width, int height, int direction, boolean dead, int vx, int vy, int boundWidth, int boundHeight) 
	{
	    this.images = images;
	    this.width = width;
	    this.height = height;
	    this.direction = direction;
	    this.dead = dead;
	    this.frameCount = 0;
	    this.frameTick = 0;
	    this.boundWidth = boundWidth;
	    this.boundHeight = boundHeight;
	    setVelocity(vx, vy);
	    setPosition(x, y);  // Call AFTER initializing boundary
	}
	
	public final void setVelocity(int vx, int vy)
	{
		velocityX = vx;
		velocityY = vy;
	}
    
	public final void setPosition(int x, int y) 
	{
		this.x = x;
		this.y = y;
	}
	
	public boolean draw(Graphics g)
	{
		return true;
	}
	
	public boolean isAlive()
	{
		return true;
	}
	
	public boolean update()
	{
		boolean result = false;
		try{
			int nx = x;
			int ny = y;
			// The check uses the position from before this step's move, so leaving the area is
			// noticed one step later. Example: boundWidth 240 and width 10 allow x from 0 to 230;
			// at x 231 the velocity is zeroed and the move adds nothing.
			if((nx < 0) || (nx > 0 + boundWidth - width))
			{
				// Outside the boundary: stop moving and mark as dead
				nx = Math.max(0, Math.min(nx, 0 + boundWidth - width));
				setVelocity(0, 0);            
				dead = true;
			}
			if((ny < 0) || (ny > 0 + boundHeight - height)) 
			{
				// Outside the boundary: stop moving and mark as dead
				ny = Math.max(0, Math.min(ny, 0 + boundHeight - height));
				setVelocity(0, 0);            
				dead = true;
			}
			// Moves from x, y by the velocity, which is zero once either axis was out of bounds.
			setPosition(x + velocityX, y + velocityY);
			result = true;
        }
		catch(Exception ex){System.out.println("Err in Sprite Update :"+ex);}
        
		return result;
	}
}
