/*
 * Every test shares one WMidlet held in static fields, but @Before builds a fresh GameScreen for
 * each test. That screen is never shown, so no frame thread runs for it and frames advance only
 * when a test calls step. GameScreen and Hero keep their state in statics, and the new screen's
 * constructor resets them. The shown screen, however, must be stopped first, or its thread would
 * keep painting into those same statics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the game as MicroEmulator runs it: WMidlet started headless in this JVM, frames stepped
 * by painting into an Image, keys sent to the screen.
 */
public class GameTest
{
	/**
	 * Everything printed to System.out lands here as well. It is static so the tee installed once
	 * serves every test, and newRound clears it so logged() only sees the current test's output.
	 */
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static WMidlet midlet;
	private GameScreen screen;
	private Image frame;

	@Before
	public void newRound() throws InterruptedException
	{
		// Starts the MIDlet on the first test. It restarts it when a test such as
		// exitDestroysTheMidlet has destroyed it and something else is now current.
		if(midlet == null || MIDletBridge.getCurrentMIDlet() != midlet)
		{
			if(midlet == null)
			{
				// The tee is installed only once. Installing it again would wrap the previous tee,
				// and every byte would be logged twice.
				final PrintStream out = System.out;
				System.setOut(new PrintStream(new OutputStream()
				{
					public void write(int b)
					{
						log.write(b);
						out.write(b);
					}
				}, true));
			}
			// Loading WMidlet through the system class loader puts it in the same classes as this
			// test. Without that, the cast below and the shared statics would not line up.
			Headless.main(new String[] {"--appclassloader", "system", "WMidlet"});
			midlet = (WMidlet)MIDletBridge.getCurrentMIDlet();
		}
		// The shown screen stops its frames: each test steps a new round of its own
		for(int i = 0; i < 100 && !(midlet.display.getCurrent() instanceof GameScreen); i++)
			Thread.sleep(20);
		((GameScreen)midlet.display.getCurrent()).hideNotify();
		// hideNotify only nulls the thread field. The old run loop notices this after its current
		// 50 ms sleep, and this pause lets it exit before the statics are reset.
		Thread.sleep(100);
		screen = new GameScreen(midlet);
		// Makes the WMidlet's pause and resume code work on this test's screen rather than the one
		// it created itself.
		midlet.screen = screen;
		frame = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		log.reset();
	}

	/**
	 * Each paint is one full frame. It advances stateTimer, runs the hero's update and moves or
	 * drops every bullet.
	 */
	private void step(int frames)
	{
		for(int i = 0; i < frames; i++)
			screen.paint(frame.getGraphics());
	}

	private Sprite hero()
	{
		return screen.actors[0];
	}

	private Bullet last()
	{
		return (Bullet)screen.bullets.lastElement();
	}

	/**
	 * Steps at most 300 frames for the rocket flight to end in setState(7), and fails the test if
	 * it does not.
	 */
	private void land()
	{
		for(int i = 0; i < 300 && screen.state != 7; i++)
			step(1);
		assertEquals(7, screen.state);
	}

	private void key(int action)
	{
		// getKeyCode is the inverse of the getGameAction call in keyPressed, so the screen sees
		// the intended action.
		screen.keyPressed(screen.getKeyCode(action));
	}

	/**
	 * Polls for up to 40 × 50 ms = 2 s, because some output is printed from other threads after
	 * the call that triggers it.
	 */
	private boolean logged(String text) throws InterruptedException
	{
		for(int i = 0; i < 40 && log.toString().indexOf(text) < 0; i++)
			Thread.sleep(50);
		return log.toString().indexOf(text) >= 0;
	}

	@Test
	public void startShowsTheScreenAndTheRocketFlies()
	{
		GameScreen shown = (GameScreen)midlet.display.getCurrent();
		assertTrue(shown.getWidth() > 0);
		assertEquals(shown.getWidth(), GameScreen.screenWidth);
		assertEquals(shown.getHeight(), GameScreen.screenHeight);
		Bullet rocket = last();
		assertEquals(5, rocket.type);
		step(10);
		// Ten frames from (8, 8) mean the rocket gains 1 px in x and 2 px in y per frame, while
		// scrollX gains 2 per frame.
		assertEquals(18, rocket.x);
		assertEquals(28, rocket.y);
		assertEquals(20, GameScreen.scrollX);
		assertTrue(GameScreen.rocketActive);
	}

