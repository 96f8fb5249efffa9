/*
 * MIDlet entry point that creates one GameScreen on first start and shows it. Pause and resume are
 * forwarded to the screen's hideNotify and showNotify. showError puts a one-second error Alert in
 * front of the current screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WMidlet extends MIDlet {
	public Display display;
	public GameScreen screen = null;
	
	protected void startApp(){
		try{
		    display = Display.getDisplay(this);
	        // A resume keeps the screen and its round, and starts its frames again
	        if(screen == null)
	        {
	            screen = new GameScreen(this);
	            display.setCurrent(screen);
	        }
	        else
	            screen.showNotify();
        }catch(Throwable throwable){
			throwable.printStackTrace();
        }
    }
	
	protected void pauseApp(){
		screen.hideNotify();
    }
	
	/**
	 * Only drops the screen and display references.
	 */
	protected void destroyApp(boolean unconditional){
		try{
		    screen = null;
		    display = null;
		}catch(Exception ee){
			screen.reportError("Exception in destroyApp"+ee.toString(),true);
		}
		
    }
	
	/**
	 * Tells the platform the MIDlet has ended; the platform does not call destroyApp for it.
	 */
	public void exit()
	{
		notifyDestroyed();
	}
	
	/**
	 * Returns true unless creating or showing the Alert threw.
	 */
	public boolean showError(String message){
		boolean   result = false;
	    try{
		    Alert errorDialog = new Alert("Error",message,null,AlertType.ERROR);
	  	    errorDialog.setTimeout(1000);
		    Displayable currentDisplay = display.getCurrent();
	        // An Alert already showing is left alone, so errors do not stack. Otherwise the
	        // display returns to the previous screen when the alert times out.
	        if(!(currentDisplay instanceof Alert))
	    	   display.setCurrent(errorDialog,currentDisplay);
	      
	        result=true;
	    }catch(Exception ex){
	    	screen.reportError("Exception in showing the Alert Error",true);
	    }
	    return result;
	}
}
