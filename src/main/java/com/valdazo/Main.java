/*
 * Plays gun sound clips either from three buttons or when the accelerometer reports a sharp change
 * along the Y axis. onCreate registers for accelerometer updates and prepares a MediaPlayer. Each
 * button swaps the displayed image, releases the current player, and creates and starts a new one
 * for its clip. onSensorChanged compares each reading with the previous one and starts the shared
 * player when the Y change exceeds 5. The single shotgun field is shared by the buttons,
 * audioPlayer and the sensor path, so whichever created the player last decides which clip a shake
 * starts.
 */
package com.valdazo;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;

public class Main extends Activity implements SensorEventListener,
		OnClickListener {
	/**
	 * Per-axis changes below 2.0 (accelerometer units, m/s²) are treated as jitter and zeroed
	 * before the shake test.
	 */
	private final float NOISE = (float) 2.0;
	private String RES_PREFIX = "android.resource://com.valdazo/";
	private boolean playingshotgun = false;
	private MediaPlayer shotgun;
	Calendar last = Calendar.getInstance();
	Calendar now = Calendar.getInstance();
	/**
	 * Previous reading per axis; meaningful only once mInitialized is true.
	 */
	private float mLastX, mLastY, mLastZ;
	private boolean mInitialized;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		mInitialized = false;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (shotgun != null) {
			shotgun.reset();
			shotgun.release();
		}
		shotgun = MediaPlayer.create(this, R.raw.shotgun2);
    	
        Button btnplay = findViewById(R.id.btnplay);
        // Reset then release ends any playback in progress and frees the old player before a new
        // one is created, so only one MediaPlayer is held at a time.
        btnplay.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        	    ImageView img = findViewById(R.id.image);
        	    img.setImageResource(R.drawable.shotgun);
				if (shotgun != null) {
					shotgun.reset();
					shotgun.release();
				}
				shotgun = MediaPlayer.create(Main.this, R.raw.shotgun2);
				shotgun.start();
        	}
        	
        });
        Button btnplay2 = findViewById(R.id.btnplay2);
        btnplay2.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        	    ImageView img = findViewById(R.id.image);
        	    img.setImageResource(R.drawable.shotgun);
				if (shotgun != null) {
					shotgun.reset();
					shotgun.release();
				}
				shotgun = MediaPlayer.create(Main.this, R.raw.shotgun);
				shotgun.start();
        	}
        });
        Button btnplay3 = findViewById(R.id.btnplay3);
        btnplay3.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        	    ImageView img = findViewById(R.id.image);
        	    img.setImageResource(R.drawable.glock18);
				if (shotgun != null) {
					shotgun.reset();
					shotgun.release();
				}
				shotgun = MediaPlayer.create(Main.this, R.raw.glock18fullauto);
				shotgun.start();
        	}
        });
	}
	
	public void onClick(View v) {
	}

	/**
	 * Same release-then-create cycle as the buttons, with the moments around creation recorded in
	 * now and last.
	 */
	public void audioPlayer() {
		if (shotgun != null) {
			shotgun.reset();
			shotgun.release();
		}
		now.setTime(new Date());
		shotgun = MediaPlayer.create(this, R.raw.shotgun2);
		shotgun.start();
		last.setTime(new Date());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Readings from before the pause are stale; the first one after it seeds the baseline again.
		mInitialized = false;
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops sensor callbacks while paused; the player itself is kept until onDestroy.
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shotgun != null) {
			shotgun.release();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		// values[0], [1] and [2] hold acceleration along x, y and z.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			mInitialized = true;
		} else {
			// Example: previous y 9.8 and new y 2.0 give deltaY 7.8, above 5, so the sound starts;
			// a change of 1.5 is below NOISE and becomes 0.
			float deltaX = Math.abs(mLastX - x);
			float deltaY = Math.abs(mLastY - y);
			float deltaZ = Math.abs(mLastZ - z);
			if (deltaX < NOISE)
				deltaX = (float) 0.0;
			if (deltaY < NOISE)
				deltaY = (float) 0.0;
			if (deltaZ < NOISE)
				deltaZ = (float) 0.0;
			// The baseline moves on every event, so each delta is the change between consecutive
			// readings, not from the first one.
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			// A strong vertical shake fires the shotgun sound
			if (deltaY > 5 && playingshotgun == false) {
				playingshotgun = true;
				shotgun.start();
				playingshotgun = false;
			}
		}
	}
	
}
