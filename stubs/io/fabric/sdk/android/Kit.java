/*
 * A plain stand-in for Fabric (a kit that Fabric starts).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
