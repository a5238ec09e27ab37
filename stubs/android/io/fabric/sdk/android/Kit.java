// Stand-in for Fabric (crash reporting host, not served by any registry): a kit Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
