/*
 * Empty marker interface that declares no methods or constants.
 */
package jp.co.welbeno.config;

public interface AppConfigMarker {}
