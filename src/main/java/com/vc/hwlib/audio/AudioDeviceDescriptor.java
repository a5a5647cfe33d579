/*
 * Describes one audio endpoint that can have an input side, an output side, or both. It keeps the
 * in/out types, per-direction parameter state, optional platform AudioDeviceInfo, Bluetooth data
 * and a link to a complementary descriptor for the opposite direction. Each direction has its own
 * DevParams, at index 0 for input and 1 for output; a missing direction points to one shared stub
 * that starts INVALID and throws if reset or given parameters, so code touching a side checks
 * isInput or isOutput first. Parameter state goes from UNCHECKED to CHECKED through setParameters,
 * to SETUP_FAILED through markFailed, and back through the reset methods, which also reach the
 * complementary descriptor. updateFrom merges fresh system and Bluetooth data from another
 * descriptor and then clears failed states, and DeviceUUID builds a textual id from the types and
 * a CRC32 of the description.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.hwlib.bluetooth.BluetoothDeviceInfo;
import com.vc.utils.txt.FormatHelper;

import java.util.zip.CRC32;

/**
 * Хранилище всех общих данных об аудио устройстве (in/out/both)
 * <p/>
 * Берется из двух источников:
 * 1. Агрумент в конструкторе
 * 2. (опционально) системный список аудио устройств
 */
public final class AudioDeviceDescriptor
{
    /**
     * Возвращает тип исходящего устройства
     */
    public static class OutWrapper implements Wrapper
    {
        /**
         * Reads the output side's type as an int, so code written against Wrapper can be pointed
         * at outputs while InWrapper serves inputs.
         */
        public int getType(AudioDeviceDescriptor device)
        {
            return device.getTypeOut().toInt();
        }
    }

    /**
     * Возвращает тип входящего устройства
     */
    public static class InWrapper implements Wrapper
    {
        /**
         * For an output-only descriptor this yields the int of the NONEXISTENT input value.
         */
        public int getType(AudioDeviceDescriptor device)
        {
            return device.getTypeIn().toInt();
        }
    }

    /**
     * класс - обертка для формального описания уникального идентификатора устройства
     * на основе имени устройства
     */
    public class DeviceUUID
    {
        /**
         * Fixed first byte of every id, printed as the two hex digits before the first dash.
         */
        private final byte         m_header  = (byte)0x61;
        /**
         * Computed once in the constructor, so later changes to description do not alter an
         * existing DeviceUUID; getUUID builds a new one each call.
         */
        private final long         m_nameCrc32;

        /** конструктор, устройства с одинаковыми именами будут иметь одинаковую crc-часть uuid */
        public DeviceUUID()
        {
            CRC32 calc = new CRC32();
            // Hashes the description as UTF-8 and falls back to the concatenated type names only
            // when it is null or empty. Unnamed devices of the same types then share the CRC part;
            // the constructors set the placeholder text, so the fallback is reached only if
            // description is cleared from outside.
            byte[] data = FormatHelper.toUTF8((description == null || description.isEmpty()) ?
                    m_typeIn.toString() + m_typeOut.toString() : description);
            calc.update(data);
            m_nameCrc32 = calc.getValue();
        }

        /**
         * Returns the outer descriptor this id was built from, which every inner DeviceUUID keeps
         * a reference to.
         */
        public AudioDeviceDescriptor device ()
        {
            return AudioDeviceDescriptor.this;
        }

        @Override
        public String toString()
        {
            // Format is header, in/out type pair, then four CRC groups: an output-only device with
            // output type int 2 and CRC 0x1234abcd gives 61-ff02-0000-0000-1234-abcd.
            StringBuilder  builder = new StringBuilder();
            builder.append (String.format ("%02x-", m_header));
            builder.append (isInput() ? String.format("%02x", m_typeIn.toInt()) : "ff");
            builder.append (isOutput()? String.format("%02x", m_typeOut.toInt()): "ff");
            // A CRC32 value fits in 32 bits, so the upper eight of these sixteen hex digits are
            // always zero.
            String name_part = String.format("%016x", m_nameCrc32);
            final int parts = 4;
            // 16 characters split into 4 parts gives 4 characters per group.
            final int part_size = name_part.length() / parts;
            for (int idx = 0; idx < parts; ++idx) {
                builder.append ('-');
                final int beg = idx * part_size;
                builder.append (name_part.subSequence(beg, beg + part_size));
            }
            return builder.toString();
        }
    }

