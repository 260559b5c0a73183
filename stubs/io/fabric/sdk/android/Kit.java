// Stand-in for Fabric's Kit type (io.fabric.sdk.android, part of the Fabric/Crashlytics SDK), which no
// package registry serves. It only gives Fabric.with a parameter type; Crashlytics is the one kit the app uses.
package io.fabric.sdk.android;

/**
 * A service that Fabric.with starts for the app.
 */
public abstract class Kit {
}
