/*
 * Holds the POST body fields that Gson fills by name, so the snake_case field names are the JSON
 * keys a caller must send. Two getters reshape values for EBUSPost: getTransaction_date_time turns
 * the MMddHHmmss text into epoch milliseconds, and getCard_type reduces the card type to Y or N.
 * The other getters return raw values. Gson sets fields directly, so these conversions happen only
 * when the getters are called. toString leaves out the card number and the amount, which keeps
 * them out of EBUSPost's request log.
 */
package com.zentatia.ebus.service.pojo;

import com.zentatia.ebus.service.function.EBUSPost;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LambdaBasePostRequest {

    /**
     * Logs under the EBUSPost logger name, so these lines appear together with the handler's.
     */
    private final static Logger logger = LogManager.getLogger(EBUSPost.class);

    private String transaction_reference_number;
    private String transaction_date_time;
    private String merchant_id;
    private String amount;
    private String card_pan_number;
    private String card_type;

    public String getTransaction_reference_number() {
        return transaction_reference_number;
    }

    public void setTransaction_reference_number(String transaction_reference_number) {
        this.transaction_reference_number = transaction_reference_number;
    }

    public String getTransaction_date_time() {
        // This "0" is what the method returns whenever parsing fails, for example on a null, short
        // or non-numeric value.
        String tmpEPOCH="0";
        //NOTE if year is not passed always returns 1970
        String formatDateTime="MMddHHmmss";
        try {
            logger.info(String.format("transaction_date_time = [%s] ",formatDateTime));
            logger.info(String.format("transaction_date_time = [%s] ",transaction_date_time));
            DateTimeFormatter formatter = DateTimeFormat.forPattern(formatDateTime);
            // The fields are read as that month, day and time in the default time zone. With UTC
            // as the default, '0315143000' becomes 1970-03-15T14:30:00Z, which is 6359400000
            // milliseconds. A null value throws at trim and lands in the catch.
            DateTime dateTime = formatter.parseDateTime(transaction_date_time.trim()).withZoneRetainFields(DateTimeZone.getDefault());
            long epochMilli=dateTime.toDate().toInstant().toEpochMilli();
            tmpEPOCH=String.format("%s",epochMilli);
        }catch (Exception exp){
            logger.error(String.format("Format [%s]- DateTime Value [%s]- Message [%s]",formatDateTime,transaction_date_time,exp.getMessage()));
        }
        return tmpEPOCH;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCard_pan_number() {
        return card_pan_number;
    }

    public void setCard_pan_number(String card_pan_number) {
        this.card_pan_number = card_pan_number;
    }

    public String getCard_type() {
        String ath="N";
        // Card types P, MD and VD map to "Y"; anything else, a missing card_type included, maps to
        // "N".
        if("P".equalsIgnoreCase(card_type)||"MD".equalsIgnoreCase(card_type)||"VD".equalsIgnoreCase(card_type) ){
            // The comparison ignores case, so 'md' also gives Y.
            ath="Y";
        }
        return ath;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    @Override
    public String toString(){
        return  String.format("transaction_reference_number= %s transaction_date_time=%s ",transaction_reference_number,transaction_date_time);
    }
}
