/*
 * Shows a reading passed in by the caller (or 20°C when no extras arrive) both raw and with the
 * stored calibration offset, and lets the user pick a new offset from a spinner. The spinner
 * position is the stored value, and each selection is saved through SettingsStore before the two
 * labels are recomputed. The thermometer view reads that same stored position, so the offset
 * applied here matches the one it applies.
 */
package com.caltaro.thermometer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltaro.thermometer.util.CrossPromo;

public class Calibration extends Activity implements AdapterView.OnItemSelectedListener
{
	TextView actualTemp;
	TextView afterCalTemp;
	private int temperature=20;
	
	private void updateLabels(int temp)
	{
		// Stored positions are offset by 20, so position 14 (the default) gives -6, and a raw 25°C
		// shows as 19°C.
		int calibration = SettingsStore.getCalibration(this)-20;
		int aftercal = temp + calibration;
		
		afterCalTemp.setText(aftercal+"\u00b0C/"+celsiusToFahrenheit(aftercal)+"\u00b0F");
		actualTemp.setText(temp+"\u00b0C/"+celsiusToFahrenheit(temp)+"\u00b0F");
	}
	private int celsiusToFahrenheit(int temp)
	{
		// The cast truncates toward zero before 32 is added: 19°C gives 34.2 → 34 → 66°F, and -3°C
		// gives -5.4 → -5 → 27°F.
		return ((int)(temp*1.8f))+32;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.calibration);

    	// force portrait on every version except API 26
    	if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
        
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // When extras exist but lack the key, getInt returns 0 rather than keeping the default
            // of 20.
            temperature = extras.getInt("TEMPERATURE");
        }
        
        actualTemp = findViewById(R.id.tv_actualTemp);
        afterCalTemp = findViewById(R.id.tv_afterCalTemp);
        
        updateLabels(temperature);

        Spinner s = findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.array_calibration, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setOnItemSelectedListener(this);
        s.setAdapter(adapter);
        s.setSelection(SettingsStore.getCalibration(this));
        
        CrossPromo.setupOtherGames(this, new int[]{R.id.iv_othergames1, R.id.iv_othergames2, R.id.iv_othergames3, R.id.iv_othergames4});
    }


	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	{
		// The position is committed at once, so the main screen sees the new offset when it
		// refreshes on resume.
		SettingsStore.saveCalibration(this, position);
		updateLabels(temperature);
	}

	public void onNothingSelected(AdapterView<?> parent) 
	{
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
    	CrossPromo.refreshOtherGames(this);
	}
}
