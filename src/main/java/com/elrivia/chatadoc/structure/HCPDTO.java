/*
 * Serializable bag of HCP profile strings that AppPreferences also uses to carry app
 * configuration. addHCP/getHCP copy a fixed subset of the profile fields to and from shared
 * preferences. addPatientConfig/getPatientConfig copy only the fields on the app_* and *_URL
 * lines.
 */
package com.elrivia.chatadoc.structure;

import java.io.Serializable;

public class HCPDTO implements Serializable {
    public String HCPId;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public String Image;
    public String RgId;
    public String RxId;
    public String UserId;
    public String Username;
    public String state;
    public String country;
    public String city;
    public String experience;
    public String address;
    public String description;
    public String designation;
    public String speciality;
    public String gender;
    public String phone;
    public String rating;
    public String referralcode;
    public String email;
    public String hcptypeId;
    public String degree;
    public String LogoutPermission;
    /**
     * Boxed Integer, so unlike the String fields it can hold a number or stay null when absent.
     */
    public Integer referralStatus;
    public String referralString;
    public String roleName;
    public String npi_no;

    public String appointment_fee;
    public String discounted_amount;
    public String appointment_minute;
    public String Zipcode;


    /**
     * Configuration values rather than profile data; in the shown code only addPatientConfig and
     * getPatientConfig read or write these.
     */
    public String app_version, app_desc, app_path, device_type, supported_os;
    public String INDIA_RSS_URL, GHANA_RSS_URL, USA_RSS_URL, CHECK_SYMPTOMS_URL;

}
