/*
 * Plain holder pairing a prefix number with a country name, both kept as strings. The no-argument
 * constructor leaves both null until the setters run.
 */
package com.dordatix.Model;

/*Model of prefix number*/

public class PrefixModel {
    private String prefixNumber;
    private String countryName;

    public PrefixModel() {

    }

    public PrefixModel(String prefixNumber, String countryName) {
        this.prefixNumber = prefixNumber;
        this.countryName = countryName;
    }

    public String getPrefixNumber() {
        return prefixNumber;
    }

    public void setPrefixNumber(String prefixNum) {
        this.prefixNumber = prefixNum;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
