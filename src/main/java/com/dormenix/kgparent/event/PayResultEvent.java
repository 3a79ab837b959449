/*
 * Posts a payment outcome as a single flag that is fixed at construction; with no setter, a
 * receiver cannot change it.
 */
package com.dormenix.kgparent.event;

/**
 * description: 支付结果
 */

public class PayResultEvent {
    private boolean paySuccess;

    public PayResultEvent(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }
}