    /** предваряющее унифицированное название устройства  */
    public String description = "<no descr>";

    static final String TAG = "AudioDeviceDescriptor";

    /**
     * Fixed at construction; NONEXISTENT marks an absent direction and drives isInput, the choice
     * of params slot, equals and hashCode.
     */
    final AudioInDeviceType m_typeIn;
    /**
     * Same rule as the input type, for the output side.
     */
    final AudioOutDevice m_typeOut;

    /* seealso getIn/OutParams */
    private final DevParams[] m_params;                 /* 0-я позиция - данные для входящего устройства, 1-я - для исходящего */

    private       boolean m_ready;                      /* устройство готово к использованию */
    /**
     * A base descriptor with both directions points to itself here; otherwise the link is set
     * through setComplementary.
     */
    private       AudioDeviceDescriptor m_complementaryDevice = null;  /* связанное обратное устройство (in для out) */

    private       BluetoothDeviceInfo m_bluetoothInfo= null;/* заполнено в случае bluetooth устройства */

    /**
     * Stays -1 until setId. isComplementary matches by this value alone, so a linked descriptor
     * and another one both still at -1 count as matching.
     */
    private       int m_id;

    /** возвращает тип устройства */
    public interface Wrapper {
        /**
         * Returns one direction's type as an int; the two implementations differ only in which
         * side they read.
         */
        int getType(final AudioDeviceDescriptor instance);
    }

    /** базовые хранимые параметры - лежится в паре устройство_вход : устройство_выход */
    public static class DevParams
    {
        /**
         * Starts UNCHECKED; only setParameters makes it CHECKED, and sample rate and buffer size
         * are printed by toString only in that state.
         */
        protected State     m_parametersValid = State.UNCHECKED;

        /**
         * Null when built from type enums; set when built from an AudioDeviceInfo or filled later
         * by updateFrom.
         */
        private SysParamHolder m_sysParams;                                 /** платформо зависимые параметры устройства  */
                /**
                 * Without system info, hasSysParams and hasRoutingCapability stay false until
                 * updateFrom supplies some.
                 */
                DevParams()             { m_sysParams = null; }
                DevParams(SysParamHolder params) { m_sysParams = params; }


        /**
         * Casts without a version check; every holder stored here is a SysParamHolderApi23.
         * Returns null when no system info is attached.
         */
        public final AudioDeviceInfo getSysParams()
        {
            if (m_sysParams != null) {
                return ((SysParamHolderApi23) m_sysParams).sysDevInfo;
            }
            return null;
        }

