package com.garvorix.shooter;

import app.game.InstallTrackingApplication;

/**
 * The game's Application: start-up work is done by InstallTrackingApplication.
 */
public class ShooterApplication extends InstallTrackingApplication {
}
