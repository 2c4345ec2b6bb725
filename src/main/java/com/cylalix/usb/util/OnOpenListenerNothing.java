/*
 * An OnOpenListener with every callback empty, for callers that need a listener but ignore USB
 * device and card events.
 */
package com.cylalix.usb.util;

/**
 * 不做任何处理的USB设备状态回调.
 */
public class OnOpenListenerNothing implements OnOpenListener {

    public OnOpenListenerNothing() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onDenied() {
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onCardOn() {
    }

    @Override
    public void onCardOff() {
    }
}