        /**
         * Gives the platform device id, or -1 below API 23 or when no system info is attached.
         */
        public final int getSystemId()
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (m_sysParams != null) {
                    return ((SysParamHolderApi23) m_sysParams).sysDevInfo.getId();
                }
            }
            return -1;
        }

        // платформо-зависимы
        public int       sampleRate             = -1;       /* частота дискретезации */

        // платформо-зависимы
        public int       bufferSizeInSamples            = -1;/* размер буфера */
        public boolean   echoCancelRequired     = false;                                    /* флаг - равно true when потребуется echo cancel */



        /**
         * On API 23 and above, takes the other's system info when it has some and it differs by
         * type, id, sink or source flag; returns true only then. Existing info is never cleared
         * and the check state is left as it is.
         */
        public final boolean updateFrom (DevParams params)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!sameSysParams(params) && params.m_sysParams != null) {
                    // Wraps the same AudioDeviceInfo in a new holder rather than sharing the
                    // other's holder object.
                    m_sysParams = new SysParamHolderApi23 (((SysParamHolderApi23)params.m_sysParams).sysDevInfo);
                    return true;
                }
            }

            return false;
        }
        /**
         * Возвращает true при наличии системных параметров устройства
         */
        public final boolean hasSysParams() { return m_sysParams != null; }

        /**
         * Возвращает равно true значение при наличии  API для маршрутизации данных
         */
        public final boolean hasRoutingCapability() { return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? hasSysParams() : false; }

        public final boolean isChecked()    { return m_parametersValid == State.CHECKED; }
        public final boolean isSetupFailed(){ return m_parametersValid == State.SETUP_FAILED; }
        public final boolean isInvalid()    { return m_parametersValid == State.INVALID; }

        /**
         * A hard reset sets INVALID, a soft one UNCHECKED; sample rate and buffer size keep their
         * old values but are not reported until setParameters runs again.
         */
        public void invalidate(boolean hardReset)
        {
            /* сбрасывает информацию о параметрах, но сам объект (ф) жив */
            m_parametersValid   = hardReset ? State.INVALID : State.UNCHECKED;
        }

        public final void markFailed()      { m_parametersValid = State.SETUP_FAILED; }

        /**
         * Stores the values and marks them CHECKED in one step; no range check is made, so -1 or
         * zero pass through.
         */
        public void setParameters(int sampleRate, int bufferSizeInSamples)
        {
            this.sampleRate         = sampleRate;
            this.bufferSizeInSamples= bufferSizeInSamples;
            m_parametersValid       = State.CHECKED;
        }


        @Override
        public String toString() {
            StringBuilder   buff = new StringBuilder();

            // The system id part is printed only on API 23 and above; below that the text starts
            // with the state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buff.append("sys_id=");
                AudioDeviceInfo info = getSysParams();
                if (info != null) {
                    buff.append (info.getId());
                    buff.append (' ');
                } else
                    buff.append ("<not set> ");
            }

            buff.append("state ");
            // Prints the enum constant name, for example state UNCHECKED.
            buff.append(m_parametersValid);
            if (isChecked()) {
                buff.append(" sample rate "); buff.append (sampleRate);
                buff.append(" bufferSize ");  buff.append (bufferSizeInSamples);
            }
            return buff.toString();
        }

        /**
         * States are compared only by identity, so their order has no effect here.
         */
        private enum State
        {
            INVALID,
            SETUP_FAILED,
            UNCHECKED,
            CHECKED
        }

        /**
         * сравнил SysParams на обоих устройствах, true if same
         */
        private final boolean sameSysParams (DevParams params)
        {
            // Unequal when exactly one side has system info; when neither has any they count as
            // equal.
            if ((m_sysParams == null) != (params.m_sysParams == null)) {
                return false;
            }

            // Below API 23 two non-null holders are treated as equal without comparing them.
            if ((m_sysParams != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                SysParamHolderApi23 local = (SysParamHolderApi23) m_sysParams;
                SysParamHolderApi23 other = (SysParamHolderApi23) params.m_sysParams;

                // Devices match on platform type, id and both direction flags; product name and
                // other fields are not compared.
                if ((local.sysDevInfo.getType() != other.sysDevInfo.getType())
                    || (local.sysDevInfo.getId() != other.sysDevInfo.getId())
                    || (local.sysDevInfo.isSink() != other.sysDevInfo.isSink())
                    || (local.sysDevInfo.isSource() != other.sysDevInfo.isSource()))
                {
                    return false;
                }
            }
            return true;
        }
    }

    private static final String EmptyDescr = "<no descr>";

    /**
     * One shared instance stands in for every absent direction in all descriptors, so any state
     * written to it is seen by all of them; its overrides throw on invalidate and setParameters.
     */
    private static final DevParams sBadParams = new DevParamsBad();


    /**
     * заглушка для отсутствующего направления устройства
     */
    private static class DevParamsBad extends DevParams
    {
        DevParamsBad() {
            // Calls the base version directly because the override below throws, leaving the stub
            // INVALID so isChecked and isSetupFailed report false for it.
            super.invalidate(true);
        }

        @Override
        public void invalidate(boolean hardReset) {
            throw new IllegalStateException ("invalidate");
        }
        @Override
        public void setParameters(int sampleRate, int bufferSizeInSamples) {
            throw new IllegalStateException ("setParameters");
        }
    }

    /* конструктор для описания базовых устройств */
    AudioDeviceDescriptor(AudioInDeviceType devIn, AudioOutDevice devOut)
    {
        // Each direction gets fresh parameters unless its type is NONEXISTENT.
        m_id          = -1;
        description   = EmptyDescr;

        m_complementaryDevice = null;
        m_bluetoothInfo       = null;
        m_typeIn              = devIn;
        m_typeOut             = devOut;
        m_params              = new DevParams[2];                   /* 0-я позиция - для входящих, 1-я - для выходящих устройств */

        boolean inDevPresent  = m_typeIn  != AudioInDeviceType.NONEXISTENT; /* true if has device */
        boolean outDevPresent = m_typeOut != AudioOutDevice.NONEXISTENT;

        m_params[0] = inDevPresent  ? new DevParams () : sBadParams;
        m_params[1] = outDevPresent ? new DevParams () : sBadParams;

        // Readiness follows the output type alone: Bluetooth outputs start not ready, and an
        // input-only descriptor passes the NONEXISTENT int to isBlueTooth.
        setReady (!AudioDeviceConstants.isBlueTooth(m_typeOut.toInt()));

        // With both sides present the descriptor is its own complementary device, so the reset
        // methods visit the same params twice without effect.
        if (inDevPresent && outDevPresent)
            m_complementaryDevice = this;
    }

    /* create instance from system description */
    AudioDeviceDescriptor (AudioDeviceInfo info)
    {
        m_id          = -1;
        description   = EmptyDescr;

        // No complementary link is set by this constructor, even when the device is both sink and
        // source.
        m_complementaryDevice = null;
        m_bluetoothInfo       = null;

        // Sink means output and source means input; one AudioDeviceInfo can set both.
        boolean outDevPresent = info.isSink();
        boolean inDevPresent  = info.isSource();
        int      type         = info.getType();

        m_typeIn  = inDevPresent  ? AudioInDeviceType.find (type)  : AudioInDeviceType.NONEXISTENT;
        m_typeOut = outDevPresent ? AudioOutDevice   .find (info.getType()) : AudioOutDevice.NONEXISTENT;


        m_params  = new DevParams[2];                           /* 0-я позиция - для входящих, 1-я - для выходящих устройств */
        // Each present side gets its own holder around the same AudioDeviceInfo, so both sides
        // report the same system id.
        m_params [0] = m_typeIn  == AudioInDeviceType.NONEXISTENT ? sBadParams : new DevParams(new SysParamHolderApi23(info));
        m_params [1] = m_typeOut == AudioOutDevice   .NONEXISTENT ? sBadParams : new DevParams(new SysParamHolderApi23(info));

        // Readiness uses the output type when the device is a sink, else the input type.
        setReady (!AudioDeviceConstants.isBlueTooth(outDevPresent ? m_typeOut.toInt() : m_typeIn.toInt()) );

        // Copies the platform product name into a String, replacing the placeholder; this is the
        // text DeviceUUID hashes.
        this.description = new StringBuilder(info.getProductName()).toString();
    }

    /* конструктор для описания устройств с заданным направлением POSITION */
    AudioDeviceDescriptor(AudioInDeviceType type)
    {
        m_id          = -1;
        description   = AudioDeviceDescriptor.EmptyDescr;

        m_complementaryDevice = null;
        m_bluetoothInfo       = null;
        m_typeIn  = type;
        // The output side is derived from the input type; when that gives NONEXISTENT, the output
        // slot gets the shared stub.
        m_typeOut = m_typeIn.getOutputDevice();

        m_params = new DevParams [2];

        m_params[0] = new DevParams ();/* всегда доступно */
        m_params[1] = m_typeOut == AudioOutDevice.NONEXISTENT ? sBadParams : new DevParams ();

        // Readiness follows the input type here.
        setReady (!AudioDeviceConstants.isBlueTooth(type.toInt()) );
    }

    /* конструктор связанного(обратного) устройства */
    AudioDeviceDescriptor(AudioOutDevice type)
    {
        m_id          = -1;
        description   = AudioDeviceDescriptor.EmptyDescr;

        m_complementaryDevice = null;
        m_bluetoothInfo       = null;
        // The input side is derived from the output type, mirroring the input-type constructor.
        m_typeIn  = type.getInputDevice();
        m_typeOut = type;

        m_params = new DevParams [2];

        m_params[0] = m_typeIn  == AudioInDeviceType.NONEXISTENT ? sBadParams : new DevParams ();
        m_params[1] = new DevParams ();/* всегда доступно */

        setReady (!AudioDeviceConstants.isBlueTooth(type.toInt()) );
    }

    @Override
    public boolean equals (Object obj)
    {
        // Needs the exact class, the same types, matching system info for each shared direction,
        // equal Bluetooth info and equal descriptions; id, readiness, complementary link and check
        // states are not compared.
        if ((obj == null) || !obj.getClass().equals(AudioDeviceDescriptor.class)) {
            return false;
        }
        AudioDeviceDescriptor  other = (AudioDeviceDescriptor)obj;
        if (this == other) {
            return true;
        }

        // первые попроверяем чисто свои поля
        if (   (m_typeIn  != other.m_typeIn)
            || (m_typeOut != other.m_typeOut)
            || !sameSysParams(other)
          )
        {
            return false;
        }
        if ((m_bluetoothInfo == null) != (other.m_bluetoothInfo == null)) {
            return false;
        }
        if ((m_bluetoothInfo != null) && !m_bluetoothInfo.equals (other.m_bluetoothInfo)) {
            return false;
        }
        if ((description == null) != (other.description == null)) {
            return false;
        }
        return (description == null) || description.equals(other.description);
    }

    @Override
    public int hashCode ()
    {
        // Uses only the two types, which equals also requires to match, so equal descriptors hash
        // alike.
        return 31 * m_typeIn.hashCode() + m_typeOut.hashCode();
    }
    public final BluetoothDeviceInfo getBluetoothInfo()             { return m_bluetoothInfo; }
    public final AudioDeviceDescriptor getComplementary ()          { return m_complementaryDevice; }
    public final int getId()                                        { return m_id; }
    public final DevParams getInParams ()                           { return m_params[0]; }
    public final DevParams getOutParams ()                          { return m_params[1]; }
    public final DevParams getParams(boolean forOutDevice)          { return m_params[forOutDevice ? 1 : 0]; }      /*true for Out device else for in  */

    public final boolean hasComplementary ()                        { return m_complementaryDevice != null; }

    /**
     * Hard-resets every present side to INVALID here and on the complementary device; the self
     * check keeps a descriptor linked to itself from being reset twice.
     */
    public final void    invalidate()
    {
        /* сбрасывает информацию о параметрах, но сам объект (ф) жив */
        invalidate_internal ();

        if ((m_complementaryDevice!=null) && (m_complementaryDevice != this))
            m_complementaryDevice.invalidate_internal ();
    }

    public final boolean isComplementary(AudioDeviceDescriptor other)           { return (m_complementaryDevice != null) && (other!=null) && (m_complementaryDevice.getId() == other.getId()); }
    public final boolean isReady()                                    { return m_ready; }
    public final AudioInDeviceType getTypeIn ()                                 { return m_typeIn; }
    public final AudioOutDevice    getTypeOut ()                                { return m_typeOut; }
    /**
     * Builds a fresh DeviceUUID each call from the current description and types.
     */
    public final DeviceUUID        getUUID()                               { return new DeviceUUID(); }

    public final boolean isInput()                                    { return m_typeIn != AudioInDeviceType.NONEXISTENT; }
    public final boolean isOutput()                                   { return m_typeOut != AudioOutDevice.NONEXISTENT; }

    /**
     * Moves only SETUP_FAILED sides back to UNCHECKED, on this device and on the opposite side of
     * the complementary one; CHECKED and INVALID sides stay as they are.
     */
    public final  void resetFailedState()
    {
        if (isOutput()) {
            if (getOutParams().isSetupFailed()) {
                getOutParams().invalidate(false);
            }

            // If the complementary device has no input, its input slot is the stub, which is
            // INVALID, so this check is false and its throwing invalidate is not reached.
            if (hasComplementary() && m_complementaryDevice.getInParams().isSetupFailed()) {
                m_complementaryDevice.getInParams().invalidate(false);
            }
        }

        if (isInput()) {
            if (getInParams().isSetupFailed()) {
                getInParams().invalidate(false);
            }
            if (hasComplementary() && m_complementaryDevice.getOutParams().isSetupFailed()) {
                m_complementaryDevice.getOutParams().invalidate(false);
            }
        }
    }

    /**
     * Same walk as resetFailedState but moves CHECKED sides to UNCHECKED, so parameters have to be
     * set again.
     */
    public final void resetCheckedState()
    {
        if (isOutput()) {
            if (getOutParams().isChecked()) {
                getOutParams().invalidate(false);
            }

            if (hasComplementary () && m_complementaryDevice.getInParams().isChecked()) {
                m_complementaryDevice.getInParams().invalidate(false);
            }
        }

        if (isInput()) {
            if (getInParams().isChecked()) {
                getInParams().invalidate(false);
            }
            if (hasComplementary() && m_complementaryDevice.getOutParams().isChecked()) {
                m_complementaryDevice.getOutParams().invalidate(false);
            }
        }
    }

    public final void setBluetoothInfo (BluetoothDeviceInfo bluetoothInfo){
        m_bluetoothInfo = bluetoothInfo;
    }

    public final void setComplementary(AudioDeviceDescriptor desc)
    {
        m_complementaryDevice = desc;
    }

    public void   setId(int id) { m_id = id; }

    public final void setReady (boolean isReady)                { m_ready=isReady; }

    /**
     * Merges newer data from another descriptor; returns true if Bluetooth info or any side's
     * system info changed.
     */
    public final boolean updateFrom(AudioDeviceDescriptor other)
    {
        boolean changes = false;

        // Bluetooth info is only replaced, never cleared: a null value in other keeps the current
        // one.
        if (other.m_bluetoothInfo != null) {
            if ((m_bluetoothInfo  != null) && m_bluetoothInfo.equals (other.m_bluetoothInfo)) {
                // не изменилось
            } else {
                m_bluetoothInfo  = other.m_bluetoothInfo;
                changes = true;
            }
        }

        // Only sides present here and carrying system info in other are merged.
        if (isInput() && other.getInParams().hasSysParams()) {
            changes |= getInParams().updateFrom (other.getInParams());
        }
        if (isOutput() && other.getOutParams().hasSysParams()) {
            changes |= getOutParams().updateFrom (other.getOutParams());
        }

        // Runs even when nothing changed, so any failed setup becomes UNCHECKED and can be tried
        // again.
        resetFailedState ();

        return changes;
    }

    /**
     * Absent sides are left out, so an output-only device prints only its out part after the id
     * and description.
     */
    public String toString ()
    {
        final StringBuilder str = new StringBuilder();

        str.append("Id=");
        str.append(m_id);
        str.append(" descr ");
        str.append(description);

        if (isInput()) {
            str.append (" in:");
            str.append(m_typeIn.toString());
            str.append (" params ");
            str.append(getInParams().toString());
        }

        if (isOutput()) {
            str.append (" out:");
            str.append(this.m_typeOut.toString());
            str.append (" params ");
            str.append(getOutParams().toString());
        }
        return str.toString();
    }

    /** сбрасывает информацию о параметрах, но сам объект(ф) жив */
    private final void invalidate_internal ()
    {
        // Absent sides are skipped because the stub's invalidate throws.
        if (isInput()) {
            getInParams().invalidate(true);
        }
        if (isOutput()) {
            getOutParams().invalidate(true);
        }
    }

    /* info equals for internal checks */
    private final boolean sameSysParams(AudioDeviceDescriptor other)
    {
        // Only directions present on both are compared; equals has already required equal types
        // when it calls this, so presence matches there.
        if (isInput() && other.isInput()) {
            if (getInParams().hasSysParams() != other.getInParams().hasSysParams()) {
                return false;
            }

            if (getInParams().hasSysParams()) {
                if (getInParams().sameSysParams(other.getInParams()) == false) {
                    return false;
                }
            }
        }

        if (isOutput() && other.isOutput()) {
            if (getOutParams().hasSysParams() != other.getOutParams().hasSysParams()) {
                return false;
            }

            if (getOutParams().hasSysParams()) {
                if (getOutParams().sameSysParams(other.getOutParams()) == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Платформо зависимый класс описатель - обертка */
    private static class SysParamHolder
    {
    }

    private static class SysParamHolderApi23 extends SysParamHolder
    {
        /**
         * The platform device info, whose getters used in this class are guarded by API 23 checks
         * elsewhere in the code.
         */
        AudioDeviceInfo  sysDevInfo;
        SysParamHolderApi23 (AudioDeviceInfo devInfo) { sysDevInfo = devInfo; }
    }

}
