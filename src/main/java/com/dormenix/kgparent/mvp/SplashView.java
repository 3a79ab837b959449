/*
 * Receives SplashPresenter's switch-check completion and the splash image URL or null.
 */
package com.dormenix.kgparent.mvp;

public interface SplashView {

    void returnCheckResult();

    void showImage(String url);

}
