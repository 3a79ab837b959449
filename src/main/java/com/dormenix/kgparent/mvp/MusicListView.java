/*
 * Receives MusicListPresenter's audio list, failure text, or session loss.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.AudioWrap;

public interface MusicListView {

    void onSuccess(AudioWrap wrap);

    void onFail(String msg);

    void onTokenInvalid ();

}
