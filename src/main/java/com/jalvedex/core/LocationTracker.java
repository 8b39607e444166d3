/*
 * Singleton location listener that keeps the best recent fix and passes each new best fix to
 * registered callbacks. register adds a callback, seeds the best fix from every enabled provider's
 * last known location and asks each provider for updates. unregister stops all updates once no
 * callback is left. pause unregisters a callback but remembers it, so that resume can register it
 * again. getAddress turns a fix into text through the platform Geocoder.
 */
package com.jalvedex.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalvedex.Papaya;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LocationTracker implements LocationListener {
	private static LocationTracker instance = new LocationTracker();
	private ArrayList<LocationCallback> listeners = new ArrayList<LocationCallback>(4);
	private ArrayList<LocationCallback> pausedListeners = new ArrayList<LocationCallback>(4);
	
	private Location lastLocation;
	
	public static LocationTracker getInstance() {
		return instance;
	}
	
	/**
	 * Replaces the stored fix and calls the callbacks in registration order; a null location
	 * changes nothing.
	 */
	private void onBestLocationChanged(Location location) {
		if(location != null) {
			lastLocation = location;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onBestLocation(location);
			}
		}
	}
	
	/**
	 * The first non-null fix is always taken. After that, a fix no older than five minutes is
	 * taken if it is at least as accurate as the stored one, or if only it reports accuracy;
	 * failing that, a fresh fix replaces a stored one older than five minutes. Example: a stored
	 * fix 8 minutes old is replaced by a less accurate fix 1 minute old, through the second
	 * branch.
	 */
	private void updateLocation(Location location){
		if(location != null && lastLocation == null) {
			onBestLocationChanged(location);
		} else
		if(location != null) {
			boolean uptodate = false;
			boolean bestUptodate = false;
			boolean sameBest = false;

			long now = (new Date()).getTime();
			long deltaLocation = now - location.getTime();
			long deltaBest = now - lastLocation.getTime();
			long fiveMinutes = 1000 * 60 * 5;

			if(deltaLocation <= fiveMinutes)
				uptodate = true;

			if(deltaBest <= fiveMinutes)
				bestUptodate = true;

			boolean acRet = location.hasAccuracy();
			boolean acBest = lastLocation.hasAccuracy();
			// When neither fix reports accuracy, sameBest stays false and only the freshness rule
			// can accept the new fix.
			boolean useAc = acRet || acBest;

			// sameBest: the new location is at least as accurate as the current best one
			if(useAc)
				if(acRet && !acBest)
					sameBest = true;
				else if(!acRet && acBest)
					sameBest = false;
				else if(location.getAccuracy() <= lastLocation.getAccuracy())
					sameBest = true;

			if(useAc && sameBest && uptodate) {
				onBestLocationChanged(location);
			} else if(uptodate && !bestUptodate) {
				onBestLocationChanged(location);
			}
		}
	}
	/**
	 * Attention: This function do heavy network I/O , it should not be called in UI thread. 
	 */
	public final String getAddress(Location location) {
		String address = "";
		if (location != null) {
			Geocoder geocoder = new Geocoder(Papaya.getApplicationContext(), Locale.getDefault());
			try {				
				List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list.size() > 0) {
					// getMaxAddressLineIndex is -1 when the address has no lines, giving count 0
					// and an empty result; lines A and B give "A, B". A null location, no match or
					// a thrown error also leave the result empty.
					int count = list.get(0).getMaxAddressLineIndex() + 1;
					for (int i = 0; i < count; i++) {
						address += list.get(0).getAddressLine(i);
						if (i != count - 1) {
							address += ", ";
						}
					}
				}
			} catch(Exception e){
				Logger.e(e, "Failed in getAddress");
			}
		}
		Logger.i("Map view get addess:%s", address);
		return address;
	}
	
	public final String getCurrentAddress(){
		return getAddress(lastLocation);
	}
	
	public final Location getPosition() {
		return lastLocation;
	}
	
	public final void onLocationChanged(Location location) {
		updateLocation(location);
	}
	
	public final void onProviderDisabled(String provider) {
		ActivityTracker.showInfo(Papaya.getString("gps_dis"));
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Only a callback that is currently registered is remembered as paused, and only once; it is
	 * unregistered either way.
	 */
	public final void pause(LocationCallback locationCallback){
		if (listeners.indexOf(locationCallback) != -1 && pausedListeners.indexOf(locationCallback) == -1) {
			pausedListeners.add(locationCallback);
		}
		unregister(locationCallback);
	}

	public final synchronized void register(LocationCallback locationCallback) {
		if (listeners.indexOf(locationCallback) == -1) {
			if (pausedListeners.indexOf(locationCallback) != -1) {
				pausedListeners.remove(locationCallback);
			}
			listeners.add(locationCallback);
			LocationManager lm = (LocationManager)Papaya.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			locationCallback.resumeMyLocation();
			// getLastKnownLocation may return null, which updateLocation ignores; the zero time
			// and distance limits ask for every update the provider gives.
			List<String> providers = lm.getProviders(true);
			for(int i = 0; i < providers.size(); i++) {
				String provider = providers.get(i);
				if(lm.isProviderEnabled(provider)) {
					Location loc = lm.getLastKnownLocation(provider);
					updateLocation(loc);
				}

				lm.requestLocationUpdates(provider, 0, 0, this);
			}
		}
	}
	
	public final void resume(LocationCallback locationCallback){
		if (pausedListeners.indexOf(locationCallback) != -1) {
			register(locationCallback);
		}
	}

	public final synchronized void unregister(LocationCallback locationCallback) {
		listeners.remove(locationCallback);
		try { 
			// Updates are removed only after the last callback leaves; errors here are ignored.
			if(listeners.isEmpty()){
				LocationManager lm = (LocationManager)Papaya.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
				lm.removeUpdates(this);
			}
		} catch(Exception e) {
		}
	}

}
