/*
 * Looks up a rough address for the device. getAddress takes the last known location, preferring
 * the network provider and falling back to GPS; getAddressAndroid then reverse-geocodes it and
 * passes the listener a four-element array of country name, admin area, locality and country code.
 * The listener is called synchronously on the calling thread, and empty strings fill the array
 * when no location or address is found.
 */
package com.briratix;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

public class GetLocalInfo {
    private LocationManager manager;
    private Activity activity;
    public GetLocalInfo(Activity act) {
        manager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        activity = act;

    }
    public interface onGetLocalInfo{
        void callback(String [] ary);
    }

    /**
     * Uses cached fixes only and never requests a new one. Any exception, such as a
     * SecurityException when location permission is missing, is printed and yields null.
     */
    private Location getLocation() {
        Location location = null;
        try {
            if(netWorkIsOpen()){
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if(location == null){
                if(gpsIsOpen()){
                    location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return location;
    }

    private boolean gpsIsOpen() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean netWorkIsOpen() {
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks Geocoder for at most one result, and the loop copies the fields of the last address
     * returned. An IOException from the lookup leaves all four values empty.
     */
    public void getAddressAndroid(double latitude, double longitude, onGetLocalInfo listener){
        List<Address> addresses=null;
        Geocoder gc= new Geocoder(activity);
        String country="";
        String adminstration="";
        String locality="";
        String countryCode="";
        try {
            addresses = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(addresses!= null && addresses.size() > 0) {
            for(int i=0; i<addresses.size(); i++) {
                Address address=addresses.get(i);
                country = address.getCountryName();
                adminstration = address.getAdminArea();
                locality = address.getLocality();
                countryCode = address.getCountryCode();
            }
        }
        listener.callback(new String[]{country, adminstration, locality, countryCode});
    }

    public void getAddress(onGetLocalInfo listener){
        Location location = getLocation();
        if(location == null){
            listener.callback(new String[]{"", "", "", ""});
            return;
        }
        getAddressAndroid(location.getLatitude(), location.getLongitude(), listener);
    }

}
