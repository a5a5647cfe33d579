/*
 * Tracks whether an HDMI camera is connected, in a static state shared by every instance. The
 * state is set directly by callers or updated by onReceive from the status extra of the HDMI
 * camera broadcast. When a broadcast changes the state, onReceive calls the matching connect or
 * disconnect hook, which subclasses can override, and records that an event has arrived.
 * IsHDMIInserted reads the state from a sysfs switch file instead.
 */
package com.vc.hwlib.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Scanner;

public class HDMIListener extends BroadcastReceiver {

    /**
     * 0 means disconnected; GetHDMICameraConnected reports connected only when this equals exactly
     * 1.
     */
    private static int m_State = 0;
    /**
     * Set only by a broadcast that changes the state; nothing shown resets it.
     */
    private static boolean received = false;

    HDMIListener() {
    }

    public static void SetHDMICameraConnected(boolean connected){
        m_State = connected ? 1 : 0;
    }
    public static boolean GetHDMICameraConnected(){
        return  m_State == 1;
    }
    public static boolean isEventReceived(){
        return  received;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(HDMIINTENT)) {
            String status = intent.getStringExtra("status");
            if(status != null){
                String[] st_arr = status.split(",");
                if(st_arr != null && st_arr.length > 0)
                {
                    // For a status of "state=1,x=2", the first comma part is "state=1" and this
                    // yields "1".
                    String value = st_arr[0].split("=")[1];
                    int state = Integer.valueOf(value);
                    // Repeated broadcasts carrying the current state call no hook and leave
                    // received unchanged.
                    if(state != m_State) {
                        m_State = state;
                        if (m_State == 0) {
                            HDMICameraDisconnected();
                        } else {
                            HDMICameraConnected();
                        }
                        received = true;
                    }
                }
            }
        }
    }
    public static boolean IsHDMIInserted()
    {
        File  f = new File("/sys/devices/virtual/switch/hdmi/state");
        // Falls back to the class switch path when the virtual device path is absent.
        if(!f.exists())
            f = new File("/sys/class/switch/hdmi/state");
        // Any failure to open or parse the file leaves 0, so the method reports not inserted.
        int state = 0;
        try {
            Scanner s = new Scanner(f);
            state = s.nextInt();
            s.close();
        } catch (Exception ex) {

        }
        return  state > 0;
    }
    protected void HDMICameraConnected(){

    }
    protected void HDMICameraDisconnected(){

    }
    public final static String HDMIINTENT = "android.intent.action.HDMI_CAMERA_STATUS";
}
