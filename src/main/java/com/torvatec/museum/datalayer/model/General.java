/*
 * Gson model of sixteen visitor-information texts. Gson fills each private field by reflection
 * from the JSON key named in its @SerializedName, and the getters hand the strings out unchanged.
 * There are no setters, so the values stay as parsed.
 */
package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

/** Visitor information texts that the More screen lists. */
public class General {

    /**
     * The JSON keys are snake_case while the fields are camelCase. A field can be renamed freely,
     * but changing an annotation value stops that text from being parsed.
     */
    @SerializedName("opening_hours")
    private String openingHours;

    @SerializedName("entry_prices")
    private String entryPrices;

    @SerializedName("directions_and_parking")
    private String directionsAndParking;

    @SerializedName("public_transportation")
    private String publicTransportation;

    @SerializedName("disabled_access")
    private String disabledAccess;

    @SerializedName("guided_tours")
    private String guidedTours;

    @SerializedName("food_and_drinks")
    private String foodAndDrinks;

    @SerializedName("shop")
    private String shop;

    @SerializedName("education")
    private String education;

    @SerializedName("facility_booking")
    private String facilityBooking;

    @SerializedName("photography")
    private String photography;

    @SerializedName("house_rules")
    private String houseRules;

    @SerializedName("contact")
    private String contact;

    @SerializedName("imprint")
    private String imprint;

    @SerializedName("data_privacy")
    private String dataPrivacy;

    @SerializedName("analytics")
    private String analytics;

    /**
     * A key missing from the JSON leaves its field null, so any of these getters may return null
     * and callers must handle that.
     */
    public String getOpeningHours() {
        return openingHours;
    }

    public String getEntryPrices() {
        return entryPrices;
    }

    public String getDirectionsAndParking() {
        return directionsAndParking;
    }

    public String getPublicTransportation() {
        return publicTransportation;
    }

    public String getDisabledAccess() {
        return disabledAccess;
    }

    public String getGuidedTours() {
        return guidedTours;
    }

    public String getFoodAndDrinks() {
        return foodAndDrinks;
    }

    public String getShop() {
        return shop;
    }

    public String getEducation() {
        return education;
    }

    public String getFacilityBooking() {
        return facilityBooking;
    }

    public String getPhotography() {
        return photography;
    }

    public String getHouseRules() {
        return houseRules;
    }

    public String getContact() {
        return contact;
    }

    public String getImprint() {
        return imprint;
    }

    public String getDataPrivacy() {
        return dataPrivacy;
    }

    public String getAnalytics() {
        return analytics;
    }
}
