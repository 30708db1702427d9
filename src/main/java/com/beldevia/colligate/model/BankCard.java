/*
 * One bank card from a reply: bank_name and card as text, filled by Gson by field name, null when
 * absent.
 */
package com.beldevia.colligate.model;

public class BankCard {

    private String bank_name;
    private String card;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
