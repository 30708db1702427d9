// Stand-in for tamir7 Contacts (com.github.tamir7.contacts.Query): reads the address book file, one "name,phone" a line.
package com.github.tamir7.contacts;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Query {

    // UTF-8 text file that holds the device's address book
    static final String PROPERTY_CONTACTS = "device.contacts";

    Query() {
    }

    public List<Contact> find() {
        List<Contact> contacts = new ArrayList<>();
        String file = System.getProperty(PROPERTY_CONTACTS);
        if (file == null || file.length() == 0) {
            return contacts;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.replace("\uFEFF", "").trim();
                    if (line.length() == 0) {
                        continue;
                    }
                    int comma = line.indexOf(',');
                    String name = (comma >= 0 ? line.substring(0, comma) : line).trim();
                    String phone = comma >= 0 ? line.substring(comma + 1).trim() : "";
                    List<PhoneNumber> numbers = new ArrayList<>();
                    if (phone.length() > 0) {
                        numbers.add(new PhoneNumber(phone));
                    }
                    contacts.add(new Contact(name, numbers));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contacts;
    }
}
