/*
 * Gson-mapped container for the nested payload object, with one field per JSON key, each bound by
 * SerializedName. Gson fills nested objects recursively, so a parsed PayLoad carries ready-built
 * AgentPackagePayload and StagingPackagePayload instances. Any key missing from the JSON leaves
 * its field null, so each getter may return null.
 */
package com.mivivik.bosemmstaging.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayLoad {

    /**
     * Expose only takes effect when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation. Every field here carries it, so all of them are
     * serialized and deserialized either way.
     */
    @SerializedName("agentPackagePayload")
    @Expose
    private AgentPackagePayload agentPackagePayload;
    /**
     * The JSON key is deviceGroup, while the field and its accessors say groupPayload. Changing
     * the SerializedName value would silently stop this field from being filled.
     */
    @SerializedName("deviceGroup")
    @Expose
    private GroupPayload groupPayload;
    /**
     * Unlike its siblings, this is a raw String rather than an object, so the JSON value must be a
     * string. A nested object under networkPayLoad makes Gson fail to parse.
     */
    @SerializedName("networkPayLoad")
    @Expose
    private String networkPayLoad;
    @SerializedName("productPayLoad")
    @Expose
    private ProductPayLoad productPayLoad;
    @SerializedName("relayServerPayLoad")
    @Expose
    private RelayServerPayLoad relayServerPayLoad;
    @SerializedName("stagingPackagePayload")
    @Expose
    private StagingPackagePayload stagingPackagePayload;
    @SerializedName("userPayLoad")
    @Expose
    private UserPayLoad userPayLoad;

    public AgentPackagePayload getAgentPackagePayload() {
        return agentPackagePayload;
    }

    public void setAgentPackagePayload(AgentPackagePayload agentPackagePayload) {
        this.agentPackagePayload = agentPackagePayload;
    }

    public GroupPayload getGroupPayload() {
        return groupPayload;
    }

    public void setGroupPayload(GroupPayload groupPayload) {
        this.groupPayload = groupPayload;
    }

    public String getNetworkPayLoad() {
        return networkPayLoad;
    }

    public void setNetworkPayLoad(String networkPayLoad) {
        this.networkPayLoad = networkPayLoad;
    }

    public ProductPayLoad getProductPayLoad() {
        return productPayLoad;
    }

    public void setProductPayLoad(ProductPayLoad productPayLoad) {
        this.productPayLoad = productPayLoad;
    }

    public RelayServerPayLoad getRelayServerPayLoad() {
        return relayServerPayLoad;
    }

    public void setRelayServerPayLoad(RelayServerPayLoad relayServerPayLoad) {
        this.relayServerPayLoad = relayServerPayLoad;
    }

    public StagingPackagePayload getStagingPackagePayload() {
        return stagingPackagePayload;
    }

    public void setStagingPackagePayload(StagingPackagePayload stagingPackagePayload) {
        this.stagingPackagePayload = stagingPackagePayload;
    }

    public UserPayLoad getUserPayLoad() {
        return userPayLoad;
    }

    public void setUserPayLoad(UserPayLoad userPayLoad) {
        this.userPayLoad = userPayLoad;
    }

}
