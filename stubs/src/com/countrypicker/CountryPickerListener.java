// Stand-in for the country picker library's com.countrypicker.CountryPickerListener: told which
// row of the CountryPicker was tapped.
package com.countrypicker;

public interface CountryPickerListener {

    /**
     * @param name     the country's name, e.g. "India"
     * @param code     its calling code, e.g. 91
     * @param isoCode  its ISO 3166 region code, e.g. "IN"
     * @param rowText  the row as shown, e.g. "India (+91)"
     */
    void onSelectCountry(String name, int code, String isoCode, String rowText);
}
