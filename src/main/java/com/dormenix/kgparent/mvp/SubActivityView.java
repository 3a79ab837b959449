/*
 * Declares session-loss and failure-message callbacks for the view behind SubActivityPresenter.
 */
package com.dormenix.kgparent.mvp;

public interface SubActivityView {

    void onTokenInvalid ();

    void onFail(String msg);

}
