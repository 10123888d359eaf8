/*
 * Tracks whether a wired or Bluetooth headset is connected and routes the audio of an attached
 * AudioDeviceAndroid to match. The singleton registers two broadcast receivers on the application
 * context and reads both flags from AudioManager and BluetoothAdapter when it is built. Each real
 * flag change recomputes the combined status and calls routeAudio. Wired takes priority over
 * Bluetooth, and with neither the speaker is used. Routing does nothing until setAudioDevice
 * supplies a device.
 */
package org.webrtc.voiceengine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("NewApi")
public class YHHeadsetManager 
{
	public final static int HS_STATUS_NONE = 0;
	public final static int HS_STATUS_WIRE = 1;
	public final static int HS_STATUS_BT = 2;

	private final static String TAG_YH_HS = "YHHS";
	
	/**
	 * Created lazily by sharedManager; the constructor calls Cocos2dxActivity.getContext(), so
	 * that context must exist before the first call.
	 */
	private static YHHeadsetManager __manager__ = null;
	/**
	 * Raw connection flags, written by the receivers and the constructor and merged by
	 * getHSStatus.
	 */
	private boolean _wireHeadsetOn, _btHeadsetOn;
	private YWireHSReceiver _wireHSReceiver;
	private YBTHSReceiver _btHSReceiver;

	private AudioDeviceAndroid _audioDevice = null;
	/**
	 * Last combined status; -1 matches no HS_STATUS value, so the next mySetHeadsetStatus always
	 * stores a fresh one.
	 */
	private int _thisStatus = -1;
	
	/**
	 * Synchronized so that two threads calling at once cannot build two instances and register the
	 * receivers twice.
	 */
	public synchronized static YHHeadsetManager sharedManager()
	{
		if(__manager__ == null)
		{
			__manager__ = new YHHeadsetManager();
		}
		return __manager__;
	}
	
	/**
	 * Only caches the status and routes nothing; each caller calls routeAudio itself where that is
	 * needed.
	 */
	private void mySetHeadsetStatus()
	{
		int status = getHSStatus();
		if (status != _thisStatus) {
			_thisStatus = status;
		}
	}
	
