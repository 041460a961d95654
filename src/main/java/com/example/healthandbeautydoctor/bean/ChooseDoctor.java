/*
 * Holds one doctor entry as plain strings: the ids dfd_id, doc_id and hos_id, plus the pic, user,
 * description, begoodat, hospital and position values. It can be built empty and filled through
 * setters, or built in one step with the nine-argument constructor. equals, hashCode and toString
 * use seven of these fields.
 */
package com.example.healthandbeautydoctor.bean;

public class ChooseDoctor {
    private String dfd_id;
    private String doc_id;
    private String pic;
    private String user;
    private String description;
    private String hos_id;
    private String begoodat;
    private String hospital;
    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public ChooseDoctor(String dfd_id, String doc_id, String pic, String user, String description, String hos_id, String begoodat, String hospital, String position) {
        this.dfd_id = dfd_id;
        this.doc_id = doc_id;
        this.pic = pic;
        this.user = user;
        this.description = description;
        this.hos_id = hos_id;
        this.begoodat = begoodat;
        this.hospital = hospital;
        this.position = position;
    }

    public void setDoc_id(String to_doc_id) {
        this.doc_id=to_doc_id;
    }

    public String getDoc_id() {
        return doc_id;
    }

    /**
     * Leaves every field null, so equals and hashCode throw NullPointerException until the
     * compared fields are set.
     */
    public ChooseDoctor() {

    }

    public String getDfd_id() {
        return dfd_id;
    }

    public void setDfd_id(String dfd_id) {
        this.dfd_id = dfd_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHos_id() {
        return hos_id;
    }

    public void setHos_id(String hos_id) {
        this.hos_id = hos_id;
    }

    public String getBegoodat() {
        return begoodat;
    }

    public void setBegoodat(String begoodat) {
        this.begoodat = begoodat;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    /**
     * Compares dfd_id, pic, user, description, hos_id, begoodat and hospital, so two entries that
     * differ only in doc_id or position are equal; each compared field of this object must be
     * non-null, because equals is called on it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChooseDoctor that = (ChooseDoctor) o;

        if (!dfd_id.equals(that.dfd_id)) return false;
        if (!pic.equals(that.pic)) return false;
        if (!user.equals(that.user)) return false;
        if (!description.equals(that.description)) return false;
        if (!hos_id.equals(that.hos_id)) return false;
        if (!begoodat.equals(that.begoodat)) return false;
        return hospital.equals(that.hospital);
    }

    /**
     * Combines the same seven fields as equals, in the same order, with multiplier 31, so equal
     * objects get the same hash; each of those fields must be non-null.
     */
    @Override
    public int hashCode() {
        int result = dfd_id.hashCode();
        result = 31 * result + pic.hashCode();
        result = 31 * result + user.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + hos_id.hashCode();
        result = 31 * result + begoodat.hashCode();
        result = 31 * result + hospital.hashCode();
        return result;
    }

    /**
     * Prints the same seven fields, leaving out doc_id and position.
     */
    @Override
    public String toString() {
        return "ChooseDoctor{" +
                "dfd_id='" + dfd_id + '\'' +
                ", pic='" + pic + '\'' +
                ", user='" + user + '\'' +
                ", description='" + description + '\'' +
                ", hos_id='" + hos_id + '\'' +
                ", begoodat='" + begoodat + '\'' +
                ", hospital='" + hospital + '\'' +
                '}';
    }
}
