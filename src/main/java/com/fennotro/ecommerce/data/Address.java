/*
 * Holds one saved delivery address as eight strings, set once through the constructor and read
 * through getters. Nothing here checks mobileNumber or pincode; they stay exactly as given,
 * including null or empty values.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A delivery address of the shop.
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    public String addressId;
    public String name;
    public String mobileNumber;
    public String address;
    public String city;
    public String district;
    public String state;
    public String pincode;

    /**
     * All arguments are Strings in a fixed order, with city before district before state. Swapped
     * arguments compile and show up only as wrong text on screen.
     */
    public Address(String addressId, String name, String mobileNumber, String address, String city, String district, String state, String pincode) {
        this.addressId = addressId;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.city = city;
        this.district = district;
        this.state = state;
        this.pincode = pincode;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
