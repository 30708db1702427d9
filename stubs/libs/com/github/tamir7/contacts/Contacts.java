// Stand-in for tamir7 Contacts (com.github.tamir7.contacts.Contacts): the device's address book, a UTF-8 file named by `device.contacts`.
package com.github.tamir7.contacts;

public final class Contacts {

    private Contacts() {
    }

    public static Query getQuery() {
        return new Query();
    }
}
