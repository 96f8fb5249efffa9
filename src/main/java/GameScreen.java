import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's only screen. A round opens with the rocket flight (state 0) and goes on in play
 * (state 7), where the hazards come in; each paint is one frame of the game.
 */
public class GameScreen extends Canvas implements Runnable, CommandListener
{
	public static int screenWidth;
	public static int screenHeight;
	public static int scrollX;
	public static int stateTimer;
	public static boolean rocketActive;
	public static boolean rocketLanded;
	/**
	 * The hazards, in the order they come in during play.
	 */
	private static final byte[] HAZARDS = {1, 2, 3, 30, 41};
	public Sprite[] actors = new Sprite[1];
	/**
	 * 1 faces right, any other value left.
	 */
	public int facing = 1;
	public int state = 0;
	public Vector bullets = new Vector();
	private WMidlet midlet;
	private Hero hero;
	private Thread thread = null;
	private int groundY;
	private int hazardIndex = 0;
	private Random random = new Random();

	public GameScreen(WMidlet midlet)
	{
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight = getHeight();
		groundY = screenHeight - 16;
		scrollX = 0;
		stateTimer = 0;
		Bullet.loadImages();
		BitmapFont.loadFont("/font.dat", "/font.png", (byte)0);
		hero = new Hero(groundY, this);
		actors[0] = hero;
		// The opening: the rocket comes down from high on the left
		rocketActive = true;
		rocketLanded = false;
		addBullet(8, 8, 14, 6, 0, 1, (byte)5);
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
	}

	private void addBullet(int x, int y, int width, int height, int vx, int vy, byte type)
	{
		bullets.addElement(new Bullet(x, y, width, height, 0, false, screenWidth, screenHeight, vx, vy, type, this));
	}

	public void setState(int newState)
	{
		state = newState;
		stateTimer = 0;
		if(state == 7)
		{
			// Play: the hero stands on the ground where the rocket came down
			rocketActive = false;
			hero.setPosition(Bullet.lastX, hero.y);
		}
		// callSerially runs the task on the event thread after any pending paint.
		midlet.display.callSerially(new StateChangeTask(this));
	}

	public void reportError(String message, boolean show)
	{
		System.out.println(message);
		if(show)
			midlet.showError(message);
	}

	protected void paint(Graphics g)
	{
		try
		{
			stateTimer++;
			g.setColor(0xE0F0FF);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0x60A040);
			g.fillRect(0, groundY, screenWidth, screenHeight - groundY);
			// Tufts every 16 px, shifted by scrollX, so the ground moves as the world scrolls
			g.setColor(0x306020);
			// Java's % keeps the sign, so the +16 and the second % bring the offset into 0..15.
			// scrollX 21 starts the tufts at -5, and scrollX -5 starts them at -11.
			for(int tuftX = -(((scrollX % 16) + 16) % 16); tuftX < screenWidth; tuftX += 16)
				g.fillRect(tuftX, groundY, 8, 4);
			if(state == 7)
				hero.draw(g);
			else
				BitmapFont.drawText(g, (byte)0, "GET READY!", (short)0, (short)0, (short)screenWidth);
			// setState zeroes stateTimer and paint counts it up first, so the first hazard comes
			// at frame 40 of play and another every 40 frames after that.
			if(state == 7 && stateTimer % 40 == 0)
				addHazard();
			// i moves on only when nothing was removed, so the element that slides into slot i is
			// not skipped.
			for(int i = 0; i < bullets.size(); )
			{
				Bullet bullet = (Bullet)bullets.elementAt(i);
				if(bullet.dead)
				{
					bullets.removeElementAt(i);
				}
				else
				{
					bullet.draw(g);
					i++;
				}
			}
		}
		catch(Exception ex)
		{
			reportError("Err in paint " + ex.toString(), true);
		}
	}

	private void addHazard()
	{
		byte type = HAZARDS[hazardIndex];
		// Wraps to 0 so the five hazards repeat in the same order.
		hazardIndex = (hazardIndex + 1) % HAZARDS.length;
		if(type == 30)
		{
			// The bound keeps the 5 px drift wholly on screen; nextInt needs screenWidth above 5.
			addBullet(random.nextInt(screenWidth - 5), 0, 5, 5, 0, 0, type);
		}
		else if(type == 41)
		{
			// Bullet's overlap test shifts the hero's box 19 px left
			addBullet(hero.x - 19, 0, 1, 40, 0, 2, type);
		}
		else
		{
			// Comes in at the right edge, 4 px below the hero's top, moving 3 px left each frame.
			addBullet(screenWidth - 20, hero.y + 4, 20, 7, -3, 0, type);
		}
	}

	protected void keyPressed(int keyCode)
	{
		// Keys do nothing during the flight or while the hero is down.
		if(state != 7 || Hero.isDown)
			return;
		int action = getGameAction(keyCode);
		switch(action)
		{
		case LEFT:
		case RIGHT:
			facing = (action == RIGHT) ? 1 : -1;
			Hero.isMoving = true;
			break;
		case UP:
			hero.start(6);
			break;
		case DOWN:
			hero.start(10);
			break;
		case FIRE:
			if(facing == 1)
				addBullet(hero.x + hero.width, hero.y + 6, 1, 1, 8, 0, (byte)6);
			else
				addBullet(hero.x, hero.y + 6, 1, 1, -8, 0, (byte)7);
			break;
		}
	}

	protected void keyReleased(int keyCode)
	{
		int action = getGameAction(keyCode);
		if(action == LEFT || action == RIGHT)
			Hero.isMoving = false;
	}

	protected void showNotify()
	{
		thread = new Thread(this);
		thread.start();
	}

	protected void hideNotify()
	{
		thread = null;
	}

	public void run()
	{
		Thread current = Thread.currentThread();
		// hideNotify clears thread and showNotify replaces it, so an old loop ends at its next
		// check.
		while(thread == current)
		{
			repaint();
			// serviceRepaints waits for the paint, so frames never overlap and each is followed by
			// a 50 ms sleep.
			serviceRepaints();
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException ex)
			{
				System.out.println("Err in the frame thread " + ex.toString());
			}
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		// Exit is the only command added, so any command ends the midlet.
		midlet.exit();
	}
}
