// Stand-in for the Fabric SDK's Kit: a service Fabric.with sets up; no kit sends anything.
package io.fabric.sdk.android;

/**
 * Declares no abstract members, unlike the real Kit.
 */
public abstract class Kit {
}
