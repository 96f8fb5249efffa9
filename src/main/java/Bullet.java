/*
 * Projectile sprite whose type byte picks both its look and its motion. draw renders the current
 * frame for the type and then calls update, so each draw advances the bullet one step. update
 * moves it by its velocity through Sprite.update and shifts it against the hero's facing by an
 * amount set by the hero's phase. It then applies the type's own rule: range limits, the rocket's
 * descent and landing, the random fall of type 30, or the growing beam of type 41 that counts hits
 * on the hero. It reads and writes static state in GameScreen and Hero, and loadImages must run
 * before any bullet is drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Sprite
{
	/**
	 * Sprite sheets by slot: 0 for type 1, 1 for type 5, 3 for type 41.
	 */
	public static Image[] images;
	byte    type;	
	private GameScreen screen;
	/**
	 * Spawn point; types 1 to 3 die once they are more than one screen width or height away from
	 * it.
	 */
	private int originX = 0;
	private int originY = 0;
	/**
	 * Always 0 here; it shifts the thirds that choose the phase of type 30.
	 */
	private int baseOffset;
	/**
	 * Step counter for type 41, which wraps to 0 after 2 * screenWidth.
	 */
	private int cycle  = 0;
	/**
	 * Number of update steps in which type 41 overlapped the hero, not the number of separate
	 * contacts.
	 */
	private int hits = 0;
	/**
	 * Flipped on each draw, so types 5 and 1 alternate between two frames.
	 */
	private boolean rocketFlip = false;
	private boolean shotFlip = false;
	/**
	 * Position after the last rocket step, readable by other classes.
	 */
	public static int lastX  = 0;
	public static int lastY = 0;
	private Random random = new Random();
	

	/**
	 * The direction and dead arguments are not passed on: the sprite starts with direction 0 and
	 * alive.
	 */
	public Bullet(int x, int y, int width, int height, int direction, boolean dead, int boundWidth, int boundHeight, int vx, int vy, byte bulletType,GameScreen parent) 
	{
		super(images, x, y, width, height, 0, false, vx, vy, boundWidth, boundHeight);
		this.type = bulletType;
		this.originX = x;
		this.originY = y;
		this.screen = parent;
		this.baseOffset = 0;
	}

	public static void loadImages() 
	{
		try 
		{
			// The array is created anew each call, so the null checks always pass; slot 2 stays
			// null, and type 41 draws from slot 3.
			images = new Image[4];
			if(images[0] == null) {
				images[0]      = Image.createImage("/enemybullet.png");
			}
			if(images[1] == null)
			{
			    images[1]      = Image.createImage("/rocket.png");
			}
			if(images[3] == null)
			{
			    images[3]      = Image.createImage("/beam.png");
			}
		} 
		catch(Exception ex) { System.out.println("Err in load Bg Objects:"+ex.toString()); }
	}
    
	/**
	 * Returns false if drawing threw; update runs either way. Types with no case here, such as 0
	 * and 30, draw nothing.
	 */
	public final boolean draw(Graphics g) 
	{
		boolean result = true;
		// Draw the element
		try 
		{
			if(!dead) 
			{
				switch(this.type) 
				{
				case 5:
					if(this.rocketFlip) 
					{
						// The rocket draws one of two small clips behind its left edge, switching
						// each frame, then its 14x6 body.
						this.drawClip(this.x - 8, this.y, 8,
								5, 0, 1, images[1], g);
						this.rocketFlip = false;
					} 
					else 
					{
						this.drawClip(this.x - 4, this.y, 4,
								7, 9, 0, images[1], g);
						this.rocketFlip = true;
					}
					this.drawClip(this.x, this.y, 14, 6, 14, 0,
							images[1], g);
					break;
				case 2:
					g.setColor(0, 0, 0);
					g.fillRect(this.x, this.y, 10, 7);
					break;
				case 3:
					g.setColor(0, 0, 200);
					g.fillRect(this.x, this.y, 5, 5);
					break;
				case 1:
					// Alternates between two 4x4 clips of the sheet that sit 15 px apart on
					// screen.
					if(this.shotFlip) 
					{
						this.drawClip(this.x, this.y + 2, 4, 4, 0,
								0, images[0], g);
						this.shotFlip = false;
					} 
					else 
					{
						this.drawClip(this.x + 15, this.y + 2, 4, 4,
								5, 0, images[0], g);
						this.shotFlip = true;
					}
					break;
				case 6:
					g.setColor(255, 0, 0);
					g.fillRect(this.x, this.y, 20, 1);
					break;
				case 7:
					g.setColor(255, 0, 0);
					g.fillRect(this.x - 20, this.y, 20, 1);
					break;
				case 41:
					this.width = 1;
					this.height = 40;
					// Phases 0 to 4 grow from a 9x8 clip to a 40x37 clip. Phases 5 to 7 are set by
					// hits in update and draw larger clips, the last one 40x62 and drawn 20 px
					// higher.
					switch(this.phase) 
					{
				    case 0:
				    case 1:
					    this.drawClip(this.x, this.y, 9, 8, 0, 13, images[3], g);
					    break;
				    case 2:
					    this.drawClip(this.x, this.y, 17, 16, 10, 9, images[3], g);
					    break;
				    case 3:
					    this.drawClip(this.x, this.y, 30, 34, 28, 0, images[3], g);
					    break;
				    case 4:
					    this.drawClip(this.x, this.y, 40, 37, 59, 0, images[3], g);
					    break;
				    case 5:
					    this.drawClip(this.x + 7, this.y + 5, 26, 28, 0, 55, images[3], g);
					    break;
				    case 6:
					    this.drawClip(this.x + 4, this.y - 15, 32, 56, 27, 41, images[3], g);
					    break;
				    case 7:
					    this.drawClip(this.x, this.y - 20, 40, 62, 60, 37, images[3], g);
					    break;
				    default:
					    this.drawClip(this.x, this.y, 40, 37, 59, 0, images[3], g);
					    break;
					}
					break;
				}
			}
		} 
		catch(Exception ex)
		{
			
			screen.reportError("Err draw bullet BgObjects "+ex.toString(),true);
			result = false;
		}
		this.update();
		return result;
	}

	/**
	 * Returns false only if an exception was thrown.
	 */
	public final boolean update() 
	{
		boolean result = false;
		try 
		{
			// A beam stops moving by velocity once a hit on the previous step has set phase 5 or
			// more.
			if(this.type == 41) 
			{
				if(this.phase < 5) 
				{
					super.update();
				}
			} 
			else {
				super.update();
			}
			// The hero's phase sets the shift: 2 px for phases 1 and 6, 5 for phase 2, and 10 for
			// phase 10 unless the hero is down. With facing 1, x decreases; otherwise it
			// increases. Hero phase 2 with facing 1 moves the bullet 5 px left.
			switch(screen.actors[0].phase) 
			{
			case 1:
				if(screen.facing == 1) 
				{
					this.x = this.x - 2;
				} else {
					this.x = this.x + 2;
				}
				break;
			case 2:
				if(screen.facing == 1) 
				{
					this.x = this.x - 5;
				} else {
					this.x = this.x + 5;
				}
				break;
			case 6:
				if(screen.facing == 1) 
				{
					this.x = this.x - 2;
				} else {
					this.x = this.x + 2;
				}
				break;
			case 10:
				if(!Hero.isDown) 
				{
					if(screen.facing == 1) 
					{
						this.x = this.x - 10;
					} else {
						this.x = this.x + 10;
					}
				}
				break;
			}
			switch(this.type) {

			case 0:
				// Type 0 dies as soon as it leaves the screen.
				if((this.x < 0) || (this.x > GameScreen.screenWidth) || (this.y < 0) || 
						(this.y > GameScreen.screenHeight)) 
				{
					dead = true;
				}
				break;
			case 1:
				// Example: spawned at x 100 on a 240-wide screen, it dies below x -140 or above x
				// 340.
				if((this.x < this.originX - GameScreen.screenWidth) || (this.x > this.originX + GameScreen.screenWidth) || 
						(this.y < this.originY - GameScreen.screenHeight) || (this.y > this.originY + GameScreen.screenHeight)) 
				{
					dead = true;
				}
				break;
			case 2:
				if((this.x < this.originX - GameScreen.screenWidth) || (this.x > this.originX + GameScreen.screenWidth) || 
						(this.y < this.originY - GameScreen.screenHeight) || (this.y > this.originY + GameScreen.screenHeight)) 
				{
					dead = true;
				}
				break;
			case 3:
				if((this.x < this.originX - GameScreen.screenWidth) || (this.x > this.originX + GameScreen.screenWidth) || 
						(this.y < this.originY - GameScreen.screenHeight) || (this.y > this.originY + GameScreen.screenHeight)) 
				{
					dead = true;
				}
				break;
			case 5:
				// The rocket moves only while GameScreen.rocketActive is set. With facing 1 it
				// drifts 1 px right and adds 2 to GameScreen.scrollX; otherwise it moves 2 px
				// left. It always sinks 1 px a step.
				if(GameScreen.rocketActive)
				{
				    if(screen.facing == 1) 
				    {
					    this.x = this.x + 1;
					    GameScreen.scrollX = GameScreen.scrollX + 2;
				    } 
				    else 
				    {
					    this.x = this.x - 2;
				    }
				    this.y = this.y + 1;
				    lastX = this.x;
				    lastY = this.y;
				    // Past y 211, or once dead, it sets rocketLanded and moves the screen to state
				    // 7; a landed rocket is then marked dead.
				    if((this.y > 211 ) || dead)
				    {
				    	System.out.println("in bullet>>>>>>>>>>>"+this.y);
				    	GameScreen.rocketLanded = true;
					    screen.setState(7);
				    }
				    if(GameScreen.rocketLanded)
				    	dead = true;
				}
			break;
		case 30:
			// The screen is split into thirds by y. With height 240 and baseOffset 0, y below 80
			// is phase 1, y below 160 is phase 2, and anything lower is phase 3.
			if(this.y < (GameScreen.screenHeight / 3) - baseOffset) 
			{
				phase = 1;
			} else if(this.y < ((2 * GameScreen.screenHeight) / 3) - baseOffset) 
			{
				phase = 2;
			} else {
				phase = 3;
			}
			switch(phase)
			{
			// The top third drifts right 0 to 2 px, the middle third drifts left 0 to 2 px, and
			// the bottom third jumps 5 px either way. Each falls 1 to 3 px.
			case 1:
				this.x = this.x + this.randomRange(0, 2);
				this.y = this.y + this.randomRange(1, 3);
				break;
			case 2:
				this.x = this.x - this.randomRange(0, 2);
				this.y = this.y + this.randomRange(1, 3);
				break;
			case 3:
				if(this.randomRange(1,2) == 1)
				{
				    this.x = this.x + 5;
				} 
				else
				{
				    this.x = this.x - 5;
				}
				this.y = this.y + this.randomRange(1, 3);
				break;
			default:
				if(this.randomRange(1,2) == 1) 
				{
					this.x = this.x + 2;
					this.y = this.y + this.randomRange(1, 3);
				} 
				else 
				{
					this.x = this.x - 2;
					this.y = this.y + this.randomRange(1, 3);
				}
				break;
			}
			if(this.y > GameScreen.screenHeight) 
			{
				this.dead = true;
			}
			break;
		    case 41:
			   // Phase is 1 only on the step that wraps cycle to 0; after that it is 2, then 3,
			   // then 4 until the next wrap.
			   if(this.cycle < 2 * GameScreen.screenWidth) 
			   {
				  this.cycle++;
			   } 
			   else {
				  cycle = 0;
			   }
			   if(cycle <= 0)
			   {
			      phase = 1;
			   } 
			   else if(this.cycle <   2) 
			   {
				   phase = 2;
			   } 
			   else if(this.cycle < 3) 
			   {
				   phase = 3;
			   } 
			   else 
			   {
				   phase = 4;
			   }
			   // The hero's box is shifted 19 px left before the overlap test.
			   int heroX = screen.actors[0].x - 19;
			   int heroY = screen.actors[0].y;
			   int heroWidth = screen.actors[0].width;
			   int heroHeight = screen.actors[0].height;
			   // Overlap test between the hero's box and this 2x40 beam
			   boolean collision = ((this.x >= heroX && this.x < heroX + heroWidth) || (heroX >= this.x && heroX < this.x + 2))
					   && ((this.y >= heroY && this.y < heroY + heroHeight) || (heroY >= this.y && heroY < this.y + 40));
			   // Each overlapping step adds a hit and overrides this step's phase. Hits 1 to 2
			   // show phase 5, hits 3 to 5 show phase 6, and later hits show phase 7. The 13th hit
			   // kills the beam, knocks the hero down and resets GameScreen.stateTimer and
			   // Hero.actionTimer.
			   if(collision && !dead && !Hero.isDown) 
			   {
				  hits = hits + 1;
				  if(hits < 3) 
				  {
				    phase = 5;
				  } 
				  else if(hits < 6) 
				  {
					phase = 6;
				  } 
				  else {
					phase = 7;
					if(hits > 12) 
					{
						dead = true;
						Hero.isDown = true;
						GameScreen.stateTimer = 0;							
						Hero.actionTimer = 0;
						Hero.isMoving = false;
						Hero.isFalling = true;
					}
				  }						
			   }
			   
			   if(this.y > GameScreen.screenHeight) 
			   {
				  this.dead = true;
			   }
			   break;
		 } //end of switch
		 result = true;
	  } // End of try
	  catch(Exception ex) 
	  {
		 System.out.println("Err update BgObj "+ex);
	  }
	  return result;
   }
   
   /**
    * Inclusive range: nextInt() >>> 1 is never negative, so with min 1 and max 3 the remainder mod
    * 3 is 0 to 2 and the result is 1 to 3. Needs max >= min.
    */
   private int randomRange(int min, int max) 
   {
	  return min + (Math.abs(random.nextInt() >>> 1) % (max - min + 1));
   }
   
   private void drawClip(int x, int y, int w, int h, int sourceX, int sourceY, Image image, Graphics g)
   {
	  try 
	  {
		 // Shows only the w by h window of the sheet starting at sourceX, sourceY, placed at x, y,
		 // then restores a full-screen clip.
		 g.setClip(x, y, w, h);
		 // Offset so that the sheet point (sourceX, sourceY) lands at (x, y); for sourceX 14 the
		 // sheet is drawn from x - 14.
		 g.drawImage(image, x - sourceX, y - sourceY, (Graphics.TOP | Graphics.LEFT));
		 g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	  } 
	  catch(Exception ex)
	  {
		  screen.reportError("Error Weapon Image drawClip::"+ex.toString(),true);
	  }
   }
}