	@Test
	public void theFlightEndsInPlayWithTheHeroOnTheGround() throws InterruptedException
	{
		// Keys are ignored before state 7, so this adds no laser and the rocket stays the only
		// bullet.
		key(Canvas.FIRE);
		assertEquals(1, screen.bullets.size());
		land();
		assertFalse(GameScreen.rocketActive);
		assertTrue(GameScreen.rocketLanded);
		assertEquals(Bullet.lastX, hero().x);
		step(1);
		assertEquals(GameScreen.screenHeight - 16, hero().y + hero().height);
		assertEquals(0, screen.bullets.size());
		assertTrue(logged("Application changing state"));
	}

	@Test
	public void theHazardsComeInTurnAndMoveAndEndAsBulletCodesThem()
	{
		land();
		int[] types = {1, 2, 3, 30, 41};
		Bullet[] hazards = new Bullet[types.length];
		for(int i = 0; i < types.length; i++)
		{
			// setState zeroes stateTimer during the landing frame, so the first hazard comes on
			// the 40th frame after it. Each later one takes 39 frames plus the one-frame check
			// below.
			step((i == 0) ? 40 : 39);
			hazards[i] = last();
			assertEquals(types[i], hazards[i].type);
			int x = hazards[i].x;
			int y = hazards[i].y;
			step(1);
			// 1, 2 and 3 move left; the drift and the beam come down
			if(types[i] < 30)
				assertEquals(x - 3, hazards[i].x);
			else
				assertTrue(hazards[i].y > y);
		}
		assertFalse(screen.bullets.contains(hazards[0]));
	}

	@Test
	public void fireShootsALaserTheWayTheHeroFaces()
	{
		land();
		key(Canvas.FIRE);
		Bullet laser = last();
		assertEquals(6, laser.type);
		int x = laser.x;
		step(1);
		assertTrue(laser.x > x);
		key(Canvas.LEFT);
		// Releasing the key stops the hero, so the scroll does not shift the laser and only its
		// own velocity moves it.
		screen.keyReleased(screen.getKeyCode(Canvas.LEFT));
		key(Canvas.FIRE);
		laser = last();
		assertEquals(7, laser.type);
		x = laser.x;
		step(1);
		assertTrue(laser.x < x);
	}

	@Test
	public void eachMoveScrollsByItsSpeedAndShiftsABullet()
	{
		land();
		// With zero velocity, this bullet moves only by the scroll, so its shift equals the hero's
		// speed.
		Bullet still = new Bullet(0, 0, 1, 1, 0, false, GameScreen.screenWidth, GameScreen.screenHeight, 0, 0, (byte)2, screen);
		screen.bullets.addElement(still);
		int standY = hero().y;
		key(Canvas.RIGHT);
		assertMove(still, 2);
		// The walk started in the last frame. After 31 more frames actionTimer is above RUN_AFTER,
		// so the hero runs at speed 5.
		step(31);
		assertMove(still, 5);
		screen.keyReleased(screen.getKeyCode(Canvas.RIGHT));
		assertMove(still, 0);
		key(Canvas.UP);
		assertMove(still, 2);
		assertTrue(hero().y < standY);
		step(12);
		assertEquals(standY, hero().y);
		key(Canvas.DOWN);
		assertMove(still, 10);
		key(Canvas.LEFT);
		// The dash ends after 8 frames. Because LEFT is held it turns into a walk, and facing left
		// makes the scroll −2, so the bullet ends at 82.
		step(8);
		assertMove(still, -2);
	}

	private void assertMove(Bullet bullet, int speed)
	{
		int scrollX = GameScreen.scrollX;
		bullet.setPosition(80, 40);
		step(1);
		assertEquals(speed, GameScreen.scrollX - scrollX);
		assertEquals(80 - speed, bullet.x);
	}

