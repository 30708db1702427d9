// Stand-in for tamir7 Contacts (com.github.tamir7.contacts.PhoneNumber): one phone number of a contact.
package com.github.tamir7.contacts;

public class PhoneNumber {

    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    // digits only; a Chinese country code (+86 / 0086) is dropped, so a mobile number reads as its 11 digits
    public String getNormalizedNumber() {
        String digits = number.replaceAll("[^0-9]", "");
        String trimmed = number.trim();
        if (trimmed.startsWith("+86")) {
            return digits.substring(2);
        }
        if (digits.startsWith("0086")) {
            return digits.substring(4);
        }
        return digits;
    }
}
