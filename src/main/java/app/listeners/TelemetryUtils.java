/*
 * Declares an abstract subclass of AppConfig that adds no members of its own.
 */
package app.listeners;

public abstract class TelemetryUtils extends AppConfig {}
