/*
 * Adds nothing to app.listeners.AppConfig; the superclass name is fully qualified because the
 * simple name AppConfig here means this class itself.
 */
package listeners;

public abstract class AppConfig extends app.listeners.AppConfig {}
