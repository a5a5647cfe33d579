/*
 * Keeps one instance for each app-wide manager type, either a real implementation or a fake
 * placeholder, and swaps between them as the app state changes. The constructor fills every slot
 * with a fake. updateState compares the types the new state needs against the running set and
 * builds real or fake replacements. It configures the new real ones, stops the outgoing ones,
 * installs and starts the real ones, and finally installs the fakes. Callers reach the slots
 * through four holder views (logic, data, hardware, utils) whose getters hand out whatever is
 * installed, calling wrongStateNotify first for most types when it is a fake.
 */
package com.vc.security;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.db.ChatHistoryDatabaseManager;
import com.vc.data.enums.AppState;
import com.vc.data.preference.PreferenceHolder;
import com.vc.hwlib.BatteryHelper;
import com.vc.hwlib.VibrationManager;
import com.vc.hwlib.audio.AudioHelper;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IBatteryHelper;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.interfaces.IChatHistoryDatabaseManager;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.ICodecHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.IContactsManager;
import com.vc.interfaces.ILogcat;
import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.interfaces.IManagers;
import com.vc.interfaces.IManagersStorage;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.JniDummy;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ConferenceManager;
import com.vc.model.ContactsManager;
import com.vc.model.ContactsManagerFake;
import com.vc.model.LoginFormsStateHelper;
import com.vc.model.NetworkStateHandler;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.utils.log.LogcatHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ManagersStorage implements IManagersStorage
{
    public static final String TAG = "ManagersStorage";
    private static final boolean PRINT_LOG = false;

    /**
     * Last state passed to updateState; it starts as SUSPENDED, matching the constructor's
     * all-fake setup, since SUSPENDED runs no real manager.
     */
    private AtomicReference<AppState> m_state = new AtomicReference<>(AppState.SUSPENDED);

	/**
	 * Each slot field below holds whichever real or fake instance setManagers last put there for
	 * its EMgrs type; getManager reads them back through the same mapping.
	 */
	private IAudioManager audioManager;
	private IVibrationManager vibrationManager;
    private IBatteryHelper batteryHelper;
    private INotificationsStorage notificationsStorage;
    private ICallHistoryDatabaseManager callHistoryDatabaseManager;
    private IChatHistoryDatabaseManager chatHistoryDatabaseManager;
    private IContactsManager contactsManager;
	
	private ILoginFormsStateHelper loginFormsStateHelper;
	private IConferenceManager conferenceManager;
	private ICodecHelper codecManager;
	private IConnectionChangesHandler serverConnectionStateHandler;
	
	private JniMethodConvention jniMethods;
	private ICheckNetworkHelper checkNetworkHelper;
    private ILogcat logcatHelper;

    /**
     * Views returned by getAppLogic, getData, getHardware and getUtils; they read the slot fields
     * on every call, so a caller keeping a holder sees each swap made by updateState.
     */
    public final LogicManagersHolder logicManagersHolder = new LogicManagersHolder();
    public final DataManagersHolder dataManagersHolder = new DataManagersHolder();
    public final HardwareManagersHolder hardwareManagersHolder = new HardwareManagersHolder();
    public final UtilsManagersHolder utilsManagersHolder = new UtilsManagersHolder();

	/**
	 * Installs a fake for each of the 14 types so no getter returns null before the first
	 * updateState; m_runningMgrs stays empty, so the first state that needs a type creates a real
	 * one.
	 */
	public ManagersStorage()
	{
        HashMap<EMgrs, IManagers> fakeMgrs = new HashMap<>();
        for(EMgrs mgrType : EMgrs.values()) {
            fakeMgrs.put(mgrType, mgrType.createManagerFake());
        }
        setManagers(fakeMgrs);
	}
	
	@Override
	public LogicManagers getAppLogic() {
		return logicManagersHolder;
	}


	@Override
	public DataManagers getData() {
		return dataManagersHolder;
	}


	@Override
	public HardwareManagers getHardware() {
		return hardwareManagersHolder;
	}


	@Override
	public UtilsManagers getUtils() {
		return utilsManagersHolder;
	}

	/**
	 * Moves the slots to what newState needs. Example: from SUSPENDED to BGSLEEP only CHKNET
	 * passes shouldRunMgr, so one NetworkStateHandler is created; a later move to NORMAL creates
	 * the other 13 and leaves CHKNET alone, and a move back to BGSLEEP puts 13 fakes in
	 * stopMgrList.
	 */
	public final void updateState(AppState oldState, AppState newState) {
		HashMap<EMgrs, IManagers> runMgrList = new HashMap<>();
		HashMap<EMgrs, IManagers> stopMgrList = new HashMap<>();
		for(EMgrs mgrType : EMgrs.values()) {
			// A type already in the right condition goes into neither map, so its instance is kept
			// rather than recreated.
			if(shouldRunMgr(newState, mgrType)) {
				if(!isMgrRunning(mgrType)) {
					runMgrList.put(mgrType, mgrType.createManager());
				}
			} else {
				if(isMgrRunning(mgrType)) {
					stopMgrList.put(mgrType, mgrType.createManagerFake());
				}
			}
		}
		// New real managers are configured before anything is stopped or installed, while the
		// outgoing instances are still in their slots.
		for(IManagers mgr : runMgrList.values()) {
			mgr.configureManager();
		}

		if(!stopMgrList.isEmpty()) {
			// stop the running managers in reverse order of the key list
			final List<EMgrs> keys = new ArrayList<>(stopMgrList.keySet());
			Collections.reverse(keys);
			for(EMgrs key : keys) {
				// getManager still returns the outgoing real instance here, because the fakes are
				// installed only after the new managers start.
				getManager(key).stopManager();
			}
		}

		// Real managers are put into their slots and marked running before startManager runs, so
		// lookups made during start see the new instances.
		setManagers(runMgrList);
		m_runningMgrs.addAll(runMgrList.keySet());
		for(IManagers mgr : runMgrList.values()) {
			mgr.startManager();
		}
		// The state is recorded only after the new managers have started; the stopped slots are
		// switched to fakes and dropped from the running set after that.
		m_state.set(newState);
		setManagers(stopMgrList);
		m_runningMgrs.removeAll(stopMgrList.keySet());
	}

	private final boolean isMgrRunning(EMgrs mgrType) {
		return m_runningMgrs.contains(mgrType);
	}

	/**
	 * NORMAL runs every type, BGSLEEP runs only CHKNET, and INIT, PUSH_ONLY, SUSPENDED and
	 * CRASH_REPORT run none. Any other AppState throws on the first type, so updateState aborts
	 * before any manager is created or stopped.
	 */
	private final boolean shouldRunMgr(AppState state, EMgrs mgrType) {
		switch (state) {
			case NORMAL:
				return true;
			case INIT: switch (mgrType) {} return false;
			case BGSLEEP:
				switch (mgrType) {
					case CHKNET:
						return true;
				}
				return false;
			case PUSH_ONLY: switch (mgrType) {}return false;
			case SUSPENDED: switch (mgrType) {} return false;
			case CRASH_REPORT: switch (mgrType) {}return false;
			default:
				throw new IllegalStateException("Unknown app state " + state);
		}
	}

	/**
	 * Types whose slot currently holds a real manager; only updateState changes it, and it decides
	 * which types need a new real or fake instance.
	 */
	private final HashSet<EMgrs> m_runningMgrs = new HashSet<>();

	/**
	 * Shared by the four holders so each getter that meets a fake reports through
	 * wrongStateNotify.
	 */
	private static class ManagersHolderBase {
		protected void wrongState(Object mgrsInstance) {
			wrongStateNotify(mgrsInstance);
		}
	}

    private class UtilsManagersHolder extends ManagersHolderBase implements UtilsManagers {

		@Override
        public ILogcat getLogcat() {
			// The installed instance is returned even when it is the fake; the check only
			// notifies, and the same pattern holds for the getters below.
			if(ManagersStorage.this.logcatHelper instanceof LogcatHelperFake) {
				wrongState(ManagersStorage.this.logcatHelper);
			}
            return ManagersStorage.this.logcatHelper;
        }
    }

    private class HardwareManagersHolder extends ManagersHolderBase implements HardwareManagers {

		/**
		 * Sender use is a single on/off flag, while receiver use is counted, so nested receiver
		 * acquires need the same number of releases.
		 */
		private final AtomicBoolean senderAcquire = new AtomicBoolean(false);
        private final AtomicInteger receiverAcquire = new AtomicInteger(0);

		@Override
		public IAudioManager getAudio() {
			if(ManagersStorage.this.audioManager instanceof AudioManagerFake) {
				wrongState(ManagersStorage.this.audioManager);
			}
			return ManagersStorage.this.audioManager;
		}

        @Override
        public IVibrationManager getVibrationManager() {
			if(ManagersStorage.this.vibrationManager instanceof VibrationManagerFake) {
				wrongState(ManagersStorage.this.vibrationManager);
			}
            return ManagersStorage.this.vibrationManager;
        }

		@Override
		public IBatteryHelper getBattery() {
			if(ManagersStorage.this.batteryHelper instanceof BatteryHelperFake) {
				wrongState(ManagersStorage.this.batteryHelper);
			}
            return ManagersStorage.this.batteryHelper;
        }

        @Override
        public void hardwareAcquireSender() {
            // Only the false-to-true transition acts, so a second acquire while held does nothing;
            // the conference is started through the App-wide managers accessor before audio
            // capture is acquired.
            if (senderAcquire.compareAndSet(false, true)) {
                App.getManagers().getAppLogic().getConferenceManager().startConference();
                getAudio().hardwareAudioCaptureAcquire();
            }
        }

        @Override
        public void hardwareAcquireReceiver() {
            // Render is acquired only when the count goes from 0 to 1; later acquires just add to
            // the count.
            if (receiverAcquire.incrementAndGet() == 1) {
                getAudio().hardwareAudioRenderAcquire();
            }
        }

        @Override
        public void hardwareReleaseSender() {
            // Capture is released only if a prior acquire set the flag, so an unmatched release
            // does nothing.
            if (senderAcquire.compareAndSet(true, false)) {
                getAudio().hardwareAudioCaptureReleaseSync();
            }
        }

        @Override
        public void hardwareReleaseReceiver() {
            // Example: two acquires give 2, the first release gives 1 and does nothing, the second
            // gives 0 and releases render. An extra release gives -1, which is reset to 0 so the
            // next acquire again reaches 1; the reset is a compareAndSet, so it is skipped if
            // another thread changed the count meanwhile.
            int cur = receiverAcquire.decrementAndGet();
            if (cur == 0) {
                getAudio().hardwareAudioRenderReleaseSync();
            } else if (cur <= 0) {
                receiverAcquire.compareAndSet(cur, 0);
            }
        }
    }

    private class LogicManagersHolder extends ManagersHolderBase implements LogicManagers {
    	
    	/**
    	 * Unlike the other getters in this holder, this one and getCheckNetworkHelper return their
    	 * slot without the fake check.
    	 */
    	@Override
    	public JniMethodConvention getJniManager() 
    	{
    		return ManagersStorage.this.jniMethods;
    	}
    	
        @Override
        public ICheckNetworkHelper getCheckNetworkHelper() {
            return ManagersStorage.this.checkNetworkHelper;
        }
        
    	@Override
    	public IConnectionChangesHandler getConnectionChangesHandler() {
			if(ManagersStorage.this.serverConnectionStateHandler instanceof ConnectionChangesHandlerFake) {
				wrongState(ManagersStorage.this.serverConnectionStateHandler);
			}
    		return ManagersStorage.this.serverConnectionStateHandler;
    	}

        @Override
        public ILoginFormsStateHelper getLoginFormsStateHelper() {
			if(ManagersStorage.this.loginFormsStateHelper instanceof LoginFormsStateHelperFake) {
				wrongState(ManagersStorage.this.loginFormsStateHelper);
			}
            return ManagersStorage.this.loginFormsStateHelper;
        }

		@Override
		public IConferenceManager getConferenceManager() {
			if(ManagersStorage.this.conferenceManager instanceof ConferenceManagerFake) {
				wrongState(ManagersStorage.this.conferenceManager);
			}
			return ManagersStorage.this.conferenceManager;
		}

		@Override
		public ICodecHelper getCodecManager() {
			if(ManagersStorage.this.codecManager instanceof CodecManagerFake) {
				wrongState(ManagersStorage.this.codecManager);
			}
			return ManagersStorage.this.codecManager;
		}
	}
    
    private class DataManagersHolder extends ManagersHolderBase implements DataManagers {

		/**
		 * Created once with the holder and never swapped by updateState, so the same preference
		 * holder is returned in every app state.
		 */
		private final PreferenceHolder mPreferenceHolder = new PreferenceHolder();

        @Override
        public INotificationsStorage getNotificationsStorage() {
			if(ManagersStorage.this.notificationsStorage instanceof NotificationsStorageFake) {
				wrongState(ManagersStorage.this.notificationsStorage);
			}
            return ManagersStorage.this.notificationsStorage;
        }

        @Override
        public ICallHistoryDatabaseManager getCallDbManager() {
			if(ManagersStorage.this.callHistoryDatabaseManager instanceof CallsHistoryDatabaseManagerFake) {
				wrongState(ManagersStorage.this.callHistoryDatabaseManager);
			}
            return ManagersStorage.this.callHistoryDatabaseManager;
        }

        @Override
        public IChatHistoryDatabaseManager getChatDbManager() {
			if(ManagersStorage.this.chatHistoryDatabaseManager instanceof ChatHistoryDatabaseManagerFake) {
				wrongState(ManagersStorage.this.chatHistoryDatabaseManager);
			}
            return ManagersStorage.this.chatHistoryDatabaseManager;
        }

        @Override
        public IPreferenceHolder getPreferenceHolder() {
            return mPreferenceHolder;
        }

        @Override
        public IContactsManager getContactsManager() {
			if(ManagersStorage.this.contactsManager instanceof ContactsManagerFake) {
				wrongState(ManagersStorage.this.contactsManager);
			}
            return ManagersStorage.this.contactsManager;
        }
    }

    /**
     * Assigns each entry to the field for its type; types absent from the map keep their current
     * instance, which lets updateState install only the changed slots. A value whose class does
     * not fit the slot's interface fails with ClassCastException.
     */
    private void setManagers(Map<EMgrs, IManagers> mgrs) {

		for(Map.Entry<EMgrs, IManagers> el : mgrs.entrySet()) {
			final EMgrs type = el.getKey();
			switch (type) {
                case BATTERYMGR:
                    this.batteryHelper = (IBatteryHelper) el.getValue();
                    break;
                case CALLHISTDB:
                    this.callHistoryDatabaseManager = (ICallHistoryDatabaseManager) el.getValue();
                    break;
                case CHATHISTDB:
                    this.chatHistoryDatabaseManager = (IChatHistoryDatabaseManager)el.getValue();
                    break;
                case CHKNET:
                    this.checkNetworkHelper = (ICheckNetworkHelper)el.getValue();
                    break;
                case CODECMGR:
                    this.codecManager = (ICodecHelper)el.getValue();
                    break;
                case CONFMGR:
                    this.conferenceManager = (IConferenceManager)el.getValue();
                    break;
                case CONTACTSMGR:
                    this.contactsManager = (IContactsManager)el.getValue();
                    break;
                case JNIMETHODS:
                    this.jniMethods = (JniMethodConvention)el.getValue();
                    break;
                case LOGINFORM:
                    this.loginFormsStateHelper = (ILoginFormsStateHelper)el.getValue();
                    break;
                case NOTIFSTORAGE:
                    this.notificationsStorage = (INotificationsStorage)el.getValue();
                    break;
                case SRVCONNSTATE:
                    this.serverConnectionStateHandler = (IConnectionChangesHandler)el.getValue();
                    break;
                case AUDIOMGR:
                    this.audioManager = (IAudioManager)el.getValue();
                    break;
                case VIBRATIONMGR:
                    this.vibrationManager = (IVibrationManager)el.getValue();
                    break;
                case LOGCATMGR:
                    this.logcatHelper = (ILogcat)el.getValue();
                    break;
                default:
                    throw new IllegalStateException("Unknown type in set");
            }
		}
	}
	
	/**
	 * Mirror of setManagers that returns the instance installed for a type, real or fake;
	 * updateState uses it to stop outgoing managers.
	 */
	private IManagers getManager(EMgrs type) {
		switch (type) {
            case BATTERYMGR:
                return this.batteryHelper;
            case CALLHISTDB:
                return this.callHistoryDatabaseManager;
            case CHATHISTDB:
                return this.chatHistoryDatabaseManager;
            case CHKNET:
                return this.checkNetworkHelper;
            case CODECMGR:
                return this.codecManager;
            case CONFMGR:
                return this.conferenceManager;
            case CONTACTSMGR:
                return this.contactsManager;
            case JNIMETHODS:
                return this.jniMethods;
            case LOGINFORM:
                return this.loginFormsStateHelper;
            case NOTIFSTORAGE:
                return this.notificationsStorage;
            case SRVCONNSTATE:
                return this.serverConnectionStateHandler;
            case AUDIOMGR:
                return this.audioManager;
            case VIBRATIONMGR:
                return this.vibrationManager;
            case LOGCATMGR:
                return this.logcatHelper;
            default:
                throw new IllegalStateException("Unknown type");
        }
	}
	
	// Called when a fake manager is requested; intentionally does nothing.
	public static void wrongStateNotify(Object mgrsInstance) {
	}
	
	/**
	 * Starts the instance currently installed for each listed type, in the collection's iteration
	 * order; runStopManagerList below does the same with stopManager.
	 */
	private void runStartManagerList(Collection<EMgrs> managerList) {
		for(EMgrs type : managerList) {
			getManager(type).startManager();
		}
	}
	
	private void runStopManagerList(Collection<EMgrs> managerList) {
		for(EMgrs type : managerList) {
			getManager(type).stopManager();
		}
	}

	/**
	 * Each constant supplies one factory for its real manager and one for its fake; updateState
	 * calls them anew on each swap, so a type that returns to running gets a new instance rather
	 * than the previous one.
	 */
	private enum EMgrs {
    	JNIMETHODS {
    		public final IManagers createManager() {
    			return new JniMethods();
    		}
    		public final IManagers createManagerFake() {
    			return new JniDummy();
    		}
    	},
    	CONFMGR {
    		public final IManagers createManager() {
    			return new ConferenceManager();
    		}
    		public final IManagers createManagerFake() {
    			return new ConferenceManagerFake();
    		}
    	},
    	/**
    	 * The real network handler, like the server connection handler below, takes the
    	 * application context from App.getAppContext() when it is created.
    	 */
    	CHKNET {
    		@Override
    		public final IManagers createManager() {
    			return new NetworkStateHandler(App.getAppContext());
    		}
    		@Override
    		public final IManagers createManagerFake() {
    			return new CheckNetworkHelperFake();
    		}
    	},
		SRVCONNSTATE {
    		public final IManagers createManager() {
    			return new ServerConnectionStateHandler(App.getAppContext());
    		}
    		public final IManagers createManagerFake() {
    			return new ConnectionChangesHandlerFake();
    		}
    	},
    	LOGINFORM {
    		public final IManagers createManager() {
    			return new LoginFormsStateHelper();
    		}
    		public final IManagers createManagerFake() {
    			return new LoginFormsStateHelperFake();
    		}
    	},
    	CODECMGR {
    		public final IManagers createManager() {
    			return new CodecManager();
    		}
    		public final IManagers createManagerFake() {
    			return new CodecManagerFake();
    		}
    	},
        NOTIFSTORAGE {
            public final IManagers createManager() {
                return new NotificationsStorage();
            }
            public final IManagers createManagerFake() {
                return new NotificationsStorageFake();
            }
        },
        CALLHISTDB {
            public final IManagers createManager() {
                return new CallsHistoryDatabaseManager();
            }
            public final IManagers createManagerFake() {
                return new CallsHistoryDatabaseManagerFake();
            }
        },
        CHATHISTDB {
            public final IManagers createManager() {
                return new ChatHistoryDatabaseManager();
            }
            public final IManagers createManagerFake() {
                return new ChatHistoryDatabaseManagerFake();
            }
        },
		CONTACTSMGR {
			public final IManagers createManager() {
				return new ContactsManager();
			}
			public final IManagers createManagerFake() {
				return new ContactsManagerFake();
			}
		},
		AUDIOMGR {
			public final IManagers createManager() {
				return new AudioHelper();
			}
			public final IManagers createManagerFake() {
				return new AudioManagerFake();
			}
		},
		VIBRATIONMGR {
			public final IManagers createManager() {
				return new VibrationManager();
			}
			public final IManagers createManagerFake() {
				return new VibrationManagerFake();
			}
		},
        BATTERYMGR {
            public final IManagers createManager() {
                return new BatteryHelper();
            }
            public final IManagers createManagerFake() {
                return new BatteryHelperFake();
            }
        },
        LOGCATMGR {
            public final IManagers createManager() {
                return new LogcatHelper();
            }
            public final IManagers createManagerFake() {
                return new LogcatHelperFake();
            }
        },
    	;
        public abstract IManagers createManager();
        public abstract IManagers createManagerFake();
    }
}
