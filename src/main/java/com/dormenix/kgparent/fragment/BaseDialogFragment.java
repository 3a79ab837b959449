/*
 * Overrides show so that every dialog subclass can be shown through the same call whatever the
 * state of the host's FragmentManager. Subclasses close themselves with dismissAllowingStateLoss,
 * which matches this behaviour.
 */
package com.dormenix.kgparent.fragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * description: 弹窗基类
 * Base of the app's dialogs. show() also works after the host has saved its state (a callback that
 * lands while the page is in the background), where DialogFragment.show would throw.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.isStateSaved()) {
            // The same transaction DialogFragment.show commits, allowed to lose state.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }
}
