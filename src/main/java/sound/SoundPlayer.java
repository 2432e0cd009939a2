/*
 * Plays one audio file through an Android MediaPlayer and turns the player's callbacks into named
 * events for script VMs. A path starting with "/" is opened directly; any other name is treated as
 * a resource that cacheFile first copies into local storage. The constructor only sets the data
 * source and listeners. play() then prepares and starts the player and registers it in a static
 * list. The static pause, resume and stop methods walk that list under its lock, and close()
 * releases the player and takes it off the list.
 */
package sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import app.scene.GameScene;
import app.scene.ScriptVm;

public class SoundPlayer implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener {
	
	/**
	 * Holds each player that play() has started until close() removes it; the code here touches it
	 * only while holding its lock.
	 */
	public static Vector<SoundPlayer> players = new Vector<SoundPlayer>();
	/**
	 * When true, play() pauses right after starting, so a player begun during a global pause stays
	 * silent until playerResume.
	 */
	public static boolean paused = false;//暂停
	public static boolean released = false;//释放
	
	/**
	 * Stays null when opening the file fails, which is why pause, resume and stop check it; the
	 * other methods assume it is set.
	 */
	public MediaPlayer player;
	/** Set by the script before play(). */
	private boolean looping;
	/** Percent buffered, from the last buffering update. */
	private int loadProgress;
	/**
	 * The size is read once before the loop, and the lock keeps play() and close() from changing
	 * the list meanwhile.
	 */
	public static void playerPause()
	{
		synchronized(players)
		{
			for(int i = 0, size = players.size(); i < size; i++)
				players.elementAt(i).pause();
			System.out.println("----------playerPause-------------:::"+players.size());
		}
	}
	public static void playerResume()
	{
		synchronized(players)
		{
			for(int i = 0, size = players.size(); i < size; i++)
				players.elementAt(i).resume();
		}
	}
	public static void playerStop()
	{
		synchronized(players)
		{
			for(int i = 0,size = players.size(); i < size; i++)
				players.elementAt(i).stop();
			System.out.println("----------playerStop all-------------:::"+players.size());
		}
	}
	
	/**
	 * A null from cacheFile also ends up in the catch, because opening a null file throws; each
	 * failure is only printed, so the instance may be left without a usable player.
	 */
	public SoundPlayer(String fileName){
		System.out.println("--New SoundPlayer"+"fileName=" + fileName );
		File file;
		if (fileName.startsWith("/")) {
			file = new File(fileName);
		} else {
			file = cacheFile(fileName);
		}
        try {
        	FileInputStream fis = new FileInputStream(file);
	        player = new MediaPlayer();
	        player.setDataSource(fis.getFD());
	        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	//define listeners
	        player.setOnBufferingUpdateListener(this);
	        player.setOnCompletionListener(this);
	        player.setOnErrorListener(this);
	        player.setOnPreparedListener(this);
        } catch (Exception e) {
        	System.out.println("--New " + e);
        }
	}
	
    /**
     * Stop, release and removal run under the list lock so a concurrent global pause, resume or
     * stop cannot reach a released player; the instance cannot play again afterwards.
     */
    public void close() {
    	synchronized(players) {
    		player.stop();
    		player.release();
    		players.remove(this);
    	}
    	System.out.println("----------playerClose-------------");
	}
    
	public int getPosition(){
		return player.getCurrentPosition();
	}
	
