/*
 * Only keeps a SubActivityView reference, set by attach and cleared by detach.
 */
package com.dormenix.kgparent.mvp;

public class SubActivityPresenter {

    private SubActivityView mView;

    public void attach(SubActivityView view) {
        mView = view;
    }

    public void detach() {
        mView = null;
    }

}
