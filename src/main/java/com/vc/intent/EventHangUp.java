package com.vc.intent;

/** The conference was deleted (the call is hung up). */
public class EventHangUp {
}
