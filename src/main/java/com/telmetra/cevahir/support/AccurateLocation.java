package com.telmetra.cevahir.support;

import android.location.Location;

/**
 * Time thresholds are in milliseconds, as returned by Location.getTime(): 1000 * 60 * 2 = 120000
 * ms.
 */
public class AccurateLocation {
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	/**
	 * Returns true when location should replace currentBestLocation; location itself must be
	 * non-null.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
	  boolean is_location_accurate;
	  
      if (currentBestLocation == null) {
          // A new location is always better than no location
    	  is_location_accurate = true;
      }
      else {

          // Check whether the new location fix is newer or older
          long timeDelta = location.getTime() - currentBestLocation.getTime();
          // Example: a fix 150000 ms newer is accepted whatever its accuracy, while one exactly
          // 120000 ms newer falls through to the accuracy checks.
          boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
          boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
          boolean isNewer = timeDelta > 0;

          // If it's been more than two minutes since the current location, use the new location
          // because the user has likely moved
          if (isSignificantlyNewer) {
        	  is_location_accurate = true;
          }
          // If the new location is more than two minutes older, it must be worse
          else if (isSignificantlyOlder) {
        	  is_location_accurate = false;
          } else {

            // Check whether the new location fix is more or less accurate
	        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	        boolean isLessAccurate = accuracyDelta > 0;
	        boolean isMoreAccurate = accuracyDelta < 0;
	        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	        // Check if the old and new location are from the same provider
	        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	        // Determine location quality using a combination of timeliness and accuracy
	        if (isMoreAccurate) {
	        	is_location_accurate = true;
	        } else if (isNewer && !isLessAccurate) {
	        	is_location_accurate = true;
	        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        	is_location_accurate = true;
	        } else {
	        	is_location_accurate = false;
	        }
         }
     }
     return is_location_accurate;
  }
	
	/*
	 * Checks whether two providers are the same
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same provider.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
}
