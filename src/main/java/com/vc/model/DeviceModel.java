/*
 * A value key pairing a manufacturer with a model name. Both are lowercased on construction, so
 * equals and hashCode ignore letter case.
 */
package com.vc.model;

public class DeviceModel {

    private String manufacturer;
    private String device_model;

    /**
     * Both arguments must be non-null, since toLowerCase on null throws NullPointerException.
     * Lowercasing uses the default locale.
     */
    public DeviceModel(String manufacturer, String device_model) {
        this.manufacturer = manufacturer.toLowerCase();
        this.device_model = device_model.toLowerCase();
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) return false;
        if (o == this) return true;
        if(!(o instanceof DeviceModel)) return false;
        DeviceModel m2 = (DeviceModel) o;

        if(manufacturer != null? !manufacturer.equals(m2.manufacturer): m2.manufacturer != null) return false;
        if(device_model != null? !device_model.equals(m2.device_model): m2.device_model != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (159 + (manufacturer != null? manufacturer.hashCode(): 0)) * 53 + device_model.hashCode();
    }
}
