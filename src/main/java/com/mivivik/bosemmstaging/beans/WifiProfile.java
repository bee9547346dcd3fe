/*
 * Wi-Fi network carried in a staging code's network payload.
 */
package com.mivivik.bosemmstaging.beans;

/**
 * Plain holder with no checks; any field may be null. WiFiConfig reads a null type as NONE and a
 * null EAP method as PEAP.
 */
public class WifiProfile {

    public enum Type {
        NONE, WEP, WPA, EAP;

        /**
         * Matches names ignoring case: "wpa" gives WPA. An unknown or null value gives null rather
         * than throwing as valueOf would.
         */
        public static Type getByValue(String value) {
            return WifiProfile.getByValue(Type.values(), value);
        }
    }

    /**
     * WiFiConfig passes the ordinals to WifiEnterpriseConfig as method codes, so the order of
     * these constants is part of that mapping.
     */
    public enum EAPMethod {
        PEAP, TLS, TTLS, PWD, SIM, AKA, AKA_PRIME;

        public static EAPMethod getByValue(String value) {
            return WifiProfile.getByValue(EAPMethod.values(), value);
        }
    }

    /**
     * The ordinals go to setPhase2Method as codes, so reordering these constants changes what is
     * sent.
     */
    public enum Phase2 {
        NONE, PAP, MSCHAP, MSCHAPV2, GTC;

        public static Phase2 getByValue(String value) {
            return WifiProfile.getByValue(Phase2.values(), value);
        }
    }

    /** The constant whose name matches value, ignoring case, or null. */
    private static <T extends Enum<T>> T getByValue(T[] values, String value) {
        // Scans in declaration order; equalsIgnoreCase(null) is false, so null input always falls
        // through to null.
        for (T t : values) {
            if (t.name().equalsIgnoreCase(value)) {
                return t;
            }
        }
        return null;
    }

    private String ssid;
    private Type type;
    /**
     * Depending on type, this is the WEP key, the WPA passphrase or the EAP password.
     */
    private String password;
    private EAPMethod eapMethod;
    private Phase2 phase2;
    private int provisioning;
    private String identity;
    private String anonymousIdentity;
    /**
     * Base64 text of the CA certificate, which WiFiConfig decodes only for EAP networks.
     */
    private String caCert;
    private String caCertName;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public EAPMethod getEapMethod() { return eapMethod; }
    public void setEapMethod(EAPMethod eapMethod) { this.eapMethod = eapMethod; }
    public Phase2 getPhase2() { return phase2; }
    public void setPhase2(Phase2 phase2) { this.phase2 = phase2; }
    public void setProvisioning(int provisioning) { this.provisioning = provisioning; }
    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; }
    public String getAnonymousIdentity() { return anonymousIdentity; }
    public void setAnonymousIdentity(String anonymousIdentity) { this.anonymousIdentity = anonymousIdentity; }
    public String getCaCert() { return caCert; }
    public void setCaCert(String caCert) { this.caCert = caCert; }
    public void setCaCertName(String caCertName) { this.caCertName = caCertName; }
}
