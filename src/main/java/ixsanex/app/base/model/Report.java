/*
 * Plain bean for one support report. It has four fields the user fills, which the four-argument
 * constructor sets together, and three phone fields that are set afterwards through their setters.
 * It holds no logic, and every value is kept as the string it was given.
 */
package ixsanex.app.base.model;

/**
 * A support report sent from the support form with the sendReport action: who sends it, how to
 * reach them, the chosen topic and the description of the issue, plus the phone it was sent from.
 */
public class Report {

    /**
     * Stored as given; nothing here checks that email is an address or that any field is
     * non-empty.
     */
    private String name;
    private String email;
    private String topic;
    private String description;
    private String phoneModel;
    private String phoneManufacturer;
    private String osVersion;

    public Report() {
    }

    /**
     * Leaves phoneModel, phoneManufacturer and osVersion null; set them through their setters if
     * the report should describe the phone.
     */
    public Report(String name, String email, String topic, String description) {
        this.name = name;
        this.email = email;
        this.topic = topic;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneManufacturer() {
        return phoneManufacturer;
    }

    public void setPhoneManufacturer(String phoneManufacturer) {
        this.phoneManufacturer = phoneManufacturer;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