	private class YWireHSReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// ACTION_HEADSET_PLUG carries state 1 when plugged and 0 when unplugged; a missing
			// extra reads as unplugged.
			int state = intent.getIntExtra("state", 0);
			boolean isOn = state != 0;
			YHHeadsetManager.this.setWireHeadsetStatus(isOn);
		}
	}
	
	private class YBTHSReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
			{
				// Intermediate states such as connecting are only logged and leave the flag as it
				// was until a final state arrives.
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				if(state==BluetoothHeadset.STATE_DISCONNECTED)
				{
					YHHeadsetManager.this.setBTHeadsetStatus(false);
				}
				else
				{
					if(state==BluetoothHeadset.STATE_CONNECTED)
					{
						YHHeadsetManager.this.setBTHeadsetStatus(true);
					}
					else 
					{
						Log.i(TAG_YH_HS, "YHHeadsetManager,BT HS Status:"+state);
					}
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private YHHeadsetManager()
	{
		_wireHeadsetOn = false;
		_btHeadsetOn = false;
		_wireHSReceiver = new YWireHSReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		Cocos2dxActivity.getContext().getApplicationContext().registerReceiver(_wireHSReceiver, filter);
		
		_btHSReceiver = new YBTHSReceiver();
		filter = new IntentFilter();
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		Cocos2dxActivity.getContext().getApplicationContext().registerReceiver(_btHSReceiver, filter);
		int apiLevel =  android.os.Build.VERSION.SDK_INT;
		Log.i(TAG_YH_HS, "YHHeadsetManager inited:apiLevel:"+apiLevel);
		// getProfileConnectionState needs API 14, so below that the Bluetooth flag starts false
		// until a broadcast changes it.
		if(apiLevel>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// getDefaultAdapter returns null on devices without Bluetooth; the exception that
			// follows is caught and the flag stays false.
			try {
				BluetoothAdapter dft_bt_adapter = BluetoothAdapter.getDefaultAdapter();
				_btHeadsetOn = dft_bt_adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
						  == BluetoothProfile.STATE_CONNECTED;
			} catch (Exception e) {
				Log.e(TAG_YH_HS, "Get BT State failed:"+e.getMessage());
			}
		}
		Log.i(TAG_YH_HS, "Blue Tooth Status:"+_btHeadsetOn);
		try {
			AudioManager audioManager = (AudioManager)Cocos2dxActivity.getContext().getSystemService(Context.AUDIO_SERVICE);  
			if(audioManager!=null)
			{
				_wireHeadsetOn = audioManager.isWiredHeadsetOn();
			}
		} catch (Exception e) {
			Log.e(TAG_YH_HS, "Get HS Status failed:"+e.getMessage());
		}
		Log.i(TAG_YH_HS, "WireHS Status:"+_wireHeadsetOn);
		mySetHeadsetStatus();
	}
	
	public void setAudioDevice(AudioDeviceAndroid audioDevice)
	{
		// Clearing the cached status forces a fresh computation for the new device.
		if (audioDevice != null) {
			_thisStatus = -1;
			mySetHeadsetStatus();
		}
		_audioDevice = audioDevice;
		// Also runs for null, where routeAudio returns at once without touching any output.
		routeAudio();
	}
	
	@SuppressLint("NewApi")
	public int getHSStatus()
	{
		int retValue = HS_STATUS_NONE;
		// Wired is checked first, so with both connected the result is HS_STATUS_WIRE (1), not
		// HS_STATUS_BT (2).
		if(_wireHeadsetOn)
		{
			retValue=HS_STATUS_WIRE;
		}
		else if(_btHeadsetOn)
		{
			retValue=HS_STATUS_BT;
		}
		return retValue;
	}
	
	public void triggerHeadsetStatus()
	{
	}
	
	public void setWireHeadsetStatus(boolean on)
	{
		// Repeated broadcasts with the same value are ignored, so audio is rerouted only on an
		// actual change.
		if(_wireHeadsetOn!=on)
		{
			_wireHeadsetOn = on;
			mySetHeadsetStatus();
			Log.i(TAG_YH_HS,"YHHeadsetManager, WireHeadsetOn:"+on);
			routeAudio();
		}
	}
	
	public void setBTHeadsetStatus(boolean on)
	{
		if(_btHeadsetOn!=on)
		{
			_btHeadsetOn = on;
			mySetHeadsetStatus();
			Log.i(TAG_YH_HS,"YHHeadsetManager, BTHeadsetOn:"+on);

			routeAudio();
		}
	}
	
	private void routeAudio()
	{
		if (_audioDevice != null) {
			int status = getHSStatus();
			Log.i(TAG_YH_HS,"Route Audio,hs status:"+status);
			// Each route first switches off the other outputs, so only one is active at a time.
			switch (status) {
			case HS_STATUS_NONE:
				routeToSpeaker();
				break;
			case HS_STATUS_WIRE:
				routeToWire();
				break;
			case HS_STATUS_BT:
				routeToBT();
				break;
			}
		}
	}
	
	private void routeToWire()
	{
		// Nothing is enabled for wired output; once speaker and SCO are off, the system plays
		// through the plugged headset.
		unrouteToSpeaker();
		unRouteToBT();
		Log.i(TAG_YH_HS,"Audio Route To Wire");
	}
	
	@SuppressLint("NewApi")
	private void routeToBT()
	{
		unrouteToSpeaker();
		Log.i(TAG_YH_HS,"Audio Route To BT");
		try {
			AudioManager audioManager = (AudioManager)Cocos2dxActivity.getContext().getSystemService(Context.AUDIO_SERVICE);
			if(audioManager!=null)
			{
				// Turns on the SCO flag and starts the SCO link so audio reaches the Bluetooth
				// headset.
				audioManager.setBluetoothScoOn(true);
				audioManager.startBluetoothSco();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void unRouteToBT()
	{
		Log.i(TAG_YH_HS,"Audio UnRoute From BT");
		try {
			AudioManager audioManager = (AudioManager)Cocos2dxActivity.getContext().getSystemService(Context.AUDIO_SERVICE);
			if(audioManager!=null)
			{
				// Tears down in the reverse order of routeToBT: the link is stopped first, then
				// the flag is cleared.
				audioManager.stopBluetoothSco();
				audioManager.setBluetoothScoOn(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void routeToSpeaker()
	{
		unRouteToBT();
		Log.i(TAG_YH_HS,"Audio Route To Speaker");
		try {
			// Reached only through routeAudio, which has already checked that _audioDevice is not
			// null.
			_audioDevice.SetPlayoutSpeaker(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void unrouteToSpeaker()
	{
		Log.i(TAG_YH_HS,"Audio UnRoute From Speaker");
		try {
			if(_audioDevice!=null)
				_audioDevice.SetPlayoutSpeaker(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
