/*
 * Redeclares app.listeners.AppConfig in the config package as an abstract subclass with no added
 * members.
 */
package config;

public abstract class AppConfig extends app.listeners.AppConfig {}
