/*
 * Holds one transaction as it is sent to the SQS queue. Gson serializes its fields by name, so
 * renaming a field changes the JSON key that consumers read. EBUSPost fills it through setters,
 * using values from the request and from the stored card. Only setAmount_cents changes its input.
 */
package com.zentatia.ebus.service.pojo;

public class GustazosTransactions {

    private String transaction_reference_number;
    private String transaction_date_time;
    private String merchant_id;
    private String amount_cents;
    private String gustazos_user_id; //Query DynamoDB
    private String card_type_ath;
    private String linked_card_id; //DynamoDB

    public GustazosTransactions() {
    }

    /**
     * Stores amount_cents exactly as given, without the dot removal that setAmount_cents applies.
     */
    public GustazosTransactions(String transaction_reference_number, String transaction_date_time, String merchant_id,
                                String amount_cents, String gustazos_user_id, String card_type_ath, String linked_card_id) {
        this.transaction_reference_number = transaction_reference_number;
        this.transaction_date_time = transaction_date_time;
        this.merchant_id = merchant_id;
        this.amount_cents = amount_cents;
        this.gustazos_user_id = gustazos_user_id;
        this.card_type_ath = card_type_ath;
        this.linked_card_id = linked_card_id;
    }

    public String getTransaction_reference_number() {
        return transaction_reference_number;
    }

    public void setTransaction_reference_number(String transaction_reference_number) {
        this.transaction_reference_number = transaction_reference_number;
    }

    public String getTransaction_date_time() {
        return transaction_date_time;
    }

    public void setTransaction_date_time(String transaction_date_time) {
        this.transaction_date_time = transaction_date_time;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getAmount_cents() {
        return amount_cents;
    }

    public void setAmount_cents(String amount_cents) {
        // Removes every dot, so '12.50' becomes '1250'; a null amount throws NullPointerException
        // here.
        this.amount_cents = amount_cents.replace(".", "");
    }

    public String getGustazos_user_id() {
        return gustazos_user_id;
    }

    public void setGustazos_user_id(String gustazos_user_id) {
        this.gustazos_user_id = gustazos_user_id;
    }

    public String getCard_type_ath() {
        return card_type_ath;
    }

    public void setCard_type_ath(String card_type_ath) {
        this.card_type_ath = card_type_ath;
    }

    public String getLinked_card_id() {
        return linked_card_id;
    }

    public void setLinked_card_id(String linked_card_id) {
        this.linked_card_id = linked_card_id;
    }

    @Override
    public String toString() {
        // card_type_ath is left out of this text.
        return String.format("transaction_reference_number= %s transaction_date_time=%s merchant_id=%s amount_cents=%s gustazos_user_id=%s linked_card_id=%s ",
                transaction_reference_number, transaction_date_time, merchant_id, amount_cents, gustazos_user_id, linked_card_id);
    }
}
