/*
 * Implements each JniMethodConvention method shown with a fixed answer and holds no fields. Calls
 * on an instance therefore keep no state, need no order and can come from any thread. Arguments
 * are never read, so null or odd input changes nothing.
 */
package com.vc.jnilib;

import android.graphics.Bitmap;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.LogType;
import com.vc.interfaces.ProfileHelperInterface;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.jnilib.data.URLProtocolForVisicall;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.model.Participant;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The engine while the native library is not running (before init, after a load failure): every call is a
 * no-op answering false, 0, "", empty arrays or null (pictures, audio data, objects); list-filling calls
 * return the list passed in, and GetFSMState() is 0 (offline).
 */
public class JniDummy implements JniMethodConvention {

    /**
     * The manager lifecycle calls do nothing, so this object can be configured, started and
     * stopped like any other manager.
     */
    @Override public void configureManager() { }
    @Override public void startManager() { }
    @Override public void stopManager() { }

    /**
     * Reports not running, consistent with every other answer here.
     */
    @Override public boolean isRunning() { return false; }
    @Override public void Shutdown() { }
    @Override public void SetNetworkTypeStack(int networkType, int networkSubtype, int signal, int roaming, boolean connected) { }
    /**
     * No login is attempted; the login and password are not read or kept.
     */
    @Override public boolean LoginUser(String login, String password, boolean encryptPassword, boolean sendRegId) { return false; }
    /**
     * The message is dropped and nothing reaches a console or file.
     */
    @Override public void FileLog(LogType logType, String tag, String msg) { }
    /**
     * Strings come back as "" rather than null, so results can be used without a null check.
     */
    @Override public String GetLogin() { return ""; }
    @Override public boolean AddToContactList(String peerId) { return false; }
    /**
     * Registrations are not kept, so registered objects never get callbacks from here;
     * unregistering is likewise a no-op.
     */
    @Override public void RegisterClazz(IClassRegisterTag iClassRegisterTag) { }
    @Override public void UnregisterClazz(IClassRegisterTag iClassRegisterTag) { }
    @Override public String GetServerAddress() { return ""; }
    @Override public String GetSID() { return ""; }
    @Override public String GetConferenceSID() { return ""; }
    @Override public String GetLoginSessionKey() { return ""; }
    @Override public String GetDisplayName(String peerId) { return ""; }
    @Override public String GetProfileDisplayName() { return ""; }
    @Override public String GetProperty(String name) { return ""; }
    @Override public void SendDeviceLoginProperties(boolean monitorParameters) { }
    @Override public void SendDeviceConfProperties(String lastConfDuration, String autoRotation, String last) { }
    @Override public String GetDomain() { return ""; }
    /**
     * A new zero-length array on each call, so a caller that changes it affects no later result.
     */
    @Override public String[] GetPeerList() { return new String[0]; }
    @Override public String[] GetBanList() { return new String[0]; }
    @Override public String[] GetSearchResults() { return new String[0]; }
    /**
     * Every peer, including null, reads as status 0.
     */
    @Override public int GetStatus(String peerId) { return 0; }
    @Override public String GetFirstName(String peerId) { return ""; }
    @Override public String GetLastName(String peerId) { return ""; }
    @Override public String GetPhone(String peerId) { return ""; }
    @Override public String GetCompany(String peerId) { return ""; }
    @Override public String GetPeerId(String peerId) { return ""; }
    /**
     * No audio engine is set up, and the matching SwitchOffAudioEngine has nothing to stop.
     */
    @Override public boolean InitAudioEngine(boolean isPlayer, AudioEngineType engineType, int sysDevId, int devType, int stream, int sampleRate, int bufferSamples, int presetSamples) { return false; }
    @Override public void SwitchOffAudioEngine(boolean isPlayer, AudioEngineType engineType, int sysDevId, int devType) { }
    @Override public boolean isInCall() { return false; }
    @Override public String GetHardwareCapabilities() { return ""; }
    /**
     * The one enum answer in the class: NONE rather than null.
     */
    @Override public AutoLoginType GetAutoLoginType() { return AutoLoginType.NONE; }
    @Override public boolean MakeConferenceRoom(int confType, boolean allowed, String[] participants, String id, String password) { return false; }
    /**
     * Reports false whatever isFatal is.
     */
    @Override public boolean HangupStack(boolean isFatal) { return false; }
    @Override public boolean IsInBanListWithLog(String id) { return false; }
    @Override public int[] GetConferenceTypes() { return new int[0]; }
    @Override public String GetConferenceName() { return ""; }
    @Override public String GetConferenceOwner() { return ""; }
    @Override public String GetShortPeerId(String peerId) { return ""; }
    /**
     * The participant passed in is left untouched.
     */
    @Override public boolean GetRoleInfo(String peerId, String roleId, Participant participant) { return false; }
    /**
     * Pictures come back as null rather than an empty array, unlike the string lists, so results
     * need a null check.
     */
    @Override public byte[] StackGetPicture(String peerId, boolean isSmall) { return null; }
    @Override public boolean GetForceDisableDirectConnection() { return false; }
    @Override public void SetForceDisableDirectConnection(boolean isDisable) { }
    @Override public String GetTariffName() { return ""; }
    @Override public URLProtocolForVisicall ParseVisicallUri(String host) { return null; }
    @Override public void SetScreenSharing(boolean enable) { }
    @Override public void SetMiracastAvailable(boolean available) { }
    @Override public void SetMiracastRunning(boolean isProjectionRunning) { }
    @Override public byte[] GetMyPicture() { return null; }
    @Override public boolean SetDefaultAvatar(byte[] defaultAvatar) { return false; }
    @Override public boolean IsDebug() { return false; }
    @Override public boolean IsNeonBuild() { return false; }
    @Override public int GetFSMState() { return 0; }
    @Override public boolean AcceptPeer(String sClassName) { return false; }
    @Override public boolean AcceptRecordRequest(String sClassName) { return false; }
    @Override public boolean AcceptRole(String strClassId, int role_id) { return false; }
    @Override public boolean AddToBanList(String sClassName) { return false; }
    /**
     * All the contact-adding overloads answer false whatever the arrays hold.
     */
    @Override public boolean AddToContactList(String[] a_sPeerIds, String[] a_sStatus) { return false; }
    @Override public boolean AddToContactList(String[] a_sPeerIds) { return false; }
    @Override public boolean AddToContactList(String sClassName, String strType) { return false; }
    @Override public boolean AddToExternalContactList(String[] a_sPhones, String[] a_sFirstNames) { return false; }
    @Override public boolean AddToExternalContactList(String sPhone, String sFirstName) { return false; }
    @Override public boolean AnswerRole(String phone, int callerRole, int answer) { return false; }
    @Override public boolean ApplyAudioAction(boolean isOutgoingStream, int what, long params) { return false; }
    @Override public void AudioEchoTune(int var) { }
    @Override public void AudioSessionDone() { }
    @Override public void BeginCameraEnumerate(boolean haveBackCamera) { }
    @Override public void BeginDisplayEnumerate() { }
    @Override public void CardboardBeginFrame() { }
    @Override public void CardboardDrawCam(int unused) { }
    @Override public void CardboardDrawEye(int iEye) { }
    @Override public void CardboardEnable(boolean bEnable) { }
    @Override public void CardboardEndFrame() { }
    @Override public void CardboardWaitCam() { }
    @Override public boolean ChangePassword(String sOldPassword, String sLogin, String sNewPassword, boolean bRegister) { return false; }
    @Override public boolean ConnectLast() { return false; }
    @Override public boolean ConnectServer(String sServer, int nPort) { return false; }
    @Override public boolean ConnectService() { return false; }
    @Override public void DisconnectServer() { }
    @Override public void EndCameraEnumerate() { }
    @Override public void EndDisplayEnumerate() { }
    @Override public void FileLogClose() { }
    @Override public void FileLogFlush() { }
    @Override public boolean FileLogOpen(String m_logsDirPath) { return false; }
    @Override public void FileLogSetLevels(int n_levelConsoleLogs, int n_levelFileLogs) { }
    @Override public void FileLogTune(int fileSize, int dirSize, int fileTimeout, int periodicity) { }
    @Override public boolean FindUser(String sPrivateId, String sFirstName, String sLastName) { return false; }
    /**
     * queuedPackets is ignored, and no audio comes back.
     */
    @Override public byte[] GetAudioData(int queuedPackets) { return null; }
    @Override public Object GetAudioRoutingObject(boolean bCreate) { return null; }
    /**
     * A two-element array of zeros, not an empty one, so indexes 0 and 1 can always be read.
     */
    @Override public int[] GetBandwidthPair() { return new int[]{0, 0}; }
    @Override public int GetCameraPreviewSizeIndex() { return 0; }
    @Override public int GetConferenceMaxParticipants() { return 0; }
    @Override public int GetConferencePeerLimit(int id) { return 0; }
    @Override public int GetConferenceRolePublic() { return 0; }
    @Override public int GetConferenceSubType() { return 0; }
    @Override public int GetConferenceType() { return 0; }
    @Override public String GetLibraryAbi() { return ""; }
    @Override public String GetLibraryBuild() { return ""; }
    /**
     * Returns the same list object it was given, with no entries added or removed.
     */
    @Override public ArrayList<PhoneDescription> GetPhoneList(String peerId, ArrayList<PhoneDescription> phones) { return phones; }
    @Override public ProfileHelperInterface GetProfile(String sPeerId) { return null; }
    @Override public int GetRating() { return 0; }
    @Override public int GetRights() { return 0; }
    @Override public int GetServerDefaultPort() { return 0; }
    @Override public int GetStatus(String sPeerId, boolean bForceRefresh) { return 0; }
    @Override public int GetTarifRestr() { return 0; }
    @Override public byte[] GetThumbnail(String sJid, int width, int height) { return null; }
    @Override public int GetType() { return 0; }
    @Override public boolean GotoPodium() { return false; }
    @Override public boolean InviteAccept() { return false; }
    @Override public boolean InvitePeer(String sClassName) { return false; }
    @Override public boolean InvitePeerIds(String[] a_sPeerIds) { return false; }
    @Override public boolean InviteRequest(String sClassName) { return false; }
    @Override public boolean InviteToPodium(String strClassId) { return false; }
    /**
     * The join result is an int here, so the answer is 0 rather than false.
     */
    @Override public int JoinConference(String sClassName) { return 0; }
    @Override public boolean KickFromPodium(String strClassId) { return false; }
    @Override public boolean KickPeer(String sClassName) { return false; }
    @Override public boolean LeaveFromPodium() { return false; }
    @Override public void LoadFont(String path, byte[] buffer) { }
    @Override public boolean Logout(boolean isAnotherLogin) { return false; }
    @Override public boolean MakeCallP2P(String sPeerId, boolean isVideo) { return false; }
    @Override public void MuteAudioStream(boolean isOutgoingStream, boolean mute) { }
    /**
     * The recorded audio buffer is not read, so captured samples go nowhere.
     */
    @Override public boolean OnAudioRecordReady(byte[] buffer, int offset, int length) { return false; }
    /**
     * All three frame entry points answer false and read none of the pixel data, planes or
     * strides.
     */
    @Override public boolean OnVideoRecordReady(byte[] data, int width, int height, int format, int angle, int flags) { return false; }
    @Override public boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer yPlane, int yRowStride, int yPixelStride, ByteBuffer uPlane, int uRowStride, int uPixelStride, ByteBuffer vPlane, int vRowStride, int vPixelStride, int width, int height, int angle, int flags, int cameraId) { return false; }
    @Override public boolean OnVideoScreenImageReady(ByteBuffer buffer, int width, int height, int rowStride, int pixelStride, int angle) { return false; }
    /**
     * None of the paths, ids or system objects passed in are kept.
     */
    @Override public void PrepareJni(String appFilesDir, String externalStorageDir, String uuid, String versionName, Object assetManager, Object powerManager, int sdkInt, int flags) { }
    @Override public void PushCameraResolution(int cameraId, int width, int height, int fps) { }
    @Override public void PushDisplayMode(int width, int height, float refreshRate) { }
    @Override public boolean RejectPeer(String sPeerId) { return false; }
    @Override public boolean RejectRecordRequest(String sClassName) { return false; }
    @Override public boolean RejectRole(String sClassName, int role_id) { return false; }
    @Override public boolean RemoveFromBanList(String sClassName) { return false; }
    @Override public boolean RemoveFromContactList(String sClassName) { return false; }
    @Override public boolean RemoveFromExternalContactList(String sPhone) { return false; }
    /**
     * The bitmap is neither read nor changed by this method.
     */
    @Override public void SDL_Cmd_LoadResource(String name, Bitmap bitmap, int alpha, int usePNG) { }
    @Override public void SDL_Cmd_LoadStringId(String name, int stringId, int support_rtl) { }
    @Override public void SDL_Cmd_PostMessage(int base, int id) { }
    @Override public void SDL_Native_Accel(float x, float y, float z) { }
    @Override public void SDL_Native_CommitText(String s, int unused) { }
    @Override public void SDL_Native_Init(Class<?> classCls) { }
    @Override public void SDL_Native_KeyDown(int keycode) { }
    @Override public void SDL_Native_KeyUp(int keycode) { }
    @Override public void SDL_Native_KeyboardFocusLost() { }
    @Override public void SDL_Native_LowMemory() { }
    @Override public void SDL_Native_Pause() { }
    @Override public void SDL_Native_Resize(int w, int h, int format) { }
    @Override public void SDL_Native_Resume() { }
    @Override public void SDL_Native_SetComposingText(String s, int iCursorPos) { }
    @Override public void SDL_Native_SurfaceDestroyed() { }
    @Override public void SDL_Native_Touch(int device_id, int pointer_finger_id, int action, float x, float y, float p) { }
    @Override public void SDL_View_Pause() { }
    @Override public void SDL_View_Resume() { }
    /**
     * Screen sizes and scale are ignored.
     */
    @Override public void SDL_View_Update(int SCR_WIDTH, int SCR_HEIGHT, int raw_w, int raw_h, float scale) { }
    @Override public boolean SaveProfile(String sFirstName, String sLastName, String sPhone, String sEmail, String sCompany, String sDisplayName) { return false; }
    @Override public boolean SayReplica(boolean bOn) { return false; }
    /**
     * The message is not queued for a later send.
     */
    @Override public boolean SendChatMessage(ChatV2MessageJni aMessage) { return false; }
    @Override public boolean SendCommandCameraFlash(String sPeerId, boolean enable) { return false; }
    @Override public boolean SendCommandExpertMode(String strClassId, boolean bOn) { return false; }
    @Override public boolean SendCommandRotate(String sPeerId, int angle) { return false; }
    @Override public boolean SendCommandShowTarget(String status, int x, int y) { return false; }
    @Override public boolean SendMyExternalContacts(String[] a_sPhonesWithCode) { return false; }
    @Override public void SetAudioCapabilites(int iPlaybackLatency, int iHiFi, int iRecordLatency, int a4, boolean bSsnd, boolean bEC) { }
    @Override public void SetAudioPlaybackVolume(int val) { }
    @Override public void SetEchoCancel(boolean bEC) { }
    @Override public void SetHardwareCapabilites(int temperature, int batteryPercentage, boolean isCharging) { }
    @Override public void SetHardwareVideoDecode(int fourCC, boolean bNouser) { }
    @Override public void SetHardwareVideoEncode(int fourCC, boolean bNouser) { }
    @Override public void SetIMEI(String value) { }
    /**
     * Reports 0 whatever amount and decoders are passed.
     */
    @Override public int SetMediaCodecs(VCodecDescriptor[] decoders, int amount, boolean mediaCodec) { return 0; }
    @Override public boolean SetMyPicture(byte[] buffer) { return false; }
    @Override public boolean SetMyStatus(int status) { return false; }
    @Override public boolean SetPeerDisplayName(String strId, String strDisplayName) { return false; }
    @Override public void SetProximity(boolean bProximity) { }
    @Override public boolean SetRegId(String regId, String voipRegId, boolean isDebugVoip) { return false; }
    @Override public void SetThumbnail(String sJid, int width, int height, byte[] data) { }
    @Override public boolean SetUiCapabilites(boolean bTextChat, boolean bFileTransfer, boolean bMultipartyChat, boolean bSupportVideoId) { return false; }
    @Override public void SetVideoCapturerCapabilites(boolean isDisabled, boolean isFront, boolean hasFlash, int cameraCount) { }
    /**
     * All thirteen video parameters are ignored.
     */
    @Override public void SetVideoParams(boolean lowPerformance, int a2, int a3, int a4, int a5, int a6, int a7, int bandwidthInput, int bandwidthOutput, int a10, int a11, int a12, int a13) { }
    /**
     * The peer list passed in is left untouched.
     */
    @Override public boolean UpdateConferencePeerList(ArrayList<PeerConference> var) { return false; }
    /**
     * Both UpdateContactList overloads return the list they were given, unchanged; flags are
     * ignored.
     */
    @Override public ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> list, int flags) { return list; }
    @Override public ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> arrayListContact) { return arrayListContact; }
    /**
     * No slide show runs, so SlideShowStop has nothing to stop either.
     */
    @Override public boolean SlideShowPlay(String csDirPath, String csLayoutPath, String csDefaultText, int nDuration, int nEffect, int width, int height, int quality, String csAudioPath) { return false; }
    @Override public boolean SlideShowStop(String csDirPath) { return false; }
    /**
     * logsPath is not used, and StopEchoDebug does nothing, so the two calls need not be paired.
     */
    @Override public void StartEchoDebug(String logsPath) { }
    @Override public void StopEchoDebug() { }
}
