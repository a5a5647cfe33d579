/*
 * Central registry that splits the managers into four groups, logic, data, hardware and utilities,
 * each reached through its own nested interface. Callers go through getAppLogic, getData,
 * getHardware or getUtils, then use the specific getter.
 */
package com.vc.interfaces;

import com.vc.jnilib.convention.JniMethodConvention;

public interface IManagersStorage {

    LogicManagers getAppLogic();

    DataManagers getData();

    HardwareManagers getHardware();

    UtilsManagers getUtils();

    interface LogicManagers {

        JniMethodConvention getJniManager();

        ICheckNetworkHelper getCheckNetworkHelper();

        IConnectionChangesHandler getConnectionChangesHandler();

        ILoginFormsStateHelper getLoginFormsStateHelper();

        IConferenceManager getConferenceManager();

        ICodecHelper getCodecManager();
    }

    interface DataManagers {

        INotificationsStorage getNotificationsStorage();

        ICallHistoryDatabaseManager getCallDbManager();

        IChatHistoryDatabaseManager getChatDbManager();

        IPreferenceHolder getPreferenceHolder();

        IContactsManager getContactsManager();
    }

    /**
     * Besides its manager getters, this group exposes paired acquire and release calls for the
     * sender and receiver sides.
     */
    interface HardwareManagers {

        IAudioManager getAudio();

        IVibrationManager getVibrationManager();

        IBatteryHelper getBattery();

        /** The engine wants to send media: starts the conference and acquires audio capture (once). */
        void hardwareAcquireSender();

        void hardwareAcquireReceiver();

        void hardwareReleaseSender();

        void hardwareReleaseReceiver();
    }

    interface UtilsManagers {

        ILogcat getLogcat();
    }
}
