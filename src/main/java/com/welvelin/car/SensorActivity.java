package com.welvelin.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.welvelin.BaseActivity;
import com.welvelin.WelveLinApplication;
import com.welvelin.car.connectivity.DaoUtil;
import com.welvelin.car.models.LocationData;
import com.welvelin.car.models.Packet;
import com.welvelin.car.models.SensorData;
import com.welvelin.car.models.WifiData;

import java.util.List;

/**
 * Collects accelerometer, gyroscope, location and wifi data and sends it in packets.
 */
public class SensorActivity extends BaseActivity implements SensorEventListener, LocationListener {

    private static final String TAG = "SensorActivity";

    private static final int SENDING_INTERVAL_MS = 3000;
    private static final int GEOLOCATION_INTERVAL_MS = 15000;
    private static final int WIFI_INTERVAL_MS = 15000;
    private static final int GYROSCOPE_INTERVAL_MS = 20;
    private static final int ACELEROMETER_INTERVAL_MS = 20;

    /**
     * Static ANDROID_ID set in onCreate. CarRecommendationFragment reads it and uses its fallback
     * while it is empty.
     */
    public static String UUID;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mGyroscope;
    private LocationManager locationManager;
    private String provider;
    WifiManager mainWifi;
    WifiReceiver receiverWifi;

    private Packet dataPacket = new Packet();
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        dataPacket.setUuid(UUID);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        provider = locationManager.getBestProvider(criteria, false);
        // Seeds the packet with the last known fix, if there is one.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            onLocationChanged(location);
        }

        mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        receiverWifi = new WifiReceiver();

        // Posts the first send, SENDING_INTERVAL_MS from now. Each response, success or error,
        // posts the next one after the same interval, until the activity is destroyed.
        sendAcrPacket();
    }

    private void sendAcrPacket() {
        try {
            Log.d(TAG, "sendAcrPacket");
            mHandler.postDelayed(mSendRunnable, SENDING_INTERVAL_MS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sends: the one waiting for its turn and the one waiting for its response.
        mHandler.removeCallbacks(mSendRunnable);
        WelveLinApplication.getInstance().cancelPendingRequests("sendACRDataPacket");
    }

    /**
     * Called when a data packet has been sent successfully.
     */
    protected void onResponseSuccess() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register this class as a listener for the accelerometer and
        // gyroscope sensors (sampling period in microseconds)
        mSensorManager.registerListener(this, mAccelerometer, ACELEROMETER_INTERVAL_MS * 1000);
        // Sampling periods are in microseconds: 20 ms × 1000 = 20000 µs, about 50 Hz.
        mSensorManager.registerListener(this, mGyroscope, GYROSCOPE_INTERVAL_MS * 1000);

        // At most one update every 15000 ms, and only after a move of at least 1 m.
        locationManager.requestLocationUpdates(provider, GEOLOCATION_INTERVAL_MS, 1, this);

        // Must stay paired with unregisterReceiver in onPause. Unregistering a receiver that is
        // not registered throws.
        registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mainWifi.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister listener
        mSensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

        unregisterReceiver(receiverWifi);
    }

    private Runnable mSendRunnable = new Runnable() {

        @Override
        public void run() {
            // How many samples of each kind this packet carries. They are removed only once the
            // server has taken them, so a failed send keeps them for the next one.
            final int[] sent = {dataPacket.getAcceleration().size(), dataPacket.getGyroscope().size(),
                    dataPacket.getLocation().size(), dataPacket.getWifi().size()};
            DaoUtil.sendACRDataPacket(dataPacket, new DaoUtil.OnConnectionResponseListener<Boolean>() {

                @Override
                public void onConnectionResponseSuccess(Boolean response) {
                    Log.d(TAG, "onConnectionResponseSuccess " + response);
                    clearData(sent);
                    onResponseSuccess();
                    sendAcrPacket();
                }

                @Override
                public void onConnectionResponseError() {
                    Log.d(TAG, "onConnectionResponseError");
                    sendAcrPacket();
                }
            });

            // A new wifi scan starts filling the next packet while this one waits for its response.
            mainWifi.startScan();
        }
    };

    /**
     * Removes the samples that a packet carried, which are the first ones of each list; the
     * samples gathered since stay for the next packet.
     */
    private void clearData(int[] sent) {
        dataPacket.getAcceleration().subList(0, sent[0]).clear();
        dataPacket.getGyroscope().subList(0, sent[1]).clear();
        dataPacket.getLocation().subList(0, sent[2]).clear();
        dataPacket.getWifi().subList(0, sent[3]).clear();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Samples are stamped with wall-clock time, not the sensor event timestamp.
                dataPacket.getAcceleration().add(new SensorData(event.values[0], event.values[1], event.values[2], System.currentTimeMillis()));
                break;

            case Sensor.TYPE_GYROSCOPE:
                dataPacket.getGyroscope().add(new SensorData(event.values[0], event.values[1], event.values[2], System.currentTimeMillis()));
                break;

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes with a zero latitude or longitude are dropped.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            dataPacket.getLocation().add(new LocationData(location.getLatitude(), location.getLongitude(), System.currentTimeMillis()));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<ScanResult> wifiList = mainWifi.getScanResults();
            for (int i = 0; i < wifiList.size(); i++) {
                // Every scanned SSID is appended, so repeated scans add duplicates to the same
                // packet.
                dataPacket.getWifi().add(new WifiData(wifiList.get(i).SSID, System.currentTimeMillis()));
            }

            try {
                // The SSID of the current connection may be wrapped in quotes, so they are
                // stripped. Failures here, such as missing connection info, are only logged.
                dataPacket.setWifiConnected(mainWifi.getConnectionInfo().getSSID().replace("\"", "").replace("'", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
