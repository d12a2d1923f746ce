/*
 * Single-method callback for requesting location permission, passed into
 * LocationUtils.hasPermission.
 */
package com.prilario.guides.app.utils;

public interface RequestLocation {

   public void requestLocationPermission();
}