	@Test
	public void aBeamOverTheHeroKnocksItDownForAWhile()
	{
		land();
		Sprite hero = hero();
		screen.bullets.addElement(new Bullet(hero.x - 19, hero.y - 20, 1, 40, 0, false, GameScreen.screenWidth, GameScreen.screenHeight, 0, 2, (byte)41, screen));
		step(12);
		assertFalse(Hero.isDown);
		step(1);
		assertTrue(Hero.isDown);
		assertTrue(Hero.isFalling);
		int bullets = screen.bullets.size();
		int scrollX = GameScreen.scrollX;
		// While the hero is down, keyPressed returns at once, so neither a move nor a laser
		// follows.
		key(Canvas.RIGHT);
		key(Canvas.FIRE);
		assertFalse(Hero.isMoving);
		step(20);
		assertFalse(Hero.isFalling);
		assertTrue(Hero.isDown);
		assertEquals(bullets - 1, screen.bullets.size());
		assertEquals(scrollX, GameScreen.scrollX);
		// The hero gets up once actionTimer reaches DOWN_FRAMES (40). update keeps its phase at 0
		// the whole time.
		step(20);
		assertFalse(Hero.isDown);
		assertEquals(0, hero.phase);
	}

	@Test
	public void pauseStopsTheFramesAndAResumeOrAnErrorAlertGoesOnWithThem() throws InterruptedException
	{
		// Showing the screen starts its frame thread through showNotify.
		midlet.display.setCurrent(screen);
		Thread.sleep(500);
		assertTrue(GameScreen.stateTimer > 0);
		midlet.pauseApp();
		Thread.sleep(200);
		int paused = GameScreen.stateTimer;
		Thread.sleep(300);
		assertEquals(paused, GameScreen.stateTimer);
		// A resume goes on with the same round
		midlet.startApp();
		assertSame(screen, midlet.screen);
		Thread.sleep(300);
		assertTrue(GameScreen.stateTimer > paused);
		midlet.pauseApp();
		Thread.sleep(200);
		paused = GameScreen.stateTimer;
		screen.reportError("first", false);
		assertSame(screen, midlet.display.getCurrent());
		screen.reportError("second", true);
		Alert alert = (Alert)midlet.display.getCurrent();
		assertEquals("second", alert.getString());
		// A second error while the alert shows is dropped
		screen.reportError("third", true);
		assertSame(alert, midlet.display.getCurrent());
		assertTrue(logged("third"));
		for(int i = 0; i < 60 && midlet.display.getCurrent() == alert; i++)
			Thread.sleep(50);
		assertSame(screen, midlet.display.getCurrent());
		Thread.sleep(300);
		assertTrue(GameScreen.stateTimer > paused);
	}

	@Test
	public void exitDestroysTheMidlet()
	{
		// This destroys the shared MIDlet, so the next test's newRound starts it again.
		screen.commandAction(null, screen);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WMidlet);
	}

	@Test
	public void theImagesLoadAndABeamDrawsWithoutAnError()
	{
		assertTrue(Bullet.images[0].getWidth() >= 9);
		assertTrue(Bullet.images[1].getWidth() >= 28);
		assertNotNull(Bullet.images[3]);
		Bullet beam = new Bullet(40, 40, 1, 40, 0, false, GameScreen.screenWidth, GameScreen.screenHeight, 0, 0, (byte)41, screen);
		beam.phase = 4;
		beam.draw(frame.getGraphics());
		// This passes only if drawing the beam printed nothing that contains drawClip.
		assertTrue(log.toString().indexOf("drawClip") < 0);
		assertTrue(pixel(60, 60) != pixel(100, 120));
	}

	private int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void drawTextDrawsWrapsAndSkipsAndLoadFontFailsForAMissingFile()
	{
		Graphics g = frame.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		int blank = pixel(50, 50);
		// A and B are 6 px wide; the font lacks a lower-case x
		assertEquals(8, BitmapFont.drawText(g, (byte)0, "AxB", (short)0, (short)0, (short)0));
		assertTrue(pixel(20, 100) != blank);
		assertTrue(pixel(31, 107) != blank);
		assertEquals(blank, pixel(32, 100));
		assertEquals(blank, pixel(20, 108));
		String words = "";
		for(int i = 0; i < 20; i++)
			words += "AAAAA ";
		// Nine words of 34 px fit in the 320 px wrap
		assertEquals(8 * 3, BitmapFont.drawText(g, (byte)0, words.trim(), (short)0, (short)0, (short)0));
		assertFalse(BitmapFont.loadFont("/missing.dat", "/font.png", (byte)2));
	}
}
