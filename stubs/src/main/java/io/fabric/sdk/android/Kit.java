// Stand-in for Fabric (its service is gone): a kit that Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
