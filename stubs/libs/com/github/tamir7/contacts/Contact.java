// Stand-in for tamir7 Contacts (com.github.tamir7.contacts.Contact): one address book entry.
package com.github.tamir7.contacts;

import java.util.List;

public class Contact {

    private final String displayName;
    private final List<PhoneNumber> phoneNumbers;

    Contact(String displayName, List<PhoneNumber> phoneNumbers) {
        this.displayName = displayName;
        this.phoneNumbers = phoneNumbers;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
