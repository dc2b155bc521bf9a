/*
 * Republishes app.listeners.AppConfig under package core as an abstract subclass that adds no
 * members, so concrete configurations must extend it.
 */
package core;

public abstract class AppConfig extends app.listeners.AppConfig {}
