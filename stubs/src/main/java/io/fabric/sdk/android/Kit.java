// Stand-in for Fabric's Kit: only the members this app calls.
package io.fabric.sdk.android;

public abstract class Kit {
}
