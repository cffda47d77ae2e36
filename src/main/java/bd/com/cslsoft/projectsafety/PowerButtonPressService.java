package bd.com.cslsoft.projectsafety;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;

import java.util.Calendar;

/**
 * Long-running service that counts screen on/off broadcasts as power-button presses. Three presses
 * in quick succession, while no call is ringing or active, open HomeActivity with
 * "powerButtonPress" set.
 */
public class PowerButtonPressService extends Service implements
		SensorEventListener,LocationListener {

	/**
	 * After a call ends, callFlag stays set for this long, so presses made just after hanging up
	 * are still ignored.
	 */
	public static final int CALLFALG_CHANGE_DELAY = 3000;

	public static final int SCREEN_OFF_RECEIVER_DELAY = 500;

	/**
	 * Static; onCreate sets it back to 0, as a new instance starts with fresh timing state.
	 */
	private static int countPowerOff=0;

	private long firstPressTimeStapm;

	protected boolean callFlag=false;
	private boolean firstTimePress=false;
	
	

	private SensorManager mSensorManager = null;

	private PowerManager.WakeLock mWakeLock = null;

	private Handler myHandler = new Handler();

	private TeleListener teleListener = new TeleListener();

	public static final String TAG = PowerButtonPressService.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();
		countPowerOff=0;
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		TelephonyMgr.listen(teleListener,PhoneStateListener.LISTEN_CALL_STATE);
		
		// sensor및 wakelock에 대한 인스턴스를 생성한다.
		mSensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
		PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

		// screen on/off 때 발생되는 시스템broadcast에 반응할 broadcast receiver를 등록한다.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers registered in
		// code, so this registration must live as long as the service does.
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);// broadcast receiver 해제
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener,PhoneStateListener.LISTEN_NONE);
		myHandler.removeCallbacksAndMessages(null);
		unregisterListener();
		if(mWakeLock.isHeld())
			mWakeLock.release();// wake lock 해제
		// start를 foreground로 시작한 경우 stopfourgound(boolean remove) 함수를 호출하며 notification removed.
		stopForeground(true);// foreground service 종료
	}

	
	 @Override
	 public IBinder onBind(Intent intent){
	  return null;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system restart the service after killing it, with a null intent.
		return START_STICKY;

	}

	public BroadcastReceiver mReceiver  =new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 액션 스크린 오프(전원 버튼 눌림)
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// Screen-off and screen-on each count as one press. Once more than 1300 ms have
				// passed since the first press of the current run, the count restarts at 1 with a
				// new start time.
				countPowerOff++;
				if(!firstTimePress){
					firstTimePress=true;
					firstPressTimeStapm=System.currentTimeMillis();
					System.out.println("First Time Press!, Count:"+countPowerOff);
				}
				else if(Calendar.getInstance().getTimeInMillis()-firstPressTimeStapm>1300){
					countPowerOff=1;
					firstPressTimeStapm=System.currentTimeMillis();
					System.out.println(" Press Count:"+countPowerOff);
				}
				
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				
				countPowerOff++;
				if(!firstTimePress){
					firstTimePress=true;
					firstPressTimeStapm=System.currentTimeMillis();
					System.out.println("First Time Press!, Count:"+countPowerOff);
				}
				else if(Calendar.getInstance().getTimeInMillis()-firstPressTimeStapm>1300){
					countPowerOff=1;
					firstPressTimeStapm=System.currentTimeMillis();
					System.out.println(" Press Count:"+countPowerOff);
				}
			}
			// Triggers on the third press of a run. Presses at 0, 500 and 1000 ms trigger, but a
			// press at 1400 ms after one at 0 restarts the count.
			if(countPowerOff>2 && System.currentTimeMillis()-firstPressTimeStapm<1700){
				if(!callFlag){
					// launch the actual activity
					SharedPrefsHandler sharedPref=new SharedPrefsHandler(context);
					String token=sharedPref.getToken();
					if(token!=null){
						System.out.println("Go to Action !");
						// State is reset only when the activity is launched, so the next run
						// starts from zero. Runs blocked by a call or a missing token keep
						// counting.
						countPowerOff=0;
						firstTimePress=false;
						firstPressTimeStapm=0;
					Intent i = new Intent(context, HomeActivity.class);
					// creates a new task created instead of launching upon
					// existing task
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("powerButtonPress", true);
					context.startActivity(i);
					} else{
						System.out.println(" Token Expire !");
					}
				}else
					Log.e("In on receive","Fail 3press, because Call is :"+callFlag);
			}
			// Runs 500 ms after every screen broadcast, whether or not anything was triggered. It
			// unregisters before registering so each run leaves a single accelerometer
			// registration.
			Runnable runnable = new Runnable() {
                   public void run() {
            		Log.i(TAG, "Runnable executing.");
            		unregisterListener();
            		registerListener();
                   }
               };

               myHandler.postDelayed(runnable, SCREEN_OFF_RECEIVER_DELAY );
		}

	};

	/**
	 * 센서 등록 메소드 어느 정도의 속도(센서의 값이 센서 값이 바뀔 때 사용되며 여러 개의 값이 하나의 sensor event에
	 * 전달된다.)로 sensor 값이 전달될지를 결정한다.
	 */
	private void registerListener() {
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 센서 리스너를 해제하는 메소드
	 */
	private void unregisterListener() {

		mSensorManager.unregisterListener(this);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// sensor의 값의 정밀도가 변경 되었을 때 호출 된다.
		/*
		 * Sensor.SENSOR_STATUS_ACCURACY_BAD : 센서가 잘 보정되지 않으며 값이 신뢰할만하지 않다 때때로
		 * 보정이 필요하다(dock the device in a cradle) Sensor.
		 * SENSOR_STATUS_ACCURACY_HIGH : 센서가 완벽히 보정되었으며, 값이 신뢰할만 하다 Sensor
		 * .SENSOR_STATUS_ACCURACY_LOW : 센서가 보정되었으나 값이 완벽히 보장되지 않는다. (move the device
		 * in an ‘8′ pattern) Sensor.SENSOR_STATUS_ACCURACY_MEDIUM : 정확도가
		 * 보통일 때
		 */
		Log.i(TAG, "onAccuracyChanged().");

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.v("LocationListener-Power Button Service"," GPS  RUNNIG");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	/**
	 * Ringing and off-hook set callFlag at once. Idle clears it only after CALLFALG_CHANGE_DELAY
	 * ms.
	 */
	class TeleListener extends PhoneStateListener{

		private Handler callFlagHandler = new Handler();

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// A new state cancels a pending clear of callFlag, so only the last idle clears it.
			callFlagHandler.removeCallbacksAndMessages(null);
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE :
				System.out.println("CALL_STATE_IDLE");
				 Runnable runnable = new Runnable() {
	               public void run() {
	            	   callFlag=false; 
	            	   Log.i(TAG, "Call Flage Changeed.");
	               }
	           };
	           callFlagHandler.postDelayed(runnable, CALLFALG_CHANGE_DELAY );
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				callFlag=true;
				System.out.println("CALL_STATE_OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				callFlag=true;
				System.out.println("CALL_STATE_RINGING");
				break;
			}
			
		}
		
	}
	

}
