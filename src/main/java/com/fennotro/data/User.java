/*
 * Holds the customer's profile as plain string fields, each with a getter and a setter that only
 * read or assign it. Because every field starts as "", a freshly built User can be shown or
 * compared without null checks. A setter given null still stores null, which removes that
 * guarantee for that field. With a fixed version id, the whole object can be serialized and read
 * back as long as the field set stays compatible.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * The logged-in customer (AppUtils.currentUser). The home screen sets the basic fields from the
 * home reply; the profile fetch fills the rest (address, KYC documents and status). It is saved in
 * the instance state bundle, hence Serializable. Every field starts empty so that a field the
 * server did not send reads as "".
 */
public class User implements Serializable {
    /**
     * Kept at 1, so state saved under the same field layout reads back. A field added later is
     * null rather than "" in an object read from older data, because field initializers do not run
     * during deserialization.
     */
    private static final long serialVersionUID = 1L;

    /** The customer display id; its prefix gives the user type (MA, MD, DT, RT, CT, PT). */
    public String id = "";
    /**
     * The name parts are separate fields. Building a display name means joining them and skipping
     * an empty middle_name, or a double space appears.
     */
    public String fname = "";
    public String middle_name = "";
    public String lname = "";
    public String mobile = "";
    public String email = "";
    /** The customer type. */
    public String type = "";
    public String business_name = "";
    public String gender = "";
    /**
     * Stored as text; no date format is enforced here.
     */
    public String dob = "";
    public String marital_status = "";
    public String occupation = "";
    /**
     * Each address part from address to pincode is its own field. An empty value can mean not
     * fetched yet or not sent, and this class cannot tell the two apart.
     */
    public String address = "";
    public String landmark = "";
    public String city = "";
    public String taluka = "";
    /** District. */
    public String dist = "";
    public String state = "";
    public String pincode = "";
    /**
     * These identity and tax numbers are kept as given, with no format or length check.
     */
    public String gst_number = "";
    public String pan_no = "";
    /**
     * The *_file fields hold file references as strings, not file data; the object stays small
     * when it is serialized.
     */
    public String pan_file = "";
    public String adhar_no = "";
    public String adhar_file = "";
    public String adhar_file_back = "";
    /** Profile photo file name (under the image base URL). */
    public String photo_file = "";
    public String bank_document = "";
    public String nominee_name = "";
    public String nominee_relation = "";
    /** KYC tier / approval status, compared with TierLevel values. */
    public String kyc_status = "";
    /**
     * A separate field from kyc_status, so the two can hold different values; each one is read and
     * set on its own.
     */
    public String ekyc_status = "";
    public String kyc_location = "";
    public String kyc_time = "";
    /** Paysprint onboarding flag (the server's spelling). */
    public String paysrpint_onboard = "";

    /**
     * No-argument constructor, because callers fill the object through the setters one field at a
     * time; any field not yet set still reads "".
     */
    public User() {
    }

    public String getId() {
        return id;
    }

    /**
     * The user type is read from the id prefix, so replacing the id alone also changes the type
     * that callers derive from it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getGst_number() {
        return gst_number;
    }

    public void setGst_number(String gst_number) {
        this.gst_number = gst_number;
    }

    public String getPan_no() {
        return pan_no;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public String getPan_file() {
        return pan_file;
    }

    public void setPan_file(String pan_file) {
        this.pan_file = pan_file;
    }

    public String getAdhar_no() {
        return adhar_no;
    }

    public void setAdhar_no(String adhar_no) {
        this.adhar_no = adhar_no;
    }

    public String getAdhar_file() {
        return adhar_file;
    }

    public void setAdhar_file(String adhar_file) {
        this.adhar_file = adhar_file;
    }

    public String getAdhar_file_back() {
        return adhar_file_back;
    }

    public void setAdhar_file_back(String adhar_file_back) {
        this.adhar_file_back = adhar_file_back;
    }

    public String getPhoto_file() {
        return photo_file;
    }

    public void setPhoto_file(String photo_file) {
        this.photo_file = photo_file;
    }

    public String getBank_document() {
        return bank_document;
    }

    public void setBank_document(String bank_document) {
        this.bank_document = bank_document;
    }

    public String getNominee_name() {
        return nominee_name;
    }

    public void setNominee_name(String nominee_name) {
        this.nominee_name = nominee_name;
    }

    public String getNominee_relation() {
        return nominee_relation;
    }

    public void setNominee_relation(String nominee_relation) {
        this.nominee_relation = nominee_relation;
    }

    /**
     * Returns "" until the profile fetch sets it, so a comparison with any non-empty tier value is
     * false until then.
     */
    public String getKyc_status() {
        return kyc_status;
    }

    public void setKyc_status(String kyc_status) {
        this.kyc_status = kyc_status;
    }

    public String getEkyc_status() {
        return ekyc_status;
    }

    public void setEkyc_status(String ekyc_status) {
        this.ekyc_status = ekyc_status;
    }

    public String getKyc_location() {
        return kyc_location;
    }

    public void setKyc_location(String kyc_location) {
        this.kyc_location = kyc_location;
    }

    public String getKyc_time() {
        return kyc_time;
    }

    public void setKyc_time(String kyc_time) {
        this.kyc_time = kyc_time;
    }

    public String getPaysrpint_onboard() {
        return paysrpint_onboard;
    }

    public void setPaysrpint_onboard(String paysrpint_onboard) {
        this.paysrpint_onboard = paysrpint_onboard;
    }
}
