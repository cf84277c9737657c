/*
 * Final implementation of the method-free SlideMenuFactory interface, adding no members.
 */
package jp.co.welbeno.factory;

public final class DefaultSlideMenuFactory implements SlideMenuFactory {
}
