/**
 * Runnable whose run only prints a state-change message; the constructor keeps nothing from its
 * screen argument.
 */
final class StateChangeTask implements Runnable {

    StateChangeTask(GameScreen screen) 
    {
    }
    public final void run() 
    {
       try 
       {
          System.out.println("Application changing state");
       } 
       catch(Throwable t) { System.out.println("Error Displaying Ads : " + t.toString()); }
    }
}
