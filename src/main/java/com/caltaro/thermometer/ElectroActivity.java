/*
 * Runs the main thermometer screen, feeding integer Celsius readings into the ElectroView.
 * Readings come from the ambient temperature sensor when the device reports one, and otherwise
 * from battery broadcasts. That choice is made once in onCreate and decides which source onResume
 * registers and onPause unregisters. Buttons switch the view's two themes and open the calibration
 * screen with the current raw reading. Managed dialogs show an info text on the first three
 * creations and a rating prompt after a theme change, until the app is marked rated.
 */
package com.caltaro.thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.caltaro.thermometer.util.CrossPromo;
import com.caltaro.thermometer.util.RatingHelper;

public class ElectroActivity extends Activity  implements SensorEventListener
{
	private ElectroView electroView;
	Context context;
	
	private Button themeButton;
	private Button calibrationButton;
	
	private int sensorType;
	
	RatingHelper ratingHelper;
	
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The battery extra is in tenths of a degree and defaults to 0 when absent; integer
			// division truncates, so 315 becomes 31.
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

			if(electroView!=null) {
				// remove decimal digit received from android battery api
				electroView.setTemperature(temperature / 10 );
			}
		}
	};
	
    public void onClickTheme(View v)
    {
    	if(electroView!=null)
    	{
    		// toggleTheme flips theme between 0 and 1, so the button then offers the other theme
    		// and both buttons take the current theme's background.
    		electroView.toggleTheme();
    		
			if(electroView.theme==0)
			{
				themeButton.setText(R.string.theme_orange);
				calibrationButton.setBackgroundResource(R.drawable.buttonblue);
				themeButton.setBackgroundResource(R.drawable.buttonblue);
			}
			else
			{
				themeButton.setText(R.string.theme_blue);
				calibrationButton.setBackgroundResource(R.drawable.buttonorange);
				themeButton.setBackgroundResource(R.drawable.buttonorange);
			}
			
			// Padding is reapplied because setting a background drawable can replace a view's
			// padding; 7dp is 21px at 480 dpi.
			int padding = (int) ElectroView.dpToPx(7f,this);
			themeButton.setPadding(padding,padding,padding,padding);
			calibrationButton.setPadding(padding,padding,padding,padding);
			
    	}
    	
		// rateDialogShown limits the prompt to once per activity instance; a later instance
		// prompts again until the user taps rate now.
		if(!SettingsStore.isAppRated(this) && !rateDialogShown)
		{
			showDialog(1);
			rateDialogShown = true;
		}
    }
    
    boolean resumed = false;
    long resumedAt=0;
    boolean rateDialogShown = false;
    boolean calibrationRequested = false;
    
    public void onClickCalibration(View v)
    {
    	if(System.currentTimeMillis()-createdAt > 40*1000)
    	{
    		calibrationRequested = true;
    	}

    	Intent intent = new Intent(this, Calibration.class);
    	// The view keeps the uncalibrated value in temperature, so the calibration screen applies
    	// the offset itself without counting it twice.
    	intent.putExtra("TEMPERATURE", electroView.temperature);
    	startActivity(intent);
    }

    
    private SensorManager sensorManager;
    private boolean hasTempSensor = false;
    private Sensor tempSensor = null;
    
    
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if(event.sensor.getType() != sensorType){
			return;
		}

	    // The float is truncated toward zero, so 23.9 shows as 23.
	    int t = (int) event.values[0];
	    
    	if(Math.abs(t) > 70){
			t = t / 10; // values above 70 are taken as tenths of a degree
		}

	    if(electroView != null) {
			electroView.setTemperature(t);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	long createdAt = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
        electroView = findViewById(R.id.electroView);
        calibrationButton = findViewById(R.id.button_calibration);
        themeButton = findViewById(R.id.button_theme);
        sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
        
        context = this;
        ratingHelper = RatingHelper.getInstance(this);
		RatingHelper.onAppStart(this);

        // The ambient temperature type exists only from API 14; older devices use the older
        // temperature type.
        sensorType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Sensor.TYPE_AMBIENT_TEMPERATURE : Sensor.TYPE_TEMPERATURE;

        
         tempSensor = sensorManager.getDefaultSensor(sensorType);
        
        if(tempSensor!=null)
        {
        	hasTempSensor = true;
        }

        DebugLog.log("Do we have temperature sensore="+hasTempSensor);
        

        // Counts 0, 1 and 2 show the info dialog and each showing raises the count, so it appears
        // on the first three creations of this activity.
        if(SettingsStore.getInfoShowCount(this) < 3)
        {
        	showDialog(0);
        	SettingsStore.incrementInfoShowCount(this);
        }
        
        createdAt = System.currentTimeMillis();
    }
       

	/**
	 * Called through showDialog for ids 0 and 1; the activity builds a managed dialog once per id
	 * and reuses it, and any other id yields null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		
	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    switch (id) 
	    {
	        case 0:

		        CharSequence msg = null;
		        
		        try
		        {
		        	msg = Html.fromHtml(getResources().getString(R.string.infoHTML));
		        }
		        catch(Exception ex)
		        {
		        	// If building the HTML message throws, the plain-text string is shown instead.
		        	msg = getResources().getString(R.string.infoTEXT);
		        }
		        dialog.setTitle(R.string.info_title);
		        dialog.setCancelable(false);
		        dialog.setIcon(R.mipmap.ic_launcher_round);
	            dialog.setMessage(msg);
	            dialog.setPositiveButton(getResources().getString(R.string.ok), null);
	            break;
	            
	        case 1:
	        	
	            LayoutInflater li = LayoutInflater.from(this);
	            View view = li.inflate(R.layout.rate_layout, null);
		               
	            dialog.setTitle(R.string.rate_title);
	            dialog.setIcon(R.mipmap.ic_launcher_round);
	        	
	        	dialog.setView(view);
	        	dialog.setCancelable(false);
	        	
	        	dialog.setPositiveButton(R.string.ratenow, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The flag is saved before the link opens, so once this button is tapped
						// the prompt does not come back.
						SettingsStore.markAppRated(ElectroActivity.this);
						ratingHelper.openRateLink(ElectroActivity.this,CrossPromo.getMarketLink(407), CrossPromo.getWebLink(407));
					}
				});
	        	// Rate later only dismisses the dialog and stores nothing, so a later activity
	        	// instance may prompt again.
	        	dialog.setNegativeButton(R.string.ratelater, null);	        	
	        	
	        	break;
		        
	        default:
	            return null;
	    }
	    return dialog.create();
	}
    
	@Override
	public void 	onDestroy() 
	{
		super.onDestroy();
	}
	
	
    @Override
    protected void onPause() 
    {
    	resumed = false;
        super.onPause();       
        
        // hasTempSensor is fixed in onCreate, so this undoes whichever registration onResume made.
        if(hasTempSensor)
        {
            sensorManager.unregisterListener(this);
        }
        else
        {
            unregisterReceiver(batteryReceiver);
        }
    }

    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        resumed = true;
        resumedAt = System.currentTimeMillis();

        if(hasTempSensor)
        {
            sensorManager.registerListener(this, tempSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        else
        {
            // Battery-changed is a sticky broadcast, so the receiver gets the latest battery state
            // right after registering.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        
        // Re-applies the stored calibration, which may have changed on the calibration screen, to
        // the last reading.
        if(electroView!=null)
        	electroView.refreshTemperature();
        
        if(calibrationRequested)
        {
        	calibrationRequested = false;
        }
    }
}
