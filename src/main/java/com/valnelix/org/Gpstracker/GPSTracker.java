package com.valnelix.org.Gpstracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.valnelix.org.ui.EventDetailActivity;

/**
 * Though declared as a Service, it is built directly with a Context and never bound (onBind
 * returns null); the instance itself is the LocationListener it registers.
 */
public class GPSTracker extends Service implements LocationListener {

    private final Context context;

    // flag for GPS status
    public boolean isGPSEnabled = false;

    // flag for network status
    public boolean isNetworkEnabled = false;

    // flag for whether any location provider is enabled
    boolean canGetLocation = false;

    /**
     * -101 is outside the valid latitude range of -90 to 90, so it marks "no fix yet";
     * onLocationChanged tests for it.
     */
    double latitude = -101; // latitude
    double longitude = -101; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 500; // 500 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    protected LocationManager locationManager;
    EventDetailActivity eventDetailActivity;

    /**
     * Providers are queried and listeners registered right away, so the Context must be able to
     * supply LOCATION_SERVICE when this is constructed.
     */
    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }


    public void getLocation() {
        try {
            Log.d("Gps Service Started", "");
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With neither provider enabled, canGetLocation stays false and no listener is
            // registered.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no location provider is enabled
            } else {
                this.canGetLocation = true;
                // Prefer the last GPS location, fall back to the network provider
                Location location = null;
                if (isGPSEnabled) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                }

                // The network fix is read only when GPS is disabled, so a null GPS fix is not
                // replaced by a network one.
                if (!isGPSEnabled) {
                    if (isNetworkEnabled) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


                    }
                }
                // With a cached fix, updates are limited to one a minute and 500 meters; without
                // one they are asked for every 10 ms and 1 meter so a first fix arrives quickly.
                if(location!=null)
                {
                    onLocationChanged(location);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                }else{
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 1, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 1, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     * */
    public void stopUsingGPS() {
        // Removes every request registered with this listener, on both providers.
        if (locationManager != null) {locationManager.removeUpdates(GPSTracker.this);}
    }
    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     * */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

        // On the first fix, latitude is still -101, so both providers are registered again with
        // the one-minute, 500-meter limits, replacing the fast rate set in getLocation for this
        // listener. The boxed Double is unboxed for this comparison.
        if(getCurrentLatitude() == -101){

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

        }

        Location oldLocation = new Location("network");
        oldLocation.setLatitude(getCurrentLatitude());
        oldLocation.setLongitude(getCurrentLongitude());

        // Coordinates are overwritten on every callback from either provider, so the last fix to
        // arrive wins.
        setCurrentLatitude(location.getLatitude());
        setCurrentLongitude(location.getLongitude());

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Function to get Current latitude
     * @return latitude
     * */
    public Double getCurrentLatitude(){
        return latitude;
    }

    /**
     * Function to set Current latitude
     */
    public void setCurrentLatitude(Double latitude){

        this.latitude = latitude;
    }

    /**
     * Function to get Current longitude
     * @return longitude
     * */
    public Double getCurrentLongitude(){
        return longitude;
    }

    /**
     * Function to set Current longitude
     */
    public void setCurrentLongitude(Double longitude){
        this.longitude = longitude;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
