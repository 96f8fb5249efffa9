import javax.microedition.lcdui.Graphics;

/**
 * The player, GameScreen.actors[0]. It keeps its place on the screen: each move scrolls the world
 * (GameScreen.scrollX) by the speed of its phase, in the facing direction. The beam (Bullet type
 * 41) knocks it down.
 */
public final class Hero extends Sprite
{
	public static boolean isDown;
	public static boolean isMoving;
	public static boolean isFalling;
	/**
	 * Frames spent in the current action.
	 */
	public static int actionTimer;
	/**
	 * Speed of each phase: 0 stands, 1 walks, 2 runs, 6 jumps, 10 dashes.
	 */
	private static final int[] SPEEDS = {0, 2, 5, 0, 0, 0, 2, 0, 0, 0, 10};
	private static final int RUN_AFTER = 30;
	private static final int JUMP_FRAMES = 12;
	private static final int DASH_FRAMES = 8;
	private static final int FALL_FRAMES = 10;
	private static final int DOWN_FRAMES = 40;
	private GameScreen screen;
	private int groundY;

	public Hero(int groundY, GameScreen screen)
	{
		this.width = 8;
		this.height = 20;
		this.groundY = groundY;
		this.screen = screen;
		setPosition(0, groundY - height);
		isDown = false;
		isMoving = false;
		isFalling = false;
		actionTimer = 0;
	}

	/**
	 * Starts a jump (6) or a dash (10), unless one is going on.
	 */
	public void start(int move)
	{
		// Phases 6 and 10 are the jump and the dash, and neither can be restarted or cut short by
		// another.
		if(phase < 6)
			setPhase(move);
	}

	private void setPhase(int newPhase)
	{
		// The timer restarts only on a real change, so repeated calls with the same phase keep
		// counting.
		if(phase != newPhase)
		{
			phase = newPhase;
			actionTimer = 0;
		}
	}

	public boolean draw(Graphics g)
	{
		// Upright, halfway over while falling, lying while down
		int h = height;
		if(isDown)
			h = isFalling ? (width + height) / 2 : width;
		g.setColor(200, 60, 0);
		g.fillRect(x, y + height - h, width + height - h, h);
		update();
		return true;
	}

	public boolean update()
	{
		actionTimer++;
		if(isDown)
		{
			// Phase 0 while down, so the world does not scroll.
			phase = 0;
			// Falls while the timer is under 10, lies until 40, then stands with the timer reset.
			isFalling = actionTimer < FALL_FRAMES;
			if(actionTimer >= DOWN_FRAMES)
			{
				isDown = false;
				actionTimer = 0;
			}
		}
		else if(phase >= 6)
		{
			if(actionTimer >= ((phase == 6) ? JUMP_FRAMES : DASH_FRAMES))
				setPhase(isMoving ? 1 : 0);
		}
		else if(!isMoving)
		{
			setPhase(0);
		}
		else if(phase == 0 || (phase == 1 && actionTimer > RUN_AFTER))
		{
			// Walking turns into running once it has gone on for a while
			setPhase(phase + 1);
		}
		// The jump is a short arc over its frames
		y = groundY - height - ((phase == 6) ? actionTimer * (JUMP_FRAMES - actionTimer) / 2 : 0);
		// A left-facing run moves scrollX by -5 each frame.
		GameScreen.scrollX += (screen.facing == 1) ? SPEEDS[phase] : -SPEEDS[phase];
		return true;
	}
}
