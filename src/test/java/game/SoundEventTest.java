/*
 * Checks that Android events reach the labels of the start scene game_init's script while no world
 * exists: a prepared sound runs onPrepared, and a screen-on broadcast runs ScreenPowerChanged.
 * Each test starts a one-label script, triggers the event through the real SoundPlayer or
 * PipActivity receiver, and reads back the variable that the label writes through native 4097.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import app.scene.GameScene;
import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.GameWorld;
import game.util.GameUtil;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import sound.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundEventTest {
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aSoundsEventRunsOnTheStartSceneBeforeTheWorldOpens() throws Exception {
		// World and scenes are static, so both are cleared before the scene starts, and the scenes
		// again at the end.
		GameScene.clearAll();
		GameWorld.resetWorld();
		Script start = new Script().label("onPrepared").push("varSoundPrepared").push(1).call(4097, 2, false);
		GameScene.startScene("game_init", GameUtil.gunzip(start.build()), (byte) 1);
		// Robolectric's MediaPlayer prepares only sources it has media info for; here every source
		// reports a 500 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		File sound = temp.newFile("snd.wav");

		new SoundPlayer(sound.getAbsolutePath()).play(false);
		// Running the main looper delivers the prepared callback to the scene.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(GameWorld.instance);
		assertEquals(1, GameUtil.getInt("varSoundPrepared"));
		GameScene.clearAll();
	}

	@Test
	public void theScreenTurningOnReachesTheStartSceneWithItsFlag() throws Exception {
		GameScene.clearAll();
		GameWorld.resetWorld();
		// loadLocal(0) pushes the label's first argument, so after a screen-on intent varScreenOn
		// reads 1.
		Script start = new Script().label("ScreenPowerChanged").push("varScreenOn").loadLocal(0).call(4097, 2, false);
		GameScene.startScene("game_init", GameUtil.gunzip(start.build()), (byte) 1);
		// The receiver is read from a new PipActivity's screenReceiver field and called directly.
		BroadcastReceiver screen = ReflectionHelpers.getField(new PipActivity(), "screenReceiver");

		screen.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));

		assertEquals(1, GameUtil.getInt("varScreenOn"));
		GameScene.clearAll();
	}
}