	public int getDuration(){
  	    return player.getDuration();
	}
	/**
	 * 将资源中的音频数据缓存为本地文件
	 * */
	public File cacheFile(String filename) {
		// An existing file is returned without reloading. Otherwise the bytes from loadData are
		// copied in 8 KB chunks, so a 20000-byte asset is written as 8192, 8192 and 3616 bytes.
		// The result is null when loadData gives no data or the copy throws; the finally block
		// closes the streams in both cases.
		File file = new File(PipActivity.filesDir, filename);
    	if (!file.exists()) {
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try {
				byte[] data = GameMainCanvas.tutorial.loadData(filename);
				if (data != null) {
					is = new BufferedInputStream(new ByteArrayInputStream(data));
				}
				if (is != null) {
					file.createNewFile();
					fos = app.ui.MIDlet.DEFAULT_ACTIVITY.openFileOutput(filename, Context.MODE_PRIVATE);
					bos = new BufferedOutputStream(fos);
					byte[] buf = new byte[8192];
					int len = 0;
					while ((len = is.read(buf)) > 0) {
						bos.write(buf, 0, len);
						bos.flush();
					}
					return file;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(bos != null)
						bos.close();
					if(fos != null)
						fos.close();
					if(is != null)
						is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		} else {
			return file;
		}
	}
	
	public boolean isLooping(){
		return player.isLooping();
	}
	
	public boolean isPlaying(){
		return player.isPlaying();
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadProgress = percent;
		dispatchEvent("OnBufferingUpdate", percent, 0);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		dispatchEvent("OnCompletion", 0, 0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		dispatchEvent("OnError", what, extra);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Labels are looked up by exact name, and this one starts in lower case unlike the other
		// three events, so scripts must match that spelling.
		dispatchEvent("onPrepared", 0, 0);
	}

	public void onPositionChanged(int position) {
		
	}
	
	/**
	 * The event runs on the world's messenger VM when it is open, and on the game_init and
	 * ui_update scene VMs, each under its lock, when they are open. The arguments are the cached
	 * handle of this player, then param1 and param2.
	 */
	public void dispatchEvent(String eventName, int param1, int param2){
		// Each VM caches this player separately, so the handle passed as the first argument can
		// differ from one VM to another.
		GameWorld ins = GameWorld.instance;
		if(ins != null && ins.messenger != null){
			synchronized(ins.messenger){
				ins.messenger.executeLabel(eventName, new int[] { ins.messenger.cacheValue(this), param1, param2 });
			}
		}
		
		GameScene initMenu = GameScene.getByName("game_init");
		if(initMenu != null){
			synchronized(initMenu.getVm()){
				ScriptVm messenger = initMenu.getVm();
				messenger.executeLabel(eventName, new int[] { messenger.cacheValue(this), param1, param2 });
			}
		}
		
		GameScene sys_ui_update = GameScene.getByName("ui_update");
		if (sys_ui_update != null) {
			synchronized(sys_ui_update.getVm()) {
				ScriptVm messenger = sys_ui_update.getVm();
				messenger.executeLabel(eventName, new int[] { messenger.cacheValue(this), param1, param2 });
			}
		}
	}

	public void pause() {
		if(player != null)
			player.pause();
	}

	/**
	 * The whole sequence runs under the list lock, so a global pause cannot fall between start and
	 * registration; the paused check then covers a pause that was set before the call.
	 */
	public void play(boolean looping) throws IOException {
		synchronized(players)
		{
			player.setLooping(looping);//set looping
			player.prepare();
			player.start();
			System.out.println("----------playerStart-------------");
			players.add(this);
			if (paused) {
				player.pause();
			}
		}
	}
	
	/**
	 * Only stores the flag for the no-argument play(); MediaPlayer's own looping changes only when
	 * play runs.
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void play() throws IOException {
		play(looping);
	}

	/** @param percent 0 to 100, both channels */
	public void setVolume(int percent) {
		// Dividing by 100f keeps the fraction, so 50 gives 0.5f on each channel instead of 0.
		player.setVolume(percent / 100f, percent / 100f);
	}

	public int getLoadProgress() {
		return loadProgress;
	}

	public void reset(){
		player.reset();
	}

	public void resume() {
		// Resuming uses start(), the same call that continues playback after pause().
		if(player != null)
			player.start();
	}

	public void seekTo(int position) {
		player.seekTo(position);
	}
	
	public void stop() {
		if(player != null)
			player.stop();
	}
}
