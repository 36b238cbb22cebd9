import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Classe che gestisce la riproduzione dei suoni.
 * 
 * @see MainCanvas
 * 
 */
public final class GameState {

	/** Istanza del singleton. */
	private static GameState instance;
	
	private static MIDlet midlet;
	private static Player player;
	private static byte volume = 100;
	private static String[] resourcePaths;
	private static int maxResources, resourceCount, currentIndex;
	public static int pendingIndex;
	private static boolean looping;

	/**
	 * Metodo per ottenere l'istanza del singleton.
	 * @return
	 */
	public static GameState getInstance() {
		if(instance==null)instance=new GameState();
		return instance;
	}

	/**
	 * resourceCount is not read; capacity is fixed at 13. Must run before addResource, and it
	 * drops any paths added earlier.
	 */
	public static void init(MIDlet app, int resourceCount){
		// il numero massimo di risorse e` fisso a 13
		GameState.maxResources = 13;
		GameState.resourcePaths = new String[13];
		midlet = app;
		GameState.resourceCount = 0;
		currentIndex = -1;
		pendingIndex = -1;
		looping = false;
}
	
	/**
	 * Returns the new count, so the added path's index is the result minus 1, or -1 when all 13
	 * slots are taken. A duplicate takes a new slot.
	 */
	public static int addResource(String resource){
		// Check if the array is full. If yes, then return -1
		if(resourceCount == maxResources)
		  return -1;

		//Check if the resource string starts with a "/". If not,
		//then prepend a "/" to the string and store it in the
		//array. Otherwise, store the string.
		if(resource.startsWith("/"))
		  resourcePaths[resourceCount] = resource;
		else
		  resourcePaths[resourceCount] = "/" + resource;

		//Return the new number of resources.
		return ++resourceCount;
	}
	
	
	public static void play(int index, boolean loop) {
		// Check if the index is out of bounds
		if(index < 0 || index >= resourceCount)
		{return;}

		try {
			if (player != null) {
				// Check if we are already playing the same resource or not
				if (currentIndex == index && player.getState() == Player.STARTED)
				{return;}
			}
			
			// Return if the mute option is set
			if (volume <= 0) { return; }
			currentIndex = index;
			// Stop, deallocate and close the current player.
			// Set the player reference to null
			// for freeing the heap memory.
			if (player != null) {
				try {
					player.stop();
					player.deallocate();
					player.close();
					player = null;
								
				} catch (Exception e) {
				}
			}
			MainCanvas.requestGc();
			InputStream is = midlet.getClass().getResourceAsStream(
					resourcePaths[index]);
			// A missing resource leaves player null after the old one was closed.
			if (is != null) {
				String s = resourcePaths[index];
				byte type = 0;
				if (s.endsWith(".mid"))
					type = 1;
				else if (s.endsWith(".wav"))
					type = 3;
				else if (s.endsWith(".mp3"))
					type = 2;
				else if (s.endsWith(".amr"))
					type = 4;
				// An unknown extension leaves p null; setLoopCount then throws
				// NullPointerException, which the Throwable catch absorbs, so nothing plays.
				Player p = null;
				switch (type) {
				case 0: // UNKNOWN
					break;
				case 1: // MIDI
					p = Manager.createPlayer(is, "audio/midi");
					break;
				case 2: // MP3
					p = Manager.createPlayer(is, "audio/mpeg");
					break;
				case 3: // WAV
					p = Manager.createPlayer(is, "audio/x-wav");
					break;
				case 4: // AMR
					p = Manager.createPlayer(is, "audio/amr");
					break;
				}
				if (p != null) {
					p.realize();
					p.prefetch();
				}
				player = p;
				// Set the player volume and the Loop Count
				applyVolume(player, volume);
				// A loop count of -1 makes MMAPI repeat indefinitely.
				player.setLoopCount(loop ? -1 : 1);
				looping = loop;
				// Start the player
				player.start();
			}
		}
		catch (Throwable t) {
		}
	}
	
	/**
	 * Metodo per incrementare il volume.
	 * @param vol
	 * @return
	 */
	public static byte increaseVolume(byte vol) {
		// Steps by 20 and wraps past 100 to 0, e.g. 100 gives 0 and 90 gives 0 too.
		return ((vol += 20) > 100) ? (byte) 0 : vol;
	}

	/**
	 * Metodo per decrementare il volume.
	 * @param vol
	 * @return
	 */
	public static byte decreaseVolume(byte vol) {
		// Steps down by 20 and wraps below 0 to 100, e.g. 0 gives 100 and 10 gives 100.
		return ((vol -= 20) < 0) ? (byte) 100 : vol;
	}

	/**
	 * Metodo per impostare il volume.
	 * @param vol
	 * @return 
	 */
	public static byte setVolume(byte vol) {
		volume = vol;
		applyVolume(player, volume);
		return volume;
}
	
	/**
	 * Metodo per settare il volume del suono.
	 * @param p
	 * @param vol
	 */
	private static void applyVolume(Player p, int vol) {
		if (p != null) {
			VolumeControl vc = (VolumeControl) p
					.getControl("VolumeControl");
			if (vc != null) {
				if (vc.getLevel() != vol)
				{vc.setLevel(vol);}
			}
		}
		// The stored volume is written even when p is null. At 0 the player is stopped and closed;
		// with no player the NullPointerException is caught.
		volume = (byte) vol; // Save the volume value.
		if (volume == 0) {
			try {
				// Stop the player and Close it
				player.stop();
				player.close();
				player = null;
			} catch (Exception e) {
		}}
	}
	
	
	
	public static void stop(){
		// Clearing pendingIndex means playPending restarts nothing after stop.
		pendingIndex = -1;

		// Stop the player if the player was playing something
		if (player != null) {
			try {
				if (player.getState() == Player.STARTED)
					player.stop();
				
				// Reset the currentIndex
				currentIndex = -1;
				
				try
				{
				    player.deallocate();
				    player.close();
					player = null;
					

				} catch (Exception ex) {
				}				
			}
			catch(Exception e){
			}
		}
	}
	
	public static void release(){
		
		// Acts only when nothing is pending and a player is STARTED: that player is stopped and
		// closed, and its index moves to pendingIndex so playPending can restart it with the last
		// loop flag.
		if (pendingIndex == -1) 
		{
			
			if (player == null) 
				return;				
			if(player.getState() != Player.STARTED) return; 
			else {
				
				pendingIndex = currentIndex;
				// Stop the player if the player was playing something
				if (player != null) {
					try {
						if (player.getState() == Player.STARTED)
							player.stop();
						// Reset the currentIndex
						currentIndex = -1;
																
						try
						{
						    player.deallocate();
						    player.close();
							player = null;
							

						} catch (Exception ex) {
						}				
					}
					catch(Exception e){
					}
				}
			}			
		}
	}
	
	public static void playPending(){
		if (pendingIndex != -1) {
			// Cleared even when play returns early, e.g. at volume 0, so the pending sound is
			// dropped.
			play(pendingIndex, looping);
			pendingIndex = -1;
		}
	}
	

}
