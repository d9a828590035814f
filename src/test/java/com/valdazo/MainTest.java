/*
 * Robolectric tests for the Main activity. Before each test, the three sound clips and an
 * accelerometer are registered with the shadows, and then the activity is launched. Every
 * MediaPlayer that Main creates is captured in creation order. The tests then press buttons, send
 * fake sensor readings and step the lifecycle, and check which clip the newest player holds and
 * what state it is in.
 */
package com.valdazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<Main> controller;
	private Main main;
	private ShadowSensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void launch() {
		// Each clip gets a 300 ms duration and no preparation delay, so shadow players built from
		// these resources prepare at once.
		for (int clip : new int[] { R.raw.shotgun2, R.raw.shotgun, R.raw.glock18fullauto })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valdazo/" + clip),
					new MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(Main.class);
		// The accelerometer is added before setup() so that it already exists when Main registers
		// its listener during launch.
		sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		main = controller.setup().get();
	}

	/**
	 * Because players are appended as they are created, the last one is the player Main currently
	 * holds.
	 */
	private ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	private void shake(float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	@Test
	public void launchShowsButtonsListensAndLoadsShotgun2() {
		for (int id : new int[] { R.id.btnplay, R.id.btnplay2, R.id.btnplay3, R.id.image })
			assertNotNull(main.findViewById(id));
		assertTrue(sensors.hasListener(main));
		assertEquals(1, players.size());
		assertEquals(R.raw.shotgun2, last().getSourceResId());
		assertEquals(State.PREPARED, last().getState());
	}

	@Test
	public void eachButtonShowsItsPictureAndPlaysItsClip() {
		// Each row holds a button id, the drawable it should show and the raw clip it should play.
		int[][] cases = { { R.id.btnplay, R.drawable.shotgun, R.raw.shotgun2 },
				{ R.id.btnplay2, R.drawable.shotgun, R.raw.shotgun },
				{ R.id.btnplay3, R.drawable.glock18, R.raw.glock18fullauto } };
		for (int[] c : cases) {
			ShadowMediaPlayer before = last();
			main.findViewById(c[0]).performClick();
			ImageView image = main.findViewById(R.id.image);
			assertEquals(c[1], shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(c[2], last().getSourceResId());
			assertEquals(State.STARTED, last().getState());
			// Switching clips must release the player that was held before the click.
			assertEquals(State.END, before.getState());
		}
	}

	@Test
	public void onlyASharpVerticalShakePlaysTheLoadedClip() {
		shake(0, 20, 0); // the first reading only seeds the baseline
		shake(0, 21.5f, 0); // jitter
		shake(15, 21.5f, 15); // sideways
		// None of the first three readings starts playback.
		assertEquals(State.PREPARED, last().getState());
		// Only y changes here, dropping from 21.5 to 15. This starts the loaded shotgun2 player,
		// and no new player is created.
		shake(15, 15, 15);
		assertEquals(1, players.size());
		assertEquals(R.raw.shotgun2, last().getSourceResId());
		assertEquals(State.STARTED, last().getState());
	}

	@Test
	public void pauseStopsSensorsResumeRegistersAgainAndDestroyReleasesThePlayer() {
		controller.pause();
		assertFalse(sensors.hasListener(main));
		controller.resume();
		assertTrue(sensors.hasListener(main));
		// Destroy releases the held player, which leaves it in END.
		controller.pause().stop().destroy();
		assertEquals(State.END, last().getState());
	}

	@Test
	public void audioPlayerReloadsShotgun2AndStampsTimes() {
		ShadowMediaPlayer before = last();
		// Both timestamps are zeroed so the final assertion can prove that audioPlayer wrote new
		// times.
		main.now.setTimeInMillis(0);
		main.last.setTimeInMillis(0);
		main.audioPlayer();
		assertEquals(State.END, before.getState());
		assertEquals(R.raw.shotgun2, last().getSourceResId());
		assertEquals(State.STARTED, last().getState());
		assertTrue(main.now.getTimeInMillis() > 0 && main.last.getTimeInMillis() > 0);
	}
}
