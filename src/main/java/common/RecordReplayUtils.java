/*
 * Empty abstract subclass of app.listeners.AppConfig that inherits its members.
 */
package common;

public abstract class RecordReplayUtils extends app.listeners.AppConfig {}
