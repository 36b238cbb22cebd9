/*
 * Serves as the MIDlet's lifecycle entry point and hands each platform callback to MainCanvas.
 * startApp sets up the canvas only when MainCanvas.running is false. destroyApp stops sound, saves
 * game state and settings, and then clears that flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KlulikMidlet extends MIDlet {

	 public static final String N = "";
	  
	    private static Display display;

	    private static MainCanvas screen = null;

		  
	    private static KlulikMidlet midlet;
	    
	    public KlulikMidlet() {
	    	midlet=this;
	        display = Display.getDisplay(this);
	        screen = new MainCanvas(this);
	    }

	    public static KlulikMidlet getMidlet(){
	    	return midlet;
	    }
	    public static Display getDisplay() {	
	        return display;
	    }

	    public void startApp() {
	         

	        // startApp can be called again after pauseApp; this guard keeps initGame from running
	        // a second time while MainCanvas.running is true.
	        if (!MainCanvas.running) {
	            display.setCurrent(screen);	                
	            screen.initGame(display);
	            
	        }
	        MainCanvas.resumed = true;
	        MainCanvas.resumeGame();	        
	    }

	    public void pauseApp() {
	    	MainCanvas.pauseGame();
	        
	    }

	    public void destroyApp(boolean unconditional) {
	        MainCanvas.logDebug("destroyApp");
	        GameState.stop();
	        MainCanvas.scene.gameView.saveStateToRms();
	        MainCanvas.scene.saveSettings();
	        
	        // allarme programmato tra 24 ore
	        screen.scheduleAlarm(86400000L);
	        

	        // With the flag cleared, a later startApp would set up the game again.
	        MainCanvas.running = false;
	    }
	    
	    
}
