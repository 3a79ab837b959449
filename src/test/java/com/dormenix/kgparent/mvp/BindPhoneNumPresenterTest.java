/*
 * Drives BindPhoneNumPresenter's phone change after a login. Asking for a code for a number
 * already bound to someone ends in onFail with the server's message. A free number gets a code,
 * bindNewPhone accepts it, and the backend then holds the new number for the parent.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** BindPhoneActivity's job: code to the new phone, then the change; a taken phone is refused. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumPresenterTest extends PresenterTestBase {

    @Test
    public void changePhoneThenLoginWithIt() {
        login(Backend.PHONE);
        BindPhoneNumPresenter presenter = new BindPhoneNumPresenter();
        BindPhoneNumView view = view(BindPhoneNumView.class);
        presenter.attach(view);

        presenter.sendSms(Backend.PHONE_2);
        assertEquals("该手机号已被绑定", expect(view, "onFail"));

        presenter.sendSms("13900000009");
        expect(view, "onSuccess");
        presenter.bindNewPhone(PARENT, "13900000009", Backend.smsCode("13900000009"));
        assertEquals("13900000009", expect(view, "onBindSuccess"));
        assertEquals("13900000009", Backend.phoneOf(PARENT));
        // login fails the test unless both sendSms and loginWithSms succeed, so this shows the new
        // number now works for signing in.
        login("13900000009");
    }
}
